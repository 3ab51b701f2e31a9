/*
 * Prepares an inventory-start message with command type "0203" and tag "01". Its value comes from
 * InventoryStartPayload, filled with RSSI mode, round count, inventory delay and options.
 */
package com.elmeno.uhf.lib.serialport.bean.message.gen2;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.InventoryStartPayload;

public class Gen2InvOptionMessage extends BaseMessage {



    public Gen2InvOptionMessage(String rssiMode, String roundCnt, String inventoryDelay, String options) {
        this.cmdTp = "0203";
        // Unlike the other Gen2 command messages here, this tag does not repeat the last byte of
        // the command type.
        this.tagTLV = "01";
        valueTLV = InventoryStartPayload.InventoryStartPayloadBuilder.anInventoryStartPayload()
                .withRssiMode(rssiMode)
                .withRoundCnt(roundCnt)
                .withInventoryDelay(inventoryDelay)
                .withOptions(options).build().valueOfTLV2Bytes();
    }


}
