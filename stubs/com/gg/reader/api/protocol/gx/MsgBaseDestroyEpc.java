package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: kills a tag.
 */
public class MsgBaseDestroyEpc extends Message {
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
