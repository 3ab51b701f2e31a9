package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.FreqRSSIPayload;

/**
 * FREQUENCY RSSI     0X04
 */
public class FreqRSSISettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param frequency Frequency
     * @param rssiLogI  RSSI I-Log
     * @param rssiLogQ  RSSI Q-LOG
     */
    public FreqRSSISettingMessage(String frequency, String rssiLogI, String rssiLogQ) {
        super.valueTLV = FreqRSSIPayload.FreqRSSIBuilder.aFreqRSSI().withFrequency(frequency).withRssiLogI(rssiLogI).withRssiLogQ(rssiLogQ).build().valueOfTLV2Bytes();
        super.tagTLV = "04";
    }
}
