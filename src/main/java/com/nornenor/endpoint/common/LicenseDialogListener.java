/*
 * Opens the licence screen from a dialog button using the captured context. Selectors 0 to 3 and
 * every other value make the same openLicenceScreen call, and the dialog and the button index go
 * unused.
 */
package com.nornenor.endpoint.common;

import android.content.Context;
import android.content.DialogInterface;

/** Dialog button listener that forwards to a LicenseGate handler, chosen by the selector. */
public final class LicenseDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final Context context;

    public LicenseDialogListener(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Since every branch makes the same call, the selector value has no effect on what runs.
        switch (selector) {
            case 0: LicenseGate.INSTANCE.openLicenceScreen(context); break;
            case 1: LicenseGate.INSTANCE.openLicenceScreen(context); break;
            case 2: LicenseGate.INSTANCE.openLicenceScreen(context); break;
            case 3: LicenseGate.INSTANCE.openLicenceScreen(context); break;
            default: LicenseGate.INSTANCE.openLicenceScreen(context); break;
        }
    }
}
