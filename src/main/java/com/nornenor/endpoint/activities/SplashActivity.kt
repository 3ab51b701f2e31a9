/*
 * Runs at app start. It loads saved settings into GlobalState and offers to restore a backup while
 * the configuration still looks unset. It then either routes straight on or shows a timed splash
 * screen with the licence status. A Handler on the main looper drives the progress bar in fixed
 * ticks. On the last tick it calls routeAfterSplash, which picks LicenseActivity or MainActivity
 * from the licence status and finishes this activity. The licence buttons and onDestroy clear all
 * pending ticks, so a queued tick cannot route after the activity has left.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.BackupManager
import com.nornenor.endpoint.common.GlobalState
import com.nornenor.endpoint.common.LicenseManager

class SplashActivity : AppCompatActivity() {

    /**
     * Tick counter for the progress runnable; it only grows and is never reset, so the timer runs
     * once per instance.
     */
    private var progressValue        = 0
    /**
     * Together with PROGRESS_INTERVAL_MS this fixes the tick count: 2500 / 25 = 100 ticks, about
     * 2.5 s before routing.
     */
    private val SPLASH_DURATION_MS  = 2_500L
    private val PROGRESS_INTERVAL_MS = 25L   // triggers a UI update every 25ms
    /**
     * Bound to the main looper so posted ticks run on the UI thread and may touch views; this is
     * the handler the cancel calls clear.
     */
    private val handler              = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ── Load settings ────────────────────────────────────────────────────
        GlobalState.config = try { AppPreferences.load(this@SplashActivity) } catch (_: Exception) { GlobalState.config }

        // ── Offer backup restore while config is still at defaults ───────────
        if (GlobalState.config.terminalNumber == "T001" &&
            GlobalState.config.syncPath.isEmpty() &&
            GlobalState.config.server.isEmpty()
        ) {
            // Only the newest backup is considered; if there is none or readBackup gives null, no
            // dialog appears and start-up continues normally.
            val backup = BackupManager.latestBackupFile(this@SplashActivity)
            val data = if (backup != null) BackupManager.readBackup(backup) else null
            if (data != null) {
                val excluded = if (data.passwordsExcluded)
                    "\n\nNote: Sync passwords are not stored in backups and must be re-entered." else ""
                // show() returns at once, so start-up continues below without waiting for an
                // answer; setCancelable(false) means only Restore or Start Fresh closes the
                // dialog.
                AlertDialog.Builder(this@SplashActivity, R.style.Theme_EndPoint_Dialog)
                    .setTitle("Restore Configuration")
                    .setMessage(
                        "A configuration backup was found.\n\n" +
                        "Terminal:  ${data.terminal}\n" +
                        "Backed up: ${data.backupTime}\n" +
                        "Users:     ${data.users.size}" +
                        excluded +
                        "\n\nRestore this configuration?"
                    )
                    .setPositiveButton("Restore") { _, _ -> restoreBackup(data) }
                    .setNegativeButton("Start Fresh", null)
                    .setCancelable(false)
                    .show()
            }
        }

        // ── Skip splash if disabled ───────────────────────────────────────────
        if (!GlobalState.config.showSplashScreen) { routeAfterSplash(); return }

        // ── Apply layout ──────────────────────────────────────────────────────
        setContentView(R.layout.activity_splash)
        // Layout-fullscreen plus fullscreen hide the status bar and let content draw under it; the
        // action bar is hidden separately on the next line.
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
        )
        supportActionBar?.hide()

        // ── Set version text ──────────────────────────────────────────────────
        try { findViewById<TextView>(R.id.tvSplashVersion)?.text = "WMS Endpoint Advanced v01  \u00b7  product-site.example" } catch (_: Exception) { }

        // ── Licence status on splash ──────────────────────────────────────────
        try {
            // Status is read here only for display; routeAfterSplash reads it again when the timer
            // ends.
            val tvStatus = findViewById<TextView>(R.id.tvSplashStatus)
            // Each optional view lookup is wrapped on its own so a failure becomes null instead of
            // aborting the rest; the outer catch swallows anything else and the splash continues
            // without status text.
            val tvDevId  = try { findViewById<TextView>(R.id.tvSplashDeviceId) } catch (_: Exception) { null }
            val btnKey   = try { findViewById<Button>(R.id.btnSplashGetKey) } catch (_: Exception) { null }
            val devId    = LicenseManager.getDeviceId(this)
            when (LicenseManager.checkStatus(this)) {
                LicenseManager.Status.LIMITED -> {
                    tvStatus?.text = "Limited Mode \u2014 No Licence Key"
                    tvStatus?.setTextColor(Color.parseColor("#FCD34D"))
                    tvDevId?.text  = "Device ID:  $devId"
                    tvDevId?.visibility = View.VISIBLE
                    btnKey?.visibility  = View.VISIBLE
                    // LIMITED shows the device ID and the key button with its text as laid out,
                    // unlike BLOCKED and TRIAL_EXPIRED, which relabel the button.
                    btnKey?.setOnClickListener { openLicenseFromButton() }
                }
                LicenseManager.Status.TRIAL, LicenseManager.Status.TRIAL_EXPIRING -> {
                    val d = LicenseManager.trialDaysRemaining(this)
                    tvStatus?.text = "Trial \u2014 $d days remaining"
                    tvStatus?.setTextColor(Color.parseColor("#93C5FD"))
                }
                LicenseManager.Status.EXPIRING_SOON -> {
                    // EXPIRING_SOON counts days until the paid licence expires, not trial days.
                    val d = LicenseManager.daysUntilExpiry(this)
                    tvStatus?.text = "Licence expires in $d days"
                    tvStatus?.setTextColor(Color.parseColor("#FCD34D"))
                }
                LicenseManager.Status.BLOCKED -> {
                    tvStatus?.text = "Update required \u2014 this version is no longer supported"
                    tvStatus?.setTextColor(Color.parseColor("#EF4444"))
                    btnKey?.text = "Learn More"
                    btnKey?.visibility  = View.VISIBLE
                    btnKey?.setOnClickListener { openWebsite() }
                }
                LicenseManager.Status.TRIAL_EXPIRED -> {
                    tvStatus?.text = "Trial expired \u2014 activate to continue"
                    tvStatus?.setTextColor(Color.parseColor("#FCA5A5"))
                    btnKey?.text = "Activate Licence"
                    btnKey?.visibility  = View.VISIBLE
                    btnKey?.setOnClickListener { openLicenseFromLink() }
                }
                else -> {
                    // Remaining statuses, such as ACTIVE or INVALID_KEY, land here and show
                    // LicenseManager's expiry description.
                    val desc = LicenseManager.expiryDescription(this)
                    tvStatus?.text = desc
                    tvStatus?.setTextColor(Color.parseColor("#A7F3D0"))
                }
            }
        } catch (_: Exception) { }

        // ── Progress bar ──────────────────────────────────────────────────────
        val progressBar: ProgressBar? = try { findViewById<ProgressBar>(R.id.splashProgress) } catch (_: Exception) { null }

        val steps = (SPLASH_DURATION_MS / PROGRESS_INTERVAL_MS).toInt()

        val progressRunnable = object : Runnable {
            override fun run() {
                progressValue++
                val pct = (progressValue * 100) / steps
                // With 100 steps, pct equals the tick count, e.g. tick 37 gives (37 × 100) / 100 =
                // 37; integer division truncates for other step counts.
                progressBar?.progress = if (pct > 100) 100 else pct
                // The runnable reschedules itself until the final tick, so the timer calls
                // routeAfterSplash once, on tick 100.
                if (progressValue < steps) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS)
                } else {
                    routeAfterSplash()
                }
            }
        }
        // The first tick is delayed too, so the bar starts at 0 and first moves 25 ms later.
        handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS)
    }

    fun restoreBackup(data: BackupManager.BackupData) {
        // GlobalState.config was loaded before the restore, so it is reloaded from AppPreferences
        // afterwards to pick up the restored values.
        BackupManager.restore(this@SplashActivity, data)
        GlobalState.config = AppPreferences.load(this@SplashActivity)
        Toast.makeText(this@SplashActivity, "Configuration restored. Re-enter sync passwords in Device Config.", Toast.LENGTH_LONG).show()
    }

    fun openWebsite() {
        try {
            // Any failure to start a viewer, such as no app handling the link, is swallowed
            // silently.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://product-site.example")))
        } catch (_: Exception) { }
    }

    fun openLicenseFromButton() {
        // Pending progress ticks are cancelled first so the timer cannot call routeAfterSplash
        // after this has already left for LicenseActivity.
        handler.removeCallbacksAndMessages(null)
        val intent = Intent(this, LicenseActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    fun openLicenseFromLink() {
        // Same steps as openLicenseFromButton; the two differ only in which splash branch wires
        // them.
        handler.removeCallbacksAndMessages(null)
        val intent = Intent(this, LicenseActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    private fun routeAfterSplash() {
        val status  = LicenseManager.checkStatus(this)
        // TRIAL_EXPIRED, INVALID_KEY, LIMITED and BLOCKED go to LicenseActivity; every other
        // status, including the trial and expiring ones, opens MainActivity.
        val next: Intent = when (status) {
            LicenseManager.Status.TRIAL_EXPIRED,
            LicenseManager.Status.INVALID_KEY,
            LicenseManager.Status.LIMITED ->
                Intent(this, LicenseActivity::class.java)
            LicenseManager.Status.BLOCKED ->
                Intent(this, LicenseActivity::class.java)
            else -> Intent(this, MainActivity::class.java)
        }
        startActivity(next)
        finish()
        // Called after startActivity and finish so the fade replaces the default transition for
        // this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears ticks still queued when the activity is destroyed, e.g. by a back press during
        // the splash.
        handler.removeCallbacksAndMessages(null)
    }
}
