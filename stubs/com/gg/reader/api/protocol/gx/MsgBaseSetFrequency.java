package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: sets the hopping table, as indexes into the range's frequencies.
 */
public class MsgBaseSetFrequency extends Message {
    private boolean automatically;
    private java.util.List<Integer> listFreqCursor;

    public void setAutomatically(boolean automatically) {
        this.automatically = automatically;
    }

    public void setListFreqCursor(java.util.List<Integer> listFreqCursor) {
        this.listFreqCursor = listFreqCursor;
    }
}
