/*
 * Bundles an activity, one value and an integer selector so a single Runnable type can later
 * deliver that value to one of ten activity methods. When run is called, it casts both the
 * activity and the argument to the types the chosen branch expects. The caller must therefore pair
 * the selector, the activity class and the argument type correctly, or run throws
 * ClassCastException. All three fields are final and set once in the constructor.
 */
package com.nornenor.endpoint.activities;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.common.PrinterManager;
import com.nornenor.endpoint.common.RfidManager;

/**
 * Runnables that hand a captured value to an activity method; the selector picks the
 * activity method and the types the activity and value are cast to.
 */
public final class ActivityCallbackRunnable implements Runnable {
    /**
     * Values 0 to 8 each pick one branch. Any other value, including negatives, falls to the
     * WriteTagActivity branch.
     */
    public final int selector;

    public final AppCompatActivity activity;

    /**
     * Held as Object. A null argument passes every cast, and the target method then receives null.
     */
    public final Object argument;

    public ActivityCallbackRunnable(AppCompatActivity activity, Object argument, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Example: new ActivityCallbackRunnable(dispatch, "ABC", 2) calls
        // dispatch.handleScan("ABC"). The same object with selector 3 would throw, because the
        // activity is cast to LookupAuditActivity.
        switch (this.selector) {
            case 0:
                ((LookupAuditActivity) this.activity).addAuditRow((LookupAuditActivity.AuditRow) this.argument);
                break;
            case 1:
                ((DataEntryActivity) this.activity).handleRfidTagResolved((RfidManager.RfidIdentity) this.argument);
                break;
            case 2:
                ((DispatchActivity) this.activity).handleScan((String) this.argument);
                break;
            case 3:
                ((LookupAuditActivity) this.activity).showStartError((Throwable) this.argument);
                break;
            case 4:
                ((PrintEncodeActivity) this.activity).showPrintFailed((PrinterManager.PrintResult) this.argument);
                break;
            case 5:
                ((PrinterSettingsActivity) this.activity).runConnectionTest((TextView) this.argument);
                break;
            case 6:
                ((SettingsMenuActivity) this.activity).showSoftKeyboard((EditText) this.argument);
                break;
            case 7:
                ((SyncSettingsActivity) this.activity).runConnectionTest((TextView) this.argument);
                break;
            case 8:
                ((VerifyTagActivity) this.activity).processVerifyTag((String) this.argument);
                break;
            // Reached by selector 9 and by every unmatched value, so a wrong selector fails here
            // with a cast error unless the activity is a WriteTagActivity.
            default:
                ((WriteTagActivity) this.activity).onEpcScanned((String) this.argument);
                break;
        }
    }
}
