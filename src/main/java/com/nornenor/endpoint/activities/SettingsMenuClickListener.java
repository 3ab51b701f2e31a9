/*
 * Maps clicks on SettingsMenuActivity views to six activity methods through a fixed selector. The
 * clicked view is unused.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for SettingsMenuActivity; the selector picks the handler.
public final class SettingsMenuClickListener implements View.OnClickListener {
    public final int selector;

    public final SettingsMenuActivity activity;

    public SettingsMenuClickListener(SettingsMenuActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selectors 0 to 3 open screens and 4 shows the licence reset dialog. Selector 5, or any
        // value outside 0 to 4, finishes the activity, so a bad selector closes the menu.
        switch (this.selector) {
            case 0:
                this.activity.openWorkConfig();
                break;
            case 1:
                this.activity.openAdvancedSettings();
                break;
            case 2:
                this.activity.openTerminalSettings();
                break;
            case 3:
                this.activity.openUserRights();
                break;
            case 4:
                this.activity.showResetLicenceDialog();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
