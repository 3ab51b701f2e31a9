/*
 * Builds the tag data erase frame with a fixed command type and TLV tag, and a TLV value built
 * from the four arguments with GBTagErasePayload's builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gb.GBTagErasePayload;

/**
 * 标签数据擦除指令
 */
public class GBTagEraseMessage extends BaseMessage {


    public GBTagEraseMessage(String memoryBank,String bytesToErase,String bitPtr,String accessPwd){

        cmdTp = "0219";
        tagTLV = "19";

        // The bitPtr argument is passed to withBytePtr and fills the byte pointer field; the value
        // is built once, at construction.
        valueTLV = GBTagErasePayload.GBTagErasePayloadBuilder.aGBTagErasePayload()
                .withMemoryBank(memoryBank)
                .withNumBytesToErase(bytesToErase)
                .withBytePtr(bitPtr)
                .withPwd(accessPwd)
                .build().valueOfTLV2Bytes();
    }
}
