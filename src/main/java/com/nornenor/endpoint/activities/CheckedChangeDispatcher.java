/*
 * Forwards a checked-state change either to the label layout editor for a stored LabelField (mode
 * 0) or, for any other mode, to a listener read from a stored Chip. The target is kept as Object
 * and cast only when the event fires.
 */
package com.nornenor.endpoint.activities;

import android.widget.CompoundButton;

import com.nornenor.endpoint.common.LabelField;
import com.google.android.material.chip.Chip;

public final class CheckedChangeDispatcher implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public CheckedChangeDispatcher(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0:
                LabelLayoutEditorActivity.onFieldCheckedChanged((LabelField) target, compoundButton, z);
                return;
            default:
                Chip chip = (Chip) target;
                android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.f;
                // If nothing is stored there, the event is dropped without an exception.
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
