/*
 * Tallies scanned item codes against an optional dispatch slip of expected items. Codes come from
 * typed entry, scanner broadcasts or RFID reads. onCreate reads the launch extras, loads the slip
 * into expectedRecords and picks a fresh batch output file. handleScan then merges each code into
 * scanRecords, appending first-time items to that file and flagging items that are off the slip or
 * over quantity. saveData writes the whole list to the file, and saveRequired decides whether
 * leaving the screen asks to save. The barcode receiver and RFID listener are registered in
 * onResume and released in onPause, so scans are handled only while the screen is in the
 * foreground.
 */
package com.nornenor.endpoint.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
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
import com.nornenor.endpoint.common.CsvHelper
import com.nornenor.endpoint.common.FileHelper
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.model.ScanRecord

import java.io.File

/**
 * DispatchActivity — barcode + optional RFID scanning on a Dispatch Slip.
 */
class DispatchActivity : AppCompatActivity() {

    /**
     * Keys for the launch Intent's extras; onCreate falls back to the defaults given there when an
     * extra is missing.
     */
    companion object {
        const val EXTRA_RFID      = "rfid_device"
        const val EXTRA_ACTIVITY  = "activity"
        const val EXTRA_2D        = "two_d_device"
        const val EXTRA_SLIP_FILE = "slip_file"
    }

    /**
     * RFID listening in onResume needs both this flag and the rfidTagRecording config setting.
     */
    private var rfidDevice   = false
    private var is2DDevice   = true
    /**
     * Set by every scan, removal and clear, and reset only by a successful saveData; onBackPressed
     * and onSaveAndExitClicked rely on it.
     */
    private var saveRequired = false
    /**
     * Blank means no slip was given, and then no new record is ever flagged as off-slip.
     */
    private var slipFile     = ""

    /**
     * Newest first, because new records are inserted at index 0; the adapter is built over this
     * list and is notified after each change made here.
     */
    private val scanRecords     = mutableListOf<ScanRecord>()
    /**
     * Filled only by loadSlip, so it stays empty when no slip file was passed in.
     */
    private val expectedRecords = mutableListOf<ScanRecord>()
    private lateinit var adapter: ScanRecordAdapter

    private lateinit var tvTitle:    TextView
    private lateinit var tvStatus:   TextView
    private lateinit var tvCounts:   TextView
    private lateinit var etItemCode: EditText
    private lateinit var etQty:      EditText
    private lateinit var rvRecords:  RecyclerView

