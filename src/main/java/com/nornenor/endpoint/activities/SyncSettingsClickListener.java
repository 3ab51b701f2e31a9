/*
 * Binds a TextView to one of two sync-settings actions. The two constructors take the same
 * arguments in swapped order, and that order alone sets the mode: activity first gives 0, the
 * device picker, and TextView first gives 1, the test action.
 */
package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.TextView;

public final class SyncSettingsClickListener implements View.OnClickListener {
    public final SyncSettingsActivity activity;
    public final TextView view;
    public final int mode;

    public SyncSettingsClickListener(TextView view, SyncSettingsActivity activity) {
        this.mode = 1;
        this.view = view;
        this.activity = activity;
    }

    public SyncSettingsClickListener(SyncSettingsActivity activity, TextView view) {
        this.mode = 0;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.showBluetoothDevicePicker(this.view);
                return;
            default:
                this.activity.handleTestClick(this.view);
                return;
        }
    }
}
