/*
 * Stores the value bytes of the TLV tagged 0x05, as a hex string, as the result's TID.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class TID extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte) 0x05;
    }

    @Override
    public void analysis() {
        String a = HexUtil.bytes2HexString(vOfTlv);
        tagRst.setTID(a);
    }
}
