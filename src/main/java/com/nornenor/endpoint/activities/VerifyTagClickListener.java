/*
 * Routes verify-tag screen clicks to the captured activity. Selector 0 calls buildMasterFromScan,
 * 1 clears the scan and 2 saves the results, and any other value finishes the activity.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

/** Click listener that forwards to a VerifyTagActivity handler, chosen by the selector. */
public final class VerifyTagClickListener implements View.OnClickListener {
    public final int selector;
    public final VerifyTagActivity activity;

    public VerifyTagClickListener(VerifyTagActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (selector) {
            case 0: activity.buildMasterFromScan(); break;
            case 1: activity.clearScan(); break;
            case 2: activity.saveResults(); break;
            default: activity.finish(); break;
        }
    }
}
