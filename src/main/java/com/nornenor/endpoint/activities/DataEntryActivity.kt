/*
 * Runs the scanning screen for the warehouse flows. Barcodes arrive from scanner broadcasts, the
 * camera scanner, the keyboard or the simulator panel and are routed by focus in
 * handleBarcodeScan, while RFID tags from the integrated reader, a Bluetooth reader or a sled
 * enter through handleRfidTag. Each scan is resolved to an item and shaped by the current read
 * mode into a ScanRecord. addRecord either ticks that record off against a loaded slip row or
 * lists it as a new row, and appends it to the batch CSV. scanRecords feeds the RecyclerView
 * adapter, while perTagLog and countedEpcsByItem track individual tags; clear, delete, slip load
 * and resume reset or rebuild all three together. onResume registers the receiver and may start
 * AUTO RFID reading, onPause undoes both, saveData rewrites the batch file, and leaving the screen
 * stores the read mode per activity.
 */
package com.nornenor.endpoint.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenor.endpoint.adapters.ScanRecordAdapter
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.ExternalRfidManager
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.LabelTemplates
import com.nornenor.endpoint.common.LicenseGate
import com.nornenor.endpoint.common.PrinterManager
import com.nornenor.endpoint.common.RealtimeLookupManager
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.model.ActivityType
import com.nornenor.endpoint.model.AppSettings
import com.nornenor.endpoint.model.ProductInfo
import com.nornenor.endpoint.model.ReadMode
import com.nornenor.endpoint.model.ScanRecord
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * DataEntryActivity — core scanning activity for all WMS flows.
 *
 * Handles barcode and RFID input, optional slip files with expected
 * quantities, saving/resuming batch files and label printing.
 */
class DataEntryActivity : AppCompatActivity() {

    /**
     * Intent extra keys read once in onCreate; when the caller omits one, onCreate falls back to
     * StockTake, no RFID, a 2D device, batch mode and no slip.
     */
    companion object {
        const val EXTRA_ACTIVITY   = "activity"
        const val EXTRA_RFID       = "rfid_device"
        const val EXTRA_2D         = "two_d_device"
        const val EXTRA_BATCH_MODE = "batch_mode"
        const val EXTRA_SLIP_FILE  = "slip_file"

        /**
         * Quick-fill helpers for the simulator panel: each writes one fixed value into the input
         * and does nothing when the field is null; nothing is submitted until a simulator scan
         * button is pressed.
         */
        @JvmStatic
        fun fillSampleItemCode(etSimInput: EditText?) {
            etSimInput?.setText("7135-752")
        }

        @JvmStatic
        fun fillSampleBarcode(etSimInput: EditText?) {
            etSimInput?.setText("5050100317367")
        }

        @JvmStatic
        fun fillSampleEpc(etSimInput: EditText?) {
            // Sample EPC for smoke tests
            etSimInput?.setText("3000E200340011223344AABB")
        }
    }

    // UI
    private lateinit var tvTitle:      TextView
    private lateinit var tvMode:       TextView
    private lateinit var tvStatus:     TextView
    private lateinit var tvItemCount:  TextView
    private lateinit var tvScanCount:  TextView
    private lateinit var etItemCode:   EditText
    private lateinit var etSerial:     EditText
    private lateinit var etBin:        EditText
    private lateinit var etQty:        EditText
    private lateinit var rvRecords:    RecyclerView
    private lateinit var btnMode:      Button
    private lateinit var btnAdd:       Button
    private lateinit var btnClear:     Button
    private lateinit var btnResume:    Button
    private lateinit var btnSave:      Button
    private lateinit var btnPrint:     Button
    private lateinit var btnBack:      Button
    /**
     * Accessed only with safe calls, so a layout without a camera button leaves this null and the
     * camera wiring is skipped.
     */
    private var btnCameraScan:         Button? = null
    private lateinit var panelSerial:  View
    private lateinit var panelBin:     View
    private lateinit var panelQty:     View

    private lateinit var adapter:      ScanRecordAdapter

    // State
    private var currentActivity    = "StockTake"
    /**
     * Set from the launching intent only; onResume also checks GlobalState.isRfidDevice and
     * RfidManager.sdkAvailable, but savedReadMode and cycleReadMode look at this flag alone when
     * offering RFID modes.
     */
    private var rfidDevice         = false
    private var is2DDevice         = true
    private var batchMode          = true
    private var slipFile           = ""
    /**
     * Mode key that routes found items and RFID tags; onCreate replaces it with the mode saved for
     * the current activity, and it is stored again on each cycle and on exit.
     */
    private var currentReadMode    = "LABEL_Q1"
    private var useBarcode         = true
    private var serialNoRecording  = false
    private var binLocationRecording = false
    private var rfidTagRecording   = false
    // True while a manual (trigger-toggled) RFID scan is running
    private var rfidManualScanning = false
    /**
     * Used to name new batch files; onCreate overwrites it from the settings.
     */
    private var terminalNumber     = "T001"

    // Data
    private val scanRecords = mutableListOf<ScanRecord>()
    /**
     * Batch CSV that scans are appended to. It stays null for LookUP and non-batch starts until
     * saveData creates one or resumeFromFile points it at the resumed file, and appendToFile
     * writes nothing while it is null.
     */
    private var outputFile: File? = null
    /**
     * Set whenever rows change after the last save; handleBack and showResumePicker ask before
     * discarding rows while it is true.
     */
    private var saveRequired = false

    // --- PC Slip file state ------------------------------------------------
    /** True if we're currently working against slip rows. */
    private var slipActive = false

    /** Blind stocktake (Work Config): a stock-take session counts without seeing expected quantities. */
    private val blindCount get() = currentActivity == "StockTake" && GlobalState.config.blindStocktake

    /** Per-item tally for per-tag modes (RFID_BY_ITEM / RFID_BY_ITEM_BIN):
     *  item code → set of EPCs already counted. */
    private val countedEpcsByItem = mutableMapOf<String, MutableSet<String>>()

    /** Every per-tag record ever accepted, in order — what per-tag saves write. */
    private val perTagLog = mutableListOf<ScanRecord>()

    /** Off-slip items warned about this session (so we warn once per item, not per scan). */
    private val warnedOffSlipItems = mutableSetOf<String>()
    // ----------------------------------------------------------------------

    // Current scan state
    private var currentItemCode = ""
    /**
     * Per-scan state copied from the inputs; resetInputFields clears the item, serial and quantity
     * but not the bins, so the next record reuses the last bin.
     */
    private var currentSerial   = ""
    private var currentQty      = 1
    private var currentBinIn    = "01-01-01-01-01"
    /**
     * Destination bin written to binTo; no input field sets it, and only applyFoundItem reassigns
     * it, to the same default.
     */
    private var currentBinOut   = "01-01-01-01-02"

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. The extras and settings are read before the read mode is chosen and
        // the file named, the views are bound before listeners and the adapter attach, and the
        // slip is loaded before updateScreen and applyReadMode draw the counts and panels.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_entry)

        currentActivity = intent.getStringExtra(EXTRA_ACTIVITY) ?: "StockTake"
        rfidDevice      = intent.getBooleanExtra(EXTRA_RFID, false)
        is2DDevice      = intent.getBooleanExtra(EXTRA_2D, true)
        batchMode       = intent.getBooleanExtra(EXTRA_BATCH_MODE, true)
        slipFile        = intent.getStringExtra(EXTRA_SLIP_FILE) ?: ""

        // The recording switches are copied from the shared config only here, so later settings
        // changes reach these fields only when the activity is created again.
        val settings      = GlobalState.config
        serialNoRecording   = settings.serialNoRecording
        binLocationRecording = settings.binLocationRecording
        rfidTagRecording    = settings.rfidTagRecording
        useBarcode          = settings.useBarcode
        terminalNumber      = settings.terminalNumber

        // Restore the last-selected mode for this activity
        currentReadMode = savedReadMode(settings)

        // Create output file for new batches (LookUP has no file)
        if (batchMode && currentActivity != "LookUP") {
            // A batch start gets a fresh file name in the activity's folder; the File object only
            // names the path, and nothing is written to it here.
            val folder   = FileHelper.folderForActivity(this, currentActivity)
            val fileName = FileHelper.newBatchFileName(terminalNumber)
            outputFile   = File(folder, fileName)
        }

        bindViews()
        setupRecyclerView()
        setupInputListeners()
        setupButtons()

