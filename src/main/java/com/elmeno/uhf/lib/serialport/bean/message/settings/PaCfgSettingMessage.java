package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.PaCfgPayload;

/**
 * PA CONFIGURATION 0X0F
 *
 * @param external External PA configuration
 */
public class PaCfgSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public PaCfgSettingMessage(String external) {
        // One external-PA setting is the whole tag 0f value.
        super.valueTLV = PaCfgPayload.PaCfgBuilder.aPaCfg().withExternal(external).build().valueOfTLV2Bytes();
        super.tagTLV = "0f";
    }
}
