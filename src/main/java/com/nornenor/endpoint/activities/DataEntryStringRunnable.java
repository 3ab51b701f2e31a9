package com.nornenor.endpoint.activities;

public final class DataEntryStringRunnable implements Runnable {
    public final int id;
    public final DataEntryActivity activity;
    public final String text;

    public DataEntryStringRunnable(DataEntryActivity dataEntryActivity, String string, int n) {
        this.id = n;
        this.activity = dataEntryActivity;
        this.text = string;
    }

    @Override
    public final void run() {
        // Id 0 handles the scanned text and any other id only shows it. The text is captured when
        // the runnable is built, not when it runs.
        switch (this.id) {
            default: {
                DataEntryActivity.showScannedText(this.activity, this.text);
                return;
            }
            case 0: 
        }
        DataEntryActivity.handleScannedText(this.activity, this.text);
    }
}
