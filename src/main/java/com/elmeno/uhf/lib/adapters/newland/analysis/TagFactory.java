package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

/**
 * It can create Tag from byte array
 * according to ITLVsSplitRule and ValueOfTLVAnalyticRules
 */
public class TagFactory {
    private static final String TAG = "TagFactory";
    ITLVsSplitRule ITLVsSplitRule;
    ValueOfTLVAnalyticRules valueOfTLVAnalyticRules;

    public TagFactory(ITLVsSplitRule ITLVsSplitRule, ValueOfTLVAnalyticRules valueOfTLVAnalyticRules) {
        this.ITLVsSplitRule = ITLVsSplitRule;
        this.valueOfTLVAnalyticRules = valueOfTLVAnalyticRules;
    }

    /**
     * Copies the value after the two-byte header. Lengths of 128 or more are negative as a Java
     * byte and give an empty value.
     */
    private byte[] getVofTlv(byte[] invTlv) {
        byte[] vOfTlv;
        if (invTlv != null && invTlv.length > 1) {
            byte tag = invTlv[0];
            byte len = invTlv[1];
            if (len >= 0) {
                vOfTlv = new byte[len];
            } else {
                return new byte[0];
            }

            System.arraycopy(invTlv, 2, vOfTlv, 0, len);
            return vOfTlv;
        } else {
            return new byte[0];
        }
    }

    /*
     *Return a Tag according to the invData value and rules created by the factory.
     */
    public Tag toTag(byte[] bInvData) {
        ArrayList<byte[]> invTlvs = ITLVsSplitRule.splitTLVs(bInvData);
        Tag tag = new Tag();
        for (byte[] invTlv : invTlvs) {

            // Only the first byte is compared, so split rules must return arrays of at least one
            // byte.
            byte b=invTlv[0];
            // The first rule with a matching tag byte wins. TLVs that match no rule are dropped
            // without notice.
            for(ValueOfTLVAnalyticRules vtlvr:valueOfTLVAnalyticRules.ins){
                vtlvr.setTagRst(tag);//inject the tag to rule.
                if(b==vtlvr.getTagInInvData()){
                    vtlvr.setVOfTlv(getVofTlv(invTlv));
                    break;
               }
            }
        }
        return tag;
    }
}
