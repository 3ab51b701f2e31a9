package com.nornenor.endpoint.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.widget.Toast
import com.nornenor.endpoint.activities.AuditLogActivity
import com.nornenor.endpoint.activities.DataEntryActivity
import com.nornenor.endpoint.activities.DetectTagActivity
import com.nornenor.endpoint.activities.FileSelectionActivity
import com.nornenor.endpoint.activities.LookupAuditActivity
import com.nornenor.endpoint.activities.PrintEncodeActivity
import com.nornenor.endpoint.activities.PrinterSettingsActivity
import com.nornenor.endpoint.activities.RfidSettingsActivity
import com.nornenor.endpoint.activities.SyncActivity
import com.nornenor.endpoint.activities.SyncSettingsActivity
import com.nornenor.endpoint.activities.TagFinderSelectActivity
import com.nornenor.endpoint.activities.TagInspectorActivity
import com.nornenor.endpoint.activities.VarianceReportActivity
import com.nornenor.endpoint.activities.VerifyTagActivity
import com.nornenor.endpoint.activities.WriteTagActivity
import com.nornenor.endpoint.advanced.R

/**
 * Single source of truth for "what happens when a user taps feature X".
 *
 * Call [launch] from any activity tile click. It handles hardware-feature
 * gating (showing a warning when the user taps UHF Tools on a non-RFID
 * device) and starts the right activity.
 */
object FeatureLauncher {

