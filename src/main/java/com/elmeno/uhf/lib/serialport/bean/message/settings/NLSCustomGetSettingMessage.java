/*
 * Encodes the tag 40 setting that reads back effective parameter values. The full constructor
 * serializes a custom config object plus the temperature, error list, PA and reserve fields into
 * value bytes. The empty constructor sets only the tag and leaves the value field as inherited.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.bean.payload.NLSCustomGetPayload;

/**
 * 获取参数生效值 0X40
 *
 * @param nlsCfgCustom 自定义参数
 * @param temperature  温度
 * @param listError    Error
 * @param foundPA      专属PA
 * @param reserve      Reserve 保留
 */
public class NLSCustomGetSettingMessage extends BaseSetting {
    /**
     * 构造函数
     */
    public NLSCustomGetSettingMessage(NLSCfgCustom nlsCfgCustom, String temperature, String listError, String foundPA, String reserve) {
        super.tagTLV = "40";
        super.valueTLV = NLSCustomGetPayload.NLSCustomGetPayloadBuilder.aNLSCustomGetPayload()
                .withNlsCfgCustom(nlsCfgCustom)
                .withTemperature(temperature)
                .withListError(listError)
                .withFoundPA(foundPA)
                .withReserve(reserve)
                .build().valueOfTLV2Bytes();
    }

    /**
     * Only the tag is assigned here, so this form supplies no value bytes of its own.
     */
    public NLSCustomGetSettingMessage() {
        super.tagTLV = "40";
    }
}
