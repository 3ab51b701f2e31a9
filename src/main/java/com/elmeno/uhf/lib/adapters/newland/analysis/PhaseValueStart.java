/*
 * Stores the value bytes of the TLV tagged 0x0e, as a hex string, as the result's starting phase
 * value.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class PhaseValueStart extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x0e;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setPhaseValueStart(a);
    }
}
