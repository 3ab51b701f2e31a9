package com.gg.reader.api.protocol.gx;

/**
 * Stand-in for the Nation RFID reader SDK (com.gg.reader, no registry serves it), used only by
 * NationRFIDSerialAdapter: kills a tag.
 */
public class MsgBaseDestroyEpc extends EpcMessage {
}
