/*
 * Serves click handlers from four different screens in one class, passing the two stored objects
 * and the clicked view to a static handler picked by id. Both fields are typed as
 * KeyEvent.Callback, which activities and views both implement, and each branch casts them to the
 * exact types its handler needs.
 */
package com.nornenor.endpoint.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class MultiActivityClickListener implements View.OnClickListener {
    public final int id;
    public final KeyEvent.Callback first;
    public final KeyEvent.Callback second;

    public MultiActivityClickListener(KeyEvent.Callback callback, KeyEvent.Callback callback2, int n) {
        this.id = n;
        this.first = callback;
        this.second = callback2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                SpecialToolsActivity.onStatusClick((SpecialToolsActivity) this.first, (TextView) this.second, view);
                return;
            }
            case 2: {
                // Id 2 reverses the usual order: the EditText is first and the activity second.
                PasswordActivity.onSubmitClick((EditText) this.first, (PasswordActivity) this.second, view);
                return;
            }
            case 1: {
                LicenseActivity.onAddTagButtonClick((LicenseActivity) this.first, (Button) this.second, view);
                return;
            }
            case 0: 
        }
        AuditLogActivity.onClearOlderThanClick((Spinner) this.first, (Spinner) this.second, view);
    }
}
