package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for DataEntryActivity; the selector picks the handler.
public final class DataEntryClickListener implements View.OnClickListener {
    public final int selector;

    public final DataEntryActivity activity;

    /**
     * The selector is fixed at construction, so one listener instance always runs the same
     * handler.
     */
    public DataEntryClickListener(DataEntryActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                DataEntryActivity.onModeClicked(this.activity, view);
                break;
            case 1:
                DataEntryActivity.onAddClicked(this.activity, view);
                break;
            case 2:
                DataEntryActivity.onClearClicked(this.activity, view);
                break;
            case 3:
                DataEntryActivity.onResumeClicked(this.activity, view);
                break;
            case 4:
                DataEntryActivity.onSaveClicked(this.activity, view);
                break;
            case 5:
                DataEntryActivity.onCameraClicked(this.activity, view);
                break;
            case 6:
                DataEntryActivity.onPrintClicked(this.activity, view);
                break;
            // Every selector outside 0 to 6 lands here, so a mistyped value silently acts as back
            // instead of failing.
            default:
                DataEntryActivity.onBackClicked(this.activity, view);
                break;
        }
    }
}
