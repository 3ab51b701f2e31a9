package com.nornenor.endpoint.activities;

import android.view.View;

public final class PrintEncodeClickListener implements View.OnClickListener {
    public final int id;
    public final PrintEncodeActivity activity;

    public PrintEncodeClickListener(PrintEncodeActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 prints (Print also encodes; there is no separate encode button) and 1 looks up the
        // part. Any other id, negative or large, acts as back.
        switch (this.id) {
            default: {
                this.activity.finish();
                return;
            }
            case 1: {
                this.activity.lookupPart();
                return;
            }
            // Leaves the switch so the print call below runs.
            case 0: 
        }
        this.activity.onPrintPressed();
    }
}
