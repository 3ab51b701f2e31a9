/*
 * Maps the tag finder screen's buttons to TagFinderActivity static handlers by the id fixed at
 * construction, passing the clicked view on. Ids 0 to 2 start, stop and reset, and every other id
 * goes back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class TagFinderClickListener implements View.OnClickListener {
    public final int id;
    public final TagFinderActivity activity;

    public TagFinderClickListener(TagFinderActivity tagFinderActivity, int n) {
        this.id = n;
        this.activity = tagFinderActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                TagFinderActivity.onBackClick(this.activity, view);
                return;
            }
            case 2: {
                TagFinderActivity.onResetClick(this.activity, view);
                return;
            }
            case 1: {
                TagFinderActivity.onStopClick(this.activity, view);
                return;
            }
            // Id 0 drops out of the switch to the start call.
            case 0: 
        }
        TagFinderActivity.onStartClick(this.activity, view);
    }
}
