package com.nornenor.endpoint.activities;

import android.view.View;

/**
 * Handles the write-tag menu buttons by id: 0 EPC, 1 user memory, 2 barcode, 3 serial, 4 lock, 5
 * kill, 6 copy, 7 erase.
 */
public final class WriteTagMenuClickListener implements View.OnClickListener {
    public final int id;
    public final WriteTagMenuActivity activity;

    public WriteTagMenuClickListener(WriteTagMenuActivity writeTagMenuActivity, int n) {
        this.id = n;
        this.activity = writeTagMenuActivity;
    }

    @Override
    public final void onClick(View view) {
        // Ids outside 0 to 7 fall to default and act as back. A new button needs its own case, not
        // just a new id.
        switch (this.id) {
            default: {
                WriteTagMenuActivity.onBackClick(this.activity, view);
                return;
            }
            case 7: {
                WriteTagMenuActivity.onEraseTagClick(this.activity, view);
                return;
            }
            case 6: {
                WriteTagMenuActivity.onCopyTagClick(this.activity, view);
                return;
            }
            case 5: {
                WriteTagMenuActivity.onKillTagClick(this.activity, view);
                return;
            }
            case 4: {
                WriteTagMenuActivity.onLockTagClick(this.activity, view);
                return;
            }
            case 3: {
                WriteTagMenuActivity.onWriteSerialClick(this.activity, view);
                return;
            }
            case 2: {
                WriteTagMenuActivity.onWriteBarcodeClick(this.activity, view);
                return;
            }
            case 1: {
                WriteTagMenuActivity.onWriteUserMemoryClick(this.activity, view);
                return;
            }
            // Falls through to the EPC write below.
            case 0: 
        }
        WriteTagMenuActivity.onWriteEpcClick(this.activity, view);
    }
}
