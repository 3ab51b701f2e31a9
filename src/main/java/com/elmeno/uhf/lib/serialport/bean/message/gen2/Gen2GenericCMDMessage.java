/*
 * Wraps a generic Gen2 command in a message with command type "0209" and tag "09". The nine string
 * arguments go unchanged into Gen2GenericCMDPayload's builder. The builder's valueOfTLV2Bytes
 * result becomes the TLV value.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2GenericCMDPayload;

public class Gen2GenericCMDMessage extends BaseMessage {
    public Gen2GenericCMDMessage(String pwd,
                                 String cmd,
                                 String noResponseTime,
                                 String expectedRcvDataBitLength,
                                 String sndDataBitLength,
                                 String appendRN16,
                                 String sndData,
                                 String rcvDataLength,
                                 String rcvData) {
        // The tag repeats the last byte of the command type, as it does in most of the Gen2
        // command messages here.
        cmdTp = "0209";
        tagTLV = "09";
        // Every field is passed through as given, including the receive-side rcvDataLength and
        // rcvData. No field is checked or given a default before encoding.
        valueTLV = Gen2GenericCMDPayload.Gen2GenericCMDPayloadBuilder.aGen2GenericCMDPayload()
                .withPwd(pwd)
                .withCmd(cmd)
                .withNoResponseTime(noResponseTime)
                .withExpectedRcvDataBitLength(expectedRcvDataBitLength)
                .withSndDataBitLength(sndDataBitLength)
                .withAppendRN16(appendRN16)
                .withSndData(sndData)
                .withRcvDataLength(rcvDataLength)
                .withRcvData(rcvData)
                .build().valueOfTLV2Bytes();
    }
}
