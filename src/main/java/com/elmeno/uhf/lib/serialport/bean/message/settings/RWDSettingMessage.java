/*
 * Encodes a read/write device setting as an id and value pair. The payload builder serializes the
 * pair into value bytes under tag 02.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.RWDConfigPayload;

/**
 * RW DEVICES 0x02
 */
public class RWDSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public RWDSettingMessage(String id, String value) {
        super.valueTLV = RWDConfigPayload.RWDConfigBuilder.aRWDConfig().withId(id).withValue(value).build().valueOfTLV2Bytes();
        super.tagTLV = "02";
    }
}
