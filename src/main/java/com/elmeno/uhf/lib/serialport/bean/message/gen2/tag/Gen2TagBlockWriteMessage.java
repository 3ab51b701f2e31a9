/*
 * Creates a Gen2 tag block-write message with command type "020C" and tag "0c". It encodes word
 * pointer, password, memory bank, byte count, data and tag reply through Gen2TagBlockWritePayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.Message;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagBlockWritePayload;

/**
 * Extends Message rather than BaseMessage, unlike the other tag operations here, yet sets the same
 * cmdTp, tagTLV and valueTLV fields.
 */
public class Gen2TagBlockWriteMessage extends Message {

    public Gen2TagBlockWriteMessage(String wordPtr, String pwd, String memoryBank, String numBytesToWrite, String data, String tagReply) {
        cmdTp = "020C";
        tagTLV = "0c";
        valueTLV = Gen2TagBlockWritePayload.TagBlockWritePayloadBuilder.aTagBlockWritePayload()
                .withWordPtr(wordPtr)
                .withPwd(pwd)
                .withMemoryBank(memoryBank)
                .withNumBytesToWrite(numBytesToWrite)
                .withData(data)
                .withTagReply(tagReply)
                .build().valueOfTLV2Bytes();
    }
}
