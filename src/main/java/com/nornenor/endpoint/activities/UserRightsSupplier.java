/*
 * A Function0 that runs renderForm or finish on UserRightsActivity. It returns Unit.INSTANCE in
 * both cases, so nothing from the called method is passed back.
 */
package com.nornenor.endpoint.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Supplier that runs a UserRightsActivity action; the selector picks the action.
public final class UserRightsSupplier implements Function0 {
    public final int selector;

    public final UserRightsActivity activity;

    public UserRightsSupplier(UserRightsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Only selector 0 renders the form. Every other value finishes the activity.
        switch (this.selector) {
            case 0:
                this.activity.renderForm(); return Unit.INSTANCE;
            default:
                this.activity.finish(); return Unit.INSTANCE;
        }
    }
}
