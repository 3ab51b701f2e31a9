/*
 * Maps a click on a DispatchActivity view to one of four actions by a fixed selector, without
 * looking at which view was clicked.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for DispatchActivity; the selector picks the handler.
public final class DispatchClickListener implements View.OnClickListener {
    public final int selector;

    public final DispatchActivity activity;

    public DispatchClickListener(DispatchActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0, 1 and 2 are matched. Selector 3 and any value outside 0 to 2 call saveData.
        switch (this.selector) {
            case 0:
                this.activity.confirmClear();
                break;
            case 1:
                this.activity.onBackPressed();
                break;
            case 2:
                this.activity.onAddButtonClicked();
                break;
            default:
                this.activity.saveData();
                break;
        }
    }
}
