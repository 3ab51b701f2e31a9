/*
 * Builds a Gen2 tag write message with command type "0206" and tag "06" from word pointer, memory
 * bank, data and tag reply, all encoded through Gen2TagWritePayload's builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagWritePayload;

public class Gen2TagWriteMessage extends BaseMessage {


    public Gen2TagWriteMessage(String wordPtr, String memoryBank, String data, String data1, String tagReply) {
        cmdTp = "0206";
        tagTLV = "06";
        valueTLV = Gen2TagWritePayload.TagWritePayloadBuilder.aTagWritePayload()
                .withWordPtr(wordPtr)
                .withMemoryBank(memoryBank)
                .withData(data)
                .withData(data1)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }

}
