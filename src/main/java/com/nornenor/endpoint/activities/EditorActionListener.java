package com.nornenor.endpoint.activities;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int id;
    public final AppCompatActivity activity;

    public EditorActionListener(AppCompatActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    /**
     * Returns the handler's result, which tells the TextView whether the action was consumed.
     * event is null when the action comes from an IME action rather than a key.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Ids 0 and 1 need a DataEntryActivity; any other id casts to DispatchActivity.
        switch (this.id) {
            default: {
                return ((DispatchActivity)this.activity).onDispatchEditorAction(event);
            }
            case 1: {
                return ((DataEntryActivity)this.activity).onQuantityEditorAction(actionId, event);
            }
            case 0: 
        }
        return ((DataEntryActivity)this.activity).onBarcodeEditorAction(actionId, event);
    }
}
