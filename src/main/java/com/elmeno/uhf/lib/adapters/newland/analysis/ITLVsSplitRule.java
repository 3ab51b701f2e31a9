package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

/**
 * How a buffer of inventory data is cut into whole TLV records.
 */
public interface ITLVsSplitRule {
    ArrayList<byte[]> splitTLVs(byte[] bInvData);
}
