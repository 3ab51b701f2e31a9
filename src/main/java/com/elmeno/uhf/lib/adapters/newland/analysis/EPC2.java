/*
 * For the URM300 rules, stores the 0x04 TLV's value as a hex EPC string, without calling the base
 * analysis.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class EPC2 extends URM300ValueOfTLVAnalyticRules {

    @Override
    public byte getTag() {
        return (byte)0x04;
    }

    @Override
    public void analysis() {
        String epc=HexUtil.bytes2HexString(vOfTlv);

        tagRst.setEPC(epc);
    }


}
