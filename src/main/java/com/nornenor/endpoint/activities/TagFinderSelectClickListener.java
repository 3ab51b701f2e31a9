/*
 * Maps buttons on the tag finder selection screen to TagFinderSelectActivity static handlers by
 * the construction id, forwarding the clicked view. Ids 0 to 2 are start, select all and clear,
 * and any other id goes back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class TagFinderSelectClickListener implements View.OnClickListener {
    public final int id;
    public final TagFinderSelectActivity activity;

    public TagFinderSelectClickListener(TagFinderSelectActivity tagFinderSelectActivity, int n) {
        this.id = n;
        this.activity = tagFinderSelectActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                TagFinderSelectActivity.onBackClick(this.activity, view);
                return;
            }
            case 2: {
                TagFinderSelectActivity.onClearClick(this.activity, view);
                return;
            }
            case 1: {
                TagFinderSelectActivity.onSelectAllClick(this.activity, view);
                return;
            }
            // Id 0 leaves the switch and reaches the start call after it.
            case 0: 
        }
        TagFinderSelectActivity.onStartClick(this.activity, view);
    }
}