        // A slip applies only to a non-batch start with a path. loadSlipFile reports a missing,
        // unreadable or empty file and carries on without a slip.
        if (!batchMode && slipFile.isNotBlank()) {
            loadSlipFile(File(slipFile))
        }

        updateScreen()
        applyReadMode(currentReadMode)
    }

    /**
     * Paired with onPause: the receiver registered here and any RFID listener started here are
     * torn down there, so each visible period starts with a fresh registration.
     */
    override fun onResume() {
        super.onResume()

        // Register broadcast receiver for 2D scanner data.
        val dwFilter = IntentFilter().apply {
            // Broadcast actions of the supported scanner services; barcodeReceiver then probes the
            // matching extra keys.
            addAction("android.intent.action.SCANRESULT")
            addAction("com.symbol.datawedge.api.ACTION")
            addAction("unitech.scanservice.data")
            addAction("com.android.serial.RECEIVER")
            addAction("com.honeywell.aidc.action.ACTION_AIDC_DATA")
            addAction("elmeno.action.SCANNER_RESULT")
            addAction("com.datalogic.decode.intent.action.BARCODE_DATA")
            addAction("urovo.rcv.message")
            addAction("com.bluebird.intent.SCAN_RESULT")
            addAction("com.koamtac.intent.action.SCAN")
            addAction("com.ubx.scanservice.action.SCAN_SUCCESS")
            addAction("android.intent.action.DECODE_DATA")
        }
        // From Android 13 the export flag is passed explicitly; RECEIVER_EXPORTED lets broadcasts
        // sent by scanner services in other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(barcodeReceiver, dwFilter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(barcodeReceiver, dwFilter)
        }

        // AUTO mode — start scanning as soon as the screen is visible.
        if ((rfidDevice || GlobalState.isRfidDevice || RfidManager.sdkAvailable) && rfidTagRecording) {
            // AUTO reading starts only when tag recording is on and some RFID source is present.
            // In MANUAL mode nothing starts here, and the trigger key toggles reading in
            // onKeyDown.
            val connType = GlobalState.config.rfidConnectionType

            if (connType == "BLUETOOTH") {
                // A refused RFID licence check returns from onResume itself, so the simulator
                // panel, print button and focus steps below are not run for this resume.
                if (!LicenseGate.canRfid(this)) return
                val addr = GlobalState.config.rfidBluetoothAddress
                if (GlobalState.config.rfidScanMode == "AUTO") {
                    ExternalRfidManager.connectAndListen(
                        this, addr,
                        { epc -> handleRfidTag(epc) },
                        { msg -> showStatus(msg, isNg = true) }
                    )
                }
            } else if (connType == "SLED") {
                if (!LicenseGate.canRfid(this)) return
                if (GlobalState.config.rfidScanMode == "AUTO") {
                    ExternalRfidManager.initSled(this) { epc -> handleRfidTag(epc) }
                }
            } else {
                // UHF-integrated mode
                if (GlobalState.isRfidDevice || RfidManager.sdkAvailable) {
                    if (!LicenseGate.canRfid(this)) return
                    if (GlobalState.config.rfidScanMode == "AUTO") {
                        try {
                            // Errors from the integrated reader are logged and swallowed, so the
                            // screen still opens without AUTO reading.
                            RfidManager.startListening(this) { epc -> handleRfidTag(epc) }
                        } catch (e: Throwable) {
                            Log.w("WMS_Auto", "AUTO start threw: ${e.message}")
                        }
                    }
                }
            }
        }

        showSimPanelIfDebug()

        // Show print button only if a printer is configured
        if (::btnPrint.isInitialized)
            // Repeats the printer check from setupButtons, so a printer configured while the
            // screen was paused shows its button on return.
            btnPrint.visibility = if (GlobalState.config.printerType.isNotBlank())
                View.VISIBLE else View.GONE

        if (::etItemCode.isInitialized) {
            // Posted, so focus is requested after the messages already queued rather than while
            // resume is still running.
            etItemCode.post { etItemCode.requestFocus() }
        }
    }

    /**
     * Each teardown sits in its own try, so a failure in one, such as unregistering a receiver
     * that was not registered, does not skip the rest. Clearing rfidManualScanning makes the next
     * trigger press start reading rather than stop it.
     */
    override fun onPause() {
        super.onPause()
        try { unregisterReceiver(barcodeReceiver) } catch (e: Exception) {}
        try { RfidManager.stopListening(this) } catch (e: Throwable) {}
        // Disconnect BT/SLED if active
        try { ExternalRfidManager.disconnect() } catch (e: Exception) {}
        rfidManualScanning = false
    }

    // -----------------------------------------------------------------------
    // Terminal key events
    // -----------------------------------------------------------------------
    private val barcodeReceiver = object : BroadcastReceiver() {
        // Barcode broadcasts are ignored while RfidManager reports an active scan. The extras are
        // tried in order and the first non-null string wins; a broadcast carrying none of them is
        // dropped, and the value is trimmed before routing.
        override fun onReceive(context: Context, intent: Intent) {
            // Only process if RFID not scanning
            if (RfidManager.isScanning) return
            // Try every known extra key used by the supported scanner SDKs
            val data = intent.getStringExtra("value")
                    ?: intent.getStringExtra("barcode_data")
                    ?: intent.getStringExtra("com.symbol.datawedge.data_string")
                    ?: intent.getStringExtra("com.honeywell.aidc.barcodedata")
                    ?: intent.getStringExtra("SCAN_BARCODE1")
                    ?: intent.getStringExtra("scannerdata")
                    ?: intent.getStringExtra("barcodeData")
                    ?: intent.getStringExtra("decode_msg")
                    ?: intent.getStringExtra("data")
                    ?: intent.getStringExtra("scanData")
                    ?: intent.getStringExtra("barcode_string")
                    ?: return
            handleBarcodeScan(data.trim())
        }
    }

    // -----------------------------------------------------------------------
    // View setup
    // -----------------------------------------------------------------------
    private fun bindViews() {
        // All the lateinit views are assigned only here, so this must run before any listener or
        // adapter setup; btnCameraScan may come back null.
        tvTitle       = findViewById(R.id.tvTitle)
        tvMode        = findViewById(R.id.tvMode)
        tvStatus      = findViewById(R.id.tvStatus)
        tvItemCount   = findViewById(R.id.tvItemCount)
        tvScanCount   = findViewById(R.id.tvScanCount)
        etItemCode    = findViewById(R.id.etItemCode)
        etSerial      = findViewById(R.id.etSerial)
        etBin         = findViewById(R.id.etBin)
        etQty         = findViewById(R.id.etQty)
        rvRecords     = findViewById(R.id.rvRecords)
        btnMode       = findViewById(R.id.btnMode)
        btnAdd        = findViewById(R.id.btnAdd)
        btnClear      = findViewById(R.id.btnClear)
        btnResume     = findViewById(R.id.btnResume)
        btnSave       = findViewById(R.id.btnSave)
        btnPrint      = findViewById(R.id.btnPrint)
        btnBack       = findViewById(R.id.btnBack)
        panelSerial   = findViewById(R.id.panelSerial)
        panelBin      = findViewById(R.id.panelBin)
        panelQty      = findViewById(R.id.panelQty)
        btnCameraScan = findViewById(R.id.btnCameraScan)
    }

    /**
     * scanRecords is passed to the adapter. This class adds new scans only through
     * adapter.addOrUpdate, and edits the list directly only in clear, delete, slip load and
     * resume, each followed by notifyDataSetChanged. The blind flag is set once, when the adapter
     * is built.
     */
    private fun setupRecyclerView() {
        adapter = ScanRecordAdapter(scanRecords) { record, _ -> showRecordDetail(record) }
        adapter.blind = blindCount
        rvRecords.layoutManager = LinearLayoutManager(this)
        rvRecords.adapter = adapter
    }

    /**
     * Enter or Done in the item field submits the typed code as a manual scan; in the quantity
     * field it adds the current record with that quantity.
     */
    private fun setupInputListeners() {
        etItemCode.setOnEditorActionListener { _, actionId, event ->
            onBarcodeEditorAction(actionId, event)
        }
        etQty.setOnEditorActionListener { _, actionId, event ->
            onQuantityEditorAction(actionId, event)
        }
    }

    /**
     * Returns false and lets the event through unless the action is Done or the key is Enter.
     * Example: IME_ACTION_NEXT with a null event returns false, and nothing is looked up.
     */
    fun onBarcodeEditorAction(actionId: Int, event: KeyEvent?): Boolean =
        if (actionId != EditorInfo.IME_ACTION_DONE &&
            (event == null || event.keyCode != KeyEvent.KEYCODE_ENTER)) {
            false
        } else {
            handleManualItemCode(etItemCode.text.toString().trim())
            true
        }

    /**
     * Same Done-or-Enter test as onBarcodeEditorAction; addCurrentRecord reads the quantity itself
     * from etQty.
     */
    fun onQuantityEditorAction(actionId: Int, event: KeyEvent?): Boolean =
        if (actionId != EditorInfo.IME_ACTION_DONE &&
            (event == null || event.keyCode != KeyEvent.KEYCODE_ENTER)) {
            false
        } else {
            addCurrentRecord()
            true
        }

    // -----------------------------------------------------------------------
    // Barcode / scan handlers
    // -----------------------------------------------------------------------

    private fun handleBarcodeScan(barcode: String) {
        // Routes a scan by the focused field. The item field, or no text field, looks the code up;
        // the serial field stores the serial and then either adds the record or moves to quantity;
        // the bin field only sets the inbound bin.
        if (etItemCode.isFocused) {
            handleManualItemCode(barcode)
        } else if (etSerial.isFocused) {
            etSerial.setText(barcode)
            currentSerial = barcode
            // Example: applyReadMode never shows the quantity panel in LABEL_S_Q1 or LABEL_B_S_Q1,
            // so a serial scan there adds the record straight away.
            if (!isVisible(panelQty)) {
                addCurrentRecord(); return
            }
            etQty.requestFocus()
        } else if (etBin.isFocused) {
            etBin.setText(barcode)
            currentBinIn = barcode
            showStatus("Bin: $barcode", isNg = false)
        } else {
            handleManualItemCode(barcode)
        }
    }

    /**
     * Blank codes are dropped before any licence counting. In limited mode the counter is bumped
     * before the lookup, so found and unknown codes count alike. The local CSV cache is tried
     * first, and only a miss goes to realtime lookup, when that setting is on.
     */
    private fun handleManualItemCode(code: String) {
        if (code.isBlank()) return

        // Look up the item
        if (!LicenseGate.canManualScan(this)) return
        if (LicenseGate.isLimited(this)) LicenseGate.incrementLimitedScanCount()
        val product = CsvHelper.findItemLenient(code)
        if (product != null) {
            applyFoundItem(product)
            return
        }
        // Not in cache — try real-time lookup if enabled
        if (GlobalState.config.realtimeLookup) {
            showStatus("Looking up: $code…", isNg = false)
            // The lookup runs off the UI thread; runRealtimeLookup hands the result back with
            // runOnUiThread before it touches any view.
            Thread {
                runRealtimeLookup(code)
            }.start()
        } else {
            applyUnknownItem(code)
        }
    }

    /**
     * Runs on the worker thread started by handleManualItemCode. Only the lookup call happens
     * here; the found or unknown handling is posted to the UI thread because both touch views.
     */
    fun runRealtimeLookup(code: String) {
        val found = RealtimeLookupManager.lookup(this, code)
        runOnUiThread {
            if (found != null) {
                applyFoundItem(found)
            } else {
                applyUnknownItem(code)
            }
        }
    }

    /**
     * Makes the found item current and signals success, then the read mode picks the next step.
     * LABEL_Q1 and RFID_BULK add one unit at once; the per-tag RFID modes only arm the item so
     * tags can be counted against it; the other label modes wait for a serial or quantity when
     * those panels show.
     */
    private fun applyFoundItem(product: ProductInfo) {
        currentItemCode = product.itemCode
        showStatus("${product.itemCode} – ${product.name}", isNg = false)
        SoundManager.playOk()
        SoundManager.vibrate(this)

        // With bin recording off the operator never edits the bin, so each item brings its own
        // bin, and a product with a blank bin gets the default.
        if (!binLocationRecording) {
            val defaultBin = product.bin.ifBlank { "01-01-01-01-01" }
            currentBinIn  = defaultBin
            currentBinOut = "01-01-01-01-02"
            etBin.setText(defaultBin)
        }

        when (currentReadMode) {
            "LABEL_Q1", "RFID_BULK" -> {
                // currentQty is set here, but addCurrentRecord re-reads the quantity from etQty,
                // which resetInputFields leaves at 1.
                currentQty = 1
                addCurrentRecord()
            }
            "RFID_BY_ITEM", "RFID_BY_ITEM_BIN" -> {
                // The text is cleared but currentItemCode stays, so addRfidByItem counts tags
                // against this item until another item is entered.
                etItemCode.setText("")
                if (binLocationRecording && etBin.visibility == View.VISIBLE)
                    etBin.requestFocus()
                else
                    etItemCode.requestFocus()
            }
            else -> {
                // Serial comes before quantity: a visible serial panel takes focus first, then a
                // visible quantity panel is primed with 1; only when neither shows is the record
                // added at once.
                if (serialNoRecording && panelSerial.visibility == View.VISIBLE) {
                    etSerial.requestFocus(); return
                }
                if (panelQty.visibility == View.VISIBLE) { etQty.setText("1"); etQty.requestFocus(); return }
                addCurrentRecord()
            }
        }
    }

    /**
     * Unlike applyFoundItem, this leaves the item field and the bins as they are. Only LABEL_Q1
     * adds a record at once; in the other modes the raw code stays current and waits for a serial,
     * a quantity, an Add press or, in the per-tag modes, tags.
     */
    private fun applyUnknownItem(code: String) {
        currentItemCode = code
        showStatus("Item: $code – not in lookup", isNg = false)
        SoundManager.vibrate(this, 40L)
        // Still let user proceed
        when (currentReadMode) {
            "LABEL_Q1" -> { currentQty = 1; addCurrentRecord() }
            "RFID_BY_ITEM", "RFID_BY_ITEM_BIN" -> {
                if (binLocationRecording && etBin.visibility == View.VISIBLE)
                    etBin.requestFocus()
            }
            else -> {
                if (panelQty.visibility == View.VISIBLE) { etQty.setText("1"); etQty.requestFocus() }
            }
        }
    }

    /**
     * handleRfidTag — called for every EPC received from the RFID reader.
     */
    private fun handleRfidTag(epc: String) {
        // Called from the reader callbacks and the simulator. Validation and identifier resolution
        // run on the caller's thread, and only the UI work is posted with runOnUiThread. Invalid
        // EPCs get an error status and tone; tags resolved as REJECTED are dropped without any
        // feedback.
        if (!RfidManager.isValidEpc(epc)) {
            runOnUiThread {
                showInvalidTag(epc)
            }
            return
        }

        // Classify the tag against the lookup
        val identity = RfidManager.resolveIdentifier(epc)

        if (identity.primaryKind == "REJECTED") {
            return  // Do NOT proceed into valid-scan pipeline
        }

        runOnUiThread { handleRfidTagResolved(identity) }
    }

    /**
     * Posted to the UI thread by handleRfidTag, since it updates the status view and plays the
     * error tone.
     */
    fun showInvalidTag(epc: String) {
        showStatus("Invalid tag: $epc", isNg = true)
        SoundManager.playNg()
    }

    /** Post-validation handler. `identity` has passed isValidEpc. */
    fun handleRfidTagResolved(identity: RfidManager.RfidIdentity) {
        // The bulk and per-tag RFID modes record tags directly; any other mode uses the tag only
        // as a way to enter an item code.
        when (currentReadMode) {
            "RFID_BULK"        -> addRfidBulk(identity)
            "RFID_BY_ITEM"     -> addRfidByItem(identity)
            "RFID_BY_ITEM_BIN" -> addRfidByItemBin(identity)
            else -> {
                // Non-RFID mode — set identified value as item code and look up
                val gf        = GlobalState
                // The RFID lookup is tried with the resolved identifier first and the raw EPC
                // second. A hit is entered exactly like a typed item code, including the licence
                // counting in handleManualItemCode.
                val matchedItem = gf.lookupByRfid[identity.primary]
                    ?: gf.lookupByRfid[identity.epc]
                if (matchedItem != null) {
                    etItemCode.setText(matchedItem)
                    handleManualItemCode(matchedItem)
                } else {
                    etItemCode.setText(identity.primary)
                    // A miss only fills the field and reports the identifier, and nothing is
                    // recorded. The label names its kind: a GTIN shows as GTIN, SPECIAL_D as Part,
                    // and anything else as RFID.
                    val lbl = when (identity.primaryKind) {
                        "GTIN"      -> "GTIN"
                        "SPECIAL_D" -> "Part"
                        else        -> "RFID"
                    }
                    showStatus("$lbl: ${identity.primary} – not in lookup", isNg = false)
                }
            }
        }
    }

    /**
     * RFID_BULK: every new tag adds a record with qty=1.
     */
    private fun addRfidBulk(identity: RfidManager.RfidIdentity) {
        // Skip tags already recorded this session
        if (scanRecords.any { it.rfidTag == identity.epc } || countedEpcsByItem.values.any { identity.epc in it }) return

        // Map the tag to an item code via the RFID lookup, falling back to the resolved identifier
        val gf       = GlobalState
        // The item code falls back in three steps: RFID lookup by identifier, then by EPC, then
        // the identifier itself. The cached product's own code then replaces it when one is found.
        val code     = gf.lookupByRfid[identity.primary]
            ?: gf.lookupByRfid[identity.epc]
            ?: identity.primary

        val product  = CsvHelper.lookupByItem(code)
        val itemCode = product?.itemCode ?: code
        val desc     = product?.name ?: ""
        val serial   = identity.serial ?: ""
        // Takes the product's bin with every occurrence of the literal text shown removed, or the
        // current inbound bin when the item is not in the cache.
        val bin      = (product?.bin?.replace("\\B\\", "") ?: currentBinIn)

        val record = ScanRecord(
            itemCode      = itemCode,
            description   = desc,
            quantity      = 1,
            count         = 1,
            serial        = serial,
            binCurrent    = bin,
            rfidTag       = identity.epc
        )
        // The EPC is tallied under the resolved item code before addRecord runs. The duplicate
        // check at the top then catches a repeat read even when slip matching merged this record
        // into a slip row.
        countedEpcsByItem.getOrPut(itemCode) { mutableSetOf() }.add(identity.epc)
        addRecord(record)
    }

    /**
     * RFID_BY_ITEM: counts each distinct tag that maps to the item code
     * currently entered by the operator.
     */
    private fun addRfidByItem(identity: RfidManager.RfidIdentity) {
        // An item must be armed first, by scanning or typing it; tags read before that are refused
        // with an error tone.
        if (currentItemCode.isBlank()) {
            showStatus("Scan item barcode first", isNg = true)
            SoundManager.playNg(); return
        }

        // Both sides are reduced to the identifier space of lookupByRfid: the armed item directly,
        // or through its cached product code; the tag through its identifier, then its GTIN, then
        // its EPC. addRfidByItemCanonical returns null only for null or blank input, so a fallback
        // is reached only then.
        val manualCanonical   = addRfidByItemCanonical(currentItemCode)       // manual entry → its RFID identifier
            ?: GlobalState.lookupByItem[currentItemCode.uppercase()]?.itemCode?.let { addRfidByItemCanonical(it) }
        val tagCanonical      = addRfidByItemCanonical(identity.primary)       // scanned tag   → its item-code identifier
            ?: addRfidByItemCanonical(identity.gtin)
            ?: addRfidByItemCanonical(identity.epc)

        // Strict equality match — a tag only counts against the item it
        // actually maps to.
        if (manualCanonical == null || tagCanonical == null || !manualCanonical.equals(tagCanonical, true)) return

        // Dedup: once counted, silently swallow subsequent reads of same tag.
        val counted = countedEpcsByItem.getOrPut(currentItemCode) { mutableSetOf() }
        // Keyed by the armed item code, so each EPC counts at most once per item; onDeleteRecord
        // clears these sets and resume rebuilds them.
        if (counted.contains(identity.epc)) return

        // Find the matching ScanRecord in scanRecords (by item code), and bump its count.
        val existing = scanRecords.find { it.itemCode == currentItemCode }
        // Count and quantity rise together, and the row keeps only the latest EPC and any serial
        // the tag carries. Example: a row at count 2 goes to 3 on a new tag. If the row came from
        // the slip, its quantity is overwritten with the count, while expectedQty keeps the slip
        // figure.
        if (existing != null) {
            existing.count += 1
            existing.quantity = existing.count
            existing.rfidTag = identity.epc
            identity.serial?.let { existing.serial = it }
            counted.add(identity.epc)
            adapter.addOrUpdate(existing)

            // Per-tag log row — feeds Save in per-tag modes.
            val tagLog = ScanRecord(
                itemCode      = existing.itemCode,
                description   = existing.description,
                quantity      = 1,
                count         = 1,
                serial        = identity.serial ?: "",
                binCurrent    = existing.binCurrent,
                binTo         = existing.binTo,
                rfidTag       = identity.epc
            )
            // Every accepted tag also gets its own quantity-1 row, both in perTagLog and in the
            // batch file; in these modes saveData writes perTagLog instead of scanRecords.
            perTagLog.add(tagLog)
            appendToFile(tagLog)
            updateCounts(); saveRequired = true
            showStatus("${existing.itemCode}: count=${existing.count}", isNg = false)
            SoundManager.playOk()
        } else {
            // First tag seen for this item — create the record.
            val product = CsvHelper.lookupByItem(currentItemCode)
            // The first tag for an item builds the row from the cache, as addRfidBulk does, with a
            // blank description and the current inbound bin when the item is not cached.
            val desc    = product?.name ?: ""
            val bin     = (product?.bin?.replace("\\B\\", "") ?: currentBinIn)
            val newRec  = ScanRecord(
                itemCode    = currentItemCode,
                description = desc,
                quantity    = 1,
                count       = 1,
                serial      = identity.serial ?: "",
                binCurrent  = bin,
                rfidTag     = identity.epc
            )
            // Marked as counted before addRecord, so any later read of this EPC is swallowed by
            // the check above.
            counted.add(identity.epc)
            perTagLog.add(newRec.copy())   // store a copy before addRecord's slip matching can merge it
            addRecord(newRec)
            // addRecord already handles UI + file + saveRequired
        }
    }

    /** Resolve an item code or rfid identifier into the canonical identifier used in lookupByRfid. */
    private fun addRfidByItemCanonical(raw: String?): String? {
        // Upper-cases the input and maps it through lookupByRfid, keeping the upper-cased input
        // when there is no entry. Example: 'abc' with no entry gives 'ABC'.
        if (raw.isNullOrBlank()) return null
        return GlobalState.lookupByRfid[raw.uppercase()] ?: raw.uppercase()
    }

    /** RFID_BY_ITEM_BIN counts tags the same way as RFID_BY_ITEM. */
    private fun addRfidByItemBin(identity: RfidManager.RfidIdentity) = addRfidByItem(identity)

    // -----------------------------------------------------------------------
    // Records
    // -----------------------------------------------------------------------
    fun addCurrentRecord() {
        // Builds a record from the current item and the input fields; an item must have been set
        // first by a scan or a typed code.
        if (currentItemCode.isBlank()) {
            showStatus("Please scan or enter an item code", isNg = true)
            return
        }
        // Quantity falls back to 1 for text that is not a whole number and for zero or negatives:
        // '', 'abc', '0' and '-3' all give 1.
        currentQty = etQty.text.toString().toIntOrNull() ?: 1
        if (currentQty <= 0) currentQty = 1
        currentSerial = etSerial.text.toString().trim()
        val bin = etBin.text.toString().trim()
        // A blank bin field keeps the previous inbound bin rather than clearing it.
        currentBinIn = if (bin.isBlank()) currentBinIn else bin
        val product = CsvHelper.lookupByItem(currentItemCode)
        // A repeat scan of an item and serial adds to its row (the adapter replaces that row).
        val previous = scanRecords.find { !it.fromSlip && it.itemCode == currentItemCode && it.serial == currentSerial }
        // When the same item and serial were already scanned as a non-slip row, the new record
        // carries the combined totals. Example: an earlier quantity of 2 plus a scan of 3 gives
        // quantity 5 and count 5. Slip rows are skipped here because addRecord adds to them
        // itself.
        addRecord(
            ScanRecord(
                itemCode    = currentItemCode,
                description = product?.name ?: "",
                quantity    = currentQty + (previous?.quantity ?: 0),
                count       = currentQty + (previous?.count ?: 0),
                serial      = currentSerial,
                binCurrent  = currentBinIn,
                binTo       = currentBinOut,
                rfidTag     = ""
            )
        )
        // Fields are cleared only after addRecord, which has already used currentItemCode.
        resetInputFields()
    }

    /**
     * With a slip loaded, a record whose non-blank code matches a slip item, ignoring case, is
     * merged into that row. Its count is added, and a non-blank serial, bin or tag overwrites the
     * row's. Example: a row expecting 5 at count 2 gets a count-1 record and shows '✓ CODE: 3/5',
     * or just 3 in a blind count.
     */
    private fun addRecord(record: ScanRecord) {
        if (slipActive) {
            // Tick off against the matching slip row if there is one
            val slipRow = scanRecords.firstOrNull {
                it.fromSlip && it.itemCode.equals(record.itemCode, ignoreCase = true) && it.itemCode.isNotBlank()
            }
            if (slipRow != null) {
                slipRow.count = slipRow.count + record.count
                if (record.serial.isNotBlank()) slipRow.serial = record.serial
                if (record.binCurrent.isNotBlank()) slipRow.binCurrent = record.binCurrent
                if (record.rfidTag.isNotBlank()) slipRow.rfidTag = record.rfidTag
                adapter.addOrUpdate(slipRow)
                // The slip row's current state is appended, so the batch file gains one line per
                // tick rather than one per item; saveData later rewrites the whole file.
                appendToFile(slipRow)
                saveRequired = true
                updateCounts()
                showStatus("✓ ${slipRow.itemCode}: ${slipRow.count}" + if (blindCount) "" else "/${slipRow.expectedQty}", isNg = false)
                SoundManager.playOk()
                SoundManager.vibrate(this)
                etItemCode.requestFocus()
                etItemCode.setText("")
                return
            }
            // Both flags are cleared on the record itself, so the completion summary lists it
            // among the off-slip scans.
            record.fromSlip = false
            record.wasOnSlip = false
            warnOffSlipOnce(record.itemCode)
        }
        // Same UI, file and feedback steps as the slip branch; focus returns to an empty item
        // field for the next scan.
        adapter.addOrUpdate(record)
        appendToFile(record)
        saveRequired = true
        updateCounts()
        showStatus("Added: ${record.itemCode}", isNg = false)
        SoundManager.playOk()
        SoundManager.vibrate(this)
        etItemCode.requestFocus()
        etItemCode.setText("")
    }

    /**
     * Appends are skipped silently without save rights or an output file. A write error shows in
     * the status line, and the record stays in the list with saveRequired set.
     */
    private fun appendToFile(record: ScanRecord) {
        if (!LicenseGate.canSave(this)) return
        val file = outputFile ?: return
        try {
            CsvHelper.appendRecord(file, record, slipActive)
        } catch (e: Exception) {
            showStatus("Save error: ${e.message}", isNg = true)
        }
    }

    /**
     * Set.add returns true only the first time a code is seen, so the toast and the error tone
     * come once per item. Blank codes never warn, and the set is reset only when a slip is loaded.
     */
    private fun warnOffSlipOnce(code: String) {
        if (code.isNotBlank() && warnedOffSlipItems.add(code)) {
            Toast.makeText(this, "⚠ '$code' is not on the slip — recorded with a warning flag", Toast.LENGTH_LONG).show()
            SoundManager.playNg()
        }
    }

    /**
     * The bin fields and bin state are not reset, so consecutive records keep the same location.
     */
    private fun resetInputFields() {
        etItemCode.setText("")
        etSerial.setText("")
        etQty.setText("1")
        currentItemCode = ""
        currentSerial   = ""
        currentQty      = 1
    }

    /**
     * Does nothing when the list is already empty.
     */
    fun confirmClear() {
        if (scanRecords.isEmpty()) return
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Confirm")
            .setMessage("Data will be cleared. Confirm?")
            .setPositiveButton("OK") { _, _ ->
                scanRecords.clear()
                // Clearing ends slip mode, so later scans are added as plain rows, not ticked off.
                slipActive = false
                countedEpcsByItem.clear()
                perTagLog.clear()
                adapter.notifyDataSetChanged()
                // The batch file still holds the cleared rows, so exit asks to save.
                saveRequired = outputFile?.exists() == true
                updateCounts()
                resetInputFields()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * In a blind stock take the quantity line is blanked for slip rows, because their quantity
     * holds the slip's figure. Delete removes the row through onDeleteRecord.
     */
    private fun showRecordDetail(record: ScanRecord) {
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Item Detail")
            .setMessage(
                "Code: ${record.itemCode}\nDesc: ${record.description}\nQty:  ${if (blindCount && record.fromSlip) "" else record.quantity}" +
                "\nCnt:  ${record.count}\nSerial: ${record.serial}\nBin:  ${record.binCurrent}" +
                "\nTo:   ${record.binTo}\nRFID: ${record.rfidTag}"
            )
            .setPositiveButton("OK", null)
            .setNegativeButton("Delete") { _, _ ->
                onDeleteRecord(record)
            }
            .show()
    }

    /**
     * Removes the row plus every per-tag entry and counted EPC for its item code, so the same tags
     * can be counted again. Lines already appended to the batch file stay there until the next
     * save rewrites it.
     */
    fun onDeleteRecord(record: ScanRecord) {
        scanRecords.remove(record)
        perTagLog.removeAll { it.itemCode == record.itemCode }
        countedEpcsByItem.remove(record.itemCode)
        adapter.notifyDataSetChanged()
        updateCounts()
        saveRequired = true
    }

    // -----------------------------------------------------------------------
    // Slip files
    // -----------------------------------------------------------------------
    private fun loadSlipFile(file: File) {
        // Slip mode and the off-slip warnings reset first. Each failure path then returns with
        // slipActive still false and scanRecords unchanged.
        slipActive = false
        warnedOffSlipItems.clear()
        if (!file.exists()) {
            showSlipAlert(
                "Slip file not found",
                "The selected slip file no longer exists at:\n\n${file.absolutePath}\n\nStarting a new batch without a slip.",
                true
            )
            return
        }
        // Any Throwable from parsing is logged and reported, so a malformed CSV does not stop the
        // screen from opening.
        val slipRows = try {
            CsvHelper.readSlipFile(file)
        } catch (e: Throwable) {
            Log.e("WMS_Slip", "loadSlipFile: failed to parse ${file.name}: ${e.message}", e)
            showSlipAlert(
                "Slip file couldn't be read",
                "We couldn't read the slip file:\n\n${file.name}\n\nReason: ${e.message ?: "unknown error"}" +
                    "\n\nCheck that the file is a CSV with the expected columns (Item Code, Description, Qty, ...). Starting a new batch without a slip.",
                true
            )
            return
        }
        if (slipRows.isEmpty()) {
            showSlipAlert(
                "Slip file is empty",
                "The slip file '${file.name}' didn't contain any items. Starting a new batch — you can scan items as normal.",
                true
            )
            return
        }
        // Every slip row becomes an expectation: the file's quantity moves to expectedQty and
        // count starts at 0, so scans raise count towards it.
        for (row in slipRows) {
            row.fromSlip = true
            row.expectedQty = row.quantity
            row.wasOnSlip = true
            row.count = 0
        }
        // The slip replaces any listed rows and clears the tag tallies, so slip rows are the only
        // matches addRecord can find.
        scanRecords.clear()
        scanRecords.addAll(slipRows)
        countedEpcsByItem.clear()
        perTagLog.clear()
        adapter.notifyDataSetChanged()
        updateCounts()
        slipActive = true
        showStatus(
            "Slip loaded: ${slipRows.size} item${if (slipRows.size == 1) "" else "s"} • ${file.name}",
            isNg = false
        )
        // Example: three rows with quantities 2, 5 and 1 report 'Slip loaded: 3 items' and 8
        // expected units; a blind count leaves the units line out.
        val totalExpected = slipRows.sumOf { it.expectedQty }
        showSlipAlert(
            "Slip loaded",
            "File: ${file.name}\nItems: ${slipRows.size}" + (if (blindCount) "" else "\nTotal expected units: $totalExpected") +
                "\n\nScan items as normal — matching items will tick off against the slip. Items scanned that aren't on the slip will still be recorded and flagged with a warning.",
            false
        )
    }

    /**
     * Puts the dialog on the UI thread so callers need not be on it; called on the UI thread,
     * runOnUiThread runs it at once.
     */
    private fun showSlipAlert(title: String, message: String, isWarning: Boolean) {
        runOnUiThread {
            showSlipDialog(isWarning, title, message)
        }
    }

    /**
     * Warnings get a ⚠ prefix and successes a ✓. The dialog can be dismissed and changes no state.
     */
    fun showSlipDialog(isWarning: Boolean, title: String, message: String) {
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle((if (isWarning) "⚠ " else "✓ ") + title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .setCancelable(true)
            .show()
    }

    /**
     * Compares each slip row's count with its expectedQty: equal counts as matched, lower as
     * short, higher as excess; non-slip rows are off-slip scans. Example: expected 5 with count 3
     * is listed as '(3/5)' under short, and expected 2 with count 4 as '(+2)' under excess.
     */
    private fun showSlipCompletionSummary() {
        val slipRows   = scanRecords.filter { it.fromSlip }
        val matched    = slipRows.count { it.count == it.expectedQty }
        val shortRows  = slipRows.filter { it.count < it.expectedQty }
        val excessRows = slipRows.filter { it.count > it.expectedQty }
        val offSlip    = scanRecords.filter { !it.fromSlip }

        val sb = StringBuilder()
        sb.append("Slip items matched: $matched of ${slipRows.size}\n")
        sb.append("Short:  ${shortRows.size}\n")
        sb.append("Excess: ${excessRows.size}\n")
        sb.append("Off-slip scans: ${offSlip.size}\n")
        if (shortRows.isNotEmpty()) {
            sb.append("\n— Short items —\n")
            // Each list shows at most ten entries. With 13 short rows, ten are listed, followed by
            // '…and 3 more'.
            for (r in shortRows.take(10)) {
                sb.append("• ${r.itemCode} (${r.count}/${r.expectedQty})\n")
            }
            if (shortRows.size > 10) sb.append("…and ${shortRows.size - 10} more\n")
        }
        if (excessRows.isNotEmpty()) {
            sb.append("\n— Excess —\n")
            for (r in excessRows.take(10)) {
                sb.append("• ${r.itemCode} (+${r.count - r.expectedQty})\n")
            }
            if (excessRows.size > 10) sb.append("…and ${excessRows.size - 10} more\n")
        }
        if (offSlip.isNotEmpty()) {
            sb.append("\n— Off-slip items —\n")
            for (r in offSlip.take(10)) {
                sb.append("• ${r.itemCode} (${r.count})\n")
            }
            if (offSlip.size > 10) sb.append("…and ${offSlip.size - 10} more\n")
        }
        // The all-matched title needs all three problem lists empty; one off-slip scan is enough
        // to switch to the review title.
        val title = if (shortRows.isEmpty() && excessRows.isEmpty() && offSlip.isEmpty())
            "✓ Slip complete — all items matched" else "Session complete — variations to review"
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle(title)
            .setMessage(sb.toString())
            .setPositiveButton("OK", null)
            .show()
    }

    // -----------------------------------------------------------------------
    // Save / resume
    // -----------------------------------------------------------------------
    fun saveData() {
        // Save rights are checked first. When they are refused, saveRequired is left as it is, so
        // handleBack keeps the screen open.
        if (!LicenseGate.canSave(this)) return
        // Rows already appended to the batch file are rewritten even when none are left.
        if (scanRecords.isEmpty() && outputFile?.exists() != true) {
            saveRequired = false
            Toast.makeText(this, "No data to save", Toast.LENGTH_SHORT).show()
            return
        }
        // A non-batch or LookUP session gets its file here on first save, named as onCreate names
        // batch files, and later appends go to it.
        val file = outputFile ?: File(
            FileHelper.folderForActivity(this, currentActivity),
            FileHelper.newBatchFileName(terminalNumber)
        ).also { outputFile = it }
        // Per-tag modes write one row per tag when there are any
        val toWrite: List<ScanRecord> =
            if ((currentReadMode == "RFID_BY_ITEM" || currentReadMode == "RFID_BY_ITEM_BIN") && perTagLog.isNotEmpty())
                // Example: in RFID_BY_ITEM with ten tags counted against one item, scanRecords
                // holds one row of count 10 and perTagLog holds ten rows of 1, and the latter is
                // written. An empty perTagLog falls back to scanRecords.
                perTagLog else scanRecords
        try {
            // Rewrites the whole file from the chosen list. Only a successful write clears
            // saveRequired and runs the slip summary and auto print; an exception leaves
            // saveRequired set.
            CsvHelper.writeRecords(file, toWrite, false, slipActive)
            saveRequired = false
            Toast.makeText(this, "Saved: ${file.name}", Toast.LENGTH_LONG).show()
            SoundManager.playOk()
            if (slipActive) showSlipCompletionSummary()
            // Printer Settings' "print on save" prints the saved rows as the Print button does.
            if (GlobalState.config.autoPrintOnSave) printSelected()
        } catch (e: Exception) {
            Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
            SoundManager.playNg()
        }
    }

    /**
     * 'Save first' only saves, so the operator presses Resume again to pick a file. With nothing
     * unsaved, the file list opens straight away.
     */
    fun showResumePicker() {
        if (scanRecords.isNotEmpty() && saveRequired) {
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Unsaved scans")
                .setMessage("You have ${scanRecords.size} unsaved rows. Resuming a saved file will replace them. Save first?")
                .setPositiveButton("Save first") { _, _ -> saveData() }
                .setNeutralButton("Discard and resume") { _, _ -> openResumeDialog() }
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            openResumeDialog()
        }
    }

    private fun openResumeDialog() {
        // Lists only .csv files in the current activity's folder, newest first. A missing folder
        // or an empty listing ends with a status message instead of a dialog.
        val folder = FileHelper.folderForActivity(this, currentActivity)
        if (!folder.exists() || !folder.isDirectory) {
            showStatus("No saved files found", isNg = true)
            return
        }
        val files = folder.listFiles(FileFilter { f -> f.isFile && f.name.endsWith(".csv", ignoreCase = true) })
            ?.sortedByDescending { it.lastModified() } ?: emptyList()
        if (files.isEmpty()) {
            showStatus("No saved files in ${folder.name}", isNg = true)
            return
        }
        // Each label shows the file name, its data row count and its modification time. Labels and
        // files share index order, so the tapped position selects the file.
        val labels = files.map { f ->
            // Data rows = lines minus the header line
            val rows = try {
                (f.bufferedReader().useLines { it.count() } - 1).coerceAtLeast(0)
            } catch (e: Exception) {
                // Example: a file of 6 lines shows 5 rows; an empty file shows 0 because of the
                // floor, and so does a file that cannot be read.
                0
            }
            val date = SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(Date(f.lastModified()))
            "${f.name}\n   $rows rows • $date"
        }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Resume from saved file")
            .setItems(labels.toTypedArray()) { _, which -> resumeFromFile(files[which]) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Replaces the session with the rows read from the file. An empty result leaves the current
     * rows alone, and any exception is reported in the status line.
     */
    fun resumeFromFile(file: File) {
        try {
            val rows = CsvHelper.readRecords(file)
            if (rows.isEmpty()) {
                showStatus("File is empty or unreadable: ${file.name}", isNg = true)
                return
            }
            // In the per-tag modes, rows are grouped by item code and summed, keeping the first
            // row's other fields and the last row's serial and tag. Example: three rows for one
            // item, each with count 1, become one row with quantity and count 3.
            val perTag = currentReadMode == "RFID_BY_ITEM" || currentReadMode == "RFID_BY_ITEM_BIN"
            // Per-tag modes: fold the per-tag rows back into one row per item
            val merged = if (perTag) {
                rows.groupBy { it.itemCode }.map { (_, group) ->
                    val total = group.sumOf { it.count }
                    group.first().copy(
                        quantity = total,
                        count    = total,
                        serial   = group.last().serial,
                        rfidTag  = group.last().rfidTag
                    )
                }
            } else {
                rows
            }
            scanRecords.clear()
            scanRecords.addAll(merged)
            perTagLog.clear()
            // The unmerged rows are kept as copies in perTagLog, so a later save writes one line
            // per tag again.
            if (perTag) {
                for (r in rows) perTagLog.add(r.copy())
            }
            countedEpcsByItem.clear()
            // Counted EPCs are rebuilt from every row that has both an item code and a tag, in any
            // mode, so the RFID modes do not count a tag already in the file a second time.
            for (r in rows) {
                if (r.itemCode.isNotBlank() && r.rfidTag.isNotBlank()) {
                    countedEpcsByItem.getOrPut(r.itemCode) { mutableSetOf() }.add(r.rfidTag)
                }
            }
            // The resumed file becomes the output file, so later appends and saves extend and
            // rewrite it. The rows match what is on disk, so saveRequired starts false.
            outputFile = file
            saveRequired = false
            adapter.notifyDataSetChanged()
            updateCounts()
            showStatus("Resumed from ${file.name} • ${rows.size} rows", isNg = false)
        } catch (e: Exception) {
            showStatus("Couldn't open file: ${e.message}", isNg = true)
        }
    }

    // -----------------------------------------------------------------------
    // Read mode
    // -----------------------------------------------------------------------
    private fun savedReadMode(settings: AppSettings): String {
        // Each activity keeps its own stored mode. An unknown activity name or a blank stored
        // value falls back to RFID_BULK when the intent marked an RFID device and tag recording is
        // on, and to LABEL_Q1 otherwise.
        val saved = when (currentActivity) {
            "Receiving"   -> settings.currModeRE
            "Returns"     -> settings.currModeRT
            "StockTake"   -> settings.currModeST
            "TransferOUT" -> settings.currModeTO
            "Pick"        -> settings.currModePI
            "TransferIN"  -> settings.currModeTI
            "Dispatch"    -> settings.currModeDI
            "Putaway"     -> settings.currModePU
            else          -> ""
        }
        if (saved.isBlank()) {
            return if (rfidDevice && rfidTagRecording) "RFID_BULK" else "LABEL_Q1"
        }
        return saved
    }

    /**
     * Writes the current mode into the shared config object and persists the whole config; for an
     * activity not listed, the config is saved unchanged.
     */
    private fun saveCurrentReadMode() {
        val config = GlobalState.config
        when (currentActivity) {
            "Receiving"   -> config.currModeRE = currentReadMode
            "Returns"     -> config.currModeRT = currentReadMode
            "StockTake"   -> config.currModeST = currentReadMode
            "TransferOUT" -> config.currModeTO = currentReadMode
            "Pick"        -> config.currModePI = currentReadMode
            "TransferIN"  -> config.currModeTI = currentReadMode
            "Dispatch"    -> config.currModeDI = currentReadMode
            "Putaway"     -> config.currModePU = currentReadMode
        }
        AppPreferences.save(this, config)
    }

    /**
     * Moves to the next mode in this device's list, wrapping at the end. Example: without RFID,
     * LABEL_B_Q at index 3 moves to LABEL_B_S_Q1, which wraps to LABEL_Q1. A mode missing from the
     * list has index -1 and so moves to the first entry.
     */
    fun cycleReadMode() {
        val modes = if (rfidDevice && rfidTagRecording) {
            listOf("RFID_BULK", "RFID_BY_ITEM", "RFID_BY_ITEM_BIN", "LABEL_Q1", "LABEL_Q",
                "LABEL_S_Q1", "LABEL_B_Q", "LABEL_B_S_Q1")
        } else {
            listOf("LABEL_Q1", "LABEL_Q", "LABEL_S_Q1", "LABEL_B_Q", "LABEL_B_S_Q1")
        }
        currentReadMode = modes[(modes.indexOf(currentReadMode) + 1) % modes.size]
        applyReadMode(currentReadMode)
        saveCurrentReadMode()
    }

    /** Apply and show the current read mode in the UI. */
    private fun applyReadMode(mode: String) {
        // Panel visibility comes from the mode and the recording switches. Example: LABEL_B_S_Q1
        // with serial recording on and bin recording off shows only the serial panel. Quantity
        // shows only in LABEL_Q and LABEL_B_Q, and handleBarcodeScan and applyFoundItem test that
        // to choose between adding at once and asking for input.
        currentReadMode = mode
        btnMode.text = ReadMode.displayName(mode)
        tvMode.text = ReadMode.displayName(mode)
        val showSerial = serialNoRecording && (mode == "LABEL_S_Q1" || mode == "LABEL_B_S_Q1")
        val showBin = binLocationRecording &&
            (mode == "LABEL_B_Q" || mode == "LABEL_B_S_Q1" || mode == "RFID_BY_ITEM_BIN")
        val showQty = mode == "LABEL_Q" || mode == "LABEL_B_Q"
        panelSerial.visibility = if (showSerial) View.VISIBLE else View.GONE
        panelBin.visibility = if (showBin) View.VISIBLE else View.GONE
        panelQty.visibility = if (showQty) View.VISIBLE else View.GONE
        etItemCode.requestFocus()
    }

    /**
     * Wires every button once, from onCreate. Camera visibility is decided here and also written
     * to GlobalState.isCameraDevice.
     */
    private fun setupButtons() {
        btnMode.setOnClickListener   { cycleReadMode() }
        btnAdd.setOnClickListener    { addCurrentRecord() }
        btnClear.setOnClickListener  { confirmClear() }
        btnResume.setOnClickListener { showResumePicker() }

        btnSave.setOnClickListener   { saveData() }
        // Determine camera button visibility based on scanner source.
        //   CAMERA → always visible (camera-only device)
        //   AUTO   → visible only if device has no 2D hardware
        //   other sources → hidden
        val scannerSource = GlobalState.config.scannerSource
        val showCamera = scannerSource == "CAMERA" ||
            (scannerSource == "AUTO" && !GlobalState.is2DDevice)
        GlobalState.isCameraDevice = showCamera
        btnCameraScan?.visibility = if (showCamera) View.VISIBLE else View.GONE

        btnCameraScan?.setOnClickListener {
            onCameraClicked()
        }

        btnPrint.setOnClickListener  { printSelected() }

        // Show print button only if a printer is configured
        btnPrint.visibility = if (GlobalState.config.printerType.isNotBlank())
            View.VISIBLE else View.GONE

        btnBack.setOnClickListener {
            handleBack()
        }

        // Simulator panel — wired once; shown/hidden in onResume() via showSimPanelIfDebug().
        val etSimInput = findViewById<EditText>(R.id.etSimInput)
        // The simulator views are looked up with safe calls, so a layout without them leaves these
        // handlers unset; showSimPanelIfDebug decides whether the panel shows.
        findViewById<View>(R.id.btnSimBarcode)?.setOnClickListener {
            onSimBarcodeClicked(etSimInput)
        }
        findViewById<View>(R.id.btnSimRfid)?.setOnClickListener {
            onSimRfidClicked(etSimInput)
        }
        // Quick-fill buttons for common test values
        findViewById<View>(R.id.btnSimItem1)?.setOnClickListener {
            fillSampleItemCode(etSimInput)
        }
        findViewById<View>(R.id.btnSimItem2)?.setOnClickListener {
            fillSampleBarcode(etSimInput)
        }
        findViewById<View>(R.id.btnSimRfidSample)?.setOnClickListener {
            fillSampleEpc(etSimInput)
        }
    }

    /**
     * The camera scanner opens only with manual-scan rights; the decoded text comes back in
     * onActivityResult.
     */
    fun onCameraClicked() {
        if (!LicenseGate.canManualScan(this)) return
        launchCameraScanner()
    }

    /**
     * Feeds the simulator text through the same focus-based routing as a hardware barcode; blank
     * or missing input is ignored.
     */
    fun onSimBarcodeClicked(etSimInput: EditText?) {
        val v = etSimInput?.text?.toString()?.trim() ?: return
        if (v.isNotBlank()) handleBarcodeScan(v)
    }

    /**
     * Sends the simulator text down the full RFID path, EPC validation included, so a value that
     * fails validation shows as an invalid tag.
     */
    fun onSimRfidClicked(etSimInput: EditText?) {
        val v = etSimInput?.text?.toString()?.trim() ?: return
        if (v.isNotBlank()) handleRfidTag(v)
    }

    /**
     * Starts the ZXing scan activity for all formats, with a beep, free orientation and no image
     * capture; the result is delivered to onActivityResult.
     */
    private fun launchCameraScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setPrompt("Point camera at barcode")
        integrator.setBeepEnabled(true)
        integrator.setOrientationLocked(false)
        integrator.setBarcodeImageEnabled(false)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        integrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass. A cancelled scan has null contents and is ignored.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val contents = result.contents
            if (contents != null && contents.isNotBlank()) {
                if (LicenseGate.isLimited(this)) LicenseGate.incrementLimitedScanCount()
                handleBarcodeScan(contents.trim())
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Prints one label per row with a non-blank item code, on a background thread. Each print
     * result is tallied, and one summary toast is posted back to the UI thread. Example: five rows
     * with one failure report 'Printed 4  Errors: 1'.
     */
    fun printSelected() {
        if (!LicenseGate.canPrint(this)) return
        val config = GlobalState.config
        if (config.printerType.isBlank()) {
            Toast.makeText(this, "No printer configured. Go to Settings → Printer.", Toast.LENGTH_LONG).show()
            return
        }
        // Slip rows are included whether or not they have been counted, as long as they have an
        // item code.
        val toPrint = scanRecords.filter { it.itemCode.isNotBlank() }
        if (toPrint.isEmpty()) {
            Toast.makeText(this, "No items to print", Toast.LENGTH_SHORT).show()
            return
        }
        // The activity name for the label template comes from the intent extra, and is empty when
        // the extra is absent.
        val activityName = intent.getStringExtra(EXTRA_ACTIVITY) ?: ""
        val terminal = config.terminalNumber
        Toast.makeText(this, "Printing ${toPrint.size} label(s)...", Toast.LENGTH_SHORT).show()
        // Labels are sent one after another in list order, each with the configured copy count.
        Thread {
            var printed = 0
            var failed = 0
            for (record in toPrint) {
                val label = LabelTemplates.fromContentForCurrentPrinter(record, activityName, terminal)
                if (PrinterManager.print(this, label, config.printerCopies).success) printed++ else failed++
            }
            runOnUiThread {
                Toast.makeText(
                    this,
                    if (failed == 0) "Printed $printed label(s)" else "Printed $printed  Errors: $failed",
                    Toast.LENGTH_LONG
                ).show()
            }
        }.start()
    }

    // -----------------------------------------------------------------------
    // UI update
    // -----------------------------------------------------------------------
    private fun isVisible(view: View) =
        view.visibility == View.VISIBLE

    /**
     * The new text replaces the previous status, in the error colour when isNg is true and the OK
     * colour otherwise.
     */
    private fun showStatus(msg: String, isNg: Boolean) {
        tvStatus.text = msg
        tvStatus.setTextColor(
            if (isNg) resources.getColor(R.color.error_red, theme)
            else resources.getColor(R.color.status_ok, theme)
        )
    }

    /**
     * Items is the number of rows in the list; Total is whatever adapter.totalCount() reports.
     */
    private fun updateCounts() {
        tvItemCount.text = "Items: ${scanRecords.size}"
        tvScanCount.text = "Total: ${adapter.totalCount()}"
    }

    /**
     * Sets the title from the activity key and refreshes the counts; it runs once, after setup and
     * any slip load.
     */
    private fun updateScreen() {
        tvTitle.text = ActivityType.displayName(currentActivity)
        updateCounts()
    }

    /** Shows the simulator panel only on emulators. */
    private fun showSimPanelIfDebug() {
        // Detects an emulator from the build fingerprint and model text, so on other devices the
        // panel stays hidden; a layout without the panel returns early.
        val simPanel = findViewById<View>(R.id.simPanel) ?: return
        val isEmulator = Build.FINGERPRINT.contains("generic") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK")
        simPanel.visibility = if (isEmulator) View.VISIBLE else View.GONE
    }

    // -----------------------------------------------------------------------
    // Keyboard / terminal key events
    // -----------------------------------------------------------------------
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // F1, F2 and F3 map to back, save and mode cycle. The trigger keys listed below fall
        // through to the toggle and are always consumed; every other key goes to the superclass.
        when (keyCode) {
            KeyEvent.KEYCODE_F1 -> { handleBack(); return true }
            KeyEvent.KEYCODE_F2 -> { saveData(); return true }
            KeyEvent.KEYCODE_F3 -> { cycleReadMode(); return true }

            // Hardware trigger keys
            KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_FOCUS, 183, 243,
            KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_F7,
            KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10,
            189, 190, 191 -> {}

            else -> return super.onKeyDown(keyCode, event)
        }

        // Unknown repeat count is treated as a repeat, so only a fresh press toggles.
        if ((event?.repeatCount ?: 1) == 0) {
            // Only MANUAL scan mode with tag recording on toggles the reader; in any other case
            // the trigger press is consumed and does nothing here.
            if (GlobalState.config.rfidScanMode == "MANUAL" && rfidTagRecording) {
                // Manual toggle: stop if started, start if stopped
                if (rfidManualScanning) {
                    // Stopping picks the integrated reader or the external manager by connection
                    // type, ignores errors and clears the flag either way.
                    val connType = GlobalState.config.rfidConnectionType
                    if (connType != "BLUETOOTH" && connType != "SLED") {
                        try { RfidManager.stopListening(this) } catch (e: Throwable) {}
                    } else {
                        try { ExternalRfidManager.disconnect() } catch (e: Exception) {}
                    }
                    rfidManualScanning = false
                    showStatus("RFID stopped", isNg = false)
                } else if (LicenseGate.canRfid(this)) {
                    val connType = GlobalState.config.rfidConnectionType
                    if (connType == "BLUETOOTH") {
                        val addr = GlobalState.config.rfidBluetoothAddress
                        ExternalRfidManager.connectAndListen(
                            this, addr,
                            { epc -> handleRfidTag(epc) },
                            { msg -> showStatus(msg, isNg = true) }
                        )
                    } else if (connType == "SLED") {
                        ExternalRfidManager.initSled(this) { epc -> handleRfidTag(epc) }
                    } else {
                        // On a failed start of the integrated reader the flag stays false, so the
                        // next press tries to start again.
                        try {
                            RfidManager.startListening(this) { epc -> handleRfidTag(epc) }
                        } catch (e: Throwable) {
                            showStatus("RFID start failed: ${e.message}", isNg = true)
                            return true
                        }
                    }
                    // Set after any start request; the Bluetooth path reports its own errors
                    // through the callback passed to it.
                    rfidManualScanning = true
                    showStatus("RFID scanning...", isNg = false)
                }
            }
        }
        return true
    }

    /**
     * F1 to F3 releases are not in this list and go to the superclass.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // swallow trigger key-up so no system action on release
            KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_FOCUS, 183,
            KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_F7,
            KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10,
            189, 190, 191
            -> return true

            else -> return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Function keys F1–F6 pass straight through; for all other keys,
     * etItemCode regains focus when no text field has it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The focus change happens before super.dispatchKeyEvent, so a key pressed while a button
        // or the list has focus is delivered to the item field.
        val isFunctionKey = event.keyCode in listOf(
            KeyEvent.KEYCODE_F1,
            KeyEvent.KEYCODE_F2,
            KeyEvent.KEYCODE_F3,
            KeyEvent.KEYCODE_F4,
            KeyEvent.KEYCODE_F5,
            KeyEvent.KEYCODE_F6,
        )
        if (isFunctionKey) {
            return super.dispatchKeyEvent(event)
        }
        // Only re-focus on ACTION_DOWN to avoid double-handling.
        if (event.action == KeyEvent.ACTION_DOWN &&
            currentFocus !is EditText &&
            ::etItemCode.isInitialized) {
            etItemCode.requestFocus()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Routes the system back action through handleBack, so unsaved rows are offered for saving
     * instead of the default finish.
     */
    override fun onBackPressed() {
        handleBack()
    }

    /**
     * With unsaved rows, 'Save & Exit' finishes only if saveData cleared saveRequired, so a
     * refused or failed save keeps the screen open. 'Exit Without Saving' finishes at once; lines
     * already appended to the batch file remain there.
     */
    fun handleBack() {
        if (saveRequired) {
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Unsaved Data")
                .setMessage("Save data before exiting?")
                .setPositiveButton("Save & Exit") { _, _ ->
                    saveData(); if (!saveRequired) saveModeAndFinish()
                }
                .setNegativeButton("Exit Without Saving") { _, _ ->
                    saveModeAndFinish()
                }
                .setNeutralButton("Cancel", null)
                .show()
        } else {
            saveModeAndFinish()
        }
    }

    /**
     * Stores the read mode for this activity before finishing, so the next visit starts in the
     * same mode.
     */
    private fun saveModeAndFinish() {
        saveCurrentReadMode()
        finish()
    }
}
