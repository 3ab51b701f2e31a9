/*
 * Rule set for URM300 payloads; analysis does nothing and the result is the shared tagRst.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class URM300ValueOfTLVAnalyticRules extends ValueOfTLVAnalyticRules {

    @Override
    public void analysis() {
        return;
    }

    public Tag getAnalysedValue() {
        return tagRst;
    }

    @Override
    public byte getTag() {
        return 0;
    }
}
