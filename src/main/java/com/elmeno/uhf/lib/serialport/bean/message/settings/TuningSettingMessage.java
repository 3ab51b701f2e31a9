package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TuningPayload;

/**
 * ANTENNA TUNING 0x12
 * TLV1：
 * TAG	VALUE
 * 12H	Antenna    Cin     Clen    Cout
 */
@Deprecated
public class TuningSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public TuningSettingMessage(String antenna, String cin, String clen, String cout) {
        // The antenna and its three tuner codes cin, clen and cout form one tag 12 value.
        super.valueTLV = TuningPayload.TuningBuilder.aTuning().withAntenna(antenna).withCin(cin).withClen(clen).withCout(cout).build().valueOfTLV2Bytes();
        super.tagTLV = "12";
    }
}
