package com.nornenor.endpoint.activities;

public final class DataEntryStringRunnable implements Runnable {
    public final int id;
    public final DataEntryActivity activity;
    public final String text;

    public DataEntryStringRunnable(DataEntryActivity activity, String text, int id) {
        this.id = id;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // Id 0 runs the real-time lookup of the text and any other id shows it as an invalid tag.
        // The text is captured when the runnable is built, not when it runs.
        switch (this.id) {
            default: {
                this.activity.showInvalidTag(this.text);
                return;
            }
            case 0: 
        }
        this.activity.runRealtimeLookup(this.text);
    }
}
