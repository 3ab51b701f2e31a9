/*
 * Sends a click on a LookupAuditActivity view to onClearClicked, exportCsv or finish, depending on
 * the selector. The clicked view is not used.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for LookupAuditActivity; the selector picks the handler.
public final class LookupAuditClickListener implements View.OnClickListener {
    public final int selector;

    public final LookupAuditActivity activity;

    public LookupAuditClickListener(LookupAuditActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched exactly. Any other selector finishes the activity, so an
        // unexpected value closes the screen instead of failing.
        switch (this.selector) {
            case 0:
                this.activity.onClearClicked();
                break;
            case 1:
                this.activity.exportCsv();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
