/*
 * Builds the inventory start frame: the constructor sets the command type and TLV tag, and builds
 * the TLV value from its four arguments through InventoryStartPayload's builder so that bean2Msg
 * can frame it later.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import com.elmeno.uhf.lib.serialport.bean.payload.InventoryStartPayload;

/**
 * 开始
 */
public class InventoryStartMessage extends BaseMessage {

    public InventoryStartMessage(String inventoryMode, String roundCnt, String delay, String powerMode) {
        cmdTp = "0300";
        tagTLV = "01";
        // inventoryMode is passed as the RSSI mode and powerMode as the options field, so
        // arguments map to builder fields by position here, not by name.
        valueTLV = InventoryStartPayload.InventoryStartPayloadBuilder.anInventoryStartPayload()
                .withRssiMode(inventoryMode)
                .withRoundCnt(roundCnt)
                .withInventoryDelay(delay)
                .withOptions(powerMode)
                .build().valueOfTLV2Bytes();
    }

}
