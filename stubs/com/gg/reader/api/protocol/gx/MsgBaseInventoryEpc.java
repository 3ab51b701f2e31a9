package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: starts an inventory, reading extra memory of each tag when asked.
 */
public class MsgBaseInventoryEpc extends EpcMessage {
    private int inventoryMode;
    private int timeout;
    private ParamEpcReadEpc readEpc;
    private ParamEpcReadTid readTid;
    private ParamEpcReadUserdata readUserdata;
    private ParamEpcReadReserved readReserved;
    private ParamFastId paramFastId;

    public void setInventoryMode(int inventoryMode) {
        this.inventoryMode = inventoryMode;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setReadEpc(ParamEpcReadEpc readEpc) {
        this.readEpc = readEpc;
    }

    public void setReadTid(ParamEpcReadTid readTid) {
        this.readTid = readTid;
    }

    public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
        this.readUserdata = readUserdata;
    }

    public void setReadReserved(ParamEpcReadReserved readReserved) {
        this.readReserved = readReserved;
    }

    public void setParamFastId(ParamFastId paramFastId) {
        this.paramFastId = paramFastId;
    }
}
