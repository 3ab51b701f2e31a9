/*
 * Stores the value bytes of the TLV tagged 0x0f, as a hex string, in the result's embedded-data
 * field.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class EmbedData extends URF520ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x0f;
    }

    @Override
    public void analysis() {
        String a=HexUtil.bytes2HexString(vOfTlv);
        tagRst.setEmbedData(a);
    }
}
