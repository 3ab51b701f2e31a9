/*
 * Passes the held EditText to one of three static DataEntryActivity methods. No activity instance
 * is stored, and the clicked view is not used.
 */
package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.EditText;

// Click listeners of DataEntryActivity that act on an EditText; the selector picks the handler.
public final class EditTextClickListener implements View.OnClickListener {
    public final int selector;

    public final EditText editText;

    public EditTextClickListener(EditText text, int selector) {
        this.selector = selector;
        this.editText = text;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 uses fillSampleItemCode and 1 uses fillSampleBarcode. Selector 2, or any
        // other value, uses fillSampleEpc.
        switch (this.selector) {
            case 0:
                DataEntryActivity.fillSampleItemCode(this.editText);
                break;
            case 1:
                DataEntryActivity.fillSampleBarcode(this.editText);
                break;
            default:
                DataEntryActivity.fillSampleEpc(this.editText);
                break;
        }
    }
}
