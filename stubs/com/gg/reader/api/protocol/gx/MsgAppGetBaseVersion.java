package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the baseband firmware version.
 */
public class MsgAppGetBaseVersion extends Message {
    private String baseVersions;

    public String getBaseVersions() {
        return baseVersions;
    }
}
