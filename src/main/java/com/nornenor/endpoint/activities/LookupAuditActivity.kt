/*
 * Audit screen that turns each unique EPC the UHF reader reports into one row in a newest-first
 * list, then counts and exports those rows. Reader callbacks enter through onEpcScanned, which
 * drops repeats using seenEpcs under a lock. processTag then decodes the EPC with
 * RfidManager.decodeSpecialD, looks the part up with CsvHelper.lookupByItem and posts addAuditRow
 * to the main looper, so insertions into rows and adapter notifications run on the main thread.
 * AuditAdapter reads the same rows list directly, and the counters are recomputed from it after
 * every insert or clear. Listening starts in onResume unless manual scan mode is on, and stops in
 * onPause.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.model.ProductInfo

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Inventory audit screen. Every unique scanned EPC is decoded as Special-D and
 * matched against the lookup file; each scan becomes one row.
 *
 * <p>Counters at the top: total scanned · matched · not in lookup file · rejected
 * (Special-D validation failed).
 *
 * <p>"Export CSV" writes {@code audits/lookup_audit_<timestamp>.csv} with columns
 * EPC, decoded part, description, bin and status, and offers it for sharing.
 */
class LookupAuditActivity : RfidScreenActivity() {

    private lateinit var tvStatus: TextView
    private lateinit var tvCountTotal: TextView
    private lateinit var tvCountMatch: TextView
    private lateinit var tvCountMissing: TextView
    private lateinit var tvCountRejected: TextView
    private lateinit var rv: RecyclerView
    private lateinit var adapter: AuditAdapter

