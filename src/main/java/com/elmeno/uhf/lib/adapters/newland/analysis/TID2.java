/*
 * For the URM300 rules, stores the 0x05 TLV's value bytes as a hex string in the TID field.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class TID2 extends URM300ValueOfTLVAnalyticRules {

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
