package com.nornenor.endpoint.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.RfidManager
import com.nornenor.endpoint.common.SoundManager

/**
 * Detect Tag — lists every tag the reader detects in its field, one line per EPC with the
 * latest signal strength, and counts the distinct tags. Opened from the UHF tools (feature
 * UHF_DETECT) and the write-tag menu.
 */
class DetectTagActivity : RfidScreenActivity() {

    private lateinit var tvStatus: TextView
    private lateinit var lvTags: ListView
    private lateinit var adapter: ArrayAdapter<String>

    // EPC → latest RSSI in dBm (Int.MIN_VALUE when the reader gives none), in detection order.
    private val detected = LinkedHashMap<String, Int>()
    private val lines = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect_tag)

        tvStatus = findViewById(R.id.tvStatus)
        lvTags = findViewById(R.id.lvTags)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
        lvTags.adapter = adapter

        findViewById<Button>(R.id.btnBack).setOnClickListener { onBackClick(this, it) }
    }

    override fun onResume() {
        super.onResume()
        if (!GlobalState.isRfidDevice) {
            tvStatus.text = "This device does not have a UHF RFID reader"
            tvStatus.setBackgroundColor(Color.parseColor("#EF4444"))
            return
        }
        // In manual scan mode the trigger starts detection.
        if (!isManualScanMode) startInventoryForScreen()
        else tvStatus.text = "Press and hold the device trigger to detect tags"
    }

    override fun onPause() {
        super.onPause()
        runCatching { RfidManager.stopListening(this) }
    }

    override fun startInventoryForScreen() {
        try {
            RfidManager.startListening(this) { epc, rssi -> onTagDetected(epc, rssi) }
        } catch (t: Throwable) {
            tvStatus.text = "Failed to start UHF reader: ${t.message}"
        }
    }

    private fun onTagDetected(epc: String, rssi: Int) {
        if (epc.isBlank()) return
        val isNew = detected.put(epc.uppercase(), rssi) == null
        lines.clear()
        detected.forEach { (tag, dbm) -> lines.add(if (dbm == Int.MIN_VALUE) tag else "$tag  ($dbm dBm)") }
        adapter.notifyDataSetChanged()
        tvStatus.text = "Tags detected: ${detected.size}"
        if (isNew) SoundManager.playOk()
    }

    companion object {
        @JvmStatic
        fun onBackClick(activity: DetectTagActivity, view: View) {
            activity.finish()
        }
    }
}
