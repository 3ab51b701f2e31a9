/*
 * Adapts a VerifyTagActivity to a one-argument function that takes a String.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function1;

/** Passes a string to a VerifyTagActivity handler, chosen by the selector. */
public final class VerifyTagCallback implements Function1 {
    public final int selector;
    public final VerifyTagActivity activity;

    public VerifyTagCallback(VerifyTagActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object value) {
        // Selector 0 passes the EPC to onTagEpcReceived and returns Unit. Any other value returns
        // the result of formatSavedTag.
        switch (selector) {
            case 0: activity.onTagEpcReceived((String) value); return kotlin.Unit.INSTANCE;
            default: return activity.formatSavedTag((String) value);
        }
    }
}
