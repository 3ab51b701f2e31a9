/*
 * Routes a click on an audit log screen button to one of three AuditLogActivity static handlers,
 * chosen by the id fixed at construction: 0 refreshes, 1 exports, and any other id goes back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class AuditLogClickListener implements View.OnClickListener {
    public final int id;
    public final AuditLogActivity activity;

    public AuditLogClickListener(AuditLogActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                AuditLogActivity.onBackClick(this.activity, view);
                return;
            }
            case 1: {
                AuditLogActivity.onExportClick(this.activity, view);
                return;
            }
            // Case 0 is the last label and has no body, so control leaves the switch and reaches
            // the refresh call below.
            case 0: 
        }
        AuditLogActivity.onRefreshClick(this.activity, view);
    }
}
