/*
 * Builds the ISO 18000-6B tag-select request. The mode, group, address, bit mask and filter pass
 * through the payload builder into the value bytes. The command type and tag are fixed, so every
 * inherited frame field is set once construction finishes.
 */
package com.elmeno.uhf.lib.serialport.bean.message.iso6b;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.iso6b.ISO6BSelectPayload;

/**
 * LEN	TYPE	ADD	CMDCODE	DATA	CRC16
 * 2	1	  1		2		  N       2
 * <p>
 * ISO6B 标签选择
 */
public class ISO6BSelectMessage extends BaseMessage {
    /**
     * 构造函数
     */
    public ISO6BSelectMessage(String mode, String group, String address, String bitMask, String filter) {
        super.cmdTp = "0221";
        super.tagTLV = "21";
        super.valueTLV = ISO6BSelectPayload.ISO6BSelectPayloadBuilder.anISO6BSelectPayload().withMode(mode).withGroup(group).withAddress(address).withBitMask(bitMask).withFilter(filter).build().valueOfTLV2Bytes();
    }
}
