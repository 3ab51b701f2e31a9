/*
 * Stores the hex string of the 0x04 TLV's value as the EPC, then goes on to the base class's own
 * analysis.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class EPC extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x04;
    }

    @Override
    public void analysis() {
        String epc=HexUtil.bytes2HexString(vOfTlv);

        tagRst.setEPC(epc);

        super.analysis();
    }


}
