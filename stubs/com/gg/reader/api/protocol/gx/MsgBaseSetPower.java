package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: sets the power of each antenna (antenna number to dBm).
 */
public class MsgBaseSetPower extends Message {
    private java.util.Hashtable<Integer, Integer> dicPower;

    public void setDicPower(java.util.Hashtable<Integer, Integer> dicPower) {
        this.dicPower = dicPower;
    }
}
