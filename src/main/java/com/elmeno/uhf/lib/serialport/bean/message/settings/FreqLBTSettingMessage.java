package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqLBTPayload;

/**
 * FREQ_LBT 0x0A
 */
public class FreqLBTSettingMessage extends BaseSetting {
    /**
     * 构造函数
     * TLV1：
     * TAG	VALUE
     * 0AH	Listening Time, Idle Time, RSSI Log Threshold, Skip LBT Check
     *
     * @param listeningTime    Listening Time 监听时长
     * @param idleTime         Idle Time 暂停时长
     * @param rssiLogThreshold RSSI Log Threshold RSSI 阈值
     * @param skipLBTcheck     Skip LBT Check 是否跳过 LBT
     */
    public FreqLBTSettingMessage(String listeningTime, String idleTime, String rssiLogThreshold, String skipLBTcheck) {
        // All four LBT settings travel in one tag 0a value, so changing one still needs the other
        // three supplied. Each is a string passed straight to the builder.
        super.valueTLV = FreqLBTPayload.FreqLBTBuilder.aFreqLBT().withListeningTime(listeningTime).withIdleTime(idleTime).withRssiLogThreshold(rssiLogThreshold).withSkipLBTcheck(skipLBTcheck).build().valueOfTLV2Bytes();
        super.tagTLV = "0a";
    }
}
