/*
 * Encodes frequency-hopping timing as a settings message. The maximum and minimum sending time,
 * mode and rfu field pass through the payload builder into value bytes under tag 07 09.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqHopPayload;

/**
 * FREQ_HOP    0x09
 */
public class FreqHopSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public FreqHopSettingMessage(String maxSendingTime, String minSendingTime, String mode, String rfu) {
        super.valueTLV = FreqHopPayload.FreqHopBuilder.aFreqHop().withMaxSendingTime(maxSendingTime).withMinSendingTime(minSendingTime).withMode(mode).withRfu(rfu).build().valueOfTLV2Bytes();
        super.tagTLV = "09";
    }
}
