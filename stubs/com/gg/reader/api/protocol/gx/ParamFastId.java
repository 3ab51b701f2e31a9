package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: the FastID switch of an inventory.
 */
public class ParamFastId {
    private final int fastId;
    private final int tagFocus;

    public ParamFastId(int fastId, int tagFocus) {
        this.fastId = fastId;
        this.tagFocus = tagFocus;
    }
}
