package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.TxRxCfgPayload;

/**
 * TRANSMITTING POWER 0X0E
 * TLV1：
 * TAG	VALUE
 * 0EH	TX output level	Rx Sensitivity	Used Antenna	Alternate Antenna Interval	RFU
 */
public class TxRxCfgSettingMessage extends BaseSetting {
    /**
     * @param txOutputLevel            TX output level 读取或写入TX功率
     * @param rxSensitivity            Rx Sensitivity
     * @param usedAntenna              Used Antenna
     * @param alternateAntennaInterval Alternate Antenna Interval
     * @param rfu                      RFU
     */
    public TxRxCfgSettingMessage(String txOutputLevel, String rxSensitivity, String usedAntenna, String alternateAntennaInterval, String rfu) {
        super.valueTLV = TxRxCfgPayload.TxRxCfgBuilder.aTxRxCfg().withTxOutputLevel(txOutputLevel).withRxSensitivity(rxSensitivity).withUsedAntenna(usedAntenna).withAlternateAntennaInterval(alternateAntennaInterval).withRfu(rfu).build().valueOfTLV2Bytes();
        super.tagTLV = "0e";
    }

    /**
     * Takes an already built payload. txRxCfgPayload must not be null.
     */
    public TxRxCfgSettingMessage(TxRxCfgPayload txRxCfgPayload) {
        super.valueTLV = txRxCfgPayload.valueOfTLV2Bytes();
        super.tagTLV = "0e";
    }

    /**
     * All fields are zero. The alternate antenna interval is four hex digits (two bytes), while
     * every other field is one byte.
     */
    public TxRxCfgSettingMessage() {
        this("00", "00", "00", "0000", "00");
    }
}
