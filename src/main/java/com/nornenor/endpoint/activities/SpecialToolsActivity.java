/*
 * Builds the special tools menu, where each tile shows only if UserRights allows its feature and
 * is hidden otherwise. Allowed tiles open the lookup scan, variance report, audit log or QA check
 * screens. The open* methods return kotlin.Unit so they can serve as the Function0 actions passed
 * to wire.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.UserRights;

/**
 * Sub-menu for the special tools: lookup, variance report, audit log and QA check.
 */
public final class SpecialToolsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_tools);

        wire(R.id.btnLookup, UserRights.Feature.SPECIAL_LOOKUP,
                () -> openLookup());
        wire(R.id.btnVariance, UserRights.Feature.SPECIAL_VARIANCE,
                () -> openVarianceReport());
        wire(R.id.btnAuditLog, UserRights.Feature.SPECIAL_AUDIT,
                () -> openAuditLog());

        Button btnQa = findViewById(R.id.btnQaCheck);
        TextView qaHelp = findViewById(R.id.tvQaHelp);
        // The QA tile is wired by hand instead of through wire because its click also changes the
        // help text.
        if (!UserRights.INSTANCE.isVisible(this, UserRights.Feature.SPECIAL_QA)) { btnQa.setVisibility(View.GONE); }
        else btnQa.setOnClickListener(v -> {
            // Opens the QA check screen and makes the help text visible.
            startActivity(new Intent(this, VerifyTagActivity.class));
            // The help text appears only after the first click and stays visible when the user
            // comes back here.
            qaHelp.setVisibility(View.VISIBLE);
        });

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());
    }

    public kotlin.Unit openLookup() {
        // Lookup reuses the data entry screen with the fixed activity name "LookUP" and batch_mode
        // true, taking the device flags from GlobalState instead of an intent.
        Intent i = new Intent(this, DataEntryActivity.class);
        i.putExtra("activity", "LookUP");
        i.putExtra("rfid_device", GlobalState.INSTANCE.isRfidDevice());
        i.putExtra("two_d_device", GlobalState.INSTANCE.is2DDevice());
        i.putExtra("batch_mode", true);
        startActivity(i); return kotlin.Unit.INSTANCE;
    }

    public kotlin.Unit openVarianceReport() {
        startActivity(new Intent(this, VarianceReportActivity.class)); return kotlin.Unit.INSTANCE;
    }

    public kotlin.Unit openAuditLog() {
        startActivity(new Intent(this, AuditLogActivity.class)); return kotlin.Unit.INSTANCE;
    }

    /** Tile click through ToolsClickListener (selector 3): runs the tile's action. */
    public static void invokeOnClick(Function0 action, View view) {
        // The view argument is not used; only the action runs.
        action.invoke();
    }

    /** Show the button when the user's rights allow it; otherwise hide it (no dead buttons). */
    private void wire(int viewId, UserRights.Feature feature, Function0 action) {
        Button b = findViewById(viewId);
        // A hidden tile gets no click listener, so its action cannot run from this screen.
        if (!UserRights.INSTANCE.isVisible(this, feature)) { b.setVisibility(View.GONE); return; }
        b.setOnClickListener(v -> action.invoke());
    }
}
