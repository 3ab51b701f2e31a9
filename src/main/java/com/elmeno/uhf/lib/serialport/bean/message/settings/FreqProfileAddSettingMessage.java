/*
 * Encodes a deprecated request that adds one frequency to the profile list. The clear-list flag
 * travels in the same value bytes, and the builder output is tagged 07.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqProfileAdd;

/**
 * FREQUENCY PROFILE ADD   0x07
 */
@Deprecated
public class FreqProfileAddSettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param clearList 是否清除频表列表
     * @param frequency 频率
     */
    public FreqProfileAddSettingMessage(String clearList, String frequency) {
        super.valueTLV = FreqProfileAdd.FreqProfileAddBuilder.aFreqProfileAdd().withClearList(clearList).withFrequency(frequency).build().valueOfTLV2Bytes();
        super.tagTLV = "07";
    }
}
