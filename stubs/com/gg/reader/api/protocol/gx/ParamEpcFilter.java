package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: selects tags by bits of a memory area.
 */
public class ParamEpcFilter {
    private int area;
    private int bitStart;
    private int bitLength;
    private String hexData;

    public void setArea(int area) {
        this.area = area;
    }

    public void setBitStart(int bitStart) {
        this.bitStart = bitStart;
    }

    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    public void setHexData(String hexData) {
        this.hexData = hexData;
    }
}
