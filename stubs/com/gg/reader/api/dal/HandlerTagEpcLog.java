package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: told of each tag an inventory reads.
 */
public interface HandlerTagEpcLog {
    void log(String readerName, LogBaseEpcInfo info);
}
