/*
 * Builds a GB protocol configuration setting under tag "0D". Its value is filled with tari, blf,
 * coding and trext and encoded by valueOfTLV2Bytes. The Gen2 protocol configuration setting uses
 * the same payload builder and differs only in using tag "0c".
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2ProtocolCfgPayload;

public class GBProtocolCfgSettingMessage extends BaseSetting {

    public GBProtocolCfgSettingMessage(String tari, String blf, String coding, String trext) {
        valueTLV = Gen2ProtocolCfgPayload.Gen2ProtocolCfgBuilder.aGen2ProtocolCfg()
                .withTari(tari)
                .withBlf(blf)
                .withCoding(coding)
                .withTrext(trext)
                .build().valueOfTLV2Bytes();
        tagTLV = "0D";
    }

}