    /**
     * Try to launch [feature]. Returns true if the activity was started,
     * false otherwise (no UHF hardware, nothing to launch, or the start failed).
     */
    fun launch(activity: Activity, feature: UserRights.Feature): Boolean {
        // Hardware-feature gating. Catches e.g. "tap UHF tile on a 2D-only device".
        if (feature.category == UserRights.Category.UHF && !GlobalState.isRfidDevice) {
            // No activity is started on devices without UHF hardware; the user gets this dialog
            // instead.
            AlertDialog.Builder(activity, R.style.Theme_EndPoint_Dialog)
                .setTitle("UHF Tools")
                .setMessage("This device does not have a UHF RFID reader. This function requires UHF hardware.")
                .setPositiveButton("OK", null)
                .show()
            return false
        }

        // This when is an expression with no else branch, so every Feature must be listed. A new
        // Feature won't compile until it is handled here.
        val intent: Intent? = when (feature) {

            // ── Inventory family — all open DataEntryActivity with a mode tag ─
            UserRights.Feature.INV_STOCK_TAKE  -> dataEntry(activity, "StockTake")
            UserRights.Feature.INV_RECEIVING   -> dataEntry(activity, "Receiving")
            // Put away always runs in batch mode, whatever the config batchMode setting is.
            UserRights.Feature.INV_PUT_AWAY    -> dataEntry(activity, "Putaway", batch = true)
            UserRights.Feature.INV_PICK        -> dataEntry(activity, "Pick")
            UserRights.Feature.INV_RETURNS     -> dataEntry(activity, "Returns")
            UserRights.Feature.INV_DISPATCH    -> dataEntry(activity, "Dispatch")
            // Keep the exact spelling and case of these mode strings; they are placed as-is in the
            // "activity" extra.
            UserRights.Feature.INV_TRANSFER_OUT -> dataEntry(activity, "TransferOUT")
            UserRights.Feature.INV_TRANSFER_IN  -> dataEntry(activity, "TransferIN")

            // ── UHF Tools ─────────────────────────────────────────────────
            UserRights.Feature.UHF_WRITE_TAG   -> Intent(activity, WriteTagActivity::class.java).putExtra("mode", "write")
            // Write, user area, lock and associate share WriteTagActivity and differ only by the
            // "mode" extra.
            UserRights.Feature.UHF_WRITE_USER  -> Intent(activity, WriteTagActivity::class.java).putExtra("mode", "userarea")
            UserRights.Feature.UHF_LOCK_UNLOCK -> Intent(activity, WriteTagActivity::class.java).putExtra("mode", "lock")
            UserRights.Feature.UHF_DETECT      -> Intent(activity, DetectTagActivity::class.java)
            UserRights.Feature.UHF_ASSOCIATE   -> Intent(activity, WriteTagActivity::class.java).putExtra("mode", "associate")
            UserRights.Feature.UHF_FIND_TAG    -> Intent(activity, TagFinderSelectActivity::class.java)
            UserRights.Feature.UHF_INSPECT_TAG -> Intent(activity, TagInspectorActivity::class.java)
            UserRights.Feature.UHF_LOOKUP_AUDIT -> Intent(activity, LookupAuditActivity::class.java)
            UserRights.Feature.UHF_SETTINGS    -> Intent(activity, RfidSettingsActivity::class.java)

            // ── Print ─────────────────────────────────────────────────────
            UserRights.Feature.PRINT_PRINT    -> Intent(activity, PrintEncodeActivity::class.java)
            UserRights.Feature.PRINT_SETTINGS -> Intent(activity, PrinterSettingsActivity::class.java)

            // ── Sync ──────────────────────────────────────────────────────
            UserRights.Feature.SYNC_FILES    -> Intent(activity, SyncActivity::class.java)
            // Both sync features open the same screen with no extra to tell them apart.
            UserRights.Feature.SYNC_LOOKUP   -> Intent(activity, SyncActivity::class.java)
            UserRights.Feature.SYNC_SETTINGS -> Intent(activity, SyncSettingsActivity::class.java)

            // ── Special / Reports ─────────────────────────────────────────
            UserRights.Feature.SPECIAL_LOOKUP -> {
                // LOOK UP uses the data-entry shell with mode=LookUP.
                Intent(activity, DataEntryActivity::class.java).apply {
                    // Built directly rather than through dataEntry(): batch mode is always on and
                    // no "slip_file" extra is added.
                    putExtra("activity", "LookUP")
                    putExtra("rfid_device", GlobalState.isRfidDevice)
                    putExtra("two_d_device", GlobalState.is2DDevice)
                    putExtra("batch_mode", true)
                }
            }
            UserRights.Feature.SPECIAL_VARIANCE -> Intent(activity, VarianceReportActivity::class.java)
            UserRights.Feature.SPECIAL_AUDIT    -> Intent(activity, AuditLogActivity::class.java)
            UserRights.Feature.SPECIAL_QA       -> Intent(activity, VerifyTagActivity::class.java)

            // Sys* features have no screen to launch from here.
            UserRights.Feature.SYS_LICENCE,
            UserRights.Feature.SYS_DEVICE,
            UserRights.Feature.SYS_TERMINAL,
            UserRights.Feature.SYS_ADVANCED,
            UserRights.Feature.SYS_USER_RIGHTS,
            UserRights.Feature.SYS_RESET_LIC    -> null
        }

        // A null intent means there is no screen; the launch returns false silently.
        if (intent == null) return false

        return try {
            activity.startActivity(intent)
            true
        } catch (e: Throwable) {
            Toast.makeText(activity, "Could not launch ${feature.displayName}: ${e.message}", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /** The data entry screen for [mode]; in slip mode the slip-file chooser first, which passes these extras on. */
    fun dataEntry(activity: Activity, mode: String, batch: Boolean = false): Intent =
        Intent(activity, if (GlobalState.config.slipMode) FileSelectionActivity::class.java
            else DataEntryActivity::class.java).apply {
            putExtra("activity", mode)
            putExtra("rfid_device", GlobalState.isRfidDevice)
            putExtra("two_d_device", GlobalState.is2DDevice)
            // True if the caller asks for batch or config batchMode is on. A caller's false cannot
            // override the config.
            putExtra("batch_mode", batch || GlobalState.config.batchMode)
            // Always empty when launched from here; the chooser fills it in slip mode.
            putExtra("slip_file", "")
        }
}
