package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.RegisterPayload;

/**
 * REGISTER 0x01
 * Register:
 * Address    寄存器地址
 * Value      寄存器值
 */
public class RegisterSettingMessage extends BaseSetting {
    /**
     * 构造函数
     *
     * @param address Address
     * @param value   Value
     */
    public RegisterSettingMessage(String address, String value) {
        super.tagTLV = "01";
        super.valueTLV = RegisterPayload.RegisterBuilder.aRegister().withAddress(address).withValue(value).build().valueOfTLV2Bytes();
    }

    /**
     * 构造函数
     */
    public RegisterSettingMessage(RegisterPayload registerPayload) {
        // registerPayload must not be null. Its address and value are rebuilt into a new payload
        // by the other constructor.
        this(registerPayload.getAddress(), registerPayload.getValue());
    }
}
