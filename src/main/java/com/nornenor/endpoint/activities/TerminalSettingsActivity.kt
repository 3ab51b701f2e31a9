/*
 * Edits two passwords kept in GlobalState.config: the user password and the admin password.
 * onCreate fills each new-password field with the current value and wires the two save buttons to
 * their click handlers. Each handler checks the entered pair, replaces GlobalState.config with a
 * copy holding the new value, and then persists that copy with AppPreferences.save. Each handler
 * also rejects a value equal to the other password, so this screen cannot make the two equal.
 * Saving the user password closes the screen, while saving the admin password leaves it open.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.GlobalState

/**
 * Terminal Settings screen — changes the user password and the admin password.
 */
class TerminalSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal_settings)

        val etNewPassword: EditText = findViewById(R.id.etNewPassword)
        val etConfirmPassword: EditText = findViewById(R.id.etConfirmPassword)

        // Pre-fill the current password
        etNewPassword.setText(GlobalState.config.password)

        // The confirm field starts empty, so pressing Save without retyping fails the match check.
        // For example, a prefilled "1234" against an empty confirm field shows "Passwords do not
        // match".
        findViewById<Button>(R.id.btnSave)?.setOnClickListener { onSaveUserPasswordClick(etNewPassword, etConfirmPassword) }

        // Back button
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // --- Admin mode password ---
        // Pre-fill the current admin password, then validate length and uniqueness before saving.
        val etNewAdminPassword: EditText? = findViewById(R.id.etNewAdminPassword)
        val etConfirmAdminPassword: EditText? = findViewById(R.id.etConfirmAdminPassword)
        // These views are nullable, so a layout without them leaves both values empty in the
        // handler, and the four-character check then rejects the save.
        etNewAdminPassword?.setText(GlobalState.config.adminPassword)

        findViewById<Button>(R.id.btnSaveAdmin)?.setOnClickListener { onSaveAdminPasswordClick(etNewAdminPassword, etConfirmAdminPassword) }
    }

    /**
     * Checks run in order: first the two fields must match, then the value must differ from the
     * admin password. No length rule applies to this password.
     */
    fun onSaveUserPasswordClick(etNewPassword: EditText, etConfirmPassword: EditText) {
        val newPassword = etNewPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()

        if (newPassword != confirmPassword) {
            Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show()
        } else if (newPassword == GlobalState.config.adminPassword) {
            Toast.makeText(this, "User password must differ from admin password", Toast.LENGTH_SHORT).show()
        } else {
            // Update the in-memory config and persist it via AppPreferences.
            val updated = GlobalState.config.copy(password = newPassword)
            GlobalState.config = updated
            AppPreferences.save(this, updated)

            Toast.makeText(this, "User password updated", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * The length check runs before the match check, so "abc"/"abc" fails on length and
     * "abcd"/"abce" fails on mismatch. A valid pair must also differ from the current user
     * password.
     */
    fun onSaveAdminPasswordClick(etNewAdminPassword: EditText?, etConfirmAdminPassword: EditText?) {
        val newAdmin = etNewAdminPassword?.text?.toString().orEmpty()
        val confirmAdmin = etConfirmAdminPassword?.text?.toString().orEmpty()

        if (newAdmin.length < 4) {
            Toast.makeText(this, "Admin password must be at least 4 characters", Toast.LENGTH_SHORT).show()
        } else if (newAdmin != confirmAdmin) {
            Toast.makeText(this, "Admin passwords do not match", Toast.LENGTH_SHORT).show()
        } else if (newAdmin == GlobalState.config.password) {
            Toast.makeText(this, "Admin password must differ from user password", Toast.LENGTH_SHORT).show()
        } else {
            val updated = GlobalState.config.copy(adminPassword = newAdmin)
            GlobalState.config = updated
            AppPreferences.save(this, updated)
            Toast.makeText(this, "Admin password updated", Toast.LENGTH_SHORT).show()
            // Only the confirm field is cleared, so saving again needs the password retyped there.
            // The new-password field still shows the saved value.
            etConfirmAdminPassword?.setText("")
        }
    }
}
