package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcOver;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: told when an inventory ends.
 */
public interface HandlerTagEpcOver {
    void log(String readerName, LogBaseEpcOver info);
}
