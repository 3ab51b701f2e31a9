package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TuningTableDefaultPayload;

/**
 * TUNING TABLE DEFAULT    0X13
 *
 * @param profile Profile   编码规则
 * @param freq    Freq      频点
 */
public class TuningTableDefaultSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public TuningTableDefaultSettingMessage(String profile, String freq) {
        super.tagTLV = "13";
        // Tag 13. Profile and freq go into one value and are set here through the builder, freq
        // first.
        super.valueTLV = TuningTableDefaultPayload.TuningTableDefaultPayloadBuilder.aTuningTableDefaultPayload().withFreq(freq).withProfile(profile).build().valueOfTLV2Bytes();
    }
}
