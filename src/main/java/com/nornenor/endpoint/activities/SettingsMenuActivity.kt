/*
 * Shows a settings hub that opens screens for work configuration, advanced settings, terminal,
 * user rights and licensing, and lets an admin remove the licence key. onCreate inflates the
 * layout and wires the buttons once. The licence button's look depends on LicenseManager's status
 * at that moment. Resetting takes two dialogs: the password dialog hands its field to
 * checkAdminPassword, which compares it with the admin password in GlobalState.config and only
 * then opens the confirmation dialog in performLicenceReset. A confirmed reset clears the licence
 * and restarts the app at SplashActivity, which routes again on the new status.
 */
package com.nornenor.endpoint.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.LicenseManager

class SettingsMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_menu)
        setupButtons()
    }

    private fun setupButtons() {
        // btnWorkConfig, btnTerminal and btnBack are dereferenced directly, so they must exist in
        // the layout; buttons reached through ?. may be absent and are then skipped.
        findViewById<Button>(R.id.btnWorkConfig).setOnClickListener { openWorkConfig() }
        
        findViewById<Button>(R.id.btnAdvancedSettings)?.setOnClickListener { openAdvancedSettings() }
        
        findViewById<Button>(R.id.btnTerminal).setOnClickListener { openTerminalSettings() }
        
        findViewById<Button>(R.id.btnUserRights)?.setOnClickListener { openUserRights() }

        // License button (top position)
        val status   = LicenseManager.checkStatus(this)
        // btnLicenseTop is optional: every use below goes through ?., so without it the label is
        // still built but nothing is shown.
        val btnTop   = findViewById<Button>(R.id.btnLicenseTop)
        // A paid licence (ACTIVE, or EXPIRING_SOON near its end) gets the green styling and the
        // expiry text. Every other status shows the trial-days label on the layout's default colours.
        val btnLabel = if (status == LicenseManager.Status.ACTIVE || status == LicenseManager.Status.EXPIRING_SOON) {
            val exp = LicenseManager.expiryDescription(this)
            btnTop?.setBackgroundColor(Color.parseColor("#ECFDF5"))
            btnTop?.setTextColor(Color.parseColor("#166534"))
            "\u2705  Licence Active  |  $exp"
        } else {
            // This branch covers every status that is not ACTIVE or EXPIRING_SOON, including
            // LIMITED and TRIAL_EXPIRED, so the trial-day count appears for those too.
            val days = LicenseManager.trialDaysRemaining(this)
            "\uD83D\uDD11  Licence Key / Activate  |  $days days trial remaining"
        }
        btnTop?.text = btnLabel
        btnTop?.setOnClickListener { openLicenseActivity() }

        findViewById<Button>(R.id.btnResetLicence)?.setOnClickListener { showResetLicenceDialog() }

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    fun openWorkConfig() {
        startActivity(Intent(this, WorkConfigActivity::class.java))
    }

    fun openAdvancedSettings() {
        startActivity(Intent(this, AdvancedSettingsActivity::class.java))
    }

    fun openTerminalSettings() {
        startActivity(Intent(this, TerminalSettingsActivity::class.java))
    }

    fun openUserRights() {
        startActivity(Intent(this, UserRightsActivity::class.java))
    }

    private fun openLicenseActivity() {
        val intent = Intent(this, LicenseActivity::class.java)
        // The from_settings extra marks this entry; the splash screen starts LicenseActivity
        // without it. SINGLE_TOP reuses an instance already on top instead of stacking a second
        // one.
        intent.putExtra("from_settings", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    fun showResetLicenceDialog() {
        // The password field is built in code rather than inflated; the password input type masks
        // characters as they are typed.
        val etPassword = EditText(this).apply {
            hint = "Enter admin password"
            setHintTextColor(Color.parseColor("#64748B"))
            setTextColor(Color.parseColor("#1B2438"))
            setBackgroundColor(Color.parseColor("#F1F5F9"))
            setPadding(24, 20, 24, 20)
            textSize = 15f
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            isFocusable          = true
            isFocusableInTouchMode = true
        }

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 16)
            setBackgroundColor(Color.parseColor("#FFFFFF"))
            addView(etPassword)
        }

        // show() returns at once, and the dialog closes after Confirm whatever the outcome, so a
        // wrong password means reopening it from the reset button.
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("\u26A0  Reset Licence Key")
            .setMessage("Enter the admin password to reset the licence key.\n\nThis cannot be undone.")
            .setView(layout)
            .setPositiveButton("Confirm") { _, _ -> checkAdminPassword(etPassword) }
            .setNegativeButton("Cancel", null)
            .show()

        // Auto-focus and show keyboard after dialog renders
        etPassword.requestFocus()
        // The delay lets the dialog's window attach and take focus first; asking for the keyboard
        // right after show() may be ignored.
        etPassword.postDelayed({ showSoftKeyboard(etPassword) }, 150)
    }

    fun showSoftKeyboard(etPassword: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT)
    }

    fun checkAdminPassword(etPassword: EditText) {
        val entered = etPassword.text.toString()
        // Exact, case-sensitive comparison with no trimming, so a stray trailing space fails.
        if (entered != GlobalState.config.adminPassword) {
            Toast.makeText(this, "Incorrect admin password", Toast.LENGTH_SHORT).show()
            return
        }
        // A correct password only opens a second confirmation; nothing is removed until that
        // dialog's positive button.
        performLicenceReset()
    }

    private fun performLicenceReset() {
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("\u26A0  Are you sure?")
            .setMessage(
                "This will remove the current licence key from this device.\n\n" +
                "The device will return to LIMITED mode immediately.\n\n" +
                "A new key must be activated to restore access.\n\n" +
                "This cannot be undone."
            )
            .setPositiveButton("Yes, Reset Licence") { _, _ ->
                LicenseManager.resetLicence(this)
                Toast.makeText(this, "Licence key removed. Device is now in LIMITED mode.", Toast.LENGTH_LONG).show()
                val intent = Intent(this, SplashActivity::class.java)
                // NEW_TASK with CLEAR_TASK discards every activity in the task, including this one
                // and the screens below it, so SplashActivity routes again from a fresh start with
                // the licence already reset.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

}
