/*
 * Routes clicks on the write-tag screen to static WriteTagActivity handlers by mode: 0 read, 1
 * write, 2 barcode scan, 3 clear, and any other code back. Each handler gets the activity and the
 * clicked view.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class WriteTagClickListener implements View.OnClickListener {
    public final WriteTagActivity activity;
    public final int mode;

    public WriteTagClickListener(WriteTagActivity writeTagActivity, int i) {
        this.mode = i;
        this.activity = writeTagActivity;
    }

    @Override
    public final void onClick(View view) {
        // Because the default branch is back, an unexpected code goes to the back handler rather
        // than throwing.
        switch (this.mode) {
            case 0:
                WriteTagActivity.onReadTagClick(this.activity, view);
                return;
            case 1:
                WriteTagActivity.onWriteClick(this.activity, view);
                return;
            case 2:
                WriteTagActivity.onScanBarcodeClick(this.activity, view);
                return;
            case 3:
                WriteTagActivity.onClearClick(this.activity, view);
                return;
            default:
                WriteTagActivity.onBackClick(this.activity, view);
                return;
        }
    }
}
