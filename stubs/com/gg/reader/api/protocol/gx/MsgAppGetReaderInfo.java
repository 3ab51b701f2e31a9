package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the reader's serial number, build time and power-on time.
 */
public class MsgAppGetReaderInfo extends Message {
    private String readerSerialNumber;
    private String baseCompileTime;
    private String formatPowerOnTime;

    public String getReaderSerialNumber() {
        return readerSerialNumber;
    }

    public String getBaseCompileTime() {
        return baseCompileTime;
    }

    public String getFormatPowerOnTime() {
        return formatPowerOnTime;
    }
}
