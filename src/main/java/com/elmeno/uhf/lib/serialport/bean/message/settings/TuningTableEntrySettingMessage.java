package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TuningTableEntryPayload;

/**
 * Writes one tuning table entry under tag 14.
 */
public class TuningTableEntrySettingMessage extends BaseSetting {
    /**
     * TUNING TABLE ENTRY    0X14
     *
     * @param entry           Entry 编号
     * @param freq            Freq 频点
     * @param applyCapValues  Apply cap values 是否同时更新caps
     * @param cIn             Cin 天线tuner的电容校准码（input）
     * @param cLen            Clen 天线tuner的校准码（length）
     * @param cOut            Cout 天线tuner的电容校准码（output）
     * @param iQ              IQ
     */
    public TuningTableEntrySettingMessage(String entry, String freq, String applyCapValues, String cIn, String cLen, String cOut, String iQ) {
        super.tagTLV = "14";
        // applyCapValues is passed as a string flag alongside cin, clen, cout and iQ. All seven
        // fields go into one value.
        super.valueTLV = TuningTableEntryPayload.TuningTableEntryPayloadBuilder.aTuningTableEntryPayload().withEntry(entry).withFreq(freq).withApplyCapValues(applyCapValues).withCIn(cIn).withCLen(cLen).withCOut(cOut).withIQ(iQ).build().valueOfTLV2Bytes();
    }
}
