/*
 * Decides, per feature, whether the current licence status lets the user go on, reading the status
 * from LicenseManager afresh on every check. Each can method maps the status to true or to false,
 * and before returning false it shows an AlertDialog that explains why, usually with buttons that
 * open LicenseActivity or copy the device ID. Limited mode also allows a small number of manual
 * scans, counted in this object. The gate only reads that counter, so scanning code must call
 * incrementLimitedScanCount itself after each allowed scan. Because the checks show dialogs, they
 * need a context that can host a dialog and must run on the UI thread.
 */
package com.nornenor.endpoint.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.nornenor.endpoint.activities.LicenseActivity
import com.nornenor.endpoint.advanced.R

object LicenseGate {

    /**
     * Cap on manual scans in LIMITED mode; checkLimitedCap and limitedScansRemaining compare
     * limitedScanCount against it.
     */
    const val MAX_LIMITED_SCANS = 5
    /**
     * Held only in memory in this singleton, so it starts at 0 whenever the object is initialised
     * in a new process; nothing here saves it.
     */
    private var limitedScanCount = 0

    /**
     * True for both trial states and both paid states; LIMITED, TRIAL_EXPIRED and any other
     * unlisted status give false.
     */
    fun isActive(ctx: Context): Boolean =
        LicenseManager.checkStatus(ctx) in setOf(
            LicenseManager.Status.TRIAL, LicenseManager.Status.TRIAL_EXPIRING,
            LicenseManager.Status.ACTIVE, LicenseManager.Status.EXPIRING_SOON)

    fun isLimited(ctx: Context): Boolean =
        LicenseManager.checkStatus(ctx) == LicenseManager.Status.LIMITED

    /**
     * Clamped at zero: with a count of 7 this gives max(0, 5 - 7) = 0 rather than -2.
     */
    fun limitedScansRemaining(): Int = maxOf(0, MAX_LIMITED_SCANS - limitedScanCount)
    fun limitedScansUsed(): Int = limitedScanCount
    /**
     * No check here calls this; the caller counts a scan itself after canManualScan has let it
     * through.
     */
    fun incrementLimitedScanCount() { limitedScanCount++ }
    fun resetLimitedScanCount() { limitedScanCount = 0 }

    // ── Data sync / API calls ─────────────────────────────────────────────────

