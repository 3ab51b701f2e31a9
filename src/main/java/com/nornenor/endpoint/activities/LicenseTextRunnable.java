package com.nornenor.endpoint.activities;

import android.widget.EditText;

public final class LicenseTextRunnable implements Runnable {
    public final int id;
    public final LicenseActivity activity;
    public final EditText text;

    public LicenseTextRunnable(LicenseActivity licenseActivity, EditText editText, int n) {
        this.id = n;
        this.activity = licenseActivity;
        this.text = editText;
    }

    @Override
    public final void run() {
        // Id 0 focuses the license field and any other id clears it. The EditText is fixed when
        // the runnable is built.
        switch (this.id) {
            default: {
                LicenseActivity.clearLicenseField(this.activity, this.text);
                return;
            }
            case 0: 
        }
        LicenseActivity.focusLicenseField(this.activity, this.text);
    }
}
