package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.InvStrategyPayload;

/**
 * INVENTORY STRATEGY 0X41
 *
 * @param enableOTP        otp 开关设置
 * @param enablePWM        pwm 开关设置
 * @param enableCycleTrig  Cycle -Trig 开关设置
 * @param idxStrategy      Index strategy  编号
 * @param reserve          Reserve 保留参数
 */
public class InvStrategySettingMessage extends BaseSetting {
    /**
     * Strategy TLV Format：
     * TYPE	V
     * 41	Enable otp	Enable pwm	Enable Cycle-Trig	Idx strategy	Reserve
     */
    public InvStrategySettingMessage(String enableOTP, String enablePWM, String enableCycleTrig, String idxStrategy, String reserve) {
        super.valueTLV = InvStrategyPayload.InvStrategyPayloadBuilder.anInvStrategyPayload().withEnableOTP(enableOTP).withEnablePWM(enablePWM)
                .withEnableCycleTrig(enableCycleTrig).withIdxStrategy(idxStrategy).withReserve(reserve).build().valueOfTLV2Bytes();
        // Tag 41 is also the tag NLSCustomSetSettingMessage uses. The two messages differ only in
        // how their values are built.
        super.tagTLV = "41";
    }
}
