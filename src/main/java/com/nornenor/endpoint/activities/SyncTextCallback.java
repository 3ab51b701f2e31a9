package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function1;

import android.widget.TextView;

/** Passes text and its TextView to a SyncActivity handler, chosen by the selector. */
public final class SyncTextCallback implements Function1 {
    public final int selector;
    public final SyncActivity activity;
    public final TextView view;

    public SyncTextCallback(int selector, TextView view, SyncActivity activity) {
        this.selector = selector;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public Object invoke(Object value) {
        // The cast throws ClassCastException for a non-String value, while null passes through to
        // the handler.
        String text = (String) value;

        // Selector 0 posts a sync message and every other value a lookup message, the same way.
        switch (selector) {
            case 0: SyncActivity.postProgress(activity, view, text); return kotlin.Unit.INSTANCE;
            default: SyncActivity.postProgress(activity, view, text); return kotlin.Unit.INSTANCE;
        }
    }
}
