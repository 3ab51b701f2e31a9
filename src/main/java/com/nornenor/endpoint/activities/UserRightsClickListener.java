/*
 * Maps clicks on UserRightsActivity views to saveRights, confirmReset or finish by a fixed
 * selector. The clicked view is unused.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for UserRightsActivity; the selector picks the handler.
public final class UserRightsClickListener implements View.OnClickListener {
    public final int selector;

    public final UserRightsActivity activity;

    public UserRightsClickListener(UserRightsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched. Every other selector finishes the activity, so an unexpected
        // value leaves the screen without saving.
        switch (this.selector) {
            case 0:
                this.activity.saveRights();
                break;
            case 1:
                this.activity.confirmReset();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
