package com.nornenor.endpoint.activities;

import android.widget.TextView;

public final class PrinterSettingsTextRunnable implements Runnable {
    public final int id;
    public final PrinterSettingsActivity activity;
    public final String text;
    public final TextView view;

    public PrinterSettingsTextRunnable(PrinterSettingsActivity activity, String text, TextView view, int id) {
        this.id = id;
        this.activity = activity;
        this.text = text;
        this.view = view;
    }

    @Override
    public final void run() {
        // Both branches get the same label text and view, and both print the label and show the
        // result in the view. The ids only tell apart Print Test Label and the preview's Print Now.
        switch (this.id) {
            default: {
                this.activity.printLabel(this.text, this.view);
                return;
            }
            case 0: 
        }
        this.activity.printLabel(this.text, this.view);
    }
}
