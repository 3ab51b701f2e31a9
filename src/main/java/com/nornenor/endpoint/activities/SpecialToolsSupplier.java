package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a SpecialToolsActivity action; the selector picks the action.
public final class SpecialToolsSupplier implements Function0 {
    public final int selector;

    public final SpecialToolsActivity activity;

    /**
     * invoke() returns whatever the chosen SpecialToolsActivity method returns.
     */
    public SpecialToolsSupplier(SpecialToolsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return SpecialToolsActivity.openLookup(this.activity);
            case 1:
                return SpecialToolsActivity.openVarianceReport(this.activity);
            // Selector 2 and any unlisted value open the audit log.
            default:
                return SpecialToolsActivity.openAuditLog(this.activity);
        }
    }
}
