/*
 * Lets the user pick a stock-take count file, adds up its counted quantities per item code, and
 * matches them against the stock that GlobalState.lookupByItem expects. The comparison runs on its
 * own thread, which publishes its result through the volatile `lines` field. applyFilter then
 * fills the list from `lines`, keeping only the lines with a variance when the checkbox is ticked,
 * and stores that view in `shown`. Export writes `shown`, so the file holds exactly what the list
 * displays. The companion functions are the entry points through which the click listeners and
 * task objects reach the private members.
 */
package com.nornenor.endpoint.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.model.VarianceLine
import java.io.File

/**
 * Variance report: compares a stock-take count file with the expected stock of the lookup and
 * exports the result as CSV.
 */
class VarianceReportActivity : AppCompatActivity() {

    /**
     * Static entry points used by VarianceReportClickListener and VarianceReportTask, each passing
     * the activity in; the selectors 0 to 3 in onCreate match the four click handlers here.
     */
    companion object {
        private const val REPORT_PREFIX = "variance_"

        @JvmStatic fun onPickCountFileClick(act: VarianceReportActivity, view: View) = act.showCountFilePicker()

        @JvmStatic fun onRunVariance(act: VarianceReportActivity, view: View) = act.runVariance()

        @JvmStatic fun onExportClick(act: VarianceReportActivity, view: View) = act.exportReport()

        @JvmStatic fun onBackClick(act: VarianceReportActivity, view: View) = act.finish()

        @JvmStatic fun buildVarianceLines(act: VarianceReportActivity) = act.buildLines()

        @JvmStatic fun applyFilterOnUi(act: VarianceReportActivity) = act.applyFilter()

        /**
         * The names in the picker come from `files` in the same order, so `which` indexes the
         * chosen file directly.
         */
        @JvmStatic fun onCountFileSelected(act: VarianceReportActivity, files: List<*>, dialog: DialogInterface, which: Int) {
            act.countFile = files[which] as File
            act.tvCountFile.text = act.countFile?.name
        }

        /** Reports written by Export; they are no count files. */
        @JvmStatic fun isReportFile(file: File): Boolean =
            file.isFile && file.name.startsWith(REPORT_PREFIX) && file.name.endsWith(".csv")

        /** Lines with a variance sort before those without. */
        @JvmStatic fun noVarianceSortKey(line: VarianceLine): Comparable<*> = !line.hasVariance

        /**
         * Second sort key: lines with the same variance state are ordered by item code.
         */
        @JvmStatic fun itemCodeSortKey(line: VarianceLine): Comparable<*> = line.itemCode
    }

    private lateinit var tvCountFile: TextView
    private lateinit var tvSummary:   TextView
    private lateinit var lvVariance:  ListView
    private lateinit var cbVarianceOnly: CheckBox

