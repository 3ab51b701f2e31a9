/*
 * Defers a print or encode of one captured PrintEncodeActivity.Format so it can run later: id 0
 * prints it and any other id encodes it.
 */
package com.nornenor.endpoint.activities;

public final class PrintFormatRunnable implements Runnable {
    public final int id;
    public final PrintEncodeActivity activity;
    /**
     * Bound when the runnable is built, not read when it runs.
     */
    public final PrintEncodeActivity.Format format;

    public PrintFormatRunnable(PrintEncodeActivity printEncodeActivity, PrintEncodeActivity.Format format, int n) {
        this.id = n;
        this.activity = printEncodeActivity;
        this.format = format;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                PrintEncodeActivity.encodeFormat(this.activity, this.format);
                return;
            }
            case 0: 
        }
        PrintEncodeActivity.printFormat(this.activity, this.format);
    }
}
