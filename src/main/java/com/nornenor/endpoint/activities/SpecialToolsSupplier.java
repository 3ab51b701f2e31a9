/*
 * A Function0 that calls one of three SpecialToolsActivity open methods. It returns whatever that
 * method returns, unlike the suppliers here that always return Unit.INSTANCE.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a SpecialToolsActivity action; the selector picks the action.
public final class SpecialToolsSupplier implements Function0 {
    public final int selector;

    public final SpecialToolsActivity activity;

    public SpecialToolsSupplier(SpecialToolsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Selector 2 and any value other than 0 or 1 call openAuditLog.
        switch (this.selector) {
            case 0:
                return this.activity.openLookup();
            case 1:
                return this.activity.openVarianceReport();
            default:
                return this.activity.openAuditLog();
        }
    }
}
