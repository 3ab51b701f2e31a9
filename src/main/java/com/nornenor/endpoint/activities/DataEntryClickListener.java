/*
 * Routes a click to one of eight DataEntryActivity methods, chosen by a selector fixed at
 * construction. The clicked view is ignored, so one instance behaves the same whichever view it is
 * attached to.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

// Click listeners for DataEntryActivity; the selector picks the handler.
public final class DataEntryClickListener implements View.OnClickListener {
    public final int selector;

    public final DataEntryActivity activity;

    public DataEntryClickListener(DataEntryActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Selectors 0 to 6 have explicit cases. Selector 7 and any unexpected value reach
        // handleBack, so a mistyped selector quietly becomes a back action.
        switch (this.selector) {
            case 0:
                this.activity.cycleReadMode();
                break;
            case 1:
                this.activity.addCurrentRecord();
                break;
            case 2:
                this.activity.confirmClear();
                break;
            case 3:
                this.activity.showResumePicker();
                break;
            case 4:
                this.activity.saveData();
                break;
            case 5:
                this.activity.onCameraClicked();
                break;
            case 6:
                this.activity.printSelected();
                break;
            default:
                this.activity.handleBack();
                break;
        }
    }
}
