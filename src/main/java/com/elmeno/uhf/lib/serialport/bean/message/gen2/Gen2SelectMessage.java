/*
 * Assembles a Gen2 Select message with command type "0204" and tag "04" from eight string fields
 * encoded by Gen2SelectPayload. A one-argument constructor fills every field except mode with zero
 * defaults.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2SelectPayload;

public class Gen2SelectMessage extends BaseMessage {

    public Gen2SelectMessage(String mode, String target, String action, String memoryBank, String mask, String maskBitPointer, String maskBitLength, String truncation) {
        cmdTp = "0204";
        tagTLV = "04";
        valueTLV = Gen2SelectPayload.Gen2SelectPayloadBuilder.aGen2SelectPayload()
                .withMode(mode)
                .withTarget(target)
                .withAction(action)
                .withMemoryBank(memoryBank)
                .withMask(mask)
                .withMaskBitPointer(maskBitPointer)
                .withMaskBitLength(maskBitLength)
                .withTruncation(truncation)
                .build().valueOfTLV2Bytes();
    }

    /**
     * Delegates to the full constructor, so the defaults take the same builder path. Target,
     * action, memory bank, mask bit length and truncation get "00", the bit pointer gets
     * "00000000", and the mask is all zeros.
     */
    public Gen2SelectMessage(String mode) {
        this(mode, "00", "00", "00", "0000000000000000000000000000000000000000000000000000000000000000", "00000000", "00", "00");
    }
}
