package com.nornenor.endpoint.activities;

import android.widget.TextView;

/** Passes a text line and its TextView to a handler, chosen by the selector. */
public final class SyncTextTask implements Runnable {
    public final int selector;
    public final TextView view;
    public final String text;

    public SyncTextTask(TextView view, String text, int selector) {
        this.selector = selector;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        // Selector 0 appends a lookup line and 1 a sync line, which is the reverse of
        // SyncResultTask. Any other value sets the settings status text.
        switch (selector) {
            case 0: SyncActivity.appendLine(view, text); break;
            case 1: SyncActivity.appendLine(view, text); break;
            default: SyncSettingsActivity.setStatusText(view, text); break;
        }
    }
}
