/*
 * Stores the 0x22 TLV's value bytes as a hex string in the result's swr field.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class SWR extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x22;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setSwr(a);
    }
}
