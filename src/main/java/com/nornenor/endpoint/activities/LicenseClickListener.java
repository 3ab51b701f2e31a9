/*
 * Sends a click on a licence screen button to the LicenseActivity static handler selected by the
 * construction id, passing the clicked view along. Ids 0 to 3 mean activate, deactivate, refresh
 * and trial, and every other id goes back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class LicenseClickListener implements View.OnClickListener {
    public final int id;
    public final LicenseActivity activity;

    public LicenseClickListener(LicenseActivity licenseActivity, int n) {
        this.id = n;
        this.activity = licenseActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                LicenseActivity.onBackClick(this.activity, view);
                return;
            }
            case 3: {
                LicenseActivity.onTrialClick(this.activity, view);
                return;
            }
            case 2: {
                LicenseActivity.onRefreshClick(this.activity, view);
                return;
            }
            case 1: {
                LicenseActivity.onDeactivateClick(this.activity, view);
                return;
            }
            // Id 0 leaves the switch here and reaches the activate call below.
            case 0: 
        }
        LicenseActivity.onActivateClick(this.activity, view);
    }
}
