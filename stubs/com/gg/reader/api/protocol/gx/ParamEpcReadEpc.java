package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: which words of a memory area an inventory also reads.
 */
public class ParamEpcReadEpc {
    private final int start;
    private final int len;

    public ParamEpcReadEpc(int start, int len) {
        this.start = start;
        this.len = len;
    }
}