    fun canSync(ctx: Context): Boolean {
        // Sync is the strictest gate because trials are refused as well, so only statuses outside
        // the three refused branches, such as ACTIVE and EXPIRING_SOON, reach true.
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            LicenseManager.Status.LIMITED -> {
                showKeyRequired(ctx,
                    "Sync Requires a Licence Key",
                    "Data sync is not available in limited mode."); false
            }
            LicenseManager.Status.TRIAL, LicenseManager.Status.TRIAL_EXPIRING -> {
                // Trial active — full server sync is a paid feature
                AlertDialog.Builder(ctx, R.style.Theme_EndPoint_Dialog)
                    .setTitle("Full Sync — Paid Licence Required")
                    .setMessage("Full server sync requires a paid licence.\n\n" +
                        "Your trial allows saves to device storage. " +
                        "Activate a 1-year or 2-year licence to unlock full sync.")
                    .setPositiveButton("Activate Licence") { _, _ -> openLicenceScreen(ctx) }
                    .setNegativeButton("OK", null)
                    .show(); false
            }
            else -> true
        }
    }

    /**
     * Only an expired trial blocks dispatch and transfer; limited mode passes.
     */
    fun canDispatchOrTransfer(ctx: Context): Boolean {
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            else -> true
        }
    }

    // ── Scanning ──────────────────────────────────────────────────────────────

    fun canRfid(ctx: Context): Boolean {
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            // Limited mode gets no RFID allowance at all, unlike manual scans, which are capped by
            // the counter.
            LicenseManager.Status.LIMITED -> {
                // RFID requires at least an active trial — no limited-mode RFID
                val did = LicenseManager.getDeviceId(ctx)
                AlertDialog.Builder(ctx, R.style.Theme_EndPoint_Dialog)
                    .setTitle("RFID Requires a Licence Key")
                    .setMessage("RFID scanning is not available in limited mode.\n\n" +
                        "Contact Example Logistics to receive a free 30-day trial key for your device.\n\n" +
                        "Your Device ID:\n$did\n\n" +
                        "info@examplelogistics.example  |  examplelogistics.example")
                    .setPositiveButton("Licence Screen") { _, _ -> openLicenceScreen(ctx) }
                    .setNegativeButton("Copy Device ID") { _, _ -> copyDid(ctx, did) }
                    .show(); false
            }
            else -> true
        }
    }

    fun canManualScan(ctx: Context): Boolean {
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            // In limited mode the result depends on the in-memory counter: counts 0 to 4 pass,
            // while 5 or more shows the preview-used dialog and returns false.
            LicenseManager.Status.LIMITED -> checkLimitedCap(ctx)
            else -> true
        }
    }

    // ── Saving / printing ─────────────────────────────────────────────────────

    fun canSave(ctx: Context): Boolean {
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            // Limited mode may look items up but not write results, so saving is refused here even
            // when canManualScan would still pass.
            LicenseManager.Status.LIMITED -> {
                showKeyRequired(ctx,
                    "Saving Requires a Licence Key",
                    "In limited mode you can look up and view items " +
                    "but results are not saved to file.\n\n" +
                    "Enter a free trial key to enable saving."); false
            }
            else -> true
        }
    }

    fun canPrint(ctx: Context): Boolean {
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            LicenseManager.Status.LIMITED -> {
                showKeyRequired(ctx,
                    "Printing Requires a Licence Key",
                    "Label printing is not available in limited mode.\n\n" +
                    "Enter a trial or paid key to enable printing.")
                false
            }
            else -> true
        }
    }

    // ── App startup ───────────────────────────────────────────────────────────

    fun canStartActivity(ctx: Context): Boolean {
        // Startup is blocked only for an expired trial; limited mode still lets activities open.
        return when (LicenseManager.checkStatus(ctx)) {
            LicenseManager.Status.TRIAL_EXPIRED -> { showExpiredDialog(ctx); false }
            else -> true
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private fun checkLimitedCap(ctx: Context): Boolean {
        // Reads the counter without changing it, so repeated checks at a count of 4 all pass until
        // something calls incrementLimitedScanCount.
        if (limitedScanCount >= MAX_LIMITED_SCANS) {
            val did = LicenseManager.getDeviceId(ctx)
            AlertDialog.Builder(ctx, R.style.Theme_EndPoint_Dialog)
                .setTitle("⚠  5 Scan Preview Used")
                .setMessage("You have used all 5 preview scans available without a licence key.\n\n" +
                    "Contact Example Logistics for a free 30-day trial key to continue.\n\n" +
                    "Your Device ID:\n$did\n\n" +
                    "info@examplelogistics.example  |  examplelogistics.example")
                .setPositiveButton("Licence Screen") { _, _ -> openLicenceScreen(ctx) }
                .setNegativeButton("Copy Device ID") { _, _ -> copyDid(ctx, did) }
                .show()
            return false
        }
        return true
    }

    /**
     * Shared by the sync, save and print refusals; the device ID is fetched once and reused for
     * both the message and the copy button.
     */
    private fun showKeyRequired(ctx: Context, title: String, message: String) {
        val did = LicenseManager.getDeviceId(ctx)
        AlertDialog.Builder(ctx, R.style.Theme_EndPoint_Dialog)
            .setTitle(title)
            .setMessage("$message\n\nDevice ID:\n$did\n\ninfo@examplelogistics.example  |  examplelogistics.example")
            .setPositiveButton("Licence Screen") { _, _ -> openLicenceScreen(ctx) }
            .setNegativeButton("Copy Device ID") { _, _ -> copyDid(ctx, did) }
            .show()
    }

    /**
     * Unlike the key-required dialog, this one has no copy button and does not fetch the device
     * ID.
     */
    private fun showExpiredDialog(ctx: Context) {
        AlertDialog.Builder(ctx, R.style.Theme_EndPoint_Dialog)
            .setTitle("Licence Expired")
            .setMessage("Your licence has expired.\n\n" +
                "Visit examplelogistics.example or email info@examplelogistics.example " +
                "with your Device ID to renew.")
            .setPositiveButton("Renew Licence") { _, _ -> openLicenceScreen(ctx) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun openLicenceScreen(ctx: Context) {
        try {
            // NEW_TASK lets this start from a non-activity context, and SINGLE_TOP reuses
            // LicenseActivity if it is already on top instead of stacking a second copy.
            ctx.startActivity(Intent(ctx, LicenseActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Exception) {
            // Failures are only logged, so the dialog button that called this does nothing
            // visible.
            android.util.Log.e("LicenseGate", "Cannot open licence screen: ${e.message}")
        }
    }

    fun copyDid(ctx: Context, did: String) {
        // Casts without a check, assuming the system returns a ClipboardManager for this service
        // name.
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the clipboard's current primary clip with a plain-text clip labelled Device ID.
        cm.setPrimaryClip(ClipData.newPlainText("Device ID", did))
        Toast.makeText(ctx, "Device ID copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
