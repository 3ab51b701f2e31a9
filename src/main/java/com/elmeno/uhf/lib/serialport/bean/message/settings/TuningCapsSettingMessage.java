package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.bean.payload.TuningCapsPayload;

/**
 * TUNING CAPS 0X21
 * TLV1：
 * TAG	VALUE
 * 21H	Channel List Index   Caps1   Caps2
 *
 * @param channelListIdx Channel List Index / 编号
 * @param caps1          Caps1的配置
 * @param caps2          Caps2的配置
 */
public class TuningCapsSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public TuningCapsSettingMessage(String channelListIdx, Caps caps1, Caps caps2) {
        // The channel list index and the two Caps objects are turned into one tag 21 value.
        super.valueTLV = TuningCapsPayload.TuningCapsBuilder.aTuningCaps().withChannelListIdx(channelListIdx).withCaps1(caps1).withCaps2(caps2).build().valueOfTLV2Bytes();
        super.tagTLV = "21";
    }
}
