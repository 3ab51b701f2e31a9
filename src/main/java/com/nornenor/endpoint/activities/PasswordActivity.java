/*
 * Checks the typed text against the admin password and the user password in GlobalState's config.
 * A match sets the config's password-OK flag and replaces this screen with the settings menu. A
 * miss plays the error sound, shows a toast and clears the field.
 */
package com.nornenor.endpoint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.SoundManager;
import com.nornenor.endpoint.model.AppSettings;

public final class PasswordActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        EditText etPassword = findViewById(R.id.etPassword);

        Button btnOK = findViewById(R.id.btnOK);
        if (btnOK != null) btnOK.setOnClickListener(v -> {
            // A missing field or null text counts as an empty entry, so "" is what gets compared
            // with the stored passwords.
            String entered = (etPassword != null && etPassword.getText() != null) ? etPassword.getText().toString() : "";
            AppSettings cfg = GlobalState.INSTANCE.getConfig();
            if (entered.equals(cfg.getAdminPassword()) || entered.equals(cfg.getPassword())) {
                GlobalState.INSTANCE.getConfig().setPasswordOK(true);
                Intent intent = new Intent(this, SettingsMenuActivity.class);
                startActivity(intent);
                // Finishing here takes the prompt off the back stack, so Back from the settings
                // menu does not return to it.
                finish();
            } else {
                try { SoundManager.INSTANCE.playNg(); } catch (Exception ignored) {}
                Toast.makeText(this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                if (etPassword != null) etPassword.setText("");
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        if (btnCancel != null) btnCancel.setOnClickListener(v -> finish());
    }
}
