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
        // Every id shows the soft keyboard for the dialog's field. The EditText is fixed when
        // the runnable is built.
        switch (this.id) {
            default: {
                this.activity.showKeyboard(this.text);
                return;
            }
            case 0: 
        }
        this.activity.showKeyboard(this.text);
    }
}
