package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for SettingsMenuActivity; the selector picks the handler.
public final class SettingsMenuClickListener implements View.OnClickListener {
    public final int selector;

    public final SettingsMenuActivity activity;

    /**
     * Selectors 0 to 3 open other settings screens and 4 shows the licence reset dialog. Keep
     * these numbers in step with the callers.
     */
    public SettingsMenuClickListener(SettingsMenuActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                SettingsMenuActivity.openWorkConfig(this.activity, view);
                break;
            case 1:
                SettingsMenuActivity.openAdvancedSettings(this.activity, view);
                break;
            case 2:
                SettingsMenuActivity.openTerminalSettings(this.activity, view);
                break;
            case 3:
                SettingsMenuActivity.openUserRights(this.activity, view);
                break;
            case 4:
                SettingsMenuActivity.showResetLicenceDialog(this.activity, view);
                break;
            // Selector 5 and any unlisted value close the menu.
            default:
                SettingsMenuActivity.closeMenu(this.activity, view);
                break;
        }
    }
}
