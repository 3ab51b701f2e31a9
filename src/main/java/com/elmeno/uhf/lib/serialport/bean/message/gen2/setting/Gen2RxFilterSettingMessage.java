/*
 * Builds a settings message under tag "33" whose value is Gen2RxFilterPayload filled with blf,
 * coding and value, encoded by valueOfTLV2Bytes. Like the other setting messages here, it sets no
 * command type itself.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2RxFilterPayload;

public class Gen2RxFilterSettingMessage extends BaseSetting {


    public Gen2RxFilterSettingMessage(String blf, String coding, String value) {
        valueTLV = Gen2RxFilterPayload.Gen2RxFilterBuilder.aGen2RxFilter()
                .withBlf(blf)
                .withCoding(coding)
                .withValue(value)
                .build().valueOfTLV2Bytes();
        tagTLV = "33";
    }

}
