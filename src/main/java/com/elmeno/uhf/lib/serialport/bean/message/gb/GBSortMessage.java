/*
 * Builds the tag sort frame with a fixed command type and TLV tag, and a TLV value built from the
 * seven arguments with GBSortPayload's builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gb;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gb.GBSortPayload;

/**
 * 标签排序
 */
public class GBSortMessage extends BaseMessage {
    public GBSortMessage(String sortKey, String order, String sortRule, String memoryBank, String mask, String bitPtr, String maskLen) {

        cmdTp = "0214";
        tagTLV = "14";
        // sortKey, order and sortRule fill mode, target and rule; bitPtr fills the mask bit
        // pointer and maskLen the mask bit length, in a different order than the parameters.
        valueTLV = GBSortPayload.GBSortPayloadBuilder.aGBSortPayload()
                .withMode(sortKey)
                .withTarget(order)
                .withRule(sortRule)
                .withMemoryBank(memoryBank)
                .withMask(mask)
                .withMaskBitLength(maskLen)
                .withMaskBitPointer(bitPtr)
                .build().valueOfTLV2Bytes();
    }
}
