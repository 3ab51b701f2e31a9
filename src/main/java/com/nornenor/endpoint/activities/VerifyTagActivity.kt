/*
 * Compares scanned RFID tag EPCs against a master list stored in a file, and lets the operator
 * save either the current scan as the new master or a per-tag match report. onCreate loads the
 * master into masterTags. While the screen is resumed on an RFID device, RfidManager delivers
 * EPCs, which are moved to the UI thread and added to scannedTags without duplicates. Both
 * collections hold uppercase tags, so every membership check ignores case. Listening starts in
 * onResume and stops in onPause.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager

/**
 * Tag Verification (QA Check).
 *
 * - Loads master tags from the verify master file.
 * - Scans tags; lists them with pass/fail vs master.
 * - "Build Master" saves current scanned list as the master file.
 * - "Save Results" writes each tag with its match result to a QACheck receipt file.
 */
class VerifyTagActivity : AppCompatActivity() {
    private lateinit var tvStatus: TextView
    private lateinit var tvMatched: TextView
    private lateinit var tvTotal: TextView
    private lateinit var lvTags: ListView

    /**
     * Duplicate-free uppercase EPCs in scan order; this list drives the list view, both counters
     * and both save actions.
     */
    private val scannedTags = mutableListOf<String>()
    /**
     * Uppercase master EPCs, kept as a set so each match check in processVerifyTag and
     * formatSavedTag is a hash lookup.
     */
    private val masterTags  = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_verify_tag)
            tvStatus  = findViewById(R.id.tvStatus)
            tvMatched = findViewById(R.id.tvMatched)
            tvTotal   = findViewById(R.id.tvTotal)
            lvTags    = findViewById(R.id.lvTags)

            // Must run after the views are bound, because it writes its result to tvStatus.
            loadMasterFile()

            findViewById<Button>(R.id.btnBuildMaster).setOnClickListener { buildMasterFromScan() }
            findViewById<Button>(R.id.btnClear).setOnClickListener      { clearScan() }
            // Save and Back are looked up as nullable, so a layout without them still opens; a
            // missing Build Master or Clear button throws into the catch below.
            findViewById<Button?>(R.id.btnSave)?.setOnClickListener     { saveResults() }
            findViewById<Button?>(R.id.btnBack)?.setOnClickListener     { finish() }
        } catch (e: Throwable) {
            Log.e("VerifyTagActivity", "onCreate crash: ${e.message}", e)
            Toast.makeText(this, "Error opening QA Check: ${e.message}", Toast.LENGTH_LONG).show()
            // Any setup failure is logged, shown to the user and then closes the screen.
            finish()
        }
    }

    private fun loadMasterFile() {
        try {
            val f = FileHelper.verifyMasterFilePath(this)
            if (f.exists()) {
                // Replaces the in-memory master rather than merging into it.
                masterTags.clear()
                f.readLines().forEach {
                    // Skips blank lines and normalises the rest, so " e200ab " is stored as
                    // "E200AB".
                    line -> if (!line.isBlank()) masterTags.add(line.trim().uppercase())
                }
                tvStatus.text = "Master loaded: ${masterTags.size} tags"
            } else {
                tvStatus.text = "No master file \u2013 scan tags then tap Build Master"
            }
        } catch (_: Throwable) {
            tvStatus.text = "Ready \u2013 scan tags then tap Build Master"
        }
    }

    fun buildMasterFromScan() {
        if (scannedTags.isEmpty()) { Toast.makeText(this, "Scan tags first", Toast.LENGTH_SHORT).show(); return }
        try {
            val f = FileHelper.verifyMasterFilePath(this)
            f.parentFile?.mkdirs()
            // Tags are already uppercase from processVerifyTag and are written one per line, the
            // format loadMasterFile reads back.
            f.writeText(scannedTags.joinToString("\n"))
            masterTags.clear()
            // The list and counters are not redrawn here; existing rows keep their marks until the
            // next scan rebuilds them.
            masterTags.addAll(scannedTags.map { it.uppercase() })
            Toast.makeText(this, "Master saved (${masterTags.size} tags)", Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    fun clearScan() {
        scannedTags.clear()
        (lvTags.adapter as? ArrayAdapter<*>)?.clear()
        tvTotal.text = "Total: 0"
        tvMatched.text = "Matched: 0"
    }

    /** Records a newly scanned tag, beeps ok/ng by master match and refreshes the list and counters. */
    fun processVerifyTag(epc: String) {
        val tag = epc.uppercase()
        // A tag the reader reports repeatedly is listed, counted and beeped only once.
        if (tag in scannedTags) return
        scannedTags.add(tag)
        val valid = tag in masterTags
        if (valid) SoundManager.playOk() else SoundManager.playNg()
        // Rebuilds every row so each mark reflects the current master: a check mark before a
        // master tag, a cross before any other.
        val display = scannedTags.map { "${if (it in masterTags) "\u2713 " else "\u2717 "}$it" }
        lvTags.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, display)
        tvTotal.text   = "Total: ${scannedTags.size}"
        tvMatched.text = "Matched: ${scannedTags.count { it in masterTags }}"
    }

    fun saveResults() {
        try {
            // Each save creates a new receipt file named from the QACheck prefix and the
            // configured terminal number.
            val f = FileHelper.newReceiptFile(this, "QACheck", GlobalState.config.terminalNumber)
            // Writes one "EPC,RESULT" line per scanned tag in scan order; an empty scan writes an
            // empty file.
            f.writeText(scannedTags.joinToString("\n") { tag -> formatSavedTag(tag) })
            Toast.makeText(this, "Saved: ${f.name}", Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) { Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show() }
    }

    fun formatSavedTag(tag: String): String {
        val matched = tag in masterTags
        // For example, E200AB present in the master gives "E200AB,MATCH", and otherwise
        // "E200AB,NOT_IN_MASTER".
        return "$tag,${if (matched) "MATCH" else "NOT_IN_MASTER"}"
    }

    override fun onResume() {
        super.onResume()
        // Only RFID devices register a listener. A failure to start is ignored, and the screen
        // stays usable for building the master or saving.
        if (GlobalState.isRfidDevice) {
            try {
                RfidManager.startListening(this) { epc -> onTagEpcReceived(epc) }
            } catch (_: Throwable) {}
        }
    }

    fun onTagEpcReceived(epc: String) {
        // The reader callback may arrive on another thread, so the list and view updates are
        // posted to the UI thread.
        runOnUiThread { processVerifyTag(epc) }
    }

    override fun onPause() {
        super.onPause()
        // Called even when onResume did not start listening; any error is ignored.
        try { RfidManager.stopListening(this) } catch (_: Throwable) {}
    }

}
