package com.nornenor.endpoint.activities;

import android.widget.TextView;

import com.nornenor.endpoint.common.PrinterManager;

public final class PrintResultRunnable implements Runnable {
    public final int id;
    public final TextView view;
    public final PrinterManager.PrintResult result;

    public PrintResultRunnable(TextView view, PrinterManager.PrintResult result, int id) {
        this.id = id;
        this.view = view;
        this.result = result;
    }

    @Override
    public final void run() {
        // Every id shows the result the same way: its message, green or red by result.success.
        // The ids only tell the screen's three result posts apart (test, test label, preview).
        switch (this.id) {
            default: {
                PrinterSettingsActivity.showResult(this.view, this.result);
                return;
            }
            case 1: {
                PrinterSettingsActivity.showResult(this.view, this.result);
                return;
            }
            case 0: 
        }
        PrinterSettingsActivity.showResult(this.view, this.result);
    }
}