    private var countFile: File? = null
    @Volatile private var lines: List<VarianceLine> = emptyList()
    /**
     * Only touched on the UI thread; the filtered view that export writes.
     */
    private var shown: List<VarianceLine> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_variance_report)
        tvCountFile    = findViewById(R.id.tvCountFile)
        tvSummary      = findViewById(R.id.tvVarianceSummary)
        lvVariance     = findViewById(R.id.lvVariance)
        cbVarianceOnly = findViewById(R.id.cbVarianceOnly)

        findViewById<Button>(R.id.btnPickCountFile).setOnClickListener(VarianceReportClickListener(this, 0))
        findViewById<Button>(R.id.btnRunVariance).setOnClickListener(VarianceReportClickListener(this, 1))
        findViewById<Button>(R.id.btnExport).setOnClickListener(VarianceReportClickListener(this, 2))
        findViewById<Button>(R.id.btnBack).setOnClickListener(VarianceReportClickListener(this, 3))
        // Ticking or unticking refilters the last result without comparing again.
        cbVarianceOnly.setOnCheckedChangeListener { _, _ -> applyFilter() }
    }

    /** Stock-take sessions saved by the data entry screen, newest first. */
    private fun showCountFilePicker() {
        // A missing folder makes listFiles return null, which becomes an empty list and so the "no
        // files" toast.
        val files = FileHelper.folderForActivity(this, "StockTake")
            .listFiles { f -> f.isFile && f.name.endsWith(".csv", ignoreCase = true) && !isReportFile(f) }
            ?.sortedByDescending { it.lastModified() } ?: emptyList()
        if (files.isEmpty()) {
            Toast.makeText(this, "No stock-take count files found", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Select count file")
            .setItems(files.map { it.name }.toTypedArray()) { d, which -> onCountFileSelected(this, files, d, which) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun runVariance() {
        if (countFile == null) {
            Toast.makeText(this, "Select a count file first", Toast.LENGTH_SHORT).show()
            return
        }
        // This text stays until applyFilter writes the item counts after the worker finishes.
        tvSummary.text = "Comparing…"
        Thread(VarianceReportTask(this, 0)).start()
    }

    /** Worker thread: counted quantities per item against the lookup's stock, then the UI update. */
    private fun buildLines() {
        // Keys are upper-cased item codes, so "ab12" with 3 and "AB12" with 2 sum to AB12 = 5;
        // `names` keeps the first spelling seen ("ab12") for display.
        val counted = mutableMapOf<String, Int>()
        val names   = mutableMapOf<String, String>()
        // With no count file selected the worker returns at once and never posts a UI update.
        for (r in CsvHelper.readRecords(countFile ?: return)) {
            if (r.itemCode.isBlank()) continue
            val key = r.itemCode.uppercase()
            counted[key] = (counted[key] ?: 0) + r.count
            names.putIfAbsent(key, r.itemCode)
        }
        val result = mutableListOf<VarianceLine>()
        // Removing each matched entry from `counted` leaves only the codes the lookup lacks. A
        // lookup item that was never counted gets 0 counted. Stock such as " 12 " reads as 12, and
        // unparsable stock reads as 0.
        for ((key, p) in GlobalState.lookupByItem) {
            result.add(VarianceLine(p.itemCode, p.name, p.stock.trim().toIntOrNull() ?: 0, counted.remove(key) ?: 0))
        }
        // Counted items the lookup doesn't know were expected nowhere.
        for ((key, qty) in counted) result.add(VarianceLine(names[key] ?: key, "", 0, qty))
        // false sorts before true, so the lines with a variance come first and each group is
        // ordered by item code.
        lines = result.sortedWith(compareBy({ noVarianceSortKey(it) }, { itemCodeSortKey(it) }))
        runOnUiThread(VarianceReportTask(this, 1))
    }

    private fun applyFilter() {
        val all = lines
        // `all` is read once, so the list and the summary come from the same result even if
        // `lines` changes meanwhile.
        shown = if (cbVarianceOnly.isChecked) all.filter { it.hasVariance } else all
        // A positive variance gets "+", a negative one already carries its "-" sign, and zero
        // shows without a sign.
        lvVariance.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, shown.map {
            "${it.itemCode}  ${it.description}\n   Expected ${it.expectedQty}  Counted ${it.countedQty}  " +
                "Variance ${if (it.variance > 0) "+" else ""}${it.variance}"
        })
        // The summary always counts the whole result, not just the filtered view.
        tvSummary.text = "Items: ${all.size}  With variance: ${all.count { it.hasVariance }}"
    }

    private fun exportReport() {
        // An empty view also occurs when "variance only" is ticked and no line differs, even after
        // a run.
        if (shown.isEmpty()) {
            Toast.makeText(this, "Nothing to export — run the report first", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val file = FileHelper.newReportFile(this, REPORT_PREFIX)
            // The header line comes first, then one CSV line per shown line, each ending in a
            // newline.
            file.writeText(VarianceLine.CSV_HEADER + "\n" + shown.joinToString("\n") { it.toCsvLine() } + "\n")
            Toast.makeText(this, "Exported: ${file.name}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Export failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
