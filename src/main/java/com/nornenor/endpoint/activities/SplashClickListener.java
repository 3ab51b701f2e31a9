/*
 * Routes a click on SplashActivity to one of two licence-opening methods or to openWebsite. The
 * clicked view is not passed on.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for SplashActivity; the selector picks the handler.
public final class SplashClickListener implements View.OnClickListener {
    public final int selector;

    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched. Selector 2 and every other value call openWebsite.
        switch (this.selector) {
            case 0:
                this.activity.openLicenseFromButton();
                break;
            case 1:
                this.activity.openLicenseFromLink();
                break;
            default:
                this.activity.openWebsite();
                break;
        }
    }
}
