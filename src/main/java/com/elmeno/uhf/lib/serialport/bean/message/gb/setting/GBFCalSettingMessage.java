/*
 * Builds a GB settings message under TLV tag "36". Its value is a GBFCalPayload filled with blf,
 * coding, highPass and lowPass and encoded by the payload's valueOfTLV2Bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gb.GBFCalPayload;

public class GBFCalSettingMessage extends BaseSetting {


    public GBFCalSettingMessage(String blf, String coding, String highPass, String lowPass) {
        valueTLV = GBFCalPayload.GBFCalPayloadBuilder.aGBFCalPayload()
                .withBlf(blf)
                .withCoding(coding)
                .withHighPass(highPass)
                .withLowPass(lowPass)
                .build().valueOfTLV2Bytes();
        tagTLV = "36";
    }


}
