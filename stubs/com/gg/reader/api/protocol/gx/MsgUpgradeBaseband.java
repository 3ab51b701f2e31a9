package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: sends one numbered packet of a baseband firmware upgrade.
 */
public class MsgUpgradeBaseband extends Message {
    private long packetNumber;
    private byte[] packetContent;

    public long getPacketNumber() {
        return packetNumber;
    }

    public void setPacketNumber(long packetNumber) {
        this.packetNumber = packetNumber;
    }

    public void setPacketContent(byte[] packetContent) {
        this.packetContent = packetContent;
    }
}
