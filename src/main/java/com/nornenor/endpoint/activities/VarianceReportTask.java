/*
 * Wraps two static VarianceReportActivity steps as a Runnable holding the activity. Selector 0
 * builds the variance lines, and any other value applies the filter on the UI.
 */
package com.nornenor.endpoint.activities;

/** Runs one of two VarianceReportActivity tasks, chosen by the selector. */
public final class VarianceReportTask implements Runnable {
    public final int selector;
    public final VarianceReportActivity activity;

    public VarianceReportTask(VarianceReportActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0: VarianceReportActivity.buildVarianceLines(activity); break;
            default: VarianceReportActivity.applyFilterOnUi(activity); break;
        }
    }
}
