/*
 * Inspects a single UHF RFID tag and shows its EPC, TID, user memory and signal strength. The
 * reader listener counts every reported EPC and starts an inspection for an EPC that differs from
 * the last one inspected, but only when no read is already running. An inspection posts the EPC
 * decoding to the UI thread at once, then a worker thread reads RSSI, TID and user memory,
 * identifies the chip, parses user memory, writes an audit entry and posts the results back. The
 * readingInProgress flag is shared by the listener, the read-again button and the posted result
 * block, and that block is the one place that clears it. The power slider stores dBm minus one and
 * is applied to the reader when the slider is released and when inventory starts.
 */
package com.nornenor.endpoint.activities

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.EpcDecoder
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.InlayDatabase
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.common.UserMemoryParser
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tag Inspector — read a tag and show everything in human-readable form.
 *
 * Memory banks
 * ------------
 *   EPC      — decoded via EpcDecoder (SGTIN / SSCC / GIAI / GRAI)
 *   TID      — looked up in InlayDatabase to identify the chip
 *   User     — parsed against UserMemoryParser's PART=;SER=;... format
 *
 * Bank reads run on a background thread and the results are posted back to
 * the UI thread. While a read is in progress, further tag reports do not
 * start another one, and the same EPC is not re-read automatically; the
 * "read again" button re-fetches the banks for the most recent EPC.
 */
class TagInspectorActivity : RfidScreenActivity() {

    /**
     * Views are only written through posts to this main-looper handler, so the listener and the
     * worker thread can both update the screen without touching views from their own threads.
     */
    private val ui = Handler(Looper.getMainLooper())

    private lateinit var tvStatus: TextView
    private lateinit var tvEpc:    TextView
    private lateinit var tvEpcInfo: TextView
    private lateinit var tvTid:    TextView
    private lateinit var tvChipModel: TextView
    private lateinit var tvReaderState: TextView
    private lateinit var tvTagCount:    TextView
    private lateinit var tvLastSeenEpc: TextView
    private lateinit var tvUserRaw: TextView
    private lateinit var tvUserDecoded: TextView
    private lateinit var tvRssi: TextView

    /**
     * Counts every non-blank report, duplicates included; showTagStats reads it on the UI thread.
     */
    @Volatile private var tagsSeen = 0
    /**
     * Gate claimed with compareAndSet by the listener and by onReadAgainClicked before inspectTag
     * runs, and released in the finally of the block that readTagBanks posts.
     */
    private val readingInProgress = AtomicBoolean(false)
    /**
     * Stored uppercase and compared ignoring case; empty until the first inspection, which makes
     * read-again show a toast instead.
     */
    @Volatile private var lastInspectedEpc: String = ""

