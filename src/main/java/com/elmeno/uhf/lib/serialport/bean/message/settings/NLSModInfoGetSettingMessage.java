/*
 * Builds the request under tag 42 for the serial number held in the EPC area. The length and
 * serial number go through the payload builder into value bytes.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.payload.NLSModInfoGetPayload;

/**
 * 获取EPC区SN   0X42
 */
public class NLSModInfoGetSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public NLSModInfoGetSettingMessage(String len, String sn) {
        super.tagTLV = "42";
        super.valueTLV = NLSModInfoGetPayload.NLSModInfoGetPayloadBuilder.aNLSModInfoGetPayload()
                .withLen(len)
                .withSn(sn)
                .build().valueOfTLV2Bytes();
    }
}
