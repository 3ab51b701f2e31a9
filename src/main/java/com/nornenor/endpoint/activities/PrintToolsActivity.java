package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.UserRights;

/**
 * Sub-menu for the print tools: printing a label and the printer settings.
 */
public final class PrintToolsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_tools);

        wire(R.id.btnPrint, UserRights.Feature.PRINT_PRINT,
                () -> { startActivity(new Intent(this, PrintEncodeActivity.class)); return kotlin.Unit.INSTANCE; });
        wire(R.id.btnPrinterSettings, UserRights.Feature.PRINT_SETTINGS,
                () -> { startActivity(new Intent(this, PrinterSettingsActivity.class)); return kotlin.Unit.INSTANCE; });

        // Back is never rights-checked, so the screen can always be left.
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());
    }

    /** Tile click through ToolsClickListener (selector 2): runs the tile's action. */
    public static void invokeOnClick(Function0 action, View view) {
        action.invoke();
    }

    /** Show the button when the user's rights allow it; otherwise hide it (no dead buttons). */
    private void wire(int viewId, UserRights.Feature feature, Function0 action) {
        Button b = findViewById(viewId);
        // A hidden button never gets a listener, so a feature without rights has no way in from
        // this menu.
        if (!UserRights.INSTANCE.isVisible(this, feature)) { b.setVisibility(View.GONE); return; }
        b.setOnClickListener(v -> action.invoke());
    }
}