    /**
     * Set in onCreate before any scan can arrive; handleScan and saveData dereference it with !!.
     */
    private var outputFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch)

        rfidDevice = intent.getBooleanExtra(EXTRA_RFID,      false)
        is2DDevice = intent.getBooleanExtra(EXTRA_2D,        true)
        slipFile   = intent.getStringExtra(EXTRA_SLIP_FILE)  ?: ""

        tvTitle    = findViewById(R.id.tvTitle)
        tvStatus   = findViewById(R.id.tvStatus)
        tvCounts   = findViewById(R.id.tvCounts)
        etItemCode = findViewById(R.id.etItemCode)
        etQty      = findViewById(R.id.etQty)
        rvRecords  = findViewById(R.id.rvRecords)

        adapter = ScanRecordAdapter(scanRecords) { record, _ -> showDetail(record) }
        rvRecords.layoutManager = LinearLayoutManager(this)
        rvRecords.adapter = adapter

        // Loaded before updateCounts runs, so the first count line already reflects the slip.
        if (slipFile.isNotBlank()) loadSlip(File(slipFile))

        val dir = FileHelper.folderForActivity(this, "Dispatch")
        // Each opening of the screen starts a new batch file named from the terminal number.
        outputFile = File(dir, FileHelper.newBatchFileName(GlobalState.config.terminalNumber))

        setupButtons()
        updateCounts()
    }

    /**
     * Resolves the code by barcode lookup, then item lookup, then the raw text itself. The
     * quantity comes from etQty and falls back to 1 when that field is empty or not a whole
     * number. Blank input is ignored.
     */
    fun handleScan(raw: String) {
        if (raw.isBlank()) return
        val lookup = CsvHelper.lookupByBarcode(raw) ?: CsvHelper.lookupByItem(raw)
        val code   = lookup?.itemCode ?: raw
        val qty    = etQty.text.toString().toIntOrNull() ?: 1

        // Both matches ignore case, so "ab12" and "AB12" count as the same item.
        val expected = expectedRecords.firstOrNull { it.itemCode.equals(code, true) }
        val existing = scanRecords.firstOrNull   { it.itemCode.equals(code, true) }

        // A repeat scan changes only the in-memory record; the output file shows the new count
        // only after saveData.
        if (existing != null) {
            existing.count += qty
            // On a repeat scan an off-slip record keeps its flag; a slip record is flagged on
            // over-dispatch. For example, with 5 expected, scanning 3 and then 3 gives 6/5.
            existing.hasError = if (expected == null) existing.hasError else existing.count > expected.quantity
            // The adapter refreshes the row it already holds, without a new insert.
            adapter.addOrUpdate(existing)
            if (existing.hasError) {
                tvStatus.text = if (expected == null) "NOT IN SLIP: ${existing.itemCode}"
                    else "OVER-DISPATCH: ${existing.itemCode} (${existing.count}/${expected.quantity})"
                SoundManager.playNg()
            } else {
                tvStatus.text = "Updated: ${existing.itemCode} count=${existing.count}"
                SoundManager.playOk()
            }
        } else {
            val desc      = lookup?.name ?: ""
            // A slip item takes its expected quantity from the slip; an off-slip item uses the
            // scanned quantity, so it can never show as over-dispatched.
            val expQty    = expected?.quantity ?: qty
            // The RFID tag is kept only when the raw input passes the EPC check, as an RFID read
            // would; typed or barcode codes leave it blank.
            val validEpc  = if (RfidManager.isValidEpc(raw)) raw else ""

            val record = ScanRecord(
                itemCode    = code,
                description = desc,
                quantity    = expQty,
                count       = qty,
                binTo       = "01-01-01-01-02",
                rfidTag     = validEpc
            )
            // Without a slip nothing counts as an error; with a slip, any code absent from it is
            // flagged.
            record.hasError = expected == null && slipFile.isNotBlank()
            scanRecords.add(0, record)
            adapter.notifyItemInserted(0)
            // Only first-time items are appended here; later changes reach the file only through
            // saveData.
            CsvHelper.appendRecord(outputFile!!, record)

            if (record.hasError) {
                tvStatus.text = "NOT IN SLIP: $code"
                SoundManager.playNg()
            } else {
                tvStatus.text = "Scanned: $code"
                SoundManager.playOk()
            }
        }

        saveRequired = true
        // Clearing the entry field readies it for the next code, while the quantity field keeps
        // its value.
        etItemCode.setText("")
        updateCounts()
        SoundManager.vibrate(this)
    }

    /**
     * Replaces any earlier slip rather than adding to it.
     */
    private fun loadSlip(file: File) {
        expectedRecords.clear()
        expectedRecords.addAll(CsvHelper.readSlipFile(file))
        tvTitle.text  = "Dispatch: ${file.name}"
        tvStatus.text = "Ref File loaded: ${expectedRecords.size} items expected"
    }

    fun saveData() {
        // Skips saving only when the list is empty and nothing is pending; after a clear, the
        // empty list is still written.
        if (scanRecords.isEmpty() && !saveRequired) {
            Toast.makeText(this, "No data to save", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // On an exception saveRequired stays true, and onSaveAndExitClicked then keeps the
            // screen open.
            CsvHelper.writeRecords(outputFile!!, scanRecords, false)
            saveRequired = false
            Toast.makeText(this, "Saved: ${outputFile!!.name}", Toast.LENGTH_LONG).show()
            SoundManager.playOk()
        } catch (e: Exception) {
            Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun setupButtons() {
        // Only a hardware Enter key triggers a scan; editor actions with a null KeyEvent return
        // false and are not consumed.
        etItemCode.setOnEditorActionListener { _, _, e ->
            onDispatchEditorAction(e)
        }
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            onAddButtonClicked()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener { saveData() }
        findViewById<Button>(R.id.btnClear).setOnClickListener { confirmClear() }
        findViewById<Button>(R.id.btnBack).setOnClickListener { onBackPressed() }
    }

    fun onDispatchEditorAction(e: KeyEvent?): Boolean =
        if (e?.keyCode == KeyEvent.KEYCODE_ENTER) {
            handleScan(etItemCode.text.toString().trim()); true
        } else false

    fun onAddButtonClicked() {
        handleScan(etItemCode.text.toString().trim())
    }

    /**
     * The expected quantity is looked up again by case-insensitive code; "N/A" means the item is
     * not on the slip.
     */
    private fun showDetail(record: ScanRecord) {
        val expected: ScanRecord? = expectedRecords.firstOrNull {
            it.itemCode.equals(record.itemCode, true)
        }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle(record.itemCode)
            .setMessage(
                "Description: ${record.description}\n" +
                "Scanned Qty: ${record.count}\n" +
                "Expected:    ${expected?.quantity ?: "N/A"}\n" +
                "Status:      ${if (record.hasError) "ERROR" else "OK"}\n" +
                "RFID:        ${record.rfidTag.ifBlank { "—" }}"
            )
            .setPositiveButton("OK", null)
            .setNegativeButton("Remove") { _, _ ->
                onRemoveRecordClicked(record)
            }
            .show()
    }

    /**
     * Removes the record only from the list; any line already appended to the output file stays
     * until the next save.
     */
    fun onRemoveRecordClicked(record: ScanRecord) {
        scanRecords.remove(record)
        adapter.notifyDataSetChanged()
        updateCounts()
        saveRequired = true
    }

    /**
     * Example: a slip of 3 items and 4 scanned records, 2 of them on the slip, gives "Matched: 2 /
     * 4", since the total is the larger of the two sizes. With no slip, every scanned record
     * counts as matched.
     */
    private fun updateCounts() {
        val matched = if (expectedRecords.isEmpty()) scanRecords.size else
            scanRecords.count { s -> expectedRecords.any { it.itemCode.equals(s.itemCode, true) } }
        val total = maxOf(expectedRecords.size, scanRecords.size)
        tvCounts.text = "Scanned: ${scanRecords.size}  Matched: $matched / $total"
    }

    fun confirmClear() {
        // With nothing to clear, no dialog is shown.
        if (scanRecords.isEmpty()) return
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Confirm").setMessage("Clear all scanned records?")
            .setPositiveButton("OK") { _, _ ->
                onConfirmClearClicked()
            }
            .setNegativeButton("Cancel", null).show()
    }

    fun onConfirmClearClicked() {
        scanRecords.clear()
        adapter.notifyDataSetChanged()
        // After clearing, the output file still holds the cleared records, so exit asks to save.
        saveRequired = true
        updateCounts()
    }

    /**
     * Cancel keeps the screen open; "Exit Without Saving" leaves the output file with only the
     * appended first scans.
     */
    override fun onBackPressed() {
        if (saveRequired) {
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Unsaved Data")
                .setMessage("Save dispatch data before exiting?")
                .setPositiveButton("Save & Exit") { _, _ -> onSaveAndExitClicked() }
                .setNegativeButton("Exit Without Saving") { _, _ -> finish() }
                .setNeutralButton("Cancel", null).show()
        } else { finish() }
    }

    fun onSaveAndExitClicked() {
        // Finishes only if saveData succeeded, because a failed save leaves saveRequired set.
        saveData(); if (!saveRequired) finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        // These hardware keys are consumed so they have no effect here; F2 saves and F1 acts like
        // Back.
        KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_FOCUS, KeyEvent.KEYCODE_PROG_RED,
        KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6,
        KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10,
        KeyEvent.KEYCODE_BUTTON_2, KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_BUTTON_4 -> true
        KeyEvent.KEYCODE_F2     -> { saveData(); true }
        KeyEvent.KEYCODE_F1     -> { onBackPressed(); true }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Listens for many scanner broadcast actions at once, so one receiver handles scans from
        // different devices.
        val filter = IntentFilter().apply {
            addAction("android.intent.action.SCANRESULT")
            addAction("android.intent.action.SCAN_RESULT")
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
        // RECEIVER_EXPORTED lets broadcasts from other apps, such as a scanner service, reach the
        // receiver; the flag is passed only on API 33 and above.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(barcodeReceiver, filter)
        }
        if (rfidDevice && GlobalState.config.rfidTagRecording) {
            // The EPC callback is marshalled onto the UI thread because handleScan updates views
            // and the adapter.
            RfidManager.startListening(this) { epc ->
                runOnUiThread { handleScan(epc) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Errors are swallowed, for example when unregistering a receiver that was never
        // registered.
        try { unregisterReceiver(barcodeReceiver) } catch (_: Exception) {}
        try { RfidManager.stopListening(this) } catch (_: Throwable) {}
    }

    private val barcodeReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // Tries the known extra names in order and uses the first one present; a broadcast
            // with none of them is ignored.
            val raw = intent.getStringExtra("value")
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
            handleScan(raw.trim())
        }
    }
}
