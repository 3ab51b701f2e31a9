package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqReflectedPayload;

/**
 * FREQUENCY REFLECTED   0X05
 */
public class FreqReflectedSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public FreqReflectedSettingMessage(String frequency, String applyTunerSetting, String reflectedI, String reflectedQ) {
        super.valueTLV = FreqReflectedPayload.FreqReflectedBuilder.aFreqReflected().withFrequency(frequency).withApplyTunerSetting(applyTunerSetting).withReflectedI(reflectedI).withReflectedQ(reflectedQ).build().valueOfTLV2Bytes();
        super.tagTLV = "05";
    }
}
