package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.Message;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: the link to a reader on a serial port. No Nation RFID reader is
 * attached to this device, so no port opens and every message comes back with rtCode 1.
 */
public class GClient {
    public HandlerTagEpcLog onTagEpcLog;
    public HandlerTagEpcOver onTagEpcOver;

    public boolean openAndroidSerial(String devPath, int baudrate) {
        return false;
    }

    public void sendSynMsg(Message msg) {
        msg.setRtCode((byte) 1);
        msg.setRtMsg("no reader connected");
    }

    public void sendSynMsg(Message msg, int timeout) {
        sendSynMsg(msg);
    }

    public boolean close() {
        return true;
    }
}
