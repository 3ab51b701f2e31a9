/*
 * Forwards a click to one of four static VarianceReportActivity methods, passing both the held
 * activity and the clicked view.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for VarianceReportActivity; the selector picks the handler.
public final class VarianceReportClickListener implements View.OnClickListener {
    public final int selector;

    public final VarianceReportActivity activity;

    public VarianceReportClickListener(VarianceReportActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selector 3 and any value outside 0 to 2 call onBackClick, so an unknown selector
        // navigates back.
        switch (this.selector) {
            case 0:
                VarianceReportActivity.onPickCountFileClick(this.activity, view);
                break;
            case 1:
                VarianceReportActivity.onRunVariance(this.activity, view);
                break;
            case 2:
                VarianceReportActivity.onExportClick(this.activity, view);
                break;
            default:
                VarianceReportActivity.onBackClick(this.activity, view);
                break;
        }
    }
}
