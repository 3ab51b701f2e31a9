/*
 * Produces the Gen2 protocol configuration setting under tag "0c". The value is either built from
 * tari, blf, coding and trext through Gen2ProtocolCfgPayload, or left empty.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2ProtocolCfgPayload;

public class Gen2ProtocolCfgSettingMessage extends BaseSetting {

    public Gen2ProtocolCfgSettingMessage(String tari, String blf, String coding, String trext) {
        valueTLV = Gen2ProtocolCfgPayload.Gen2ProtocolCfgBuilder.aGen2ProtocolCfg()
                .withTari(tari)
                .withBlf(blf)
                .withCoding(coding)
                .withTrext(trext)
                .build().valueOfTLV2Bytes();
        tagTLV = "0c";
    }

    /**
     * The value is an empty string rather than null, so this message carries tag "0c" with no
     * payload fields.
     */
    public Gen2ProtocolCfgSettingMessage() {
        valueTLV = "";
        tagTLV = "0c";
    }

}
