/*
 * Sends focus changes from the label layout editor's width, height and display-name fields to
 * matching static handlers, passing the activity, the view and the new focus state; mode 0 is
 * width, 1 is height and any other code is the display name.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class LabelLayoutFocusListener implements View.OnFocusChangeListener {
    public final LabelLayoutEditorActivity activity;
    public final int mode;

    public LabelLayoutFocusListener(LabelLayoutEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                LabelLayoutEditorActivity.onWidthFocusChanged(this.activity, v, hasFocus);
                return;
            case 1:
                LabelLayoutEditorActivity.onHeightFocusChanged(this.activity, v, hasFocus);
                return;
            default:
                LabelLayoutEditorActivity.onDisplayNameFocusChanged(this.activity, v, hasFocus);
                return;
        }
    }
}
