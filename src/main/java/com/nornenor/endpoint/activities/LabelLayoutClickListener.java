/*
 * Routes each click in the label layout editor to one of five static LabelLayoutEditorActivity
 * handlers, passing the captured activity and the clicked view. One class serves every button, and
 * the selector fixed at construction tells them apart.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

/** Click listener that forwards to a LabelLayoutEditorActivity handler, chosen by the selector. */
public final class LabelLayoutClickListener implements View.OnClickListener {
    public final int selector;
    public final LabelLayoutEditorActivity activity;

    public LabelLayoutClickListener(LabelLayoutEditorActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Selectors 0 to 3 pick back, set-active, save and new-template. Any other value, negative
        // ones included, falls through to delete.
        switch (selector) {
            case 0: LabelLayoutEditorActivity.onBackClicked(activity, view); break;
            case 1: LabelLayoutEditorActivity.onSetActiveClicked(activity, view); break;
            case 2: LabelLayoutEditorActivity.onSaveClicked(activity, view); break;
            case 3: LabelLayoutEditorActivity.onNewTemplateClicked(activity, view); break;
            default: LabelLayoutEditorActivity.onDeleteTemplateClicked(activity, view); break;
        }
    }
}
