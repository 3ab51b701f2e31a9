package com.nornenor.endpoint.activities;

import android.widget.TextView;

import com.nornenor.endpoint.common.PrinterManager;

public final class PrintResultRunnable implements Runnable {
    public final int id;
    public final TextView view;
    public final PrinterManager.PrintResult result;

    public PrintResultRunnable(TextView textView, PrinterManager.PrintResult printResult, int n) {
        this.id = n;
        this.view = textView;
        this.result = printResult;
    }

    @Override
    public final void run() {
        // Id 0 shows success, 1 shows failure, and any other id shows the general result. The
        // caller picks the outcome through the id; the result is not inspected here.
        switch (this.id) {
            default: {
                PrinterSettingsActivity.showPrintResult(this.view, this.result);
                return;
            }
            case 1: {
                PrinterSettingsActivity.showPrintFailure(this.view, this.result);
                return;
            }
            case 0: 
        }
        PrinterSettingsActivity.showPrintSuccess(this.view, this.result);
    }
}
