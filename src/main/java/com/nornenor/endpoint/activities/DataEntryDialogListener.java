/*
 * Forwards a dialog button press to a DataEntryActivity handler picked by the id given at
 * construction, passing the dialog and the pressed button's which value through unchanged. Ids 0
 * to 3 map to parent-child begin, parent-child continue, scan success and scan failed, and every
 * other id resets.
 */
package com.nornenor.endpoint.activities;

import android.content.DialogInterface;

public final class DataEntryDialogListener implements DialogInterface.OnClickListener {
    public final int id;
    public final DataEntryActivity activity;

    public DataEntryDialogListener(DataEntryActivity dataEntryActivity, int n) {
        this.id = n;
        this.activity = dataEntryActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.id) {
            default: {
                DataEntryActivity.onResetDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 3: {
                DataEntryActivity.onScanFailedDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 2: {
                DataEntryActivity.onScanSuccessDialogClick(this.activity, dialogInterface, n);
                return;
            }
            case 1: {
                DataEntryActivity.onParentChildContinueDialogClick(this.activity, dialogInterface, n);
                return;
            }
            // Id 0 has no body here and drops out of the switch to the parent-child begin call, so
            // ids such as 4 or -1 reach the reset handler instead.
            case 0: 
        }
        DataEntryActivity.onParentChildBeginDialogClick(this.activity, dialogInterface, n);
    }
}
