/*
 * Stores the value bytes of the TLV tagged 0x0a, rendered as a hex string, as the result's antenna
 * number.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

/**
 * antenna No.
 */
class AntNum extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x0a;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setAntNum(a);
    }
}
