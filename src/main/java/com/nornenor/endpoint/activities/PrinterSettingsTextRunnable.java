package com.nornenor.endpoint.activities;

import android.widget.TextView;

public final class PrinterSettingsTextRunnable implements Runnable {
    public final int id;
    public final PrinterSettingsActivity activity;
    public final String text;
    public final TextView view;

    public PrinterSettingsTextRunnable(PrinterSettingsActivity printerSettingsActivity, String string, TextView textView, int n) {
        this.id = n;
        this.activity = printerSettingsActivity;
        this.text = string;
        this.view = textView;
    }

    @Override
    public final void run() {
        // Both branches get the same text and view. Id 0 writes the status text, and any other id
        // writes the address text.
        switch (this.id) {
            default: {
                PrinterSettingsActivity.updateAddressText(this.activity, this.text, this.view);
                return;
            }
            case 0: 
        }
        PrinterSettingsActivity.updateStatusText(this.activity, this.text, this.view);
    }
}
