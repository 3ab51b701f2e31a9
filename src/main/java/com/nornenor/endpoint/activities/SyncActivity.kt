/*
 * Shows the configured sync method and target, and lets the user run a file sync or a lookup fetch
 * while a log view shows the progress. Each run button clears the log and starts a plain Thread
 * that calls a companion helper. The helper makes the blocking SyncManager call, sends each
 * progress message to the UI thread through runOnUiThread, and then posts the final result
 * formatter. The formatter appends a summary and plays an OK or NG sound. The labels are built
 * from GlobalState.config in onCreate and built again in onResume.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.SoundManager
import com.nornenor.endpoint.common.SyncManager

class SyncActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun showSyncResult(tv: TextView, result: SyncManager.SyncResult) {
            if (!result.success && result.filesSent == 0 &&
                result.message.isNotBlank()) {
                tv.append("\nError: ${result.message}\n")
            } else {
                tv.append("\nComplete — Sent: ${result.filesSent}  " +
                        "Errors: ${result.errors}\n")
                if (result.message.isNotBlank()) {
                    tv.append("${result.message}\n")
                }
            }
            // The OK sound needs both the success flag and zero errors, so a successful result
            // with errors=3 still plays NG.
            if (result.success && result.errors == 0) SoundManager.playOk()
            else SoundManager.playNg()
        }

        @JvmStatic
        fun showLookupResult(tv: TextView, result: SyncManager.SyncResult) {
            if (result.message.isNotBlank()) {
                tv.append("\n${result.message}\n")
            }
            if (result.success) SoundManager.playOk()
            else SoundManager.playNg()
        }

        /**
         * Called on the worker thread, so syncFiles can block without freezing the screen. The
         * result is posted after the progress lines that were posted from this same thread, so it
         * appears below them.
         */
        fun startFileSync(activity: SyncActivity, tv: TextView) {
            val result = SyncManager.syncFiles(activity) { msg ->
                postProgress(activity, tv, msg)
            }
            activity.runOnUiThread { showSyncResult(tv, result) }
        }

        fun startLookupFetch(activity: SyncActivity, tv: TextView) {
            val result = SyncManager.fetchLookup(activity) { msg ->
                postProgress(activity, tv, msg)
            }
            activity.runOnUiThread { showLookupResult(tv, result) }
        }

        @JvmStatic
        fun postProgress(activity: SyncActivity, tv: TextView, msg: String) {
            activity.runOnUiThread { appendLine(tv, msg) }
        }

        @JvmStatic
        fun appendLine(tv: TextView, msg: String) {
            tv.append(msg + "\n")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync)

        val tvLog    = findViewById<TextView>(R.id.tvSyncLog)
        val tvMethod = findViewById<TextView>(R.id.tvSyncMethod)
        val tvTarget = findViewById<TextView>(R.id.tvSyncTarget)
        val config   = GlobalState.config

        // Method label
        tvMethod.text = when (config.syncMethod) {
            "FTP"       -> "FTP"
            "REST_API"  -> "REST API"
            "BLUETOOTH" -> "Bluetooth"
            else        -> "Network Share"
        }

        // Target label
        tvTarget.text = "Target: ${when (config.syncMethod) {
            "FTP"       -> config.ftpHost.ifBlank { "not configured" }
            "REST_API"  -> config.apiBaseUrl.ifBlank { "not configured" }
            "BLUETOOTH" -> config.btDeviceName.ifBlank { "no device selected" }
            else        -> config.syncPath.ifBlank { "not configured" }
        }}"

        findViewById<Button>(R.id.btnSync).setOnClickListener {
            // Setting the text replaces the log from the previous run before the new thread
            // starts.
            tvLog.text = "Starting sync...\n"
            Thread { startFileSync(this, tvLog) }.start()
        }

        findViewById<Button>(R.id.btnGetLookup).setOnClickListener {
            tvLog.text = "Fetching lookup file...\n"
            Thread { startLookupFetch(this, tvLog) }.start()
        }

        findViewById<Button>(R.id.btnSyncSettings).setOnClickListener { openSyncSettings() }

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    fun openSyncSettings() {
        startActivity(Intent(this, SyncSettingsActivity::class.java))
    }

    override fun onResume() {
        // onResume also runs right after onCreate on first start, so on first display both labels
        // are computed twice.
        super.onResume()
        // Refresh labels in case settings changed
        val config   = GlobalState.config
        val tvMethod = findViewById<TextView>(R.id.tvSyncMethod)
        if (tvMethod != null) {
            tvMethod.text = when (config.syncMethod) {
                "FTP"       -> "FTP"
                "REST_API"  -> "REST API"
                "BLUETOOTH" -> "Bluetooth"
                else        -> "Network Share"
            }
        }
        val tvTarget = findViewById<TextView>(R.id.tvSyncTarget)
        if (tvTarget != null) {
            tvTarget.text = "Target: ${when (config.syncMethod) {
                "FTP"       -> config.ftpHost.ifBlank { "not configured" }
                "REST_API"  -> config.apiBaseUrl.ifBlank { "not configured" }
                "BLUETOOTH" -> config.btDeviceName.ifBlank { "no device selected" }
                else        -> config.syncPath.ifBlank { "not configured" }
            }}"
        }
    }
}
