/*
 * Stores the value bytes of the TLV tagged 0x09 as a hex string in the result's RSSI field, with
 * no numeric conversion.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

/**
 * Received Signal Strength Indicator
 */
class RSSI extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x09;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setRSSI(a);
    }
}
