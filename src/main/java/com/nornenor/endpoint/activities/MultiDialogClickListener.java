/*
 * Serves dialog button presses for four screens from one class, casting the single stored object
 * to what the handler chosen by id needs and forwarding the dialog and which-button value. Id 0 is
 * the audit log clear-older-than dialog, 1 the print date picker, 2 the settings PIN dialog and 3
 * a user rights confirmation.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    /**
     * Its runtime type has to match the id, or the cast in that branch throws ClassCastException.
     */
    public final Object first;

    public MultiDialogClickListener(Object object, int n) {
        this.id = n;
        this.first = object;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Unlisted ids go to the user rights dialog. Id 3 expects an Function0 in first rather than
        // an activity.
        switch (this.id) {
            default: {
                UserRightsActivity.onRightsDialogClick((UserRightsActivity) this.first, dialogInterface, n);
                return;
            }
            case 3: {
                UserRightsActivity.onConfirmDialogClick((Function0) this.first, dialogInterface, n);
                return;
            }
            case 2: {
                SettingsMenuActivity.onPinDialogClick((SettingsMenuActivity) this.first, dialogInterface, n);
                return;
            }
            case 1: {
                PrintEncodeActivity.onDatePickerDialogClick((PrintEncodeActivity) this.first, dialogInterface, n);
                return;
            }
            case 0: 
        }
        AuditLogActivity.onClearOlderThanDialogClick((AuditLogActivity) this.first, dialogInterface, n);
    }
}
