package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.EditText;

// Click listeners for TerminalSettingsActivity; the selector picks the handler.
public final class TerminalSettingsClickListener implements View.OnClickListener {
    public final int selector;

    public final EditText firstText;

    public final EditText secondText;

    public final TerminalSettingsActivity activity;

    /**
     * Both fields go to both handlers in the same order, so callers must supply them consistently
     * whichever selector they use.
     */
    public TerminalSettingsClickListener(EditText text, EditText text2, TerminalSettingsActivity activity, int selector) {
        this.selector = selector;
        this.firstText = text;
        this.secondText = text2;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                this.activity.onSaveUserPasswordClick(this.firstText, this.secondText);
                break;
            // Any selector other than 0 saves the admin password.
            default:
                this.activity.onSaveAdminPasswordClick(this.firstText, this.secondText);
                break;
        }
    }
}
