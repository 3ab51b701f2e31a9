/*
 * Builds the serial-number write request under tag 43. It reuses the read request's payload
 * builder, so its value bytes share that layout and only the tag differs.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.NLSModInfoGetPayload;

/**
 * 写SN 0X43
 */
public class NLSModInfoSetSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public NLSModInfoSetSettingMessage(String len, String sn) {
        super.tagTLV = "43";
        super.valueTLV = NLSModInfoGetPayload.NLSModInfoGetPayloadBuilder.aNLSModInfoGetPayload()
                .withLen(len)
                .withSn(sn)
                .build().valueOfTLV2Bytes();
    }
}
