/*
 * Handles two clicks for UserManagementActivity. Selector 0 opens the user dialog, and any other
 * value finishes the activity.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for UserManagementActivity; the selector picks the handler.
public final class UserManagementClickListener implements View.OnClickListener {
    public final int selector;

    public final UserManagementActivity activity;

    public UserManagementClickListener(UserManagementActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                // This listener always passes null to showUserDialog, whatever view was clicked.
                this.activity.showUserDialog(null);
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
