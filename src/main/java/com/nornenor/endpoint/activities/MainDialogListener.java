/*
 * Runs a MainActivity dialog's button press through a static handler with the captured activity,
 * the dialog and the button index. Selector 0 confirms exit, and any other value confirms opening
 * settings.
 */
package com.nornenor.endpoint.activities;

import android.content.DialogInterface;

/** Dialog button listener that forwards to a MainActivity handler, chosen by the selector. */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final MainActivity activity;

    public MainDialogListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            case 0: MainActivity.onExitConfirmed(activity, dialog, which); break;
            default: MainActivity.onOpenSettingsConfirmed(activity, dialog, which); break;
        }
    }
}
