/*
 * Gives several licence screen buttons the same captured string, so one listener class can copy,
 * share or open it. The id chosen at construction selects the action: 0 copies, 1 shares, and any
 * other id opens.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class LicenseStringClickListener implements View.OnClickListener {
    public final int id;
    public final LicenseActivity activity;
    /**
     * Captured when the listener is built, not read at click time.
     */
    public final String text;

    public LicenseStringClickListener(LicenseActivity licenseActivity, String string, int n) {
        this.id = n;
        this.activity = licenseActivity;
        this.text = string;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                LicenseActivity.onOpenClick(this.activity, this.text, view);
                return;
            }
            case 1: {
                LicenseActivity.onShareClick(this.activity, this.text, view);
                return;
            }
            case 0: 
        }
        LicenseActivity.onCopyClick(this.activity, this.text, view);
    }
}
