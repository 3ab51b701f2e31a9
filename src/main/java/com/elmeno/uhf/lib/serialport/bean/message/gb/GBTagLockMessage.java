/*
 * Builds the tag lock frame with a fixed command type and TLV tag, and a TLV value built from the
 * four arguments with GBTagLockPayload's builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gb.GBTagLockPayload;

/**
 * 标签锁定
 */
public class GBTagLockMessage extends BaseMessage {

    public GBTagLockMessage(String targetZone,String configuration,String operationPermission,String accessPwd){
        cmdTp = "0217";
        tagTLV = "17";

        // targetZone fills the memory bank field and operationPermission fills the action field of
        // the payload.
        valueTLV = GBTagLockPayload.GBTagLockPayloadBuilder.aGBTagLockPayload()
                .withMemoryBank(targetZone)
                .withConfiguration(configuration)
                .withAction(operationPermission)
                .withPwd(accessPwd)
                .build().valueOfTLV2Bytes();
    }
}