    /**
     * processTag and the start-error path post through this handler so that view and list changes
     * run on the main thread, whatever thread the reader callback uses.
     */
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Holds rows newest first and is shared by reference with AuditAdapter, so every change must
     * be followed by a matching notify call.
     */
    private val rows = mutableListOf<AuditRow>()
    /**
     * Holds the uppercase EPCs already processed; it is locked because reader callbacks and
     * onClearClicked may touch it from different threads.
     */
    private val seenEpcs = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lookup_audit)

        tvStatus = findViewById(R.id.tvStatus)
        tvCountTotal = findViewById(R.id.tvCountTotal)
        tvCountMatch = findViewById(R.id.tvCountMatch)
        tvCountMissing = findViewById(R.id.tvCountMissing)
        tvCountRejected = findViewById(R.id.tvCountRejected)
        rv = findViewById(R.id.rvAudit)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = AuditAdapter(rows)
        rv.adapter = adapter

        findViewById<Button>(R.id.btnClear).setOnClickListener { onClearClicked() }
        findViewById<Button>(R.id.btnExport).setOnClickListener { exportCsv() }
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        // Called here so the counters show 0 before the first scan.
        updateCounters()
        // The audit always decodes as Special-D; warn when the configured mode differs.
        val mode = GlobalState.config.rfidIdentifierMode
        // The check ignores case, so a mode of "special_d" keeps the layout's default status text.
        if (!mode.equals("SPECIAL_D", ignoreCase = true)) {
            tvStatus.text = "Audit runs Special-D decode regardless of current mode ($mode). Hold trigger to scan."
        }
    }

    fun onClearClicked() {
        // seenEpcs is emptied too, so tags read before the clear produce new rows when scanned
        // again; the whole list changed, hence notifyDataSetChanged.
        rows.clear(); synchronized(seenEpcs) { seenEpcs.clear() }; adapter.notifyDataSetChanged(); updateCounters()
        tvStatus.text = "Cleared. Hold trigger to scan."
    }

    override fun onResume() {
        super.onResume()
        // Without a reader the status bar turns red and listening is never started.
        if (!GlobalState.isRfidDevice) {
            tvStatus.text = "This device does not have a UHF RFID reader"
            tvStatus.setBackgroundColor(Color.parseColor("#EF4444"))
            return
        }
        // With isManualScanMode true, nothing is started from here.
        if (!isManualScanMode) startInventoryForScreen()
    }

    override fun startInventoryForScreen() {
        try {
            RfidManager.startListening(this) { onEpcScanned(it) }
        } catch (t: Throwable) {
            // Start failures are caught and only shown as status text; the screen stays open.
            ui.post { showStartError(t) }
        }
    }

    override fun onPause() {
        super.onPause()
        // runCatching lets onPause finish even when stopping fails, for example after onResume
        // returned early on a device without a reader.
        runCatching { RfidManager.stopListening(this) }
    }

    private fun onEpcScanned(epc: String) {
        if (epc.isBlank()) return
        // Uppercasing makes "e200ab" and "E200AB" count as one tag for both dedupe and the row.
        val norm = epc.uppercase()
        synchronized(seenEpcs) {
            // Returning inside synchronized releases the lock, and the repeated read is ignored.
            if (norm in seenEpcs) return  // dedupe repeated reads of the same tag
            seenEpcs.add(norm)
        }
        processTag(norm)
    }

    /**
     * Decode + lookup a single EPC. Decoding goes through
     * {@code RfidManager.decodeSpecialD} regardless of the current mode; a tag
     * that fails decoding surfaces as REJECTED, a decoded part missing from the
     * lookup file as NOT_IN_LOOKUP.
     */
    private fun processTag(epc: String) {
        // A null result means Special-D validation failed, which yields a REJECTED row with fixed
        // explanatory text.
        val parsedTag = RfidManager.decodeSpecialD(epc)
        val row = if (parsedTag == null) {
            AuditRow(
                epc = epc,
                part = "—",
                description = "Failed Special-D validation",
                bin = "Check prefix or check-digit",
                status = AuditRow.Status.REJECTED,
            )
        } else {
            // The lookup key is the decoded part number, not the raw EPC.
            val part: ProductInfo? = CsvHelper.lookupByItem(parsedTag.partNumber)
            if (part != null) {
                // Only a leading literal \B\ is removed from the bin, so "\B\A-12" shows as "A-12"
                // and other bins are left unchanged.
                AuditRow(
                    epc = epc,
                    part = parsedTag.partNumber,
                    description = part.name,
                    bin = part.bin.removePrefix("\\B\\"),
                    status = AuditRow.Status.MATCH,
                )
            } else {
                AuditRow(
                    epc = epc,
                    part = parsedTag.partNumber,
                    description = "(not in lookup file)",
                    bin = "Tag may be mis-encoded or part not catalogued",
                    status = AuditRow.Status.NOT_IN_LOOKUP,
                )
            }
        }
        // The row is built on the calling thread; only the list and view update is posted.
        ui.post { addAuditRow(row) }
    }

    fun addAuditRow(row: AuditRow) {
        // Newest at top so the user can glance at the latest scan without scrolling.
        rows.add(0, row)
        // Index 0 matches the add at the head, and scrolling to it keeps the new row in view.
        adapter.notifyItemInserted(0)
        rv.scrollToPosition(0)
        updateCounters()
    }

    private fun updateCounters() {
        // Counts are derived from rows rather than kept as running totals, so clears and inserts
        // can't drift apart; each call makes three passes over the list.
        val total = rows.size
        val matched = rows.count { it.status == AuditRow.Status.MATCH }
        val missing = rows.count { it.status == AuditRow.Status.NOT_IN_LOOKUP }
        val rejected = rows.count { it.status == AuditRow.Status.REJECTED }
        tvCountTotal.text = total.toString()
        tvCountMatch.text = matched.toString()
        tvCountMissing.text = missing.toString()
        tvCountRejected.text = rejected.toString()
    }

    /**
     * Only the text changes; the background colour is left as it was.
     */
    fun showStartError(t: Throwable) {
        tvStatus.text = "Failed to start UHF reader: ${t.message}"
    }

    fun exportCsv() {
        // With no rows, a toast is shown and no file is created.
        if (rows.isEmpty()) {
            Toast.makeText(this, "No rows to export", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // The stamp has one-second resolution, so two exports within the same second write to
            // the same file name.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val dir = File(getExternalFilesDir(null), "audits").apply { if (!exists()) mkdirs() }
            val file = File(dir, "lookup_audit_$stamp.csv")
            file.bufferedWriter().use { w ->
                w.write("EPC,Decoded Part,Description,Bin,Status\n")
                // toList iterates a snapshot, and the CSV follows display order, newest scan
                // first.
                for (r in rows.toList()) {
                    w.write(csvField(r.epc))
                    w.write(","); w.write(csvField(r.part))
                    w.write(","); w.write(csvField(r.description))
                    w.write(","); w.write(csvField(r.bin))
                    // The enum name is written with spaces, e.g. NOT_IN_LOOKUP becomes "NOT IN
                    // LOOKUP"; it skips csvField because the status names contain no comma, quote
                    // or newline.
                    w.write(","); w.write(r.status.name.replace("_", " "))
                    w.write("\n")
                }
            }
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws and the catch below shows a toast.
            val uri: Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Lookup Audit $stamp")
                // The read grant lets the receiving app open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(send, "Send audit CSV"))
        } catch (t: Throwable) {
            Toast.makeText(this, "Export failed: ${t.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A field containing a comma, quote or newline is wrapped in quotes with inner quotes doubled,
     * e.g. 5" bolt, M6 becomes "5"" bolt, M6".
     */
    private fun csvField(value: String): String =
        if (value.contains(',') || value.contains('"') || value.contains('\n'))
            "\"" + value.replace("\"", "\"\"") + "\""
        else value

    /** Result row model — kept as a small data class so the adapter binds cleanly. */
    data class AuditRow(
        val epc: String,
        val part: String,
        val description: String,
        val bin: String,
        val status: Status,
    ) {
        /**
         * There is one status per outcome in processTag: decoded and found, decoded but not found,
         * and failed decode.
         */
        enum class Status { MATCH, NOT_IN_LOOKUP, REJECTED }
    }

    /**
     * The adapter reads the activity's live list, so its size and contents always match rows.
     */
    class AuditAdapter(private val data: List<AuditRow>) :
        RecyclerView.Adapter<AuditAdapter.Holder>() {

        class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val part: TextView = v.findViewById(R.id.tvAuditPart)
            val epc: TextView = v.findViewById(R.id.tvAuditEpc)
            val desc: TextView = v.findViewById(R.id.tvAuditDesc)
            val bin: TextView = v.findViewById(R.id.tvAuditBin)
            val status: TextView = v.findViewById(R.id.tvAuditStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audit_row, parent, false)
            return Holder(v)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val r = data[position]
            holder.part.text = r.part
            // Only the display is shortened: a 24-character EPC shows its first 12 characters and
            // "…", while the CSV keeps the full value.
            holder.epc.text = if (r.epc.length > 12) r.epc.substring(0, 12) + "…" else r.epc
            holder.desc.text = r.description
            holder.bin.text = r.bin
            // Every branch sets both text and colour because holders are recycled, and a colour
            // left unset would carry over from an earlier row.
            when (r.status) {
                AuditRow.Status.MATCH -> {
                    holder.status.text = "✓ MATCH"
                    holder.status.setTextColor(Color.parseColor("#22C55E"))
                }
                AuditRow.Status.NOT_IN_LOOKUP -> {
                    holder.status.text = "⚠ NOT IN\nLOOKUP"
                    holder.status.setTextColor(Color.parseColor("#F59E0B"))
                }
                AuditRow.Status.REJECTED -> {
                    holder.status.text = "✗ REJECTED"
                    holder.status.setTextColor(Color.parseColor("#EF4444"))
                }
            }
        }

        override fun getItemCount(): Int = data.size
    }
}
