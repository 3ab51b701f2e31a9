/*
 * Delivers a SyncResult to the TextView that shows it, as a Runnable. Selector 0 shows a sync
 * result and 1 a lookup result in SyncActivity, and any other value shows a test result in
 * SyncSettingsActivity.
 */
package com.nornenor.endpoint.activities;

import android.widget.TextView;

import com.nornenor.endpoint.common.SyncManager;

/** Passes a SyncResult and its TextView to a handler, chosen by the selector. */
public final class SyncResultTask implements Runnable {
    public final int selector;
    public final SyncManager.SyncResult result;
    public final TextView view;

    public SyncResultTask(SyncManager.SyncResult result, TextView view, int selector) {
        this.selector = selector;
        this.result = result;
        this.view = view;
    }

    /** Always uses selector 2. */
    public SyncResultTask(TextView view, SyncManager.SyncResult result) {
        // A selector of 2 sends run() to the default branch, so objects built here always go to
        // showTestResult.
        this.selector = 2;
        this.view = view;
        this.result = result;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0: SyncActivity.showSyncResult(view, result); break;
            case 1: SyncActivity.showLookupResult(view, result); break;
            default: SyncSettingsActivity.showTestResult(view, result); break;
        }
    }
}
