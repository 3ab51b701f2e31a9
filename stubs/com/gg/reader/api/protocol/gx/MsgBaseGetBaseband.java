package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the baseband settings.
 */
public class MsgBaseGetBaseband extends Message {
    private int baseSpeed;
    private int qValue;
    private int session;
    private int inventoryFlag;

    public int getBaseSpeed() {
        return baseSpeed;
    }

    public int getqValue() {
        return qValue;
    }

    public int getSession() {
        return session;
    }

    public int getInventoryFlag() {
        return inventoryFlag;
    }
}
