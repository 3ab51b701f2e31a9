/*
 * Prints an RFID label and writes its EPC from a part number, a tag format, a layout template and
 * one or more serials. onCreate first checks that the configured printer type is an RFID encoder,
 * and otherwise shows a dialog that can only be dismissed by closing the screen. The format
 * spinner, template spinner and serial-mode radio group decide which input blocks are visible.
 * onPrintPressed reads those inputs, checks the part and the SGTIN GTIN, then hands off to
 * printAuto for a numbered run or printSingle for one serial; both call doPrintOne on a worker
 * thread, which builds the EPC, checks the inlay, renders, prints and audits. The volatile
 * printing flag, shared by the UI and worker threads, blocks a second press until the current run
 * ends.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.Inlay
import com.nornenor.endpoint.common.InlayDatabase
import com.nornenor.endpoint.common.LabelContent
import com.nornenor.endpoint.common.LabelGeometry
import com.nornenor.endpoint.common.LabelLayoutTemplate
import com.nornenor.endpoint.common.LayoutStore
import com.nornenor.endpoint.common.PrinterManager
import com.nornenor.endpoint.common.Sgtin198Decoder
import com.nornenor.endpoint.common.Sgtin96Decoder
import java.security.MessageDigest
import java.util.Locale

/**
 * Print & Encode — print an RFID inlay label and write its EPC tag in one pass.
 *
 * Operator picks a Part Number, a serial number, and an EPC tag format.
 * The app combines them to build the EPC and sends it together with the
 * label to the printer.
 *
 * Gated by [PrinterManager.isRfidEncoder] — if the configured printer doesn't
 * support RFID encoding, a dialog explains this and closes the activity.
 */
class PrintEncodeActivity : AppCompatActivity() {

    /**
     * All views are bound in onCreate before the RFID gate, so they are set even when the screen
     * then closes; the listeners that read them are only attached once the gate passes.
     */
    private lateinit var spFormat: Spinner
    private lateinit var tvFormatHelp: TextView
    private lateinit var spTemplate: Spinner
    private lateinit var etPart: EditText
    private lateinit var tvDescription: TextView

    private lateinit var blockGtin: LinearLayout
    private lateinit var etGtin: EditText

    private lateinit var rgSerialMode: RadioGroup
    private lateinit var blockAuto: LinearLayout
    private lateinit var blockSingleSerial: LinearLayout
    private lateinit var etSerialStart: EditText
    private lateinit var etQty: EditText
    private lateinit var etSerialOne: EditText

    private lateinit var tvSessionCounter: TextView

    /**
     * Session totals for this activity instance, changed only inside runOnUiThread blocks and
     * shown through refreshCounter.
     */
    private var printedCount = 0
    private var errorCount = 0
    /**
     * Set on the UI thread before a worker thread starts, and cleared when the run ends; marked
     * Volatile because printAuto clears it from the worker thread while onPrintPressed reads it on
     * the UI thread.
     */
    @Volatile private var printing = false
    /**
     * Filled by setupTemplateSpinner in the same order as the spinner entries, so a spinner
     * position indexes straight into this list.
     */
    private var templates: List<LabelLayoutTemplate> = emptyList()

    /**
     * One Format entry per supported tag format.
     * The Spinner position maps directly via .ordinal.
     */
    enum class Format(
        val key: String,
        val label: String,
        val help: String
    ) {
        // Declaration order is the spinner order: setupFormatSpinner lists labels in values()
        // order, and positions are turned back into formats with values()[pos]. The key is matched
        // against the stored config and passed to InlayDatabase.canHoldFormat.
        SGTIN_96("GS1_SGTIN_96", "GS1 SGTIN-96 (numeric serial)",
            "EPC = GTIN + numeric Serial. Industry standard. Fits 96-bit EPC banks."),
        SGTIN_198("GS1_SGTIN_198", "GS1 SGTIN-198 (alphanumeric serial)",
            "EPC = GTIN + up to 20 alphanumeric chars. REQUIRES 198-bit-capable chips (M780 / Higgs-9 etc). M730 cannot hold this."),
        SSCC_96("GS1_SSCC_96", "GS1 SSCC-96 (shipping container)",
            "EPC = 18-digit Serial Shipping Container Code. For pallets, cases, parcels."),
        GIAI_96("GS1_GIAI_96", "GS1 GIAI-96 (asset, numeric)",
            "EPC = Company Prefix + numeric asset reference. For unique reusable assets."),
        GIAI_202("GS1_GIAI_202", "GS1 GIAI-202 (asset, alphanumeric)",
            "EPC = Company Prefix + alphanumeric asset reference. REQUIRES 202-bit-capable chips."),
        GRAI_96("GS1_GRAI_96", "GS1 GRAI-96 (returnable asset)",
            "EPC = Company Prefix + AssetType + numeric serial. For kegs, totes, returnable bins."),
        GRAI_170("GS1_GRAI_170", "GS1 GRAI-170 (returnable asset, alphanumeric)",
            "EPC = Company Prefix + AssetType + alphanumeric serial. REQUIRES 170-bit-capable chips."),
        WMS_USER("WMS_USER_MEMORY", "WMS Endpoint (User Memory)",
            "Generates a unique EPC + writes PART=...;SER=... to User Memory."),
        RAW("RAW_EPC", "Raw EPC (no decoding)",
            "EPC is set to the serial number. Use with Lookupfile.csv for part mapping.");

        companion object {
            /**
             * Any key that matches no entry falls back to SGTIN_96, so an unrecognised stored
             * value preselects the first spinner entry.
             */
            fun forKey(k: String): Format = values().firstOrNull { it.key == k } ?: SGTIN_96
        }
    }

