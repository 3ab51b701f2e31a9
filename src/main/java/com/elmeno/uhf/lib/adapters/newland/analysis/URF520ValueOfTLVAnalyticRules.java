/*
 * Rule set for URF520 payloads: analysis only logs, getTag gives 0, and the result is shared
 * tagRst.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class URF520ValueOfTLVAnalyticRules extends ValueOfTLVAnalyticRules {

    @Override
    public void analysis() {
        System.out.println("log analysis:" + getClass().getSimpleName());
    }

    public Tag getAnalysedValue() {
        return tagRst;
    }

    @Override
    public byte getTag() {
        return 0;
    }
}
