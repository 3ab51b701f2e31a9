package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqProfileInfo;

/**
 * FREQUENCY PROFILE INFO 0X08
 */
@Deprecated
public class FreqProfileInfoSettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param profile        Profile
     * @param minFrequency   最小频率
     * @param maxFrequency   最大频率
     * @param numFrequencies 频率数量
     */
    public FreqProfileInfoSettingMessage(String profile, String minFrequency, String maxFrequency, String numFrequencies) {
        // Profile, frequency bounds and count all go into one tag 08 value. They reach the builder
        // as strings, so no range check happens here.
        super.valueTLV = FreqProfileInfo.FreqProfileInfoBuilder.aFreqProfileInfo().withProfile(profile).withMinFrequency(minFrequency).withMaxFrequency(maxFrequency).withNumFrequencies(numFrequencies).build().valueOfTLV2Bytes();
        super.tagTLV = "08";
    }
}
