/*
 * Forwards a click to one of five static MainActivity methods. Unlike most listeners here, it
 * passes both the held activity and the clicked view.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for MainActivity; the selector picks the handler.
public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Values 0 to 3 each pick one banner method. Selector 4 and every other value go to
     * openLicenseFromTrialExpiredBanner.
     */
    public final int selector;

    public final MainActivity activity;

    /**
     * Five selectors map to five separate handlers, one per licence banner.
     */
    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Example: selector 2 calls MainActivity.openLicenseFromExpiringSoonBanner(activity,
        // view).
        switch (this.selector) {
            case 0:
                MainActivity.openLicenseFromLimitedBanner(this.activity, view);
                break;
            case 1:
                MainActivity.openLicenseFromTrialBanner(this.activity, view);
                break;
            case 2:
                MainActivity.openLicenseFromExpiringSoonBanner(this.activity, view);
                break;
            case 3:
                MainActivity.openLicenseFromBlockedBanner(this.activity, view);
                break;
            default:
                MainActivity.openLicenseFromTrialExpiredBanner(this.activity, view);
                break;
        }
    }
}
