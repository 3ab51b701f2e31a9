/*
 * Collects a search value, a search type and a tag format, then launches TagFinderActivity with
 * all three as intent extras. onCreate wires the views, loads the recent-value history from shared
 * preferences and preselects the format held in GlobalState.config. Picking a format writes it
 * back into that config and saves it at once. startSearch validates the input (GTIN length and
 * check digit), upper-cases EPCs, records the value in the history and audit log, and starts the
 * finder. A separate calibration path sets reader power, counts reads in 100 ms buckets for 2.5
 * seconds and stores the peak rate in GlobalState.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.GS1Common
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class TagFinderSelectActivity : AppCompatActivity() {

    /**
     * Keys for the three extras that startSearch puts on the intent it starts; the receiving
     * screen must read the same strings.
     */
    companion object {
        const val EXTRA_TARGET_EPC = "target_epc"
        const val EXTRA_SEARCH_TYPE = "search_type"
        const val EXTRA_TAG_FORMAT = "tag_format"

        private const val PREFS = "tag_finder_prefs"
        private const val KEY_RECENT = "recent"
        private const val MAX_RECENT = 10
    }

    /**
     * Set when a calibration starts and cleared when it fails to start or its delayed result runs,
     * so a second tap on the button is ignored while one is pending.
     */
    @Volatile
    private var calibrating = false

    private lateinit var etTarget: EditText
    private lateinit var lvRecent: ListView
    private lateinit var tvNoRecent: TextView
    private lateinit var tvInputLabel: TextView
    private lateinit var rgSearchType: LinearLayout
    private lateinit var spTagFormat: Spinner
    private lateinit var tvFormatHelp: TextView

    /**
     * Most recent value first, capped at MAX_RECENT, persisted as one newline-joined string under
     * KEY_RECENT.
     */
    private val recent = mutableListOf<String>()

    private fun loadRecent() {
        // A missing key reads as an empty string, and blank lines are dropped, so an empty store
        // yields an empty list.
        val raw = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_RECENT, "").orEmpty()
        recent.clear()
        if (raw.isNotBlank()) recent.addAll(raw.split("\n").filter { it.isNotBlank() })
    }

    private fun saveRecent() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
            .putString(KEY_RECENT, recent.joinToString("\n")).apply()
    }

    /**
     * Removing before inserting keeps each value only once and moves a repeat to the front; adding
     * an 11th value drops the oldest from the tail before saving and redrawing.
     */
    private fun rememberRecent(value: String) {
        recent.remove(value)
        recent.add(0, value)
        while (recent.size > MAX_RECENT) recent.removeAt(recent.size - 1)
        saveRecent()
        refreshRecentList()
    }

    private fun refreshRecentList() {
        if (recent.isEmpty()) {
            lvRecent.visibility = View.GONE
            tvNoRecent.visibility = View.VISIBLE
        } else {
            lvRecent.visibility = View.VISIBLE
            tvNoRecent.visibility = View.GONE
            // A fresh adapter is built over the same list on each refresh, so the view shows the
            // list's current order.
            lvRecent.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, recent)
        }
    }

    // (label, format code, help text)
    private val formatOptions = listOf(
        Triple("GS1 — auto-detect (recommended)", "GS1_AUTO",
            "Auto-detects SGTIN-96/198, SSCC, GIAI, GRAI from the EPC header. " +
                "Best when a mixed tag population may be in range."),
        Triple("WMS Endpoint (User Memory)", "WMS_USER_MEMORY",
            "Tags programmed by this app — PART=...;SER=... in User Memory bank."),
        Triple("GS1 SGTIN-96 (numeric serial)", "GS1_SGTIN_96",
            "Standard retail/supply-chain encoding. EPC = GTIN + numeric Serial."),
        Triple("GS1 SGTIN-198 (alphanumeric serial)", "GS1_SGTIN_198",
            "GTIN + up to 20 alphanumeric chars. Requires 198-bit-capable chips."),
        Triple("GS1 SSCC-96 (shipping)", "GS1_SSCC_96",
            "Serial Shipping Container Code — for pallets, cases, parcels."),
        Triple("GS1 GIAI-96 (asset, numeric)", "GS1_GIAI_96",
            "Global Individual Asset ID. For unique reusable assets."),
        Triple("GS1 GIAI-202 (asset, alphanumeric)", "GS1_GIAI_202",
            "GIAI with alphanumeric asset reference. Requires extended-EPC chips."),
        Triple("GS1 GRAI-96 (returnable)", "GS1_GRAI_96",
            "Global Returnable Asset ID. For kegs, totes, returnable bins."),
        Triple("GS1 GRAI-170 (returnable, alphanumeric)", "GS1_GRAI_170",
            "GRAI with alphanumeric serial. Requires 170-bit-capable chips."),
        Triple("Raw EPC + Lookupfile.csv", "RAW_EPC",
            "EPC is the unique tag ID. Search matches the EPC literally; " +
                "lookups via Lookupfile.csv."),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_finder_select)

        etTarget = findViewById(R.id.etTarget)
        lvRecent = findViewById(R.id.lvRecent)
        tvNoRecent = findViewById(R.id.tvNoRecent)
        tvInputLabel = findViewById(R.id.tvInputLabel)
        rgSearchType = findViewById(R.id.rgSearchType)
        spTagFormat = findViewById(R.id.spTagFormat)
        tvFormatHelp = findViewById(R.id.tvFormatHelp)

        loadRecent()
        refreshRecentList()
        spTagFormat.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            formatOptions.map { it.first }
        )
        val currentFormat = GlobalState.config.tagFormat
        // If the stored format code matches no option, indexOfFirst gives -1 and the spinner falls
        // back to index 0, the auto-detect entry.
        val defaultIdx = formatOptions.indexOfFirst { it.second == currentFormat }.takeIf { it >= 0 } ?: 0
        spTagFormat.setSelection(defaultIdx)
        tvFormatHelp.text = formatOptions[defaultIdx].third
        spTagFormat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner adapter was built from formatOptions in the same order, so position
                // indexes straight into it.
                tvFormatHelp.text = formatOptions[position].third
                // The config is replaced by a copy and saved immediately, so the choice persists
                // even if no search is started.
                GlobalState.config = GlobalState.config.copy(tagFormat = formatOptions[position].second)
                AppPreferences.save(this@TagFinderSelectActivity, GlobalState.config)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // rgSearchType is a plain LinearLayout rather than a RadioGroup, so these buttons are not
        // mutually exclusive by themselves; onSearchTypeChanged enforces that by hand.
        val radios = listOf(
            findViewById<RadioButton>(R.id.rbSearchPart),
            findViewById<RadioButton>(R.id.rbSearchSerial),
            findViewById<RadioButton>(R.id.rbSearchGtin),
            findViewById<RadioButton>(R.id.rbSearchEpc)
        )
        radios.forEach { rb ->
            rb.setOnClickListener { onSearchTypeChanged(rb.id, radios) }
        }
        // Each new screen starts on the part-number search type, whatever was chosen before.
        onSearchTypeChanged(R.id.rbSearchPart, radios)

        // This button only focuses the input field and shows a hint; it starts no scan itself.
        findViewById<Button>(R.id.btnScanBarcode).setOnClickListener {
            etTarget.requestFocus()
            Toast.makeText(this,
                "Press the device scan trigger to capture the barcode",
                Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.btnCalibrate).setOnClickListener {
            runCalibration()
        }

        findViewById<Button>(R.id.btnSelectTarget).setOnClickListener {
            startSearch()
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        // Tapping a history entry fills the field and puts the cursor at its end, ready to edit or
        // search.
        lvRecent.setOnItemClickListener { _, _, idx, _ ->
            etTarget.setText(recent[idx])
            etTarget.setSelection(etTarget.text.length)
        }
    }

    /**
     * Checks only the tapped button and unchecks the rest, then sets the matching label and hint;
     * an id outside the four cases leaves the label and hint unchanged.
     */
    fun onSearchTypeChanged(checkedId: Int, radios: List<RadioButton>) {
        radios.forEach { it.isChecked = it.id == checkedId }
        when (checkedId) {
            R.id.rbSearchPart -> {
                tvInputLabel.text = "Enter part number"
                etTarget.hint = "e.g. 095000-1130"
            }
            R.id.rbSearchSerial -> {
                tvInputLabel.text = "Enter serial number"
                etTarget.hint = "e.g. SN100245 or 6789"
            }
            R.id.rbSearchGtin -> {
                tvInputLabel.text = "Enter GTIN (12, 13, or 14 digits)"
                etTarget.hint = "e.g. 80614141123458"
            }
            R.id.rbSearchEpc -> {
                tvInputLabel.text = "Enter EPC (hex)"
                etTarget.hint = "e.g. 3074257BF7194E4000001A85"
            }
        }
    }

    private fun checkedSearchTypeId(): Int {
        // The type is read back from the buttons' checked state; if none is checked, part-number
        // search is assumed.
        return listOf(R.id.rbSearchPart, R.id.rbSearchSerial, R.id.rbSearchGtin, R.id.rbSearchEpc)
            .firstOrNull { findViewById<RadioButton>(it).isChecked } ?: R.id.rbSearchPart
    }

    private fun runCalibration() {
        if (calibrating) return
        if (!GlobalState.isRfidDevice) {
            Toast.makeText(this,
                "No RFID reader detected on this device — calibration not available",
                Toast.LENGTH_LONG).show()
            return
        }
        calibrating = true

        val tvStatus = findViewById<TextView>(R.id.tvCalibrateStatus)
        val btnCalibrate = findViewById<Button>(R.id.btnCalibrate)

        tvStatus.text = "Calibrating — hold a tag close to the antenna…"
        tvStatus.setTextColor(Color.parseColor("#0F172A"))
        btnCalibrate.isEnabled = false
        btnCalibrate.text = "CALIBRATING…"

        // Concurrent map because the read callback fills it while the main-thread handler reads it
        // later.
        val window = ConcurrentHashMap<Long, Int>()
        val startTime = System.currentTimeMillis()

        try {
            // Level 1..10 maps to power 5..25, rounded by the +4 before integer division: level 1
            // gives 5, level 5 gives 5 + 84/9 = 14, level 10 gives 5 + 184/9 = 25. A non-numeric
            // setting counts as level 5, and a failure to set power is ignored, so calibration
            // runs at the current power.
            val configured = (GlobalState.config.rfidLevelSearchTag.toIntOrNull() ?: 5)
                .coerceIn(1, 10)
            RfidManager.setPower(5 + ((configured - 1) * 20 + 4) / 9)
        } catch (_: Throwable) {}

        try {
            // Count reads per 100 ms bucket
            RfidManager.startListening(this) { _ ->
                val bucket = (System.currentTimeMillis() - startTime) / 100
                // Each read adds one to its bucket; a read 1,250 ms after start lands in bucket
                // 12.
                window.merge(bucket, 1) { old, _ -> old + 1 }
            }
        } catch (e: Throwable) {
            Log.e("TagFinderSelect", "Calibration startListening failed: ${e.message}")
            calibrating = false
            btnCalibrate.isEnabled = true
            btnCalibrate.text = "CALIBRATE READER"
            tvStatus.text = "Calibration unavailable: ${e.message}"
            return
        }

        // The result is computed on the main looper 2.5 seconds later, about 25 buckets' worth of
        // reads.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                RfidManager.stopListening(this)
            } catch (_: Throwable) {}
            // Busiest 100 ms bucket scaled to hits per second
            val peak = (window.values.maxOrNull() ?: 0) * 10
            if (peak >= 8) {
                GlobalState.calibratedPeakHitsPerSec = peak
                tvStatus.text = "✓ Calibrated — peak $peak hits/sec  (read rate baseline)"
                tvStatus.setTextColor(Color.parseColor("#22C55E"))
            } else {
                // Zero is stored when nothing was read, replacing any earlier baseline.
                GlobalState.calibratedPeakHitsPerSec = 0
                tvStatus.text = "No tags detected in range — move closer or try again."
                tvStatus.setTextColor(Color.parseColor("#EF4444"))
            }
            btnCalibrate.isEnabled = true
            btnCalibrate.text = "CALIBRATE READER"
            calibrating = false
            // The audit entry is written on both outcomes, with the peak and the number of
            // non-empty buckets.
            AuditLogger.log(this, "CALIBRATION", "TagFinderSelect",
                detail = "peak_hits_per_sec=$peak buckets=${window.size}")
        }, 2500)
    }

    private fun startSearch() {
        var target = etTarget.text.toString().trim()
        if (target.isBlank()) {
            Toast.makeText(this, "Enter a value to search for", Toast.LENGTH_LONG).show()
            return
        }
        val searchType = when (checkedSearchTypeId()) {
            R.id.rbSearchSerial -> "SERIAL"
            R.id.rbSearchGtin   -> "GTIN"
            R.id.rbSearchEpc    -> "EPC"
            else                -> "PART"
        }
        val chosenFormat = formatOptions[spTagFormat.selectedItemPosition].second

        if (searchType == "GTIN") {
            // Only digits are checked, so separators such as spaces or dashes are ignored here;
            // the target passed on is still the text as typed.
            val digits = target.filter { it.isDigit() }
            if (digits.isEmpty()) {
                Toast.makeText(this, "GTIN must contain digits", Toast.LENGTH_LONG).show()
                return
            }
            // 12, 13 or 14 digits are accepted; only the 14-digit form has its check digit
            // verified below.
            if (digits.length !in 12..14) {
                Toast.makeText(this,
                    "GTIN must be 12, 13, or 14 digits (you typed ${digits.length})",
                    Toast.LENGTH_LONG).show()
                return
            }
            if (digits.length == 14) {
                // The check digit is computed over the first 13 digits and compared as a string
                // with the 14th.
                val expectedCheck = GS1Common.checkDigit(digits.substring(0, 13))
                val given = digits[13].toString()
                if (given != expectedCheck) {
                    Toast.makeText(this,
                        "GTIN check digit is invalid — should be $expectedCheck, " +
                            "you typed $given. Re-check the number.",
                        Toast.LENGTH_LONG).show()
                    return
                }
            }
            // This is only a warning toast; the search still proceeds with the chosen format.
            if (chosenFormat != "GS1_SGTIN_96" &&
                chosenFormat != "GS1_SGTIN_198" &&
                chosenFormat != "GS1_AUTO") {
                Toast.makeText(this,
                    "Note: GTIN search only matches SGTIN-encoded tags. " +
                        "Consider switching tag format to GS1 auto-detect.",
                    Toast.LENGTH_LONG).show()
            }
        }
        // ROOT locale keeps hex letters from being changed by locale-specific case rules.
        if (searchType == "EPC") target = target.uppercase(Locale.ROOT)

        // The history stores the value after trimming and upper-casing, so the same EPC typed in
        // different case is kept once.
        rememberRecent(target)
        AuditLogger.log(this, "TAG_FINDER", "TagFinder", target,
            detail = "target_selected type=$searchType format=$chosenFormat")

        // The target, type code (PART, SERIAL, GTIN or EPC) and format code go to the finder
        // screen, and this screen stays on the back stack.
        Intent(this, TagFinderActivity::class.java).apply {
            putExtra(EXTRA_TARGET_EPC, target)
            putExtra(EXTRA_SEARCH_TYPE, searchType)
            putExtra(EXTRA_TAG_FORMAT, chosenFormat)
        }.also { startActivity(it) }
    }

}
