package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: writes words of a tag memory area.
 */
public class MsgBaseWriteEpc extends EpcMessage {
    private int area;
    private int start;
    private String hexWriteData;

    public void setArea(int area) {
        this.area = area;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setHexWriteData(String hexWriteData) {
        this.hexWriteData = hexWriteData;
    }
}
