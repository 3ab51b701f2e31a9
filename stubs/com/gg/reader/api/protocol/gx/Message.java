package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: the result every message carries back from GClient.sendSynMsg, 0 for
 * success.
 */
public class Message {
    private byte rtCode = -1;
    private String rtMsg;

    public byte getRtCode() {
        return rtCode;
    }

    public void setRtCode(byte rtCode) {
        this.rtCode = rtCode;
    }

    public String getRtMsg() {
        return rtMsg;
    }

    public void setRtMsg(String rtMsg) {
        this.rtMsg = rtMsg;
    }
}
