/*
 * Builds a Gen2 timings settings message under tag "19" carrying one field, t4Min, encoded through
 * Gen2TimingsPayload's builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.setting;

import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2TimingsPayload;

public class Gen2TimingsSettingMessage extends BaseSetting {

    public Gen2TimingsSettingMessage(String t4Min) {
        valueTLV = Gen2TimingsPayload.Gen2TimingsBuilder.aGen2Timings()
                .withT4Min(t4Min)
                .build().valueOfTLV2Bytes();
        tagTLV = "19";
    }

}
