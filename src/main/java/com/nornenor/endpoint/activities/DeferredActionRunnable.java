/*
 * Captures the arguments for one deferred call and replays them in run. The constructor used fixes
 * the selector, so callers never pass it. The fields change meaning by branch. For selector 0,
 * target is the DataEntryActivity and first and second are strings. For selector 1, target is a
 * TextView, first the TagAttributes and second the WriteTagActivity.
 */
package com.nornenor.endpoint.activities;

import android.view.KeyEvent;
import android.widget.TextView;

import com.nornenor.endpoint.common.TagAttributes;

// Runs a DataEntryActivity or WriteTagActivity action with captured arguments; the constructor sets the selector.
public final class DeferredActionRunnable implements Runnable {
    public final int selector;

    /**
     * Typed as KeyEvent.Callback because both Activity and View implement that interface, so one
     * field can hold either an activity or a TextView.
     */
    public final KeyEvent.Callback target;

    public final boolean flag;

    public final Object first;

    public final Object second;

    public DeferredActionRunnable(DataEntryActivity activity, boolean flag, String first, String second) {
        this.selector = 0;
        this.target = activity;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    public DeferredActionRunnable(boolean flag, TextView textView, TagAttributes tagAttributes, WriteTagActivity writeTagActivity) {
        this.selector = 1;
        this.flag = flag;
        this.target = textView;
        this.first = tagAttributes;
        this.second = writeTagActivity;
    }

    @Override
    public final void run() {
        // The constructors only ever set 0 or 1, so the default branch is the selector 1 path.
        switch (this.selector) {
            case 0:
                ((DataEntryActivity) this.target).showSlipDialog(this.flag, (String) this.first, (String) this.second);
                return;
            default:
                ((WriteTagActivity) this.second).writeTagAttributes(this.flag, (TextView) this.target, (TagAttributes) this.first);
                return;
        }
    }
}
