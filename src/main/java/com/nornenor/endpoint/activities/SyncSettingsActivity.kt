/*
 * Lets the user pick a sync method (network share, REST API, FTP or Bluetooth) and edit its
 * connection fields, showing only the panel for the checked radio button. onCreate fills the form
 * from GlobalState.config, and buildConfig reads the form back into a copy of that config; both
 * the test and save paths use it. A test puts the form values into GlobalState.config without
 * writing preferences, then runs SyncManager.testConnection on a background thread and posts
 * progress and the result back through runOnUiThread. Saving writes both memory and preferences
 * and closes the screen. Choosing a Bluetooth device is persisted at once, applied onto
 * savedConfig so that unsaved text edits are not written with it.
 */
package com.nornenor.endpoint.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.BluetoothPermissionHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.PrinterManager
import com.nornenor.endpoint.common.SyncManager
import com.nornenor.endpoint.model.AppSettings

class SyncSettingsActivity : AppCompatActivity() {
    // Settings as last written to preferences, without unsaved form edits.
    private lateinit var savedConfig: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_settings)

        val cfg = GlobalState.config
        // savedConfig keeps the object held at creation; later test clicks replace
        // GlobalState.config with new copies, so savedConfig still has the pre-edit values.
        savedConfig = cfg

        val rgMethod      = findViewById<RadioGroup>(R.id.rgSyncMethod)
        val rbNetShare    = findViewById<RadioButton>(R.id.rbNetworkShare)
        val rbRestApi     = findViewById<RadioButton>(R.id.rbRestApi)
        val rbFtp         = findViewById<RadioButton>(R.id.rbFtp)
        val rbBluetooth   = findViewById<RadioButton>(R.id.rbBluetooth)

        val panelNetShare = findViewById<View>(R.id.panelNetworkShare)
        val panelRestApi  = findViewById<View>(R.id.panelRestApi)
        val panelFtp      = findViewById<View>(R.id.panelFtp)
        val panelBluetooth = findViewById<View>(R.id.panelBluetooth)

        val etSyncPath     = findViewById<TextView>(R.id.etSyncPath)
        // These two views are nullable and used with safe calls, so a layout without SMB fields
        // skips them here and buildConfig stores empty strings for them.
        val etSmbUser      = findViewById<TextView?>(R.id.etSmbUser)
        val etSmbPassword  = findViewById<TextView?>(R.id.etSmbPassword)
        val etApiUrl       = findViewById<TextView>(R.id.etApiUrl)
        val etApiKey       = findViewById<TextView>(R.id.etApiKey)
        val etFtpHost      = findViewById<TextView>(R.id.etFtpHost)
        val etFtpPort      = findViewById<TextView>(R.id.etFtpPort)
        val etFtpUser      = findViewById<TextView>(R.id.etFtpUser)
        val etFtpPassword  = findViewById<TextView>(R.id.etFtpPassword)
        val etFtpPath      = findViewById<TextView>(R.id.etFtpPath)
        val tvBtDevice     = findViewById<TextView>(R.id.tvBtDevice)
        val tvTestResult   = findViewById<TextView>(R.id.tvTestResult)

        // Populate from config
        etSyncPath.text    = cfg.syncPath
        etSmbUser?.text     = cfg.smbUser
        etSmbPassword?.text = cfg.smbPassword
        etApiUrl.text      = cfg.apiBaseUrl
        etApiKey.text      = cfg.apiKey
        etFtpHost.text     = cfg.ftpHost
        etFtpPort.text     = cfg.ftpPort
        etFtpUser.text     = cfg.ftpUser
        etFtpPassword.text = cfg.ftpPassword
        etFtpPath.text     = cfg.ftpPath
        // Shows the name followed by the address in parentheses. A blank name shows the
        // placeholder even when an address is stored.
        tvBtDevice.text    = if (cfg.btDeviceName.isNotBlank()) "${cfg.btDeviceName}  (${cfg.btDeviceAddress})" else "No device selected"

        // Pre-select current method
        when (cfg.syncMethod) {
            "REST_API"  -> rbRestApi.isChecked  = true
            "FTP"       -> rbFtp.isChecked      = true
            "BLUETOOTH" -> rbBluetooth.isChecked = true
            else        -> rbNetShare.isChecked  = true
        }

        // One panel is visible when method is one of the four names; any other string hides all
        // four.
        fun showPanel(method: String) {
            panelNetShare.visibility  = if (method == "NETWORK_SHARE") View.VISIBLE else View.GONE
            panelRestApi.visibility   = if (method == "REST_API")      View.VISIBLE else View.GONE
            panelFtp.visibility       = if (method == "FTP")           View.VISIBLE else View.GONE
            panelBluetooth.visibility = if (method == "BLUETOOTH")     View.VISIBLE else View.GONE
        }
        // Passes the stored string straight through, so a value outside the four names leaves
        // network share checked but shows no panel until the selection changes.
        showPanel(cfg.syncMethod)

        rgMethod.setOnCheckedChangeListener { _, checkedId ->
            val method = when (checkedId) {
                R.id.rbRestApi   -> "REST_API"
                R.id.rbFtp       -> "FTP"
                R.id.rbBluetooth -> "BLUETOOTH"
                else             -> "NETWORK_SHARE"
            }
            showPanel(method)
        }

        // Bluetooth: scan paired devices
        findViewById<Button?>(R.id.btnScanBluetooth)?.setOnClickListener {
            showBluetoothDevicePicker(tvBtDevice)
        }

        // Test button — uses buildConfig() so current field values are tested without saving
        findViewById<Button?>(R.id.btnTestConnection)?.setOnClickListener {
            handleTestClick(tvTestResult)
        }

        // A nullable lookup, so a layout without this button offers no save action and the
        // listener is skipped.
        findViewById<Button?>(R.id.btnSaveSyncSettings)?.setOnClickListener { onSaveClick() }

        // Leaves without writing preferences, but any values from an earlier test click stay in
        // GlobalState.config.
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * Copies GlobalState.config so fields this screen does not edit, including the Bluetooth
     * device, carry over. Text fields are trimmed, but passwords are kept as typed. A blank port
     * becomes "21" and a blank FTP path becomes "/endpoint"; for example, a port of "  " trims to
     * "" and is stored as "21".
     */
    private fun buildConfig(): AppSettings {
        val selectedMethod = when {
            findViewById<RadioButton>(R.id.rbRestApi).isChecked   -> "REST_API"
            findViewById<RadioButton>(R.id.rbFtp).isChecked       -> "FTP"
            findViewById<RadioButton>(R.id.rbBluetooth).isChecked -> "BLUETOOTH"
            else                                                  -> "NETWORK_SHARE"
        }
        return GlobalState.config.copy(
            syncMethod  = selectedMethod,
            syncPath    = findViewById<TextView>(R.id.etSyncPath).text.toString().trim(),
            smbUser     = findViewById<TextView?>(R.id.etSmbUser)?.text?.toString()?.trim() ?: "",
            smbPassword = findViewById<TextView?>(R.id.etSmbPassword)?.text?.toString() ?: "",
            apiBaseUrl  = findViewById<TextView>(R.id.etApiUrl).text.toString().trim(),
            apiKey      = findViewById<TextView>(R.id.etApiKey).text.toString().trim(),
            ftpHost     = findViewById<TextView>(R.id.etFtpHost).text.toString().trim(),
            ftpPort     = findViewById<TextView>(R.id.etFtpPort).text.toString().trim().ifBlank { "21" },
            ftpUser     = findViewById<TextView>(R.id.etFtpUser).text.toString().trim(),
            ftpPassword = findViewById<TextView>(R.id.etFtpPassword).text.toString(),
            ftpPath     = findViewById<TextView>(R.id.etFtpPath).text.toString().trim().ifBlank { "/endpoint" }
        )
    }

    fun handleTestClick(tvTestResult: TextView) {
        tvTestResult.text = "Testing..."
        tvTestResult.setTextColor(Color.parseColor("#64748B"))
        // Stores the form values in memory only, before the test thread starts, so the test runs
        // against what is on screen rather than what was saved.
        GlobalState.config = buildConfig()
        // A plain thread keeps the test off the UI thread, so every view update from here on has
        // to go through runOnUiThread.
        Thread { runConnectionTest(tvTestResult) }.start()
    }

    fun runConnectionTest(tvTestResult: TextView) {
        // The callback receives progress messages while the test runs and hands each one to
        // postStatusMessage, which moves it to the UI thread.
        val result = SyncManager.testConnection(this) { msg ->
            postStatusMessage(tvTestResult, msg)
        }
        // The final result replaces whatever progress text the callback last set.
        runOnUiThread { showTestResult(tvTestResult, result) }
    }

    fun postStatusMessage(tvTestResult: TextView, msg: String) {
        runOnUiThread { setStatusText(tvTestResult, msg) }
    }

    /**
     * Builds, stores and persists the same object, then closes. savedConfig is not updated because
     * the activity ends here.
     */
    fun onSaveClick() {
        val updated = buildConfig()
        GlobalState.config = updated
        AppPreferences.save(this, updated)
        Toast.makeText(this, "Sync settings saved", Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object {
        /**
         * The helpers take the view as a parameter and use no activity state, so any thread can
         * call them through runOnUiThread.
         */
        @JvmStatic
        fun showTestResult(tvTestResult: TextView, result: SyncManager.SyncResult) {
            // A blank message falls back to a generic text chosen by the success flag. The text
            // turns green on success and red otherwise.
            tvTestResult.text = result.message.ifBlank {
                if (result.success) "Connection successful" else "Connection failed"
            }
            tvTestResult.setTextColor(
                if (result.success) Color.parseColor("#22C55E")
                else Color.parseColor("#EF4444")
            )
        }

        @JvmStatic
        fun setStatusText(tvTestResult: TextView, msg: String) {
            tvTestResult.text = msg
        }
    }

    /**
     * The flow is: check the permission first, then stop with a toast for any status other than
     * OK, then show a list dialog of paired devices.
     */
    fun showBluetoothDevicePicker(tvBtDevice: TextView) {
        // Make sure the Bluetooth connect permission is granted; if it is not,
        // the helper triggers the system prompt and the user has to retap.
        if (!BluetoothPermissionHelper.ensureConnectPermission(this)) {
            Toast.makeText(this,
                "Granting Nearby devices permission — please retap Select Device after the prompt.",
                Toast.LENGTH_LONG).show()
            return
        }
        // Returns a status together with a list of pairs, where each pair holds a device name and
        // its address.
        val (status, devices) = PrinterManager.pairedBluetoothDevices(this)
        when (status) {
            PrinterManager.PairedListStatus.NO_ADAPTER -> {
                Toast.makeText(this, "Bluetooth not available on this device", Toast.LENGTH_LONG).show()
                return
            }
            PrinterManager.PairedListStatus.BT_DISABLED -> {
                Toast.makeText(this, "Please enable Bluetooth first", Toast.LENGTH_LONG).show()
                return
            }
            PrinterManager.PairedListStatus.PERMISSION_DENIED -> {
                Toast.makeText(this,
                    "Bluetooth permission denied. Open Settings → Apps → WMS Endpoint → Permissions and grant Nearby devices.",
                    Toast.LENGTH_LONG).show()
                return
            }
            PrinterManager.PairedListStatus.OK -> {
                // An OK status with no paired devices still stops here, so the dialog never opens
                // with an empty list.
                if (devices.isEmpty()) {
                    Toast.makeText(this,
                        "No paired Bluetooth devices found. Pair the server in Android's Bluetooth settings first.",
                        Toast.LENGTH_LONG).show()
                    return
                }
            }
        }
        // The labels use the same "name  (address)" format as the device text view. They are built
        // in the same order as devices, so the dialog's index maps straight back into that list.
        val labels = ArrayList<CharSequence>(devices.size)
        devices.forEach { (name, address) -> labels.add("$name  ($address)") }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Select Server Device")
            .setItems(labels.toTypedArray()) { _, which ->
                onBluetoothDeviceSelected(devices, tvBtDevice, which)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Updates memory and savedConfig, then persists savedConfig rather than buildConfig(), so
     * typed but unsaved edits are not written. A later save still keeps the device, because
     * buildConfig copies GlobalState.config.
     */
    fun onBluetoothDeviceSelected(devices: List<Pair<String, String>>, tvBtDevice: TextView, which: Int) {
        val (name, address) = devices[which]
        GlobalState.config = GlobalState.config.copy(
            btDeviceName = name,
            btDeviceAddress = address
        )
        savedConfig = savedConfig.copy(
            btDeviceName = name,
            btDeviceAddress = address
        )
        AppPreferences.save(this@SyncSettingsActivity, savedConfig)
        tvBtDevice.text = "$name  ($address)"
    }
}
