package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the hopping table, as indexes into the range's frequencies.
 */
public class MsgBaseGetFrequency extends Message {
    private java.util.List<Integer> listFreqCursor = new java.util.ArrayList<>();

    public java.util.List<Integer> getListFreqCursor() {
        return listFreqCursor;
    }
}
