/*
 * Turns a single-argument callback into a call on one of three activities, chosen by the mode
 * code. The activity and an extra value are captured at construction, the callback's result
 * arrives in invoke, and each branch casts all three to the types its target method expects before
 * returning Unit.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function1;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.common.OnlineLicenseManager;

public final class ApiCallbackFunction implements Function1 {
    public final AppCompatActivity activity;
    public final Object data;
    public final int mode;

    public ApiCallbackFunction(AppCompatActivity activity, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final Object invoke(Object result) {
        // The mode must match the activity passed in: mode 0 needs a LicenseActivity, mode 1 a
        // SyncSettingsActivity and any other code a WriteTagActivity, or the cast throws
        // ClassCastException.
        switch (this.mode) {
            case 0:
                ((LicenseActivity) this.activity).handleRequestResult((OnlineLicenseManager.ApiResult) result, (String) this.data);
                return kotlin.Unit.INSTANCE;
            case 1:
                ((SyncSettingsActivity) this.activity).postStatusMessage((TextView) this.data, (String) result);
                return kotlin.Unit.INSTANCE;
            default:
                ((WriteTagActivity) this.activity).onUserAreaTagRead((TextView) this.data, (String) result);
                return kotlin.Unit.INSTANCE;
        }
    }
}
