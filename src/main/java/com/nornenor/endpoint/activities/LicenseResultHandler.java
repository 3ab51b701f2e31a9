/*
 * Receives an asynchronous licence result as a Kotlin one-argument function and hands it to
 * LicenseActivity, returning Unit as a Kotlin caller expects. Which constructor was used fixes the
 * id, and so the result type invoke expects.
 */
package com.nornenor.endpoint.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.nornenor.endpoint.common.DmsManager;
import com.nornenor.endpoint.common.OnlineLicenseManager;

public final class LicenseResultHandler implements Function1 {
    public final int id;
    public final LicenseActivity activity;
    public final Object extra;
    public final TextView view;

    /**
     * Id 0 takes an online API result; the button sits in the TextView-typed view field, which
     * works because Button extends TextView, and is cast back for onApiResult with the stored
     * preferences.
     */
    public LicenseResultHandler(Button button, LicenseActivity licenseActivity, SharedPreferences sharedPreferences) {
        this.id = 0;
        this.view = button;
        this.activity = licenseActivity;
        this.extra = sharedPreferences;
    }

    public LicenseResultHandler(LicenseActivity licenseActivity, TextView textView, LicenseActivity licenseActivity2) {
        this.id = 1;
        this.activity = licenseActivity;
        this.view = textView;
        this.extra = licenseActivity2;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            default: {
                // The argument must be a DmsManager.TrialResult here, or the cast throws
                // ClassCastException.
                this.activity.onTrialResult(this.view, (DmsManager.TrialResult)object); return Unit.INSTANCE;
            }
            case 0: 
        }
        this.activity.onApiResult((Button)this.view, (SharedPreferences)this.extra, (OnlineLicenseManager.ApiResult)object); return Unit.INSTANCE;
    }
}
