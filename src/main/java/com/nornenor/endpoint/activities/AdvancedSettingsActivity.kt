/*
 * Screen that edits advanced configuration flags and runs configuration backup, restore and
 * sharing. onCreate fills the switches and interval field from GlobalState.config, and saving
 * copies that snapshot with the edited values, then updates GlobalState, persists through
 * AppPreferences and passes the result to AutoSyncManager. Restore is a chain of dialogs:
 * onRestoreBackupClicked lists the backups with previews, onBackupSelected re-reads the chosen
 * file and asks for confirmation, and onRestoreConfirmed restores it and reloads
 * GlobalState.config from preferences. The backup views are looked up as nullable, so a layout
 * without them still builds the rest of the screen.
 */
package com.nornenor.endpoint.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.AppPreferences
import com.nornenor.endpoint.common.AutoSyncManager
import com.nornenor.endpoint.common.BackupManager
import com.nornenor.endpoint.common.GlobalState
import java.io.File

class AdvancedSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_settings)

        // The snapshot is taken once here, so on save every field the screen does not edit keeps
        // the value it had when the screen opened.
        val settings = GlobalState.config

        val swMultiUser = findViewById<Switch>(R.id.swMultiUser)
        val swAutoSync = findViewById<Switch>(R.id.swAutoSync)
        val etSyncInterval = findViewById<EditText>(R.id.etSyncInterval)
        val swRealtimeLookup = findViewById<Switch>(R.id.swRealtimeLookup)

        swMultiUser.isChecked = settings.multiUserMode
        swAutoSync.isChecked = settings.autoSyncEnabled
        etSyncInterval.setText(settings.autoSyncIntervalMin.toString())
        swRealtimeLookup.isChecked = settings.realtimeLookup

        findViewById<Button>(R.id.btnManageUsers).setOnClickListener { onManageUsersClicked() }

        findViewById<Button>(R.id.btnSaveAdvanced).setOnClickListener {
            // An interval that does not parse as an Int falls back to 30 minutes: "15" gives 15,
            // while "" or "abc" gives 30.
            val newSettings = settings.copy(
                multiUserMode = swMultiUser.isChecked,
                realtimeLookup = swRealtimeLookup.isChecked,
                autoSyncEnabled = swAutoSync.isChecked,
                autoSyncIntervalMin = etSyncInterval.text.toString().toIntOrNull() ?: 30
            )
            // The in-memory config is replaced before persisting, so other code reading
            // GlobalState sees the new values at once. AutoSyncManager is handed newSettings
            // directly rather than rereading stored state.
            GlobalState.config = newSettings
            AppPreferences.save(this, newSettings)
            AutoSyncManager.apply(this, newSettings)
            Toast.makeText(this, "Advanced settings saved", Toast.LENGTH_SHORT).show()
            finish()
        }

        try {
            // The safe call leaves the button without a listener when the layout lacks it, instead
            // of throwing.
            findViewById<Button?>(R.id.btnBackupNow)?.setOnClickListener { onBackupNowClicked() }
        } catch (_: Exception) {}

        try {
            findViewById<Button?>(R.id.btnRestoreBackup)?.setOnClickListener { onRestoreBackupClicked() }
        } catch (_: Exception) {}

        // Show previous backup path so the admin knows where the file went.
        try {
            val tvBackupPath = findViewById<TextView?>(R.id.tvBackupPath)
            // A null result means no backup exists, which selects the hint text below. Otherwise
            // the file name and its directory are shown on two lines.
            val latest = BackupManager.latestBackupFile(this)
            tvBackupPath?.let { tv ->
                tv.text = if (latest != null)
                    "Latest backup: ${latest.name}\n${latest.parentFile?.absolutePath}"
                else
                    "No backup found. Tap Backup Now to create one."
            }
        } catch (_: Exception) {}

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    fun onManageUsersClicked() {
        startActivity(Intent(this, UserManagementActivity::class.java))
    }

    fun onBackupNowClicked() {
        // A non-null File is the backup that was written, and null signals failure, which leads to
        // the diagnosis below.
        val written = BackupManager.backup(this, GlobalState.config)
        if (written != null) {
            AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
                .setTitle("Backup Saved")
                .setMessage(
                    "Configuration backed up to:\n${written.absolutePath}\n\n" +
                    "Backups are stored in the app's external-files directory and are wiped " +
                    "if the app is uninstalled. To keep an off-device copy, use the Share " +
                    "Backup button to copy this file to Drive, email, or USB."
                )
                .setPositiveButton("OK", null)
                .setNeutralButton("Share Backup") { _, _ ->
                    shareBackupFile(written)
                }
                .show()
        } else {
            // Surface a diagnostic so the admin knows whether the
            // directory is missing, not writable, or short on space.
            val advice = diagnoseBackupFailure()
            Toast.makeText(this, advice, Toast.LENGTH_LONG).show()
        }
    }

    fun onRestoreBackupClicked() {
        val backups = BackupManager.listBackups(this)
        if (backups.isEmpty()) {
            Toast.makeText(
                this,
                "No backup file found. Backups are saved in the app's " +
                "external-files Documents folder. Run Backup Now first.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Each file is parsed here only to build its label. Labels keep the order of backups, so
        // the index the dialog reports maps back to the same file.
        val labels = backups.map { file ->
            val preview = BackupManager.readBackup(file)
            if (preview == null) {
                "${file.name}  (unreadable)"
            } else {
                val s = preview.settings
                // Sync counts as configured if either syncPath or server is set. For example, a
                // backup with a server, no SMB user and 3 users reads "terminal · sync✓ · smb✗ · 3
                // users".
                val syncOk = if (s.syncPath.isNotEmpty() || s.server.isNotEmpty()) "sync✓" else "sync✗"
                val smbOk  = if (s.smbUser.isNotEmpty()) "smb✓" else "smb✗"
                "${preview.backupTime}\n${preview.terminal}  ·  $syncOk  ·  $smbOk  ·  ${preview.users.size} users"
            }
        }.toTypedArray()

        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Choose Backup to Restore")
            .setItems(labels) { _, which -> onBackupSelected(backups, which) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun onBackupSelected(backups: List<File>, which: Int) {
        val chosen = backups[which]
        // The file is parsed again instead of reusing the preview, so a file that cannot be read
        // ends here with a toast and no confirmation dialog.
        val data = BackupManager.readBackup(chosen)
        if (data == null) {
            Toast.makeText(this, "Backup file could not be read.", Toast.LENGTH_LONG).show()
            return
        }
        val confirmMsg = buildString {
            append("Restore from this backup?\n\n")
            append("Backed up: ${data.backupTime}\n")
            append("Terminal:  ${data.terminal}\n")
            append("Users:     ${data.users.size}\n\n")
            // The password note appears only when the backup itself records that passwords were
            // left out.
            if (data.passwordsExcluded) {
                append("Sync passwords (FTP/SMB) are not stored in backups and must be re-entered.\n\n")
            }
            append("This will overwrite all current settings.")
        }
        AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog)
            .setTitle("Confirm Restore")
            .setMessage(confirmMsg)
            .setPositiveButton("Restore") { _, _ -> onRestoreConfirmed(data) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun onRestoreConfirmed(data: BackupManager.BackupData) {
        BackupManager.restore(this, data)
        // The in-memory config is reloaded from AppPreferences rather than built from data, so it
        // matches whatever the stored preferences hold after restore.
        GlobalState.config = AppPreferences.load(this)
        Toast.makeText(this, "Restored. Re-enter sync passwords in Device Config.", Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Translate a BackupManager write failure into something the admin
     * can act on by probing the backup directory.
     */
    private fun diagnoseBackupFailure(): String {
        val dir = BackupManager.backupDir(this)
        // Checks run in order and the first match wins. For example, an existing, writable
        // directory with 20000 bytes free is under the 32768-byte threshold and reports "19 KB
        // free" after integer division.
        return when {
            !dir.exists() ->
                "Backup failed: cannot create directory '${dir.absolutePath}'. " +
                "External storage may be unavailable."
            !dir.canWrite() ->
                "Backup failed: directory '${dir.absolutePath}' is not writable. " +
                "External storage may be mounted read-only."
            dir.freeSpace < 32 * 1024 ->
                "Backup failed: insufficient free space (${dir.freeSpace / 1024} KB free)."
            else ->
                "Backup failed. Check logcat with tag 'BackupManager' for the specific error."
        }
    }

    /**
     * Wrap a backup file in a content:// URI via FileProvider and open
     * the system share sheet for it.
     */
    fun shareBackupFile(file: File) {
        try {
            // The authority must match a FileProvider declared for this package. getUriForFile
            // throws for a file outside that provider's configured paths, which the catch below
            // turns into a toast.
            val uri = FileProvider.getUriForFile(
                this, "${packageName}.fileprovider", file
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "WMS Endpoint configuration backup (${file.name})")
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // When no app can handle the send, the exception this throws is caught below and shown
            // as a toast.
            startActivity(Intent.createChooser(intent, "Share backup"))
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Could not open share dialog: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
