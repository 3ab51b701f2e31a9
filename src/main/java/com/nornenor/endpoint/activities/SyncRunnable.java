/*
 * A Runnable that starts one of two tasks through SyncActivity.Companion. It passes the stored
 * activity and status TextView to a static-style companion call rather than to an instance method.
 */
package com.nornenor.endpoint.activities;

import android.widget.TextView;

// Runs a SyncActivity task with the given status view; the selector picks the task.
public final class SyncRunnable implements Runnable {
    public final int selector;

    public final SyncActivity activity;

    public final TextView view;

    /**
     * The parameter order is selector, view, activity, which differs from the order of the fields
     * and from the other listeners' constructors.
     */
    public SyncRunnable(int selector, TextView view, SyncActivity activity) {
        this.selector = selector;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Selector 0 starts the lookup fetch. Selector 1, and any other value, starts the file
        // sync.
        switch (this.selector) {
            case 0:
                SyncActivity.Companion.startLookupFetch(this.activity, this.view);
                break;
            default:
                SyncActivity.Companion.startFileSync(this.activity, this.view);
                break;
        }
    }
}
