/*
 * Carries two actions for TagInspectorActivity, finishing the screen or reading again, picked by a
 * fixed selector. The clicked view is ignored.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for TagInspectorActivity; the selector picks the handler.
public final class TagInspectorClickListener implements View.OnClickListener {
    public final int selector;

    public final TagInspectorActivity activity;

    public TagInspectorClickListener(TagInspectorActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 closes the activity. Every other value, including negatives, calls
        // onReadAgainClicked.
        switch (this.selector) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.onReadAgainClicked();
                break;
        }
    }
}
