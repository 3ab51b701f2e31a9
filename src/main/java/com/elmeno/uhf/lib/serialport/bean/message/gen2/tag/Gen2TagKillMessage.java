/*
 * Forms a Gen2 tag kill message with command type "0208" and tag "08". It encodes access password,
 * kill password, recommissioning value and tag reply through Gen2TagKillPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagKillPayload;

public class Gen2TagKillMessage extends BaseMessage {

    public Gen2TagKillMessage(String pwd, String killPwd, String recommissionning, String tagReply) {
        cmdTp = "0208";
        tagTLV = "08";
        // The builder receives killPwd before pwd, the reverse of the constructor's parameter
        // order, so callers must follow the constructor's order.
        valueTLV = Gen2TagKillPayload.TagKillPayloadBuilder.aTagKillPayload()
                .withKillPwd(killPwd)
                .withPwd(pwd)
                .withRecommissionning(recommissionning)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }
}
