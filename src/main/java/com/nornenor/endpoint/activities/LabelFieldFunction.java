/*
 * Applies an integer from a callback to one LabelField property through static editor methods:
 * mode 0 sets the X percentage, 1 the Y percentage and anything else the font size, returning
 * whatever that method returns.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function1;

import com.nornenor.endpoint.common.LabelField;

public final class LabelFieldFunction implements Function1 {
    public final LabelField field;
    public final int mode;

    public LabelFieldFunction(LabelField field, int mode) {
        this.mode = mode;
        this.field = field;
    }

    @Override
    public final Object invoke(Object argument) {
        // Unboxing happens before the switch, so a null or non-Integer argument fails in every
        // mode.
        int value = ((Integer) argument).intValue();
        switch (this.mode) {
            case 0:
                return LabelLayoutEditorActivity.applyXPct(field, value);
            case 1:
                return LabelLayoutEditorActivity.applyYPct(field, value);
            default:
                return LabelLayoutEditorActivity.applyFontSize(field, value);
        }
    }
}
