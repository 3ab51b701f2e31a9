/*
 * Encodes a deprecated continuous-modulation frequency setting. The frequency, enable flag,
 * maximum sending time and mode are serialized by the payload builder into value bytes tagged 0b.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqContModPayload;

/**
 * FREQUENCY CONT MOD    0x0B
 */
@Deprecated
public class FreqContModSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public FreqContModSettingMessage(String frequency, String enable, String maxSendingTime, String mode) {
        super.valueTLV = FreqContModPayload.FreqContModBuilder.aFreqContMod().withFrequency(frequency).withEnable(enable).withMaxSendingTime(maxSendingTime).withMode(mode).build().valueOfTLV2Bytes();
        super.tagTLV = "0b";
    }
}
