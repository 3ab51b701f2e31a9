/*
 * Runs the licence screen. onCreate reads the licence status once and fills the status views and
 * the secondary button for that status; key entry, trial start and the online request, poll and
 * retrieve flows each open a dialog that leads to a result handler. Every path that obtains a key
 * passes it to LicenseManager.activateLicense and, on success, shows a dialog whose button leads
 * to goToMain. A request ID is kept in the private preferences file ep_online_req between a
 * successful online request and later taps on the poll button.
 */
package com.nornenor.endpoint.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.DmsManager
import com.nornenor.endpoint.common.LicenseManager
import com.nornenor.endpoint.common.OnlineLicenseManager

import java.util.Locale

/**
 * Licence activation screen: shows the device ID and licence status, activates keys
 * entered by hand, starts trials and requests or retrieves licences online.
 */
class LicenseActivity : AppCompatActivity() {

    /**
     * Leaving by Back is refused while the status is TRIAL_EXPIRED or BLOCKED, so a toast is shown
     * instead of finishing. Every other status falls through to the default back handling. The
     * status is read fresh on each press, so a key activated on this screen unblocks Back at once.
     */
    override fun onBackPressed() {
        // Block back button while the trial has expired or the app is blocked — user must activate
        val status = LicenseManager.checkStatus(this)
        if (status == LicenseManager.Status.TRIAL_EXPIRED ||
            status == LicenseManager.Status.BLOCKED) {
            android.widget.Toast.makeText(this,
                "A licence key is required to use Acme Suite Pro — contact support@acmesuite.example.",
                android.widget.Toast.LENGTH_LONG).show()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Fills the screen for the status read once at creation, then wires the key field and the
     * online buttons. A status change made later by activation does not refresh these views; the
     * success dialogs move on through goToMain instead.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)

        val tvDeviceId    = findViewById<TextView>(R.id.tvDeviceId)
        val tvStatusTitle = findViewById<TextView>(R.id.tvStatusTitle)
        val tvStatusDetail = findViewById<TextView>(R.id.tvStatusDetail)
        val tvStatusSub   = findViewById<TextView>(R.id.tvStatusSub)
        val tvError       = findViewById<TextView>(R.id.tvKeyError)
        val etKey         = findViewById<EditText>(R.id.etLicenseKey)
        val btnActivate   = findViewById<Button>(R.id.btnActivate)
        val btnCancel     = findViewById<Button>(R.id.btnContinueTrial)
        val btnCopy       = findViewById<Button>(R.id.btnCopy)

        // 1. Display device ID and add copy functionality
        val deviceId = LicenseManager.getDeviceId(this)
        // The same deviceId value is shown here, copied by the copy button and passed to both
        // online dialogs.
        tvDeviceId.text = deviceId
        btnCopy.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = android.content.ClipData.newPlainText("Device ID", deviceId)
            clipboard.setPrimaryClip(clip)
            android.widget.Toast.makeText(this, "Device ID copied to clipboard", android.widget.Toast.LENGTH_SHORT).show()
        }
        // 2. Set status and show/hide trial button
        val status = LicenseManager.checkStatus(this)
        val days = LicenseManager.trialDaysRemaining(this)
        // Each branch sets the three status texts and decides whether btnCancel is shown and what
        // it does. ACTIVE and EXPIRING_SOON share one branch, and any status not listed falls to
        // else.
        when (status) {
            LicenseManager.Status.TRIAL -> {
                tvStatusTitle.text = "TRIAL PERIOD ACTIVE"
                tvStatusTitle.setTextColor(Color.parseColor("#92400E"))
                tvStatusDetail.text = "$days days remaining"
                tvStatusSub.text = "Enter a license key below to unlock full access"
                // The day count comes from trialDaysRemaining, read just above, so a trial with 12
                // days left shows "Continue using trial (12 days left)".
                btnCancel.text = "Continue using trial ($days days left)"
                btnCancel.visibility = View.VISIBLE
                btnCancel.setOnClickListener { goToMain() }
            }
            LicenseManager.Status.TRIAL_EXPIRED -> {
                tvStatusTitle.text = "TRIAL EXPIRED"
                tvStatusTitle.setTextColor(Color.parseColor("#EF4444"))
                tvStatusDetail.text = "License required"
                tvStatusSub.text = "Your 30-day trial has ended. Please enter a license key to continue."
                // With the button hidden and Back refused by onBackPressed, a valid key entered on
                // this screen is the only way forward.
                btnCancel.visibility = View.GONE
            }
            LicenseManager.Status.ACTIVE, LicenseManager.Status.EXPIRING_SOON -> {
                tvStatusTitle.text = "LICENCE ACTIVE"
                tvStatusTitle.setTextColor(Color.parseColor("#22C55E"))
                tvStatusDetail.text = LicenseManager.expiryDescription(this)
                tvStatusSub.text = "Your device is fully licensed."
                btnCancel.text = "← Back"
                btnCancel.visibility = View.VISIBLE
                // finish returns to whatever started this screen without launching MainActivity.
                btnCancel.setOnClickListener { finish() }
            }
            LicenseManager.Status.LIMITED -> {
                tvStatusTitle.text = "ACTIVATE YOUR LICENCE"
                tvStatusTitle.setTextColor(Color.parseColor("#F59E0B"))
                tvStatusDetail.text = "Your Device ID is shown below"
                tvStatusSub.text = "To activate a free 30-day trial tap the button below. To purchase a licence visit acmesuite.example or contact support@acmesuite.example"
                btnCancel.text = "Start Free 30-Day Trial"
                btnCancel.visibility = View.VISIBLE
                // The trial is not started here; the dialog collects an email first and the server
                // decides whether a trial is granted.
                btnCancel.setOnClickListener { showTrialDialog() }
            }
            LicenseManager.Status.BLOCKED -> {
                tvStatusTitle.text  = "UPDATE REQUIRED"
                tvStatusTitle.setTextColor(Color.parseColor("#EF4444"))
                tvStatusDetail.text = "This version of the app is no longer supported"
                tvStatusSub.text    = "Please update Acme Suite Pro to continue. " +
                    "Visit acmesuite.example or contact support@acmesuite.example"
                btnCancel.text = "Visit Website"
                btnCancel.visibility = View.VISIBLE
                btnCancel.setOnClickListener { openWebsite() }
                // Key entry is switched off, so in this state the website button is the only
                // action left on the screen.
                etKey.isEnabled = false
                btnActivate.isEnabled = false
            }
            else -> {
                tvStatusTitle.text = "LICENCE STATUS"
                tvStatusTitle.setTextColor(Color.parseColor("#64748B"))
                // The status is read again and its enum name is shown as the detail text.
                tvStatusDetail.text = LicenseManager.checkStatus(this).name
                tvStatusSub.text = "Enter a key below to activate."
                btnCancel.text = "← Back"
                btnCancel.visibility = View.VISIBLE
                btnCancel.setOnClickListener { onCancelClick() }
            }
        }

