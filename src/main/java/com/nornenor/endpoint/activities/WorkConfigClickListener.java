/*
 * Handles the work-configuration buttons: mode 0 saves and closes through the activity, and every
 * other code calls finish() directly, leaving without the save step.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class WorkConfigClickListener implements View.OnClickListener {
    public final WorkConfigActivity activity;
    public final int mode;

    public WorkConfigClickListener(WorkConfigActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.saveAndClose();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
