/*
 * Holds the new-password and confirm-password fields and passes both to TerminalSettingsActivity
 * on click. Selector 0 goes to the user save method and any other value to the admin save method.
 * The listener does no comparison or validation of its own.
 */
package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.EditText;

// Click listeners for TerminalSettingsActivity; the selector picks the handler.
public final class TerminalSettingsClickListener implements View.OnClickListener {
    public final int selector;

    public final EditText newPasswordText;

    public final EditText confirmPasswordText;

    public final TerminalSettingsActivity activity;

    public TerminalSettingsClickListener(EditText newPasswordText, EditText confirmPasswordText, TerminalSettingsActivity activity, int selector) {
        this.selector = selector;
        this.newPasswordText = newPasswordText;
        this.confirmPasswordText = confirmPasswordText;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Anything other than 0 reaches the admin branch, so a wrong selector would save through
        // onSaveAdminPasswordClick instead of the user method.
        switch (this.selector) {
            case 0:
                this.activity.onSaveUserPasswordClick(this.newPasswordText, this.confirmPasswordText);
                break;
            default:
                this.activity.onSaveAdminPasswordClick(this.newPasswordText, this.confirmPasswordText);
                break;
        }
    }
}
