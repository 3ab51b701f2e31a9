package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the power of each antenna (antenna number to dBm).
 */
public class MsgBaseGetPower extends Message {
    private java.util.Hashtable<Integer, Integer> dicPower = new java.util.Hashtable<>();

    public java.util.Hashtable<Integer, Integer> getDicPower() {
        return dicPower;
    }
}
