package com.nornenor.endpoint.activities;

import android.content.DialogInterface;

// Dialog button listeners for DispatchActivity; the selector picks the handler.
public final class DispatchDialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;

    public final DispatchActivity activity;

    public DispatchDialogClickListener(DispatchActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    /**
     * The dialog and button index are not passed on; this listener does not check which
     * button was pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.selector) {
            case 0:
                this.activity.onSaveAndExitClicked();
                return;
            case 1:
                this.activity.finish();
                return;
            // Any selector other than 0 or 1 confirms the clear.
            default:
                this.activity.onConfirmClearClicked();
                return;
        }
    }
}
