package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: locks or unlocks a tag memory area.
 */
public class MsgBaseLockEpc extends EpcMessage {
    private int area;
    private int mode;

    public void setArea(int area) {
        this.area = area;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
