package com.nornenor.endpoint.activities;

import android.view.View;

/**
 * Forwards both focus gain and focus loss, passing the flag on for the handler to decide. Mode 0
 * is width, 1 is height, anything else display name.
 */
public final class LabelLayoutFocusListener implements View.OnFocusChangeListener {
    public final LabelLayoutEditorActivity activity;
    public final int mode;

    public LabelLayoutFocusListener(LabelLayoutEditorActivity labelLayoutEditorActivity, int i) {
        this.mode = i;
        this.activity = labelLayoutEditorActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.mode) {
            case 0:
                LabelLayoutEditorActivity.onWidthFocusChanged(this.activity, view, z);
                return;
            case 1:
                LabelLayoutEditorActivity.onHeightFocusChanged(this.activity, view, z);
                return;
            default:
                LabelLayoutEditorActivity.onDisplayNameFocusChanged(this.activity, view, z);
                return;
        }
    }
}