    // ══════════════════════════════════════════════════════════════════════
    //  Reader power — wired to the slider on the activity.
    // ══════════════════════════════════════════════════════════════════════
    private fun applyPower(dBm: Int) {
        // Failures are logged and swallowed, so a rejected or throwing power change never stops
        // the slider or the start of inventory.
        try {
            if (!RfidManager.setPower(dBm)) {
                Log.w(TAG, "setPower($dBm) returned false")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setPower($dBm) failed: ${e.message}")
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Helpers
    // ══════════════════════════════════════════════════════════════════════

    private fun formatHex(hex: String): String {
        // Splits hex into two-character groups separated by single spaces; an odd trailing
        // character stands alone, e.g. "E28011" becomes "E2 80 11" and "ABC" becomes "AB C".
        val sb = StringBuilder()
        var i = 0
        while (i < hex.length) {
            sb.append(hex.substring(i, minOf(i + 2, hex.length)))
            if (i + 2 < hex.length) sb.append(' ')
            i += 2
        }
        return sb.toString()
    }

    private fun identifyChip(tidHex: String?): String {
        // Returns an empty string for a missing or too-short TID, so the chip-model view is left
        // blank rather than showing an error.
        if (tidHex.isNullOrBlank() || tidHex.length < 8) return ""
        val up = tidHex.uppercase()
        if (!up.startsWith("E2")) return "Non-standard TID prefix (first byte not 0xE2)"
        // The lookup gets the uppercased TID; when nothing matches, the first 8 hex characters are
        // shown instead.
        val ic = InlayDatabase.lookupByTid(up)
            ?: return "Unknown chip family (TID prefix ${up.take(8)})"
        val sb = StringBuilder()
        sb.append(ic.model).append("\n")
        sb.append("EPC bank: ${ic.maxEpcBits} bits  ·  ")
        sb.append("User Memory: ${if (ic.maxUserBits > 0) ic.maxUserBits.toString() + " bits" else "none"}")
        sb.append("\nSupports: ${ic.supportedFormats().joinToString(", ")}")
        if (ic.notes.isNotBlank()) sb.append("\n\n").append(ic.notes)
        return sb.toString()
    }

    private fun rssiDbmToPercent(rssi: Int): Int {
        // Maps -80..-30 dBm linearly onto 0..100 with truncating division: -55 gives 25*100/50 =
        // 50, -67 gives 26, and anything below -80 or above -30 clamps to 0 or 100.
        val clamped = rssi.coerceIn(-80, -30)
        return (((clamped + 80) * 100) / 50).coerceIn(0, 100)
    }

    private fun setReaderState(active: Boolean) {
        if (active) {
            tvReaderState.text = "● READER ACTIVE"
            tvReaderState.setBackgroundColor(Color.parseColor("#22C55E"))
        } else {
            tvReaderState.text = "○ READER OFF"
            tvReaderState.setBackgroundColor(Color.parseColor("#94A3B8"))
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Power slider
    // ══════════════════════════════════════════════════════════════════════
    private fun setupPowerSlider() {
        val sb  = findViewById<SeekBar>(R.id.sbPower)
        val tv  = findViewById<TextView>(R.id.tvPowerValue)

        // Default to wherever the rest of the app reads tags
        val from = GlobalState.config.rfidLevelReadTag.toIntOrNull() ?: 5
        val initial = from.coerceIn(1, 10)

        // Integer rounding of a linear map: level 5 gives (4*20+4)/9 + 5 = 9 + 5 = 14 dBm. A
        // non-numeric config value falls back to level 5.
        fun levelToDbm(level: Int): Int {
            // Linear map, rounded: level 1 → dBm 5, level 10 → dBm 25
            return ((level.coerceIn(1, 10) - 1) * 20 + 4) / 9 + 5
        }

        // Progress holds dBm minus one, so every reader of progress adds 1 back; level 5 sets
        // progress 13.
        sb.progress = levelToDbm(initial) - 1   // SeekBar values are 0-based
        tv.text = "Power: ${levelToDbm(initial)} dBm  (level $initial)"

        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // While dragging only the label changes, and it drops the level text; the reader
                // itself gets the new power only when the touch ends.
                val dBm = (progress + 1).coerceIn(1, 25)
                tv.text = "Power: $dBm dBm"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val dBm = (sb.progress + 1).coerceIn(1, 25)
                applyPower(dBm)
            }
        })
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ══════════════════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_inspector)

        // Views must be bound before onResume, because the listener and the posted blocks write
        // them.
        tvStatus        = findViewById(R.id.tvStatus)
        tvEpc           = findViewById(R.id.tvEpc)
        tvEpcInfo       = findViewById(R.id.tvEpcInfo)
        tvTid           = findViewById(R.id.tvTid)
        tvChipModel     = findViewById(R.id.tvChipModel)
        tvReaderState   = findViewById(R.id.tvReaderState)
        tvTagCount      = findViewById(R.id.tvTagCount)
        tvLastSeenEpc   = findViewById(R.id.tvLastSeenEpc)
        tvUserRaw       = findViewById(R.id.tvUserRaw)
        tvUserDecoded   = findViewById(R.id.tvUserDecoded)
        tvRssi          = findViewById(R.id.tvRssi)

        setupPowerSlider()

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnReadAgain).setOnClickListener { onReadAgainClicked() }
    }

