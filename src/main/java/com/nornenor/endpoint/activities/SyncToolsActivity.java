package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.UserRights;

public final class SyncToolsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_tools);

        wire(R.id.btnSyncFiles, UserRights.Feature.SYNC_FILES,
                () -> syncNow());
        // Files and lookup both open SyncActivity with no extras. They differ only in which right
        // decides if the button shows.
        wire(R.id.btnGetLookup, UserRights.Feature.SYNC_LOOKUP,
                () -> importData());
        wire(R.id.btnSyncSettings, UserRights.Feature.SYNC_SETTINGS,
                () -> openSyncSettings());

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());
    }

    /** "Sync Files" tile: opens the sync screen. */
    public kotlin.Unit syncNow() {
        startActivity(new Intent(this, SyncActivity.class)); return kotlin.Unit.INSTANCE;
    }

    /** "Get Lookup File" tile: opens the same sync screen. */
    public kotlin.Unit importData() {
        startActivity(new Intent(this, SyncActivity.class)); return kotlin.Unit.INSTANCE;
    }

    public kotlin.Unit openSyncSettings() {
        startActivity(new Intent(this, SyncSettingsActivity.class)); return kotlin.Unit.INSTANCE;
    }

    /** Tile click through ToolsClickListener (selector 4): runs the tile's action. */
    public static void invokeOnClick(Function0 action, View view) {
        action.invoke();
    }

    /** Show the button when the user's rights allow it; otherwise hide it (no dead buttons). */
    private void wire(int viewId, UserRights.Feature feature, Function0 action) {
        Button b = findViewById(viewId);
        // A hidden button never gets a listener, so a feature without rights cannot be opened from
        // this menu.
        if (!UserRights.INSTANCE.isVisible(this, feature)) { b.setVisibility(View.GONE); return; }
        b.setOnClickListener(v -> action.invoke());
    }
}