        // 3. Activate button: validate and show confirmation dialog
        btnActivate.setOnClickListener { onLicenseKeyClick(etKey, tvError) }

        // 4. Key field formatting
        etKey.addTextChangedListener(object : TextWatcher {
            // Guards against re-entry: the replace call below fires this watcher again, and the
            // flag makes that nested call return at once.
            private var isFormatting = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable, or a call made while already formatting, is ignored.
                if (isFormatting || s == null) return
                isFormatting = true
                // Strip existing formatting, map O to 0 and keep at most 16 hex characters
                val raw = s.toString().replace("-", "").uppercase(Locale.ROOT)
                    .replace('O', '0').filter { it in "0123456789ABCDEF" }
                    .take(16)
                // Re-insert dashes every 4 chars
                val formatted = buildString {
                    // A dash is appended before indexes 4, 8 and 12. For example, typing "abcd
                    // ef01o2" is uppercased, its O becomes 0 and the space is dropped, giving
                    // "ABCDEF0102", which is shown as "ABCD-EF01-02".
                    raw.forEachIndexed { i, c ->
                        if (i > 0 && i % 4 == 0) append('-')
                        append(c)
                    }
                }
                // Replaces the whole field with the formatted text. This edit calls
                // afterTextChanged again, and that nested call is ignored while isFormatting is
                // true.
                s.replace(0, s.length, formatted)
                isFormatting = false
            }
        })

        // 5. Online activation system — request new licence and retrieve existing key
        try {
            val layoutOnline = findViewById<LinearLayout>(R.id.layoutOnlineActivation)
        } catch (e: Exception) {}

        // Each lookup becomes null if it fails, and the safe calls below then leave that button
        // unwired.
        val btnRetrieveOnline = try { findViewById<Button>(R.id.btnRetrieveOnline) } catch (e: Exception) { null }
        val btnRequestOnline  = try { findViewById<Button>(R.id.btnRequestOnline) }  catch (e: Exception) { null }
        val btnPollActivation = try { findViewById<Button>(R.id.btnPollActivation) } catch (e: Exception) { null }

        // Wire Retrieve My Licence button
        btnRetrieveOnline?.setOnClickListener {
            showOnlineRetrieveDialog(deviceId)
        }

        // Wire Request New Licence button
        btnRequestOnline?.setOnClickListener {
            showOnlineRequestDialog(deviceId)
        }

        // Wire Poll Activation Status button
        btnPollActivation?.setOnClickListener {
            // The button itself is passed so the poll can disable it and relabel it until the
            // answer arrives.
            onPollActivationClick(btnPollActivation)
        }

    }

    /**
     * Cleans the typed key the same way as the watcher, but keeps dashes. Nothing is activated
     * here: only the positive button of the warning dialog calls onActivateKeyConfirmed, with the
     * cleaned key.
     */
    fun onLicenseKeyClick(etKey: EditText, tvError: TextView) {
        val raw = etKey.text.toString().trim().uppercase(Locale.ROOT)
        val clean = raw.replace('O', '0')
            .filter { it in "0123456789ABCDEF-" }

        // The length test counts the dashes kept by the filter. A full formatted key such as
        // "ABCD-EF01-2345-6789" is 19 characters long.
        if (clean.length < 16) {
            tvError.text = "Please enter a complete license key"
            return
        }

        // Clears any earlier error before the dialog opens.
        tvError.text = ""

        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("⚠  Before You Activate")
            .setMessage(
                "Activating your Licence Key is permanent and cannot be undone.\n\n" +
                "Once activated on this device, Acme Suite considers the full benefit of the licence " +
                "to have been received. Our standard no-refund policy applies after activation.\n\n" +
                "If you need more time to evaluate the app, contact Acme Suite to request a free " +
                "30-day trial extension before activating.\n\n" +
                "By tapping 'Activate' you confirm you have read and agreed to Acme Suite's " +
                "Licence Agreement and Refund Policy."
            )
            .setPositiveButton("Activate") { _, _ -> onActivateKeyConfirmed(clean, tvError, etKey) }
            .setNegativeButton("Cancel", null)
            .setCancelable(true)
            .show()
    }

    /**
     * Asks LicenseManager to validate and store the key. On success, a non-cancellable dialog
     * forces the Continue path. On failure, an error message is shown and the input's background
     * is reset.
     */
    fun onActivateKeyConfirmed(clean: String, tvError: TextView, etKey: EditText) {
        val valid = LicenseManager.activateLicense(this, clean)
        if (valid) {
            val desc = LicenseManager.expiryDescription(this)
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Licence Activated")
                .setMessage("Acme Suite Pro is now fully licensed.\n\n$desc")
                .setPositiveButton("Continue") { _, _ -> goToMain() }
                .setCancelable(false)
                .show()
        } else {
            tvError.text = "Invalid key for this device. Check the key and try again."
            // Reapplies the field's input drawable after a rejected key.
            etKey.setBackgroundResource(R.drawable.input_bg)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun goToMain() {
        // When opened from settings with this extra, the caller is already on the back stack, so
        // the screen only finishes. Otherwise MainActivity is started and this screen is finished
        // so that Back does not return here.
        if (intent.getBooleanExtra("from_settings", false)) {
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun onCancelClick() {
        finish()
    }

    /**
     * Builds the request form in code: four text fields, a plan spinner and a note with the device
     * ID. On Send Request, the required fields and the email format are checked before
     * OnlineLicenseManager.requestNewLicence runs, and its answer goes to handleRequestResult.
     */
    private fun showOnlineRequestDialog(deviceId: String) {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 16, 48, 24)
            setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        // Local factory so every input shares the same styling and margins; only the hint and the
        // input type vary.
        fun field(hint: String, inputType: Int = InputType.TYPE_CLASS_TEXT) =
            EditText(this).apply {
                this.hint = hint
                setHintTextColor(Color.parseColor("#64748B"))
                setTextColor(Color.parseColor("#1B2438"))
                setBackgroundColor(Color.parseColor("#F1F5F9"))
                setPadding(24, 20, 24, 20)
                textSize = 15f
                this.inputType = inputType
                isFocusable = true
                isFocusableInTouchMode = true
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.setMargins(0, 4, 0, 8) }
            }

        val etName    = field("Contact name *")
        val etCompany = field("Company name *")
        val etEmail   = field("Email address *", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        val etPhone   = field("Phone number", InputType.TYPE_CLASS_PHONE)

        // The plan list order matters: position 0 is sent as "1year" and any other position as
        // "2year".
        val spinnerPlan = android.widget.Spinner(this).apply {
            adapter = android.widget.ArrayAdapter(
                this@LicenseActivity,
                android.R.layout.simple_spinner_item,
                listOf("1-Year Licence — $1,000 AUD", "2-Year Licence — $1,800 AUD")
            ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        }

        fun label(text: String) = TextView(this).apply {
            this.text = text
            setPadding(0, 16, 0, 4)
            setTextColor(Color.parseColor("#64748B"))
            textSize = 12f
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }

        layout.addView(label("Contact Name *"))
        layout.addView(etName)
        layout.addView(label("Company *"))
        layout.addView(etCompany)
        layout.addView(label("Email *"))
        layout.addView(etEmail)
        layout.addView(label("Phone"))
        layout.addView(etPhone)
        layout.addView(label("Subscription Plan *"))
        layout.addView(spinnerPlan)
        layout.addView(TextView(this).apply {
            text = "\nDevice ID: $deviceId\nA payment request will be emailed to you. Once payment is received your key will be sent and activated automatically."
            textSize = 11f
            setPadding(0, 12, 0, 0)
            setTextColor(Color.parseColor("#64748B"))
        })

        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("🌐  Request New Licence")
            .setView(layout)
            .setPositiveButton("Send Request") { _, _ ->
                val name    = etName.text.toString().trim()
                val company = etCompany.text.toString().trim()
                val email   = etEmail.text.toString().trim()
                val phone   = etPhone.text.toString().trim()
                val plan    = if (spinnerPlan.selectedItemPosition == 0) "1year" else "2year"
                // Phone is the only optional field; blank name, company or email stops the request
                // with a toast.
                if (name.isBlank() || company.isBlank() || email.isBlank()) {
                    Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                Toast.makeText(this, "Sending request to Acme Suite…", Toast.LENGTH_SHORT).show()
                // The email is passed through so the confirmation dialog can name the address the
                // payment mail went to.
                OnlineLicenseManager.requestNewLicence(this, name, company, email, phone, plan) { result ->
                    handleRequestResult(result, email)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
        etName.requestFocus()
        // The keyboard request is posted 150 ms after show() rather than called at once, after
        // focus has been requested on the name field.
        etName.postDelayed({ showKeyboard(etName) }, 150L)
    }

    /**
     * Treats "success" and "pending" alike. If the server returned a request ID, it is stored
     * under pending_request_id for onPollActivationClick to read later; the dialog shows "—" when
     * there is none. Any other status shows the server message in a toast.
     */
    fun handleRequestResult(result: OnlineLicenseManager.ApiResult, email: String) {
        when (result.status) {
            "success", "pending" -> {
                // Save pending request ID in SharedPreferences for polling
                if (result.requestId != null) {
                    // Same preferences file and key that onPollActivationClick reads and
                    // onApiResult clears.
                    val prefs = getSharedPreferences("ep_online_req", MODE_PRIVATE)
                    prefs.edit().putString("pending_request_id", result.requestId).apply()
                }
                AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                    .setTitle("✅  Request Sent")
                    .setMessage(
                        "Your licence request has been received.\n\n" +
                        "A payment email has been sent to $email. " +
                        "Once payment is confirmed, your licence key will be generated and you can tap " +
                        "'Check Activation Status' to activate automatically.\n\n" +
                        "Request ID: ${result.requestId ?: "—"}"
                    )
                    .setPositiveButton("OK", null)
                    .show()
            }
            else -> Toast.makeText(this, "Error: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Polling needs a request ID saved by handleRequestResult; with none stored, or a blank one,
     * the user is told to submit a request first.
     */
    private fun onPollActivationClick(btn: Button) {
        val prefs = getSharedPreferences("ep_online_req", MODE_PRIVATE)
        val requestId = prefs.getString("pending_request_id", null)
        if (requestId.isNullOrBlank()) {
            Toast.makeText(this, "No pending request found. Submit a new licence request first.", Toast.LENGTH_LONG).show()
            return
        }
        // The button is disabled while the poll runs, so repeated taps cannot start overlapping
        // polls; onApiResult re-enables it.
        btn.isEnabled = false
        btn.text = "Checking…"
        OnlineLicenseManager.pollActivation(this, requestId) { result -> onApiResult(btn, prefs, result) }
    }

    /**
     * Restores the poll button first, so it becomes usable again on every outcome, including the
     * early return when no key came back.
     */
    fun onApiResult(btn: Button, prefs: SharedPreferences, result: OnlineLicenseManager.ApiResult) {
        btn.isEnabled = true
        btn.text = "Check Activation Status"
        when (result.status) {
            "success" -> {
                // A "success" answer with no key ends silently, without a message.
                val key = result.key ?: return
                // The pending request ID is removed only when the returned key activates. If
                // activation fails, nothing is shown and the ID stays stored, so a later poll can
                // try again.
                if (LicenseManager.activateLicense(this, key)) {
                    prefs.edit().remove("pending_request_id").apply()
                    val desc = LicenseManager.expiryDescription(this)
                    AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                        .setTitle("✅  Licence Activated!")
                        .setMessage("Payment confirmed. Acme Suite Pro is now fully licensed.\n\n$desc\n\nKey: $key")
                        .setPositiveButton("Continue") { _, _ -> goToMain() }
                        .setCancelable(false)
                        .show()
                }
            }
            "pending"   -> Toast.makeText(this, "Payment not yet confirmed. Please check your email and complete payment, then try again.", Toast.LENGTH_LONG).show()
            "not_found" -> Toast.makeText(this, "Request not found. Please submit a new licence request.", Toast.LENGTH_LONG).show()
            else        -> Toast.makeText(this, "Error: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a single email field. Retrieve Key hands it to onLicenseKeyEntered, which validates it
     * and asks the server for the key tied to that address.
     */
    private fun showOnlineRetrieveDialog(deviceId: String) {
        var et: EditText
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        val emailField = EditText(this).apply {
            hint = "your@email.com"
            setHintTextColor(Color.parseColor("#64748B"))
            setTextColor(Color.parseColor("#1B2438"))
            setBackgroundColor(Color.parseColor("#F1F5F9"))
            setPadding(24, 20, 24, 20)
            textSize = 15f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isFocusable = true
            isFocusableInTouchMode = true
        }
        layout.addView(TextView(this).apply {
            text = "Enter the email address used when you purchased your licence:"
            setTextColor(Color.parseColor("#475569"))
            textSize = 13f
            setPadding(0, 8, 0, 16)
        })
        layout.addView(emailField)
        et = emailField

        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("🌐  Retrieve Existing Licence")
            .setView(layout)
            .setPositiveButton("Retrieve Key") { _, _ -> onLicenseKeyEntered(et) }
            .setNegativeButton("Cancel", null)
            .show()
        et.requestFocus()
        et.postDelayed({ showKeyboard(et) }, 150L)
    }

    /**
     * Checks the email here rather than in the dialog, and returns with a toast on a blank or
     * malformed address before anything is sent.
     */
    fun onLicenseKeyEntered(et: EditText) {
        val email = et.text.toString().trim()
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(this, "Contacting Acme Suite server…", Toast.LENGTH_SHORT).show()
        // The server answer goes to handleRetrieveResult, which does the activation.
        OnlineLicenseManager.retrieveKey(this, email) { result ->
            handleRetrieveResult(result)
        }
    }

    /**
     * SHOW_IMPLICIT asks for the soft keyboard without forcing it, and the request only takes
     * effect once the field can hold focus.
     */
    fun showKeyboard(et: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(et, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Activates a retrieved key directly. Statuses "expired", "pending" and "not_found" each get
     * their own toast, and any other status shows the server message.
     */
    private fun handleRetrieveResult(result: OnlineLicenseManager.ApiResult) {
        when (result.status) {
            "success" -> {
                // A "success" answer with no key ends silently.
                val key = result.key ?: return
                if (LicenseManager.activateLicense(this, key)) {
                    val desc = LicenseManager.expiryDescription(this)
                    AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                        .setTitle("✅  Licence Retrieved & Activated")
                        .setMessage("Your licence key was found and activated.\n\n$desc")
                        .setPositiveButton("Continue") { _, _ -> goToMain() }
                        .setCancelable(false)
                        .show()
                } else {
                    // When the key does not activate, it is shown in the toast and also written
                    // into the key field below.
                    Toast.makeText(this, "Key found but could not activate — please enter it manually: $key", Toast.LENGTH_LONG).show()
                    // setText triggers the key field's watcher, so the key is stripped to hex and
                    // regrouped with dashes. The user can then press Activate and go through the
                    // normal confirmation path.
                    try { findViewById<EditText>(R.id.etLicenseKey).setText(key) } catch (e: Exception) {}
                }
            }
            "expired"   -> Toast.makeText(this, "Your subscription has expired. Please renew at acmesuite.example", Toast.LENGTH_LONG).show()
            "pending"   -> Toast.makeText(this, "Your key is being processed. Check your email or try again shortly.", Toast.LENGTH_LONG).show()
            "not_found" -> Toast.makeText(this, "No licence found for that email address. Please request a new licence.", Toast.LENGTH_LONG).show()
            else        -> Toast.makeText(this, "Error: ${result.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun openWebsite() {
        // Any failure to start the viewer, for example when no app handles the link, is swallowed,
        // so the tap does nothing.
        try { startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://acmesuite.example"))) } catch (e: Exception) {}
    }

    /**
     * Collects a required email and an optional name. The device ID is shown for reference only;
     * it is not passed on from here.
     */
    private fun showTrialDialog() {
        val deviceId = LicenseManager.getDeviceId(this)
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(60, 20, 60, 0)
        }
        val emailField = EditText(this).apply {
            hint = "your@email.com"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val nameField = EditText(this).apply {
            hint = "Your name (optional)"
        }
        layout.addView(TextView(this).apply { text = "Email address (required)" })
        layout.addView(emailField)
        layout.addView(TextView(this).apply { text = "Your name (optional)"; setPadding(0, 16, 0, 0) })
        layout.addView(nameField)
        layout.addView(TextView(this).apply {
            text = "Device ID: $deviceId | ACME_SUITE_PRO v01"
            textSize = 11f
            setTextColor(Color.parseColor("#64748B"))
            setPadding(0, 16, 0, 0)
        })

        // The dialog only gathers input; onLicenseDialogClick validates it and contacts
        // DmsManager.
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Start Free 30-Day Trial")
            .setMessage("Enter your email to activate your free 30-day trial. One trial per device.")
            .setView(layout)
            .setPositiveButton("Activate Trial") { _, _ -> onLicenseDialogClick(emailField, nameField) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The name may be empty and is passed as is; only the email must match the platform's email
     * pattern.
     */
    fun onLicenseDialogClick(emailField: EditText, nameField: EditText) {
        val email = emailField.text.toString().trim()
        val name  = nameField.text.toString().trim()

        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
            return
        }
        // The key error view doubles as a progress and error line for the trial. If the lookup
        // fails, the trial still runs without status text.
        val statusView = try { findViewById<TextView>(R.id.tvKeyError) } catch (e: Exception) { null }
        statusView?.text = "Activating trial..."

        // DmsManager delivers its TrialResult to onTrialResult together with the same status view.
        DmsManager.activateTrial(this, email, name) { result -> onTrialResult(statusView, result) }
    }

    /**
     * A trial counts as granted only when the result is successful and carries a licence key. That
     * key is then activated like any other key.
     */
    fun onTrialResult(statusView: TextView?, result: DmsManager.TrialResult) {
        if (result.success && result.licenceKey != null) {
            // The return value of activateLicense is not checked on this path, so the success
            // dialog appears whatever it returns.
            LicenseManager.activateLicense(this, result.licenceKey)
            // Falls back to fixed wording when the server sends no expiry date.
            val expiry = result.expiryDate ?: "30 days from today"
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Trial Activated")
                .setMessage("${result.message}\n\nExpiry: $expiry")
                .setPositiveButton("Start App") { _, _ -> goToMain() }
                .show()
        } else {
            // The server error is shown, or a generic message when there is none.
            statusView?.text = result.error ?: "Trial activation failed"
            val error = result.error
            // The server reports a trial already issued for this device
            if (error != null && error.contains("already", ignoreCase = true)) {
                // Reached when the error text contains "already" in any case. Any other error is
                // shown only in the status line.
                AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                    .setTitle("Trial Already Used")
                    .setMessage("A free trial has already been issued for this device.\n\nTo continue, purchase a licence:\nhttps://acmesuite.example/checkout.html?product=ACME_SUITE_PRO")
                    .setPositiveButton("Purchase") { _, _ ->
                        try {
                            // Opening the purchase page in a browser; if no app can open it, the
                            // exception is caught and nothing happens.
                            startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://acmesuite.example/checkout.html?product=ACME_SUITE_PRO")))
                        } catch (e: Exception) {}
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }

}
