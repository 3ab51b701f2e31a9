/*
 * Handles two buttons on the sync screen: mode 0 opens sync settings, while every other code
 * finishes the activity, acting as back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class SyncActionListener implements View.OnClickListener {
    public final SyncActivity activity;
    public final int mode;

    public SyncActionListener(SyncActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.openSyncSettings();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
