package com.gg.reader.api.protocol.gx;

/**
 * Stand-in helper, not a class of the Nation RFID reader SDK: what the tag messages of the stand-in
 * (inventory, write, lock, destroy) share: the antennas, the tag filter and the access password.
 */
public class EpcMessage extends Message {
    private long antennaEnable;

    public void setAntennaEnable(long antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    private ParamEpcFilter filter;

    public void setFilter(ParamEpcFilter filter) {
        this.filter = filter;
    }

    private String hexPassword;

    public void setHexPassword(String hexPassword) {
        this.hexPassword = hexPassword;
    }
}
