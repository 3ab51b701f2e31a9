package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the power range and the antenna count.
 */
public class MsgBaseGetCapabilities extends Message {
    private int maxPower;
    private int minPower;
    private int antennaCount;

    public int getMaxPower() {
        return maxPower;
    }

    public int getMinPower() {
        return minPower;
    }

    public int getAntennaCount() {
        return antennaCount;
    }
}
