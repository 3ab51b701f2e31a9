/*
 * Routes dialog button presses to one of three handlers, giving the fields value, first and second
 * a different meaning for each selector. Each field is cast to the type its handler expects, so
 * constructor arguments that don't match the selector make onClick throw ClassCastException.
 */
package com.nornenor.endpoint.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/** Dialog button listener that forwards its captured values to a handler, chosen by the selector. */
public final class LabelLayoutDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final Object value;
    public final KeyEvent.Callback first;
    public final KeyEvent.Callback second;

    public LabelLayoutDialogListener(int selector, KeyEvent.Callback first, KeyEvent.Callback second, Object value) {
        this.selector = selector;
        this.value = value;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (selector) {
            // For selector 0, value and first are both EditText and second is the editor activity;
            // the dialog and the button index pass through unchanged.
            case 0: LabelLayoutEditorActivity.onCreateTemplateConfirmed((EditText) value, (EditText) first, (LabelLayoutEditorActivity) second, dialog, which); break;
            // Selector 1 and the default both expect a settings activity in first, a List in value
            // and a TextView in second, and they receive which as the chosen index.
            case 1: ((PrinterSettingsActivity) first).selectBluetoothPrinter((List) value, (TextView) second, which); break;
            default: ((SyncSettingsActivity) first).onBluetoothDeviceSelected((List) value, (TextView) second, which); break;
        }
    }
}
