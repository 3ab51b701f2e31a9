package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.EditText;

// Click listeners for DataEntryActivity that also take an EditText; the selector picks the handler.
public final class DataEntryEditTextClickListener implements View.OnClickListener {
    public final int selector;

    public final EditText editText;

    public final DataEntryActivity activity;

    /**
     * Both handlers receive only the field; the clicked view is not passed on.
     */
    public DataEntryEditTextClickListener(EditText text, DataEntryActivity activity, int selector) {
        this.selector = selector;
        this.editText = text;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                this.activity.onSimBarcodeClicked(this.editText);
                break;
            // Any selector other than 0 runs the RFID simulation rather than failing.
            default:
                this.activity.onSimRfidClicked(this.editText);
                break;
        }
    }
}
