/*
 * Shows today's audit entries in a list, newest first, with a count, and exports those same
 * entries to a CSV report file. onCreate gives each button its own click listener object and then
 * calls refresh. refresh stores the list in entries, which exportEntries writes, so the file holds
 * what was last shown rather than a fresh read.
 */
package com.nornenor.endpoint.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AuditLogger
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.model.AuditEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Audit log viewer: today's audit entries, newest first, with CSV export. */
class AuditLogActivity : AppCompatActivity() {

    /**
     * Static entry points that take the activity, for click listeners outside this class; being in
     * the companion, they can call its private methods.
     */
    companion object {
        @JvmStatic fun onRefreshClick(act: AuditLogActivity, view: View) = act.refresh()

        @JvmStatic fun onExportClick(act: AuditLogActivity, view: View) = act.exportEntries()

        @JvmStatic fun onBackClick(act: AuditLogActivity, view: View) = act.finish()
    }

    private lateinit var tvSummary: TextView
    private lateinit var lvAuditLog: ListView
    private var entries: List<AuditEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_log)
        tvSummary  = findViewById(R.id.tvAuditSummary)
        lvAuditLog = findViewById(R.id.lvAuditLog)
        findViewById<Button>(R.id.btnRefresh).setOnClickListener(AuditLogClickListener(this, 0))
        findViewById<Button>(R.id.btnExport).setOnClickListener(AuditLogClickListener(this, 1))
        findViewById<Button>(R.id.btnBack).setOnClickListener(AuditLogClickListener(this, 2))
        refresh()
    }

    private fun refresh() {
        // reversed() flips the order todayEntries returns, and the reversed copy is the one kept
        // for export.
        entries = AuditLogger.todayEntries(this).reversed()
        val time = SimpleDateFormat("HH:mm:ss", Locale.US)
        // Each row starts with the time as HH:mm:ss in the device's time zone, then event type and
        // activity; an item line "code × quantity" follows only when itemCode is not blank, and a
        // detail line only when detail is not blank.
        lvAuditLog.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map {
            "${time.format(Date(it.timestamp))}  ${it.eventType}  ${it.activity}" +
                (if (it.itemCode.isNotBlank()) "\n   ${it.itemCode} × ${it.quantity}" else "") +
                (if (it.detail.isNotBlank()) "\n   ${it.detail}" else "")
        })
        tvSummary.text = "Today: ${entries.size} entries"
    }

    private fun exportEntries() {
        // With an empty list no report file is created.
        if (entries.isEmpty()) {
            Toast.makeText(this, "No entries to export", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val file = FileHelper.newReportFile(this, "audit_")
            // Header line, then one CSV line per entry in the displayed order, ending with a
            // newline.
            file.writeText(AuditEntry.CSV_HEADER + "\n" + entries.joinToString("\n") { it.toCsvLine() } + "\n")
            Toast.makeText(this, "Exported: ${file.name}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Export failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
