/*
 * Edits the printer settings held in GlobalState.config. onCreate fills the form from that config,
 * and buildConfig reads the form back into a copy, which Save stores in GlobalState and
 * AppPreferences before closing. Test connection and Print Test Label first push the unsaved form
 * into GlobalState.config so PrinterManager uses what is on screen, then do the printer work on a
 * new thread and post the outcome to showResult on the UI thread. A Bluetooth device pick is saved
 * at once, apart from Save. The radio-id-to-type-string mapping appears in three places, which
 * must stay in step.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.BluetoothPermissionHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.LabelContent
import com.nornenor.endpoint.common.LabelTemplates
import com.nornenor.endpoint.common.PrinterManager
import com.nornenor.endpoint.model.AppSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Printer settings page.
 *
 * Supports Bluetooth and Network (IP/port) printing.
 */
class PrinterSettingsActivity : AppCompatActivity() {

    // Settings as last written to preferences, without unsaved form edits.
    private lateinit var savedConfig: AppSettings

    /**
     * Starts from a copy of the live GlobalState.config, so fields this page has no input for
     * (Bluetooth name and address, terminal number) carry over unchanged. A blank port becomes
     * "9100". Copies falls back to 1 when the text does not parse: "" and "2a" give 1, and so does
     * " 2", because that text is not trimmed. "0" and "-3" parse and pass through as they are. The
     * IP is trimmed but may be empty.
     */
    private fun buildConfig(): AppSettings {

        // checkedRadioButtonId is -1 when nothing is checked, which lands in the else branch and
        // yields "ZEBRA_BT".
        val selectedPrinter = when (findViewById<RadioGroup>(R.id.rgPrinterType).checkedRadioButtonId) {
            R.id.rbZebraBt      -> "ZEBRA_BT"
            R.id.rbZebraNet     -> "ZEBRA_NET"
            R.id.rbZebraRfidBt  -> "ZEBRA_RFID_BT"
            R.id.rbZebraRfidNet -> "ZEBRA_RFID_NET"
            R.id.rbSatoBt      -> "SATO_BT"
            R.id.rbSatoRfidBt  -> "SATO_RFID_BT"
            R.id.rbSatoNet      -> "SATO_NET"
            R.id.rbSatoRfidNet  -> "SATO_RFID_NET"
            R.id.rbBrotherBt   -> "BROTHER_BT"
            R.id.rbGenericBt    -> "GENERIC_BT"
            else                -> "ZEBRA_BT"
        }

        // copy() replaces only the five named fields and keeps every other setting from the
        // current global config.
        return GlobalState.config.copy(
                printerType     = selectedPrinter,
                printerIpAddress = findViewById<EditText>(R.id.etPrinterIp).text.toString().trim(),
                printerPort      = findViewById<EditText>(R.id.etPrinterPort).text.toString().trim().ifBlank { "9100" },
                printerCopies    = findViewById<EditText>(R.id.etPrinterCopies).text.toString().toIntOrNull() ?: 1,
                autoPrintOnSave  = findViewById<Switch>(R.id.swAutoPrint).isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_settings)

        // The snapshot taken here is what selectBluetoothPrinter later patches and persists, so
        // form edits pushed into GlobalState by Test or Print never reach preferences through that
        // path.
        val config          = GlobalState.config
        savedConfig         = config
        val rgPrinterType   = findViewById<RadioGroup>(R.id.rgPrinterType)
        val rbZebraBt       = findViewById<RadioButton>(R.id.rbZebraBt)
        val rbZebraNet      = findViewById<RadioButton>(R.id.rbZebraNet)
        val rbZebraRfidBt   = findViewById<RadioButton>(R.id.rbZebraRfidBt)
        val rbZebraRfidNet  = findViewById<RadioButton>(R.id.rbZebraRfidNet)
        val rbSatoBt       = findViewById<RadioButton>(R.id.rbSatoBt)
        val rbSatoNet      = findViewById<RadioButton>(R.id.rbSatoNet)
        val rbSatoRfidBt   = findViewById<RadioButton>(R.id.rbSatoRfidBt)
        val rbSatoRfidNet  = findViewById<RadioButton>(R.id.rbSatoRfidNet)
        val rbBrotherBt    = findViewById<RadioButton>(R.id.rbBrotherBt)
        val rbGenericBt     = findViewById<RadioButton>(R.id.rbGenericBt)
        val panelBt         = findViewById<View>(R.id.panelPrinterBt)
        val panelNet        = findViewById<View>(R.id.panelPrinterNet)
        val tvBtDevice      = findViewById<TextView>(R.id.tvPrinterBtDevice)
        val etIp            = findViewById<EditText>(R.id.etPrinterIp)
        val etPort          = findViewById<EditText>(R.id.etPrinterPort)
        val etCopies        = findViewById<EditText>(R.id.etPrinterCopies)
        val swAutoPrint     = findViewById<Switch>(R.id.swAutoPrint)
        val tvResult        = findViewById<TextView>(R.id.tvPrinterTestResult)

        // ── Load config ────────────────────────────────────────────────────────
        etIp.setText(config.printerIpAddress)
        // The port is stored as a string, so it is shown as is. Copies is an Int and is converted
        // for the text field.
        etPort.setText(config.printerPort)
        etCopies.setText(config.printerCopies.toString())
        swAutoPrint.isChecked = config.autoPrintOnSave
        // A blank name shows the placeholder even if an address is stored. Otherwise the text is
        // "name  (address)", matching the picker's format.
        tvBtDevice.text = if (config.printerBtName.isNotBlank())
            "${config.printerBtName}  (${config.printerBtAddress})"
        else "No printer selected"

        // An unrecognised type checks no radio button, and a later Save then turns it into
        // "ZEBRA_BT" through buildConfig's fallback. These assignments run before the change
        // listener is attached, so they do not trigger it.
        when (config.printerType) {
            "ZEBRA_BT"       -> rbZebraBt.isChecked     = true
            "ZEBRA_NET"      -> rbZebraNet.isChecked    = true
            "ZEBRA_RFID_BT"  -> rbZebraRfidBt.isChecked = true
            "ZEBRA_RFID_NET" -> rbZebraRfidNet.isChecked = true
            "SATO_BT"       -> rbSatoBt.isChecked     = true
            "SATO_RFID_BT"  -> rbSatoRfidBt.isChecked = true
            "SATO_NET"      -> rbSatoNet.isChecked    = true
            "SATO_RFID_NET" -> rbSatoRfidNet.isChecked= true
            "BROTHER_BT"   -> rbBrotherBt.isChecked  = true
            "GENERIC_BT"    -> rbGenericBt.isChecked   = true
        }

        // Called directly because the listener is not yet registered when the initial radio state
        // is set above.
        updatePanels(config.printerType, panelBt, panelNet)

        // ── Printer type switching ─────────────────────────────────────────────
        rgPrinterType.setOnCheckedChangeListener { _, checkedId ->
            val selectedType = when (checkedId) {
                // Same id-to-type mapping as buildConfig, in a slightly different order. Keep the
                // two in step when adding a printer type.
                R.id.rbZebraBt      -> "ZEBRA_BT"
                R.id.rbZebraNet     -> "ZEBRA_NET"
                R.id.rbZebraRfidBt  -> "ZEBRA_RFID_BT"
                R.id.rbZebraRfidNet -> "ZEBRA_RFID_NET"
                R.id.rbSatoBt      -> "SATO_BT"
                R.id.rbSatoNet     -> "SATO_NET"
                R.id.rbSatoRfidBt  -> "SATO_RFID_BT"
                R.id.rbSatoRfidNet  -> "SATO_RFID_NET"
                R.id.rbBrotherBt   -> "BROTHER_BT"
                R.id.rbGenericBt    -> "GENERIC_BT"
                else                -> "ZEBRA_BT"
            }
            // Only toggles panel visibility. The new type reaches the config only through
            // buildConfig on Test, Print or Save.
            updatePanels(selectedType, panelBt, panelNet)
        }

        // ── Bluetooth device picker ────────────────────────────────────────────
        findViewById<Button>(R.id.btnSelectPrinterBt).setOnClickListener {
            showBluetoothPrinterPicker(tvBtDevice)
        }

        // ── Test connection ────────────────────────────────────────────────────
        findViewById<Button>(R.id.btnTestPrinter).setOnClickListener { onTestPrinterClick(tvResult) }

        // ── Preview Test Label — shows an HTML preview of the label on screen ──
        try {
            // The safe call and the surrounding try allow a layout without this button. The
            // preview then falls back to "T001" when the terminal number is blank.
            val btnPreview = findViewById<Button>(R.id.btnPreviewTestLabel)
            btnPreview?.setOnClickListener { showLabelPreview(
                    itemCode    = "TEST-001",
                    description = "WMS Endpoint Advanced Test Label",
                    bin         = "01-01-01",
                    terminal    = GlobalState.config.terminalNumber.ifBlank { "T001" },
                    quantity    = "1")}
        } catch (_: Exception) {}

        // ── Print Test Label — sends to printer ───────────────────────────────
        findViewById<Button>(R.id.btnPrintTestLabel).setOnClickListener { onPrintTestLabelClick(tvResult) }

        // ── Edit Layout ───────────────────────────────────────────────────────
        val btnEditLayout = findViewById<Button>(R.id.btnEditLayout)
        // The safe call tolerates a layout without this button. The editor is started on top, so
        // this page stays on the back stack.
        btnEditLayout?.setOnClickListener {
            startActivity(Intent(this, LabelLayoutEditorActivity::class.java))
        }

        // ── Save ──────────────────────────────────────────────────────────────
        findViewById<Button>(R.id.btnSavePrinter).setOnClickListener {
            // The live config is updated before it is persisted, so the rest of the app sees the
            // new settings even before preferences are read again.
            val updated = buildConfig()
            GlobalState.config = updated
            AppPreferences.save(this, updated)
            Toast.makeText(this, "Printer settings saved", Toast.LENGTH_SHORT).show()
            // Closes the page only after both writes have been made.
            finish()
        }

        // ── Back ──────────────────────────────────────────────────────────────
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * Writes the unsaved form into GlobalState.config before testing. The change stays in the live
     * config even if the user later leaves with Back.
     */
    fun onTestPrinterClick(tvResult: TextView) {
        tvResult.text = "Testing..."
        tvResult.setTextColor(Color.parseColor("#64748B"))
        GlobalState.config = buildConfig()
        // The connection test runs off the UI thread. The result comes back through runOnUiThread
        // in runConnectionTest.
        Thread { runConnectionTest(tvResult) }.start()
    }

    fun runConnectionTest(tvResult: TextView) {
        val r = PrinterManager.testConnection(this)
        // Views may be touched only on the UI thread, so the result is posted back there.
        runOnUiThread { showResult(tvResult, r) }
    }

    /**
     * Same pattern as the connection test: the form is pushed into the global config first, then
     * printing happens on a worker thread.
     */
    fun onPrintTestLabelClick(tvResult: TextView) {
        tvResult.text = "Printing test label..."
        tvResult.setTextColor(Color.parseColor("#64748B"))
        GlobalState.config = buildConfig()
        // Rendering reads the printer type from GlobalState.config, so buildConfig must run first;
        // in the other order the label would be rendered for the previous type. Unlike the
        // preview, the terminal number is passed raw and may be blank.
        val label = LabelTemplates.renderForCurrentPrinter(LabelContent.Product(
                itemCode    = "TEST-001",
                description = "WMS Endpoint Advanced Test Label",
                bin         = "01-01-01",
                terminal    = GlobalState.config.terminalNumber,
                quantity    = "1"))
        // The label string is built on the UI thread, and only the send runs in the background.
        Thread { printLabel(label, tvResult) }.start()
    }

    /**
     * Prints one label on the worker thread and shows the result. Used by Print Test Label and by
     * the preview's Print Now; a null view (preview without a result line) just shows nothing.
     */
    fun printLabel(label: String, tvResult: TextView?) {
        // PrinterManager.print is called from the worker thread that onPrintTestLabelClick or the
        // preview's Print Now starts.
        val result = PrinterManager.print(this, label)
        runOnUiThread { showResult(tvResult, result) }
    }

    /**
     * Each panel is shown or hidden on its own according to PrinterManager's predicates for the
     * type string.
     */
    private fun updatePanels(printerType: String, panelBt: View, panelNet: View) {

        val isBt  = PrinterManager.isBluetoothPrinter(printerType)
        val isNet = PrinterManager.isNetworkPrinter(printerType)
        panelBt.visibility  = if (isBt)  View.VISIBLE else View.GONE
        panelNet.visibility = if (isNet) View.VISIBLE else View.GONE
    }

    // ── Label Preview ─────────────────────────────────────────────────────────

    /**
     * Shows a basic label preview as a styled HTML WebView.
     * This is a visual approximation of the label — not a full rendering engine.
     */
    private fun showLabelPreview(
            itemCode:    String,
            description: String,
            bin:         String,
            terminal:    String,
            quantity:    String) {

        // The format is day/month/two-digit year with a 24-hour time, fixed to Locale.US so the
        // digits and separators do not change with the device language.
        val timestamp = SimpleDateFormat("dd/MM/yy HH:mm", Locale.US)
                .format(Date())
        // The values are inserted into the markup as given. The "barcode" is a black box showing
        // the item code as text, not a scannable code, and trimIndent removes the shared leading
        // indentation.
        val html = ("""
            <!DOCTYPE html><html><head>
            <meta name="viewport" content="width=device-width,initial-scale=1">
            <style>
                body{margin:0;padding:16px;background:#1E293B;font-family:monospace;color:#F1F5F9}
                .label{background:#FFFFFF;color:#000;border-radius:8px;padding:16px;
                       max-width:400px;margin:0 auto;box-shadow:0 4px 20px rgba(0,0,0,0.5)}
                .item{font-size:22px;font-weight:bold;letter-spacing:1px;margin-bottom:4px}
                .desc{font-size:13px;color:#334155;margin-bottom:10px}
                .barcode{background:#000;height:50px;width:200px;margin:10px 0;
                         display:flex;align-items:center;justify-content:center;color:#fff;
                         font-size:11px;letter-spacing:2px;border-radius:2px}
                .row{display:flex;justify-content:space-between;font-size:12px;margin:2px 0}
                .divider{border-top:1px solid #CBD5E1;margin:8px 0}
                .footer{font-size:11px;color:#64748B;margin-top:6px}
                .badge{background:#1B2438;color:#F1F5F9;padding:2px 8px;
                       border-radius:4px;font-size:11px;display:inline-block;margin-bottom:8px}
                h3{color:#F1F5F9;text-align:center;margin:0 0 16px;font-size:14px}
            </style></head><body>
            <h3>Label Preview</h3>
            <div class="label">
                <div class="badge">WMS Endpoint Advanced</div>
                <div class="item">$itemCode</div>
                <div class="desc">$description</div>
                <div class="barcode">||| $itemCode |||</div>
                <div class="row"><span>BIN: <b>$bin</b></span><span>QTY: <b>$quantity</b></span></div>
                <div class="divider"></div>
                <div class="row"><span>Terminal: $terminal</span><span>$timestamp</span></div>
                <div class="footer">WMS Endpoint  |  WMS Endpoint Advanced</div>
            </div>
            </body></html>
        """).trimIndent()

        // The page is static HTML with scripts disabled. The null base URL means no relative
        // resources are resolved.
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = false
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
        // A missing view yields null here, and showResult then simply shows nothing.
        val tvResult = try {
            findViewById<TextView>(R.id.tvPrinterTestResult)
        } catch (_: Exception) { null }

        // Holds the activity so the worker thread's lambda calls printLabel on it rather than on
        // the dialog listener.
        val act = this
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Print Test Label — Preview")
                .setView(webView)
                .setPositiveButton("Print Now") { _, _ ->
                    val zpl = LabelTemplates.renderForCurrentPrinter(LabelContent.Product(
                            itemCode    = itemCode,
                            description = description,
                            bin         = bin,
                            terminal    = terminal,
                            quantity    = quantity))
                    // Print Now does not call buildConfig, so it renders and prints with whatever
                    // GlobalState.config holds at that moment, not the unsaved form.
                    Thread { act.printLabel(zpl, tvResult) }.start()
                }
                .setNegativeButton("Close", null)
                .show()
    }

    // ── Bluetooth printer picker ───────────────────────────────────────────────

    fun showBluetoothPrinterPicker(tvDevice: TextView) {

        // Request the Nearby-devices permission before any adapter call
        if (!BluetoothPermissionHelper.ensureConnectPermission(this)) {
            // The picker is not opened on this tap. The user must tap again once permission is in
            // place.
            Toast.makeText(this,
                    "Granting Nearby devices permission — please retap Select Printer after the prompt.",
                    Toast.LENGTH_LONG).show()
            // Stops here so that no Bluetooth adapter call is made without the connect permission.
            return
        }

        // Delegate printer enumeration to the centralised helper
        val (status, printers) = PrinterManager.pairedPrinters(this)

        // Every status other than OK shows its own message and returns before any dialog is built.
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
                        "Bluetooth permission denied. Open Settings → Apps → WMS Endpoint → " +
                        "Permissions and grant Nearby devices.",
                        Toast.LENGTH_LONG).show()
                return
            }
            PrinterManager.PairedListStatus.OK -> { /* fall through to picker */ }
        }

        // No printer-class match — fall back to all paired Bluetooth devices
        var filtered = printers
        // An empty printer-class list switches to listing all paired devices, and the dialog title
        // then says so.
        val fallback = filtered.isEmpty()
        if (fallback) {
            // The status of this second query is ignored. An empty list alone decides the error
            // toast.
            val (_, allDevices) = PrinterManager.pairedBluetoothDevices(this)
            if (allDevices.isEmpty()) {
                Toast.makeText(this,
                        "No paired Bluetooth devices found. Pair the printer in Android's Bluetooth settings first.",
                        Toast.LENGTH_LONG).show()
                return
            }
            filtered = allDevices
        }

        val title      = if (fallback) "Select Bluetooth Device (no printer-class match)"
                         else          "Select Bluetooth Printer"
        // The entries keep the order of filtered, so the dialog's "which" index maps straight back
        // to the matching (name, mac) pair.
        val displayList = filtered.map { (name, mac) -> "$name  ($mac)" }.toTypedArray()

        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle(title)
                .setItems(displayList) { _, which -> selectBluetoothPrinter(filtered, tvDevice, which) }
                .setNegativeButton("Cancel", null)
                .show()
    }

    /**
     * Applies the pick to both the live config and the saved snapshot and persists it straight
     * away, so the choice survives Back even though Save is not pressed.
     */
    fun selectBluetoothPrinter(filtered: List<Pair<String, String>>, tvDevice: TextView, which: Int) {
        val (name, address) = filtered[which]
        GlobalState.config = GlobalState.config.copy(
                printerBtAddress = address,
                printerBtName    = name)
        // Patching savedConfig rather than saving GlobalState.config stores only the device
        // choice, not form edits that Test or Print pushed into the global config.
        savedConfig = savedConfig.copy(
                printerBtAddress = address,
                printerBtName    = name)
        AppPreferences.save(this, savedConfig)
        // Uses the same "name  (address)" format as onCreate.
        tvDevice.text = "$name  ($address)"
    }

    companion object {
        /**
         * Shows a print or connection-test result: the message, green on success and red on
         * failure. tvResult may be null (the preview looks it up defensively), so the result is
         * simply not shown if the view is missing.
         */
        @JvmStatic
        fun showResult(tvResult: TextView?, r: PrinterManager.PrintResult) {
            // With a null view both safe calls do nothing, so the result is not shown and no error
            // occurs.
            tvResult?.text = r.message
            tvResult?.setTextColor(
                    Color.parseColor(if (r.success) "#22C55E" else "#EF4444"))
        }
    }
}
