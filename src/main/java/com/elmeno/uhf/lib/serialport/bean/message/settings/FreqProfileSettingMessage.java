/*
 * Encodes a deprecated profile-selection setting. The single profile string is serialized through
 * its payload builder into value bytes and tagged 06.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqProfilePayload;

/**
 * FREQUENCY PROFILE   0x06
 */
@Deprecated
public class FreqProfileSettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param profile Profile
     */
    public FreqProfileSettingMessage(String profile) {
        super.valueTLV = FreqProfilePayload.FreqProfileBuilder.aFreqProfile().withProfile(profile).build().valueOfTLV2Bytes();
        super.tagTLV = "06";
    }
}
