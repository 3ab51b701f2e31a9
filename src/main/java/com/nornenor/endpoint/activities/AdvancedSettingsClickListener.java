/*
 * Routes a click to one of the advanced-settings activity's actions, chosen by a mode fixed at
 * construction, so one class serves several buttons.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class AdvancedSettingsClickListener implements View.OnClickListener {
    public final AdvancedSettingsActivity activity;
    public final int mode;

    public AdvancedSettingsClickListener(AdvancedSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0, 1 and 2 pick manage users, backup now and restore; any other code finishes the
        // activity.
        switch (this.mode) {
            case 0:
                this.activity.onManageUsersClicked();
                return;
            case 1:
                this.activity.onBackupNowClicked();
                return;
            case 2:
                this.activity.onRestoreBackupClicked();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
