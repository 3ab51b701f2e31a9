/*
 * Reads bytes 12 to 15 of the 0x02 TLV's value as a little-endian integer and stores its decimal
 * text as the frequency.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

class FREQ2 extends URM300ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x02;
    }

    @Override
    public void analysis() {
        byte[] b = new byte[4];
        // A value shorter than 16 bytes leaves the buffer zeroed.
        if(vOfTlv != null && vOfTlv.length > 15) {
            System.arraycopy(vOfTlv, 12, b, 0, 4);
        }

        tagRst.setFreq(""+ HexUtil.littleEndian4BytesToInt(b));
    }
}
