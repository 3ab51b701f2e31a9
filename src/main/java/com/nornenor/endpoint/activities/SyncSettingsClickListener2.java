/*
 * Gives the sync settings screen a click listener with two actions: id 0 calls onSaveClick and any
 * other id finishes the activity, closing the screen.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class SyncSettingsClickListener2 implements View.OnClickListener {
    public final int id;
    public final SyncSettingsActivity activity;

    public SyncSettingsClickListener2(SyncSettingsActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                this.activity.finish();
                return;
            }
            case 0: 
        }
        this.activity.onSaveClick();
    }
}
