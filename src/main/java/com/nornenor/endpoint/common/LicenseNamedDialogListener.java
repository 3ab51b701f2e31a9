/*
 * Copies the captured text through LicenseGate.copyDid, using the captured context, when a dialog
 * button is pressed.
 */
package com.nornenor.endpoint.common;

import android.content.Context;
import android.content.DialogInterface;

/** Dialog button listener that forwards its text to a LicenseGate handler, chosen by the selector. */
public final class LicenseNamedDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final Context context;
    public final String text;

    public LicenseNamedDialogListener(Context context, String text, int selector) {
        this.selector = selector;
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Selectors 0 and 1 and every other value make the same call, and the dialog and the
        // pressed button are ignored. The text copied is therefore always the one fixed at
        // construction.
        switch (selector) {
            case 0: LicenseGate.INSTANCE.copyDid(context, text); break;
            case 1: LicenseGate.INSTANCE.copyDid(context, text); break;
            default: LicenseGate.INSTANCE.copyDid(context, text); break;
        }
    }
}