    /**
     * Re-inspects the last EPC without waiting for a new report; a tap while a read is running is
     * ignored without any message.
     */
    fun onReadAgainClicked() {
        if (lastInspectedEpc.isNotBlank()) {
            if (!readingInProgress.compareAndSet(false, true)) return
            inspectTag(lastInspectedEpc)
        } else {
            Toast.makeText(this, "Aim at a tag first", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // On a device without a reader, an error is shown and the listener is never started.
        if (!GlobalState.isRfidDevice) {
            tvStatus.text = "This device does not have a UHF RFID reader"
            tvStatus.setBackgroundColor(Color.parseColor("#EF4444"))
            return
        }
        // When isManualScanMode() is true, only a prompt is shown here and no inventory is
        // started.
        if (!isManualScanMode()) startInventoryForScreen()
        else tvStatus.text = "Press and hold the device trigger to read a tag"
    }

    override fun onPause() {
        super.onPause()
        // Stops the listener when the screen leaves the foreground; any failure is ignored so
        // pausing always completes.
        try { RfidManager.stopListening(this) } catch (_: Throwable) {}
    }

    override fun startInventoryForScreen() {
        try {
            // Re-applies the slider's current power before listening, so a new inventory uses the
            // value on screen.
            val sb = findViewById<SeekBar>(R.id.sbPower)
            val dBm = (sb.progress + 1).coerceIn(1, 25)
            applyPower(dBm)
            RfidManager.startListening(this) { epc ->
                if (epc.isBlank()) return@startListening
                // Stats are updated for every report, before the dedup check, so the counter and
                // the last-seen EPC keep moving even while a read is running.
                tagsSeen++
                ui.post { showTagStats(epc) }

                // Skip duplicates and reports that arrive while a read is running.
                if (epc.equals(lastInspectedEpc, ignoreCase = true)) return@startListening
                if (!readingInProgress.compareAndSet(false, true)) return@startListening

                // The EPC is recorded only after the gate is won, so that later reports of it
                // count as duplicates.
                lastInspectedEpc = epc.uppercase()
                inspectTag(lastInspectedEpc)
            }
            ui.post { showReaderActive() }
        } catch (e: Throwable) {
            tvStatus.text = "Failed to start UHF reader: ${e.message}"
            ui.post { showReaderOff() }
        }
    }

    override fun stopInventoryForScreen() {
        super.stopInventoryForScreen()
        ui.post { showReaderOff() }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Tag inspection — runs on a worker, posts results to UI thread
    // ══════════════════════════════════════════════════════════════════════

    private fun inspectTag(epc: String) {
        // Show "working" state immediately so the user sees feedback.
        ui.post { showEpcDetails(epc) }

        // Bank reads block, so they run on a fresh thread; the gate claimed by the callers keeps
        // inspections from overlapping through these paths.
        Thread { readTagBanks(epc) }.start()
    }

    fun readTagBanks(epc: String) {
        var tidHex: String? = null
        var userHex: String? = null
        var bankErr: String? = null
        // Int.MIN_VALUE marks "no RSSI", which the UI block checks for.
        var rssi = Int.MIN_VALUE

        try {
            // An RSSI failure only leaves the marker in place; it is not reported as a bank error.
            try { rssi = RfidManager.readRssiDbm() } catch (_: Throwable) {}
            // Each bank read has its own try, so a TID failure still lets user memory be read, and
            // both errors are joined with "; ".
            try { tidHex = RfidManager.readTid(epc) } catch (e: Throwable) {
                Log.w(TAG, "readTid failed: ${e.message}")
                bankErr = "TID: ${e.message ?: e.javaClass.simpleName}"
            }
            try { userHex = RfidManager.readUserMemory(epc) } catch (e: Throwable) {
                Log.w(TAG, "readUserMemory failed: ${e.message}")
                bankErr = (bankErr?.let { "$it; " } ?: "") +
                    "User memory: ${e.message ?: e.javaClass.simpleName}"
            }
        } catch (e: Throwable) {
            // Covers anything the inner catches let through, and replaces any message collected so
            // far.
            bankErr = e.message ?: e.javaClass.simpleName
            Log.e(TAG, "inspectTag bank-read uncaught: $bankErr", e)
        }

        // Pure-Kotlin work — safe to do here
        val chipModel = identifyChip(tidHex)
        val parsed = UserMemoryParser.parse(userHex)

        // Audit log
        try {
            // Audit failures are swallowed so they cannot prevent the results from being posted;
            // the TID and user data are cut to 16 and 40 characters.
            AuditLogger.log(
                this@TagInspectorActivity,
                "TAG_INSPECT",
                "TagInspector",
                parsed?.partNumber ?: "",
                detail = "epc=$epc tid=${tidHex?.take(16) ?: "n/a"} " +
                "user=${userHex?.take(40) ?: "n/a"} rssi=${rssi}dBm"
            )
        } catch (_: Throwable) {}

        // Hop back to UI thread for setText calls
        ui.post {
            try {
            // Any bank error makes the status partial; a missing RSSI alone still reads as
            // complete.
            if (bankErr != null) {
                tvStatus.text = "Read partial: $bankErr"
                tvStatus.setBackgroundColor(Color.parseColor("#F59E0B"))
            } else {
                tvStatus.text = "✓ Read complete"
                tvStatus.setBackgroundColor(Color.parseColor("#22C55E"))
            }
            // The chip model is shown only alongside a readable TID.
            if (!tidHex.isNullOrBlank()) {
                tvTid.text = formatHex(tidHex)
                tvChipModel.text = chipModel
            } else {
                tvTid.text = "(could not read — tag may not support TID, or moved out of range)"
                tvChipModel.text = ""
            }
            if (!userHex.isNullOrBlank()) {
                tvUserRaw.text = userHex
                // Appended lines are trimmed to drop the trailing newline; a parse with all fields
                // blank shows an empty string.
                tvUserDecoded.text = if (parsed != null) {
                    buildString {
                        if (parsed.partNumber.isNotBlank())   append("Part: ${parsed.partNumber}\n")
                        if (parsed.serialNumber.isNotBlank()) append("Serial: ${parsed.serialNumber}\n")
                        parsed.extras.forEach { (k, v) -> append("$k: $v\n") }
                    }.trim()
                } else {
                    "(could not parse — not in PART=...;SER=... format)"
                }
            } else {
                tvUserRaw.text = "(empty or unreadable)"
                tvUserDecoded.text = "—"
            }
            // The marker check keeps the percentage from being computed for an unread RSSI.
            tvRssi.text = if (rssi == Int.MIN_VALUE) {
                "(not available — try moving closer)"
            } else {
                "${rssi} dBm  (≈ ${rssiDbmToPercent(rssi)}% strength)"
            }
            // Plays for partial reads as well, unless an earlier line in this block threw.
            SoundManager.playOk()
            } finally {
                // Always clear the in-progress flag, even if the UI thread
                // writes throw — otherwise the dedup gate stays closed and
                // no further tags get inspected.
                readingInProgress.set(false)
            }
        }
    }

    /**
     * Runs later on the UI thread and reads tagsSeen at that time, so the count can be higher than
     * it was when the report was posted.
     */
    fun showTagStats(latestEpc: String) {
        tvTagCount.text = "Tags seen: $tagsSeen"
        tvLastSeenEpc.text = "Last EPC: $latestEpc"
    }

    private fun showReaderActive() { setReaderState(true) }
    private fun showReaderOff()    { setReaderState(false) }

    /**
     * Posted before the worker starts, and the worker's results go through the same main-thread
     * queue, so these placeholders always come before the real values.
     */
    fun showEpcDetails(epc: String) {
        tvStatus.text = "Reading tag $epc…"
        tvStatus.setBackgroundColor(Color.parseColor("#1B2438"))
        tvEpc.text = epc

        // A decoder exception is treated the same as an unrecognised format.
        val decoded = try { EpcDecoder.decodeAny(epc) } catch (_: Throwable) { null }
        val sb = StringBuilder()
        // Two hex characters make one byte and each character carries 4 bits: a 24-character EPC
        // shows 12 bytes (96 bits).
        sb.append("${epc.length / 2} bytes (${epc.length * 4} bits)\n")
        if (decoded != null) {
            sb.append("✓ Valid ${decoded.format}\n")
            decoded.displayLines.forEach { line -> sb.append("  ").append(line).append("\n") }
        } else {
            sb.append("(not a recognised GS1 EPC format — header byte does not match SGTIN/SSCC/GIAI/GRAI)")
        }
        tvEpcInfo.text = sb.toString().trim()

        tvTid.text = "Reading…"
        tvChipModel.text = ""
        tvUserRaw.text = "Reading…"
        tvUserDecoded.text = ""
        tvRssi.text = ""
    }

    companion object {
        private const val TAG = "TagInspector"
    }
}
