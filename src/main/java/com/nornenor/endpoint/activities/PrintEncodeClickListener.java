package com.nornenor.endpoint.activities;

import android.view.View;

public final class PrintEncodeClickListener implements View.OnClickListener {
    public final int id;
    public final PrintEncodeActivity activity;

    public PrintEncodeClickListener(PrintEncodeActivity printEncodeActivity, int n) {
        this.id = n;
        this.activity = printEncodeActivity;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 prints and 1 encodes. Any other id, negative or large, acts as back.
        switch (this.id) {
            default: {
                PrintEncodeActivity.onBackClick(this.activity, view);
                return;
            }
            case 1: {
                PrintEncodeActivity.onEncodeClick(this.activity, view);
                return;
            }
            // Leaves the switch so the print call below runs.
            case 0: 
        }
        PrintEncodeActivity.onPrintClick(this.activity, view);
    }
}
