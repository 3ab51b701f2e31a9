/*
 * Passes a click to one of two static SyncActivity handlers along with the TextView captured at
 * construction and the view that was clicked, which can differ; mode 0 picks the primary handler
 * and any other code the secondary one.
 */
package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.TextView;

public final class TextSyncClickListener implements View.OnClickListener {
    public final SyncActivity activity;
    public final TextView view;
    public final int mode;

    public TextSyncClickListener(int mode, TextView view, SyncActivity activity) {
        this.mode = mode;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SyncActivity.onPrimaryStatusClick(this.view, this.activity, view);
                return;
            default:
                SyncActivity.onSecondaryStatusClick(this.view, this.activity, view);
                return;
        }
    }
}
