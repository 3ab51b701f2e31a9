/*
 * Stores the value bytes of the TLV tagged 0x0c, as a hex string, as the result's timestamp.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class TIMESTAMP extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x0c;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setTimeStamp(a);
    }
}
