package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: sets the baseband settings.
 */
public class MsgBaseSetBaseband extends Message {
    private int baseSpeed;
    private int qValue;
    private int session;
    private int inventoryFlag;

    public void setBaseSpeed(int baseSpeed) {
        this.baseSpeed = baseSpeed;
    }

    public void setqValue(int qValue) {
        this.qValue = qValue;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setInventoryFlag(int inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }
}
