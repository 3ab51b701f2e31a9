/*
 * Dispatches printer settings button clicks to PrinterSettingsActivity static handlers by the id
 * given at construction, forwarding the clicked view. Ids 0 to 2 are connect, test print and
 * disconnect, and any other id goes back.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class PrinterSettingsClickListener implements View.OnClickListener {
    public final int id;
    public final PrinterSettingsActivity activity;

    public PrinterSettingsClickListener(PrinterSettingsActivity printerSettingsActivity, int n) {
        this.id = n;
        this.activity = printerSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                PrinterSettingsActivity.onBackClick(this.activity, view);
                return;
            }
            case 2: {
                PrinterSettingsActivity.onDisconnectClick(this.activity, view);
                return;
            }
            case 1: {
                PrinterSettingsActivity.onTestPrintClick(this.activity, view);
                return;
            }
            // Id 0 leaves the switch and reaches the connect call below.
            case 0: 
        }
        PrinterSettingsActivity.onConnectClick(this.activity, view);
    }
}
