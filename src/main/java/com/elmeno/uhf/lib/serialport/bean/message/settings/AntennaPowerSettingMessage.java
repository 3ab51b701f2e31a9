/*
 * Wraps antenna power parameters as a settings message. The builder turns mode, timeout and
 * frequency into value bytes, and the tag is fixed at 03 for this setting.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.AntennaPowerPayload;

/**
 * ANTENNA POWER 0x03
 */
public class AntennaPowerSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public AntennaPowerSettingMessage(String mode, String timeout, String frequency) {
        super.valueTLV = AntennaPowerPayload.AntennaPowerBuilder.anAntennaPower().withFrequency(frequency).withMode(mode).withTimeout(timeout).build().valueOfTLV2Bytes();
        super.tagTLV = "03";
    }
}
