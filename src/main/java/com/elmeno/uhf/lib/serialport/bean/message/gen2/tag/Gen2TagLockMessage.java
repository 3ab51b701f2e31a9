/*
 * Builds a Gen2 tag lock message with command type "0207" and tag "07". Its value encodes the lock
 * mask, access password and tag reply through Gen2TagLockPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagLockPayload;

public class Gen2TagLockMessage extends BaseMessage {

    public Gen2TagLockMessage(String mask, String pwd, String tagReply) {
        cmdTp = "0207";
        tagTLV = "07";
        valueTLV = Gen2TagLockPayload.TagLockPayloadBuilder.aTagLockPayload()
                .withMask(mask)
                .withPwd(pwd)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }

}
