/*
 * Forwards licence dialog button presses to LicenseActivity, choosing the handler by the id set at
 * construction and passing the dialog and which-button value through. Ids 0 to 3 are retry,
 * cancel, continue and exit, and any other id goes to the audit dialog handler.
 */
package com.nornenor.endpoint.activities;

import android.content.DialogInterface;

public final class LicenseDialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final LicenseActivity activity;

    public LicenseDialogClickListener(LicenseActivity licenseActivity, int n) {
        this.id = n;
        this.activity = licenseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.id) {
            default: {
                LicenseActivity.onAuditDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 3: {
                LicenseActivity.onExitDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 2: {
                LicenseActivity.onContinueDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 1: {
                LicenseActivity.onCancelDialogClick(this.activity, dialogInterface, n);
                return;
            }
            // Id 0 has no body and leaves the switch, reaching the retry call after it.
            case 0: 
        }
        LicenseActivity.onRetryDialogClick(this.activity, dialogInterface, n);
    }
}
