/*
 * Creates a Gen2 tag read message with command type "0205" and tag "05". It encodes word pointer,
 * memory bank, bytes to read, password, read byte count and data through Gen2TagReadPayload.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2.tag;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagReadPayload;

public class Gen2TagReadMessage extends BaseMessage {


    public Gen2TagReadMessage(String wordPtr, String memoryBank, String numBytesToRead, String pwd, String numReadBytes, String data) {
        cmdTp = "0205";
        tagTLV = "05";
        // The read-result fields numReadBytes and data are encoded alongside the request fields,
        // and all six are passed as given.
        valueTLV = Gen2TagReadPayload.TagReadPayloadBuilder.aTagReadPayload()
                .withWordPtr(wordPtr)
                .withMemoryBank(memoryBank)
                .withNumBytesToRead(numBytesToRead)
                .withPwd(pwd)
                .withNumReadBytes(numReadBytes)
                .withData(data)
                .build().valueOfTLV2Bytes();
    }

}
