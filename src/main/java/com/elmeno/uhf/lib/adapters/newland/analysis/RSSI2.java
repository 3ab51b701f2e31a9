/*
 * Derives RSSI from bytes 10 and 11 of the 0x09 TLV's value; a value of 12 bytes or fewer leaves
 * RSSI unset.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class RSSI2 extends URM300ValueOfTLVAnalyticRules {
    @Override
    public byte getTag() {
        return (byte)0x09;
    }

    @Override
    public void analysis() {
        if(vOfTlv != null && vOfTlv.length > 11) {
            // With signed bytes 20 and 22, the average is 21, giving 21*2.1-81 = -36.9.
            double power = (vOfTlv[10] + vOfTlv[11])/2.0;
            double rssi = power*2.1 -81;
            tagRst.setRSSI(""+rssi);
        }

    }
}
