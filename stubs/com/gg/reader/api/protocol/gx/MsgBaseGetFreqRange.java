package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: asks the frequency range index (see FrequencyUtils).
 */
public class MsgBaseGetFreqRange extends Message {
    private int freqRangeIndex;

    public int getFreqRangeIndex() {
        return freqRangeIndex;
    }
}
