package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TuningTableInfoPayload;

/**
 * Sets the profile and entry count of a tuning table under tag 15.
 */
public class TuningTableInfoSettingMessage extends BaseSetting {
    /**
     * TUNING TABLE INFO    0X15
     *
     * @param profile    Profile 频表编号
     * @param numEntries Num Entries 频点数量
     */
    public TuningTableInfoSettingMessage(String profile, String numEntries) {
        super.tagTLV = "15";
        super.valueTLV = TuningTableInfoPayload.TuningTableInfoPayloadBuilder.aTuningTableInfoPayload().withProfile(profile).withNumEntries(numEntries).build().valueOfTLV2Bytes();
    }
}
