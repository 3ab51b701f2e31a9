/*
 * Turns one custom configuration object into a write request under tag 41. The payload builder
 * produces all of the value bytes from that object.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.bean.payload.NLSCustomSetPayload;

/**
 * 根据参数写EPC& 参数数据 0X41
 */
public class NLSCustomSetSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public NLSCustomSetSettingMessage(NLSCfgCustom nlsCfgCustom) {
        super.tagTLV = "41";
        super.valueTLV = NLSCustomSetPayload.NLSCustomSetPayloadBuilder.aNLSCustomSetPayload()
                .withNlsCfgCustom(nlsCfgCustom)
                .build().valueOfTLV2Bytes();
    }
}
