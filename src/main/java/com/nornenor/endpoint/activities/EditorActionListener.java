package com.nornenor.endpoint.activities;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int id;
    public final AppCompatActivity activity;

    public EditorActionListener(AppCompatActivity appCompatActivity, int n) {
        this.id = n;
        this.activity = appCompatActivity;
    }

    /**
     * Returns the handler's result, which tells the TextView whether the action was consumed.
     * keyEvent is null when the action comes from an IME action rather than a key.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
        // Ids 0 and 1 need a DataEntryActivity; any other id casts to DispatchActivity.
        switch (this.id) {
            default: {
                return ((DispatchActivity)this.activity).onDispatchEditorAction(keyEvent);
            }
            case 1: {
                return ((DataEntryActivity)this.activity).onQuantityEditorAction(n, keyEvent);
            }
            case 0: 
        }
        return ((DataEntryActivity)this.activity).onBarcodeEditorAction(n, keyEvent);
    }
}
