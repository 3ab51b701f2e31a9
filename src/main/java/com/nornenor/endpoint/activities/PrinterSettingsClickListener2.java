/*
 * Sends a click to one of three PrinterSettingsActivity methods. Each receives the held TextView
 * rather than the clicked view, which is ignored.
 */
package com.nornenor.endpoint.activities;

import android.view.View;
import android.widget.TextView;

// Click listeners for PrinterSettingsActivity; the selector picks the handler.
public final class PrinterSettingsClickListener2 implements View.OnClickListener {
    public final int selector;

    public final TextView view;

    public final PrinterSettingsActivity activity;

    public PrinterSettingsClickListener2(TextView view, PrinterSettingsActivity activity, int selector) {
        this.selector = selector;
        this.view = view;
        this.activity = activity;
    }

    /**
     * This two-argument form fixes the selector at 0, so a listener built with it always calls
     * showBluetoothPrinterPicker. Its argument order (activity, then view) is the reverse of the
     * three-argument constructor.
     */
    public PrinterSettingsClickListener2(PrinterSettingsActivity activity, TextView textView) {
        this.selector = 0;
        this.activity = activity;
        this.view = textView;
    }

    @Override
    public final void onClick(View clicked) {
        // Selector 2 and any value other than 0 or 1 call onPrintTestLabelClick.
        switch (this.selector) {
            case 0:
                this.activity.showBluetoothPrinterPicker(this.view);
                break;
            case 1:
                this.activity.onTestPrinterClick(this.view);
                break;
            default:
                this.activity.onPrintTestLabelClick(this.view);
                break;
        }
    }
}
