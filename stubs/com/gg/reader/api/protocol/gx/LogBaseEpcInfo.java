package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: one tag read reported during an inventory.
 */
public class LogBaseEpcInfo {
    private byte[] bEpc;
    private byte[] bEpcData;
    private byte[] bTid;
    private byte[] bUser;
    private byte[] bRes;
    private Integer pc;
    private Integer crc;
    private Long frequencyPoint;
    private int rssi;
    private int antId;
    private int phase;

    public byte[] getbEpc() {
        return bEpc;
    }

    public byte[] getbEpcData() {
        return bEpcData;
    }

    public byte[] getbTid() {
        return bTid;
    }

    public byte[] getbUser() {
        return bUser;
    }

    public byte[] getbRes() {
        return bRes;
    }

    public Integer getPc() {
        return pc;
    }

    public Integer getCrc() {
        return crc;
    }

    public Long getFrequencyPoint() {
        return frequencyPoint;
    }

    public int getRssi() {
        return rssi;
    }

    public int getAntId() {
        return antId;
    }

    public int getPhase() {
        return phase;
    }
}
