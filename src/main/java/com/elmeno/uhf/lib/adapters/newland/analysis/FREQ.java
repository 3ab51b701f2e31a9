/*
 * Stores the 0x0b TLV's value bytes, rendered unconverted as a hex string, as the result's
 * frequency.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class FREQ extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x0b;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setFreq(a);
    }
}
