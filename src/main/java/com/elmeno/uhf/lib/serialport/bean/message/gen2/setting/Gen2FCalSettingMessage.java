/*
 * Builds a Gen2 settings message under tag "35". Its value is Gen2FCalPayload filled with blf,
 * coding, highPass and lowPass. The GB counterpart takes the same four fields but uses tag "36".
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2FCalPayload;

public class Gen2FCalSettingMessage extends BaseSetting {

    public Gen2FCalSettingMessage(String blf, String coding, String highPass, String lowPass) {
        valueTLV = Gen2FCalPayload.Gen2FCalBuilder.aGen2FCal()
                .withBlf(blf)
                .withCoding(coding)
                .withHighPass(highPass)
                .withLowPass(lowPass)
                .build().valueOfTLV2Bytes();
        tagTLV = "35";
    }

}
