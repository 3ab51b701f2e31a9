package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for MainActivity; the selector picks the handler.
public final class MainActivityClickListener implements View.OnClickListener {
    public final int selector;

    public final MainActivity activity;

    /**
     * Five selectors map to five separate handlers; the numeric suffixes belong to those handler
     * names and are not selector values.
     */
    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                MainActivity.openLicenseFromBanner30(this.activity, view);
                break;
            case 1:
                MainActivity.openLicenseFromBanner32(this.activity, view);
                break;
            case 2:
                MainActivity.openLicenseFromBanner34(this.activity, view);
                break;
            case 3:
                MainActivity.openLicenseFromBanner36(this.activity, view);
                break;
            // Selector 4 and any unlisted value use this last handler.
            default:
                MainActivity.openLicenseFromBanner38(this.activity, view);
                break;
        }
    }
}