    /**
     * AUTO prints a numbered range, while SCAN and MANUAL both print one serial taken from the
     * same field and differ only in the hint text.
     */
    enum class SerialMode { AUTO, SCAN, MANUAL }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_encode)

        // --- Find views ---
        spFormat        = findViewById(R.id.spFormat)
        tvFormatHelp    = findViewById(R.id.tvFormatHelp)
        spTemplate      = findViewById(R.id.spTemplate)
        etPart          = findViewById(R.id.etPart)
        tvDescription   = findViewById(R.id.tvDescription)
        blockGtin       = findViewById(R.id.blockGtin)
        etGtin          = findViewById(R.id.etGtin)
        rgSerialMode    = findViewById(R.id.rgSerialMode)
        blockAuto       = findViewById(R.id.blockAuto)
        blockSingleSerial = findViewById(R.id.blockSingleSerial)
        etSerialStart   = findViewById(R.id.etSerialStart)
        etQty           = findViewById(R.id.etQty)
        etSerialOne     = findViewById(R.id.etSerialOne)
        tvSessionCounter = findViewById(R.id.tvSessionCounter)

        // --- RFID-capability gate ---
        val currentType = GlobalState.config.printerType
        // When the type is not an RFID encoder, OK is the only way out of the dialog and it
        // finishes the activity; returning here skips all spinner, radio and button setup.
        if (!PrinterManager.isRfidEncoder(currentType)) {
            AlertDialog.Builder(this)
                .setTitle("Printer is not RFID-capable")
                .setMessage(
                    "The currently configured printer ($currentType) does not have an RFID encoder. " +
                    "Print & Encode requires one of: SATO_RFID_BT, SATO_RFID_NET, " +
                    "ZEBRA_RFID_BT, ZEBRA_RFID_NET.\n\n" +
                    "Open Config → Printer Settings to change the printer type, " +
                    "then return to this screen."
                )
                .setPositiveButton("OK") { _, _ -> finish() }
                .setCancelable(false)
                .show()
            return
        }

        setupFormatSpinner()
        setupTemplateSpinner()
        setupSerialModeRadios()

        // lookupPart also runs every time the part field loses focus, so the description normally
        // refreshes without pressing this button.
        findViewById<Button>(R.id.btnLookupPart).setOnClickListener { lookupPart() }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnPrint).setOnClickListener { onPrintPressed() }

        // Auto-lookup when focus leaves the part field.
        etPart.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) lookupPart() }

    }

    // --------------------------------------------------------------------
    // Setup
    // --------------------------------------------------------------------

    private fun setupFormatSpinner() {
        val labels = Format.values().map { it.label }
        spFormat.adapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_dropdown_item, labels)

        // Help text and GTIN visibility are set here directly for the stored format, instead of
        // waiting for the listener attached below.
        val current = Format.forKey(GlobalState.config.tagFormat)
        spFormat.setSelection(current.ordinal)
        tvFormatHelp.text = current.help
        updateGtinVisibility(current)

        spFormat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                val f = Format.values()[pos]
                tvFormatHelp.text = f.help
                updateGtinVisibility(f)
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    private fun updateGtinVisibility(format: Format) {
        // Only the two SGTIN formats take a GTIN; for every other format the block is hidden and
        // onPrintPressed passes an empty GTIN.
        val isGs1 = format == Format.SGTIN_96 || format == Format.SGTIN_198
        blockGtin.visibility = if (isGs1) View.VISIBLE else View.GONE
    }

    private fun setupTemplateSpinner() {
        // The same list backs both the spinner entries and the template chosen at print time.
        templates = LayoutStore.ensureDefaults(this)
        spTemplate.adapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_dropdown_item,
            templates.map { it.displayName })

        // Selects the active layout; if its id is not in the list, indexOfFirst gives -1 and the
        // first template is chosen instead.
        var initialIdx = templates.indexOfFirst { it.id == LayoutStore.activeId(this) }
        if (initialIdx < 0) initialIdx = 0
        spTemplate.setSelection(initialIdx)
    }

    private fun setupSerialModeRadios() {
        // Only visibility and the hint change here; onPrintPressed reads checkedRadioButtonId
        // itself, treating any id other than the scan and manual buttons as AUTO.
        rgSerialMode.setOnCheckedChangeListener { _, checkedId ->
            val mode = when (checkedId) {
                R.id.rbModeScan -> SerialMode.SCAN
                R.id.rbModeManual -> SerialMode.MANUAL
                else -> SerialMode.AUTO
            }
            blockAuto.visibility = if (mode == SerialMode.AUTO) View.VISIBLE else View.GONE
            blockSingleSerial.visibility = if (mode != SerialMode.AUTO) View.VISIBLE else View.GONE
            etSerialOne.hint = when (mode) {
                SerialMode.SCAN -> "Press device trigger to scan barcode"
                SerialMode.MANUAL -> "Type serial number"
                else -> ""
            }
        }
    }

    // --------------------------------------------------------------------
    // Part lookup
    // --------------------------------------------------------------------

    fun lookupPart() {
        // Blank input leaves the old description in place. A match shows the name, with the bin
        // appended only when it is not blank: name Bolt and bin A3 give "Bolt  ·  Bin: A3".
        val part = etPart.text.toString().trim()
        if (part.isEmpty()) return
        val info = CsvHelper.lookupByItem(part)
        tvDescription.text = if (info != null) {
            val binSuffix = if (info.bin.isNotBlank()) "  ·  Bin: ${info.bin}" else ""
            "${info.name}$binSuffix"
        } else {
            "(no match in Lookupfile.csv)"
        }
    }

    // --------------------------------------------------------------------
    // Print
    // --------------------------------------------------------------------

    fun onPrintPressed() {
        // Ignores presses while a run is still in progress.
        if (printing) return
        val part = etPart.text.toString().trim()
        if (part.isEmpty()) {
            Toast.makeText(this, "Enter a part number first", Toast.LENGTH_SHORT).show()
            etPart.requestFocus()
            return
        }
        // Relies on spinner positions lining up with Format ordinals.
        val format = Format.values()[spFormat.selectedItemPosition]
        // Falls back to the first template when the selected position is outside the list.
        val tpl = templates.getOrNull(spTemplate.selectedItemPosition)
                  ?: templates.first()
        // The name is looked up again here rather than read from the text view, so a part that was
        // never looked up still gets its description; no match gives an empty one.
        val info = CsvHelper.lookupByItem(part)
        val desc = info?.name ?: ""

        // Per-format required-field validation.
        val gtin = when (format) {
            Format.SGTIN_96, Format.SGTIN_198 -> {
                val g = etGtin.text.toString().trim()
                // Only emptiness is checked here. Any further checking happens in the encoder call
                // in doPrintOne, whose null result is reported there as an encoding failure.
                if (g.isEmpty()) {
                    Toast.makeText(this,
                        "Enter the 14-digit GTIN for ${format.label}", Toast.LENGTH_LONG).show()
                    etGtin.requestFocus()
                    return
                }
                g
            }
            else -> ""  // No GTIN needed for other formats
        }

        val mode = when (rgSerialMode.checkedRadioButtonId) {
            R.id.rbModeScan   -> SerialMode.SCAN
            R.id.rbModeManual -> SerialMode.MANUAL
            else               -> SerialMode.AUTO
        }

        when (mode) {
            // 7 is passed through unchanged as userBytes, which reaches the SGTIN encoders.
            SerialMode.AUTO -> printAuto(format, tpl, part, desc, gtin, 7)
            SerialMode.SCAN, SerialMode.MANUAL -> printSingle(format, tpl, part, desc, gtin, 7)
        }
    }

    private fun printAuto(
        format: Format,
        tpl: LabelLayoutTemplate,
        part: String,
        desc: String,
        gtin: String,
        userBytes: Int
    ) {
        // An unparsable start becomes 1 and an unparsable quantity becomes 1. A quantity outside
        // 1..999, such as 0 or a negative number, stops here before the flag is set.
        val start = etSerialStart.text.toString().trim().toLongOrNull() ?: 1L
        val qty = etQty.text.toString().trim().toIntOrNull() ?: 1
        if (qty !in 1..999) {
            Toast.makeText(this, "Quantity must be between 1 and 999", Toast.LENGTH_SHORT).show()
            return
        }

        printing = true
        // Labels print one after another on this thread, with a 150 ms pause after each success;
        // the first failure ends the run.
        Thread {
            var nextStart = start + qty
            for (i in 0 until qty) {
                val serial = start + i
                val ok = doPrintOne(format, tpl, part, desc, serial.toString(), gtin, userBytes)
                // Count changes are posted to the UI thread, so only that thread ever modifies the
                // counters.
                runOnUiThread {
                    if (ok) printedCount++ else errorCount++
                    refreshCounter()
                }
                // The failed serial becomes the next start so it is tried again: start 100,
                // quantity 5 and a failure on 102 leave 102 in the start field.
                if (!ok) { nextStart = serial; break }
                Thread.sleep(150)
            }
            // Cleared on the worker thread, which can happen before the posted counter and
            // start-field updates have run.
            printing = false
            // The next batch starts at start + qty, e.g. 100 and 3 give 103, or at the serial that
            // failed.
            val resumeAt = nextStart
            runOnUiThread { etSerialStart.setText(resumeAt.toString()) }
        }.start()
    }

    private fun printSingle(
        format: Format,
        tpl: LabelLayoutTemplate,
        part: String,
        desc: String,
        gtin: String,
        userBytes: Int
    ) {
        // The serial is passed on as typed after trimming; which of its characters are used
        // depends on the format in doPrintOne.
        val serial = etSerialOne.text.toString().trim()
        if (serial.isEmpty()) {
            Toast.makeText(this, "Scan or type a serial number for this label",
                Toast.LENGTH_SHORT).show()
            etSerialOne.requestFocus()
            return
        }
        printing = true
        Thread {
            val ok = doPrintOne(format, tpl, part, desc, serial, gtin, userBytes)
            runOnUiThread {
                if (ok) printedCount++ else errorCount++
                refreshCounter()
                etSerialOne.setText("")
                etSerialOne.requestFocus()
                // Here the flag is cleared on the UI thread, after the field is emptied and
                // refocused for the next scan or entry.
                printing = false
            }
        }.start()
    }

    /**
     * Build the EPC for the given format from gtin + serial, then print the
     * label carrying that EPC. Returns true only if the printer reported success.
     *
     * Runs on a worker thread (not the UI thread).
     */
    private fun doPrintOne(
        format: Format,
        tpl: LabelLayoutTemplate,
        part: String,
        desc: String,
        serial: String,
        gtin: String,
        userBytes: Int
    ): Boolean {
        // -- 1. Build the EPC for this format ------------------------------------
        val epc: String? = when (format) {
            Format.SGTIN_96 -> {
                // Non-digits are dropped before parsing: "SN-0042" gives 42. A serial with no
                // digits, or one too long for a Long, becomes 0.
                val serialLong = serial.filter { it.isDigit() }.toLongOrNull() ?: 0L
                Sgtin96Decoder.encode(
                    gtin,
                    serialLong,
                    1,                                  // filter value: POS retail
                    userBytes
                )
            }
            Format.SGTIN_198 -> {
                // Unlike SGTIN-96, the serial is passed unfiltered, letters included.
                Sgtin198Decoder.encode(
                    gtin,
                    serial,                             // alphanumeric ok
                    1,
                    userBytes
                )
            }
            Format.SSCC_96 -> {
                // These formats return null after their own toast, so the null check below adds a
                // second, generic failure toast and nothing is printed.
                runOnUiThread {
                    Toast.makeText(this,
                        "SSCC-96 encoding from this UI is not yet supported. Use a SSCC-aware label-design tool.",
                        Toast.LENGTH_LONG).show()
                }
                null
            }
            Format.GIAI_96, Format.GIAI_202, Format.GRAI_96, Format.GRAI_170 -> {
                runOnUiThread {
                    Toast.makeText(this,
                        "${format.label}: encoding from this UI is not yet supported.\n" +
                        "Reading existing tags in this format works via Tag Inspector / Tag Finder.",
                        Toast.LENGTH_LONG).show()
                }
                null
            }
            Format.WMS_USER -> {
                // EPC = First 24 hex chars of the Part/Serial hash
                hashToEpc("$part:$serial")
            }
            Format.RAW -> {
                // EPC = Alphanumeric serial, padded or truncated if needed
                val cleanSer = serial.uppercase(Locale.ROOT).filter { it.isDigit() || it in 'A'..'F' }
                cleanSer.padStart(24, '0').take(24)
            }
        }

        // A null EPC ends this label as a failure. The caller counts it as an error, and in auto
        // mode it also stops the run.
        if (epc == null) {
            runOnUiThread {
                Toast.makeText(this, "${format.label} encoding failed — check input values",
                    Toast.LENGTH_LONG).show()
            }
            return false
        }

        // -- 2. Resolve the configured Inlay --------------------------------------
        val inlay: Inlay? = if (GlobalState.config.inlayModel == "AUTO") {
            // With the model set to AUTO no inlay is resolved, so the capacity check below never
            // blocks the print; it is also skipped whenever byModel returns null.
            null   // no inlay-aware format gating at print time
        } else {
            InlayDatabase.byModel(GlobalState.config.inlayModel)
        }

        // -- 3. Feature gate: refuse the print if the chip can't hold longer EPCs -
        if (inlay != null && !InlayDatabase.canHoldFormat(inlay, format.key)) {
            runOnUiThread {
                Toast.makeText(this,
                    "Configured inlay (${inlay.model}) does NOT support ${format.label}. " +
                    "EPC bank is only ${inlay.maxEpcBits} bits. Aborting.",
                    Toast.LENGTH_LONG).show()
            }
            return false
        }

        // -- 4. Build LabelContent and render via the configured printer's language
        val printerKey = GlobalState.config.printerType
        val rfidPayload = LabelContent.Rfid(
            epc,
            part,
            desc,
            GlobalState.config.terminalNumber,
            true
        )
        // Template size in millimetres is multiplied by 8, so a 50 x 25 mm template gives 400 x
        // 200, passed together with 203.
        val geom = LabelGeometry(
            tpl.widthMm * 8,
            tpl.heightMm * 8,
            203
        )
        // Rendering and printing both run on the caller's worker thread, with a copy count of 1.
        val payload = PrinterManager.languageFor(printerKey).render(rfidPayload, geom)
        val result = PrinterManager.print(this, payload, 1)

        // -- 5. Audit log + UI feedback -------------------------------------
        AuditLogger.log(this, "PRINT_ENCODE", "PrintEncode", part,
            detail = "format=${format.key} epc=$epc serial=$serial " +
            "result=${if (result.success) "OK" else "ERR"} " +
            "msg=${result.message.take(60)}")
        // Every attempt is audited before this point, with the printer message cut to 60
        // characters in the log, while showPrintFailed shows the message in full.
        if (!result.success) {
            runOnUiThread { showPrintFailed(result) }
        }
        return result.success
    }

    /**
     * Shows a toast, so it must run on the UI thread; doPrintOne posts it through runOnUiThread.
     */
    fun showPrintFailed(result: PrinterManager.PrintResult) {
        Toast.makeText(this, "Print failed: ${result.message}", Toast.LENGTH_LONG).show()
    }

    private fun refreshCounter() {
        // Called only from UI-thread blocks, right after one of the counts changes.
        tvSessionCounter.text = "Printed: $printedCount  ·  Errors: $errorCount"
    }

    /**
     * SHA-256-based hash to generate a stable 24-char hex EPC.
     */
    private fun hashToEpc(input: String): String {
        // Hex-encodes the first 12 of the 32 SHA-256 digest bytes as two upper-case digits each,
        // giving 24 characters. The same part and serial therefore always give the same EPC.
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            val bytes = md.digest(input.toByteArray(Charsets.UTF_8))
            StringBuilder().apply {
                // Each byte is formatted with %02X, so values below 0x10 keep a leading zero and
                // the output length stays at 24.
                for (i in 0 until 12) {
                    append(String.format("%02X", bytes[i]))
                }
            }.toString()
        } catch (e: Throwable) {
            // Fallback to simple hash if SHA-256 is unavailable
            (input.hashCode().toLong() and 0xFFFFFFFFL).toULong().toString(16)
                .padStart(24, '0').uppercase(Locale.ROOT)
                .take(24)
        }
    }
}
