/*
 * Saves the terminal's AppSettings and its user list to timestamped JSON files, and reads those
 * files back for restore. backup picks a folder: the app-specific Documents dir, or the internal
 * files dir when that folder is not writable. It then runs looksLikeWipe against the newest
 * top-level backup and sends the write to a quarantine subfolder when critical fields went blank.
 * writeBackupTo then serialises the settings and the UserManager users and prunes that folder to
 * 15 files. readBackup parses a file back into BackupData with per-key defaults, and restore
 * pushes it into AppPreferences, GlobalState.config and UserManager; the wms_endpoint_backup_
 * prefix is what every listing and pruning filter matches on.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.os.Environment
import android.util.Log
import com.nornenor.endpoint.model.AppSettings
import com.nornenor.endpoint.model.User
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Config & user backup/restore via JSON file.
 *
 * Backup file: <backup dir>/wms_endpoint_backup_TERMINAL_YYYY-MM-DD_HHMMSS.json
 */
object BackupManager {

    /**
     * Relative path with two segments, so File(base, FOLDER_NAME) nests the backups under
     * WMSEndpoint and mkdirs creates both levels; both backupDir overloads and the internal
     * fallback in backup reuse it.
     */
    private const val FOLDER_NAME = "WMSEndpoint/backup"
    private const val TAG = "BackupManager"
    /**
     * Written as backup_version; readBackup copies it into BackupData.version (0 when absent), but
     * no code here branches on it.
     */
    private const val BACKUP_VERSION = 1

    // ── Paths ───────────────────────────────────────────────────────────────────

    /** Preferred backup folder: Documents/WMSEndpoint/backup/ */
    fun backupDir(ctx: Context): File {
        // Context-based (preferred) via getExternalFilesDir is an external path
        val base = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: ctx.filesDir
        // When external storage is unavailable, getExternalFilesDir yields null and the folder
        // lands under the internal filesDir instead; either way the path is app-specific.
        val dir = File(base, FOLDER_NAME)
        // The mkdirs result is ignored here; backup re-checks existence and writability before
        // writing, while the listing methods just see a missing or empty folder.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    // ── File name helpers ───────────────────────────────────────────────────────

    private fun backupFileName(terminal: String): String {
        // Local time, 24-hour clock and Locale.US, so the digits stay ASCII whatever the device
        // language; two backups for the same terminal within one second get the same name, and the
        // second write replaces the first.
        val ts = SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(Date())
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // e.g. "T 01/A" becomes "T_01_A", so the terminal number cannot add path separators to the
        // name.
        val safeTerm = terminal.replace(Regex("[^A-Za-z0-9_-]"), "_")
        return "wms_endpoint_backup_${safeTerm}_$ts.json"
    }

    // ── Find latest backup ──────────────────────────────────────────────────────

    /** Find the most recent backup file */
    fun latestBackupFile(ctx: Context): File? {
        // backupDir(ctx) has already tried to create the folder, so this check only fails when
        // that creation failed.
        val dir = backupDir(ctx)
        if (!dir.exists()) return null
        // Picks by modification time, not by the timestamp in the name; the quarantine subfolder
        // fails the name filter, so quarantined backups are never returned, and a failed listing
        // (null) gives null.
        return dir.listFiles { f ->
            f.name.startsWith("wms_endpoint_backup_") && f.name.endsWith(".json")
        }?.maxByOrNull { it.lastModified() }
    }

    /** Find latest backup using public path (no Context) */
    fun latestBackupFile(): File? {
        // Looks in the public Documents folder from backupDir(), which differs from the
        // app-specific folder that backup(ctx, settings) writes to; nothing is created here, so a
        // missing folder yields null.
        val dir = backupDir()
        if (!dir.exists()) return null
        return dir.listFiles { f ->
            f.name.startsWith("wms_endpoint_backup_") && f.name.endsWith(".json")
        }?.maxByOrNull { it.lastModified() }
    }

    // ── Backup data structure ───────────────────────────────────────────────────

    data class BackupData(
        val version: Int,
        val backupTime: String,
        val terminal: String,
        val settings: AppSettings,
        val users: List<User>,
        val passwordsExcluded: Boolean
    )

    // ── Backup ──────────────────────────────────────────────────────────────────

    /**
     * No-arg accessor (no Context available). Resolves the backup folder under
     * the public Documents directory.
     */
    fun backupDir(): File {
        /**
         * Returns the path without creating it, unlike backupDir(ctx).
         */
        val publicDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS
        )
        return File(publicDir, FOLDER_NAME)
    }

    /**
     * Before overwriting, compare the NEW settings against the most-recent existing
     * backup on disk. Returns true when the new backup looks like FRESH/WIPED data:
     * a critical field that was previously non-empty has become blank, or the
     * terminal number has reverted to the default "T001".
     *
     * Wrapped in runCatching — a failed check or unreadable file must NEVER block
     * the backup (returns false on any error).
     */
    private fun looksLikeWipe(dir: File, newSettings: AppSettings): Boolean {
        // runCatching turns any exception, such as a SecurityException from listing, into false
        // via getOrDefault, so this guard can only redirect a backup, never stop it.
        return runCatching {
            // Only top-level files are compared, so a quarantined backup never becomes the
            // baseline; after a wipe, each later backup is compared with the last normal one and
            // keeps going to quarantine until the lost fields are filled again.
            val latest = dir.listFiles { f ->
                f.isFile && f.name.startsWith("wms_endpoint_backup_") && f.name.endsWith(".json")
            }?.maxByOrNull { it.lastModified() }
                ?: return@runCatching false  // no previous backup — nothing to compare

            // readBackup logs and returns null for an unreadable or malformed file, which is
            // treated the same as having no baseline.
            val previous = readBackup(latest) ?: return@runCatching false

            // Only a change from non-empty to empty counts; a changed value such as "srv1" to
            // "srv2", or a whitespace-only value, is not treated as lost.
            fun isFieldLost(oldVal: String, newVal: String): Boolean =
                oldVal.isNotEmpty() && newVal.isEmpty()

            val ps = previous.settings
            // Checks stop at the first lost field: e.g. previous server "srv1" and new server ""
            // returns true without looking at the rest.
            if (isFieldLost(ps.server, newSettings.server)) return@runCatching true
            if (isFieldLost(ps.syncPath, newSettings.syncPath)) return@runCatching true
            if (isFieldLost(ps.smbUser, newSettings.smbUser)) return@runCatching true
            if (isFieldLost(ps.userName, newSettings.userName)) return@runCatching true
            // Terminal number reverting to default "T001".
            if (ps.terminalNumber != "T001" && newSettings.terminalNumber == "T001") {
                // Any other terminal number turning into "T001" counts as a wipe; a terminal that
                // was already "T001" never trips this check.
                return@runCatching true
            }
            // The four fields and the terminal number all held up, so the backup goes to the
            // normal folder.
            false
        }.getOrDefault(false)
    }

    /**
     * Delete old backups in [dir] so only the newest [keepCount] remain.
     */
    private fun pruneOldBackups(dir: File, keepCount: Int) {
        // Sorts newest first by modification time and drops the first keepCount, so with 17
        // matching files and keepCount 15 the two oldest are deleted, and with 15 or fewer nothing
        // is; delete results are ignored, and the quarantine subfolder never matches the prefix.
        dir.listFiles { f -> f.name.startsWith("wms_endpoint_backup_") }
            ?.sortedByDescending { it.lastModified() }
            ?.drop(keepCount)
            ?.forEach { it.delete() }
    }

    /**
     * Write the backup JSON to the given directory. Returns the written file, or
     * null on an IOException (which is logged at Log.e). Any non-IO throwable is
     * caught and logged by the caller.
     */
    private fun writeBackupTo(dir: File, ctx: Context, settings: AppSettings): File? {
        // The whole document is built in memory before any file is touched, so an exception here,
        // including one from UserManager.loadAll, leaves the folder unchanged.
        val json = JSONObject().apply {
            put("backup_version", BACKUP_VERSION)
            // readBackup does not read app_code or app_version back; they exist only in the file.
            put("app_code", "WMS_ENDPOINT_ADVANCED")
            put("app_version", "v01")
            // Formatted in the device's default time zone; readBackup returns this string
            // unchanged as BackupData.backupTime.
            put("backup_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            // The top-level terminal value becomes BackupData.terminal, while the restored
            // settings take the copy inside the settings object.
            put("terminal", settings.terminalNumber)
            put("passwords_excluded", true)

            // Settings object
            val s = JSONObject().apply {
                // Each key must match the key readBackup reads with optString, optBoolean or
                // optInt; a renamed or missing key silently falls back to readBackup's default on
                // restore.
                put("terminalNumber", settings.terminalNumber)
                put("password", settings.password)
                put("adminPassword", settings.adminPassword)
                put("serialNoRecording", settings.serialNoRecording)
                put("binLocationRecording", settings.binLocationRecording)
                put("rfidTagRecording", settings.rfidTagRecording)
                put("useBarcode", settings.useBarcode)
                put("blindStocktake", settings.blindStocktake)
                put("batchMode", settings.batchMode)
                put("slipMode", settings.slipMode)
                put("batchRefFileMode", settings.batchRefFileMode)

                // RFID advanced
                put("rfidLevelReadTag", settings.rfidLevelReadTag)
                put("rfidLevelWriteTag", settings.rfidLevelWriteTag)
                put("rfidLevelSearchTag", settings.rfidLevelSearchTag)
                put("rfidChannelReadTag", settings.rfidChannelReadTag)
                put("rfidChannelWriteTag", settings.rfidChannelWriteTag)
                put("rfidChannelSearchTag", settings.rfidChannelSearchTag)
                put("rfidQValue", settings.rfidQValue)
                put("rfidSession", settings.rfidSession)
                put("tagDistance", settings.tagDistance)

                // Sync
                put("syncMethod", settings.syncMethod)
                put("server", settings.server)
                put("userName", settings.userName)
                put("syncPath", settings.syncPath)
                put("apiBaseUrl", settings.apiBaseUrl)
                put("apiKey", settings.apiKey)

                // Network sync keys (FTP password not written)
                put("ftpHost", settings.ftpHost)
                put("ftpPort", settings.ftpPort)
                put("ftpUser", settings.ftpUser)
                put("ftpPath", settings.ftpPath)
                put("ftpUseFtps", settings.ftpUseFtps)
                put("ftpFtpsImplicit", settings.ftpFtpsImplicit)

                // BT/SMB keys
                put("btDeviceName", settings.btDeviceName)
                put("btDeviceAddress", settings.btDeviceAddress)
                // Only the SMB user is written; on restore readBackup always sets smbPassword and
                // ftpPassword to "".
                put("smbUser", settings.smbUser)

                // Printer
                put("printerType", settings.printerType)
                put("printerBtAddress", settings.printerBtAddress)
                put("printerBtName", settings.printerBtName)
                put("printerIpAddress", settings.printerIpAddress)
                put("printerPort", settings.printerPort)
                put("printerCopies", settings.printerCopies)
                put("autoPrintOnSave", settings.autoPrintOnSave)

                // RFID tag format
                put("tagFormat", settings.tagFormat)
                put("inlayModel", settings.inlayModel)
                put("rfidIdentifierMode", settings.rfidIdentifierMode)
                put("specialDAllowedPrefixes", settings.specialDAllowedPrefixes)
                put("specialDValidateCheckDigit", settings.specialDValidateCheckDigit)
                put("removeAfterSync", settings.removeAfterSync)

                // Multi-user
                put("multiUserMode", settings.multiUserMode)
                put("realtimeLookup", settings.realtimeLookup)

                // Auto-sync
                put("autoSyncEnabled", settings.autoSyncEnabled)
                put("autoSyncIntervalMin", settings.autoSyncIntervalMin)

                // Splash screen
                put("showSplashScreen", settings.showSplashScreen)
                put("licenceApiUrl", settings.licenceApiUrl)

                // DMS
                put("dmsEnabled", settings.dmsEnabled)
                put("dmsServerUrl", settings.dmsServerUrl)

                // Scanner / RFID
                put("scannerSource", settings.scannerSource)
                put("rfidConnectionType", settings.rfidConnectionType)
                put("rfidBluetoothAddress", settings.rfidBluetoothAddress)
                put("rfidBluetoothName", settings.rfidBluetoothName)
                put("rfidScanMode", settings.rfidScanMode)
                put("rfidDeviceProfileId", settings.rfidDeviceProfileId)

                // Multilanguage
                put("langMode", settings.langMode)
                put("currModeST", settings.currModeST)
                put("currModeRE", settings.currModeRE)
                put("currModeTI", settings.currModeTI)
                put("currModePI", settings.currModePI)
                put("currModeTO", settings.currModeTO)
                put("currModeDI", settings.currModeDI)
                put("currModeRT", settings.currModeRT)
                put("currModePU", settings.currModePU)
            }
            put("settings", s)

            // Users array (password hashes included)
            val usersArr = JSONArray()
            // Users come from UserManager.loadAll at write time, not from settings, so the backup
            // holds whatever user store the terminal has now, with pinHash copied as stored.
            UserManager.loadAll(ctx).forEach { user ->
                usersArr.put(JSONObject().apply {
                    put("username", user.username)
                    put("pinHash", user.pinHash)
                    put("role", user.role)
                    put("fullName", user.fullName)
                    put("active", user.active)
                })
            }
            put("users", usersArr)
        }

        // The file name is built from the same settings.terminalNumber that is written to
        // "terminal".
        val file = File(dir, backupFileName(settings.terminalNumber))
        return try {
            // toString(2) pretty-prints with two-space indentation; writeText truncates any
            // existing file of the same name.
            file.writeText(json.toString(2), Charsets.UTF_8)
            // Pruning runs only after a successful write and only in the folder just written, so
            // the main folder and quarantine each keep at most 15 backups independently.
            pruneOldBackups(dir, keepCount = 15)
            file
        } catch (e: IOException) {
            android.util.Log.e(TAG, "Backup write IOException at ${file.absolutePath}: ${e.message}")
            // backup returns this result as-is, so null also reaches its caller.
            null
        }
    }

    /** Save all settings and users to a JSON backup file. Returns the file or null */
    fun backup(ctx: Context, settings: AppSettings): File? {
        return try {
            // backupDir(ctx) already tried mkdirs; this repeats the attempt and returns null only
            // if the folder still cannot be made.
            val dir = backupDir(ctx)
            if (!dir.exists() && !dir.mkdirs()) {
                android.util.Log.e(TAG, "Backup failed: could not create dir ${dir.absolutePath}")
                return null
            }
            // The fallback returns before the wipe check, so a backup written here is never
            // quarantined; unless backupDir(ctx) itself resolved to filesDir, listBackups and
            // latestBackupFile(ctx) do not see these files.
            if (!dir.canWrite()) {
                // Backup dir is not writable: fall back to the app-private files dir.
                android.util.Log.w(TAG, "Backup dir not writable; falling back to internal files dir")
                val fallback = File(ctx.filesDir, FOLDER_NAME)
                // The mkdirs result is ignored; if creation fails, writeText throws IOException
                // and writeBackupTo returns null.
                fallback.mkdirs()
                return writeBackupTo(fallback, ctx, settings)
            }

            // Pre-backup guard: compare new settings vs the most-recent existing backup.
            // If server, sync path, SMB user or user name were lost, or the terminal
            // number reverted to "T001", the backup goes to the quarantine subfolder.
            var targetDir = dir
            // The check runs before writing, against the newest existing top-level file, so the
            // backup being made is never compared with itself.
            if (looksLikeWipe(dir, settings)) {
                android.util.Log.w(TAG, "Backup regression detected (critical fields lost) — quarantining")
                // Quarantine lives inside the main folder; listBackups skips it via isFile, and
                // the name filters in latestBackupFile and looksLikeWipe skip it too.
                targetDir = File(dir, "quarantine").apply { if (!exists()) mkdirs() }
            }

            writeBackupTo(targetDir, ctx, settings)
        } catch (e: Throwable) {
            // Top-level catch: surface the failure at Log.e.
            android.util.Log.e(TAG, "Backup failed: ${e::class.java.simpleName}: ${e.message}")
            // Any failure other than the IOException handled in writeBackupTo ends here as null,
            // e.g. a SecurityException from storage or an exception from UserManager.loadAll.
            null
        }
    }

    /** List all backup files, newest first */
    fun listBackups(ctx: Context): List<File> {
        // Uses the same filter as looksLikeWipe; a missing folder and a failed listing (null from
        // listFiles) both give an empty list.
        val dir = backupDir(ctx)
        if (!dir.exists()) return emptyList()
        return dir.listFiles { f ->
            f.isFile && f.name.startsWith("wms_endpoint_backup_") && f.name.endsWith(".json")
        }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
    }

    // ── Restore ─────────────────────────────────────────────────────────────────

    /** Read settings and users from a backup file. Returns the parsed data or null */
    fun readBackup(file: File): BackupData? {
        return try {
            // Reads the whole file into memory; malformed JSON throws JSONException, which the
            // catch below turns into null.
            val json = JSONObject(file.readText(Charsets.UTF_8))
            val version = json.optInt("backup_version", 0)

            // A file without a settings object returns null at once, from inside the try.
            val s = json.optJSONObject("settings") ?: return null
            // The users array is optional; without it the list stays empty, which restore treats
            // as keep the existing users.
            val usersArr = json.optJSONArray("users")

            // Every key is read with a default, so a file that lacks newer keys still loads with
            // those values filled in; e.g. no printerCopies key gives 1, and no tagDistance key
            // gives 3.
            val settings = AppSettings(
                terminalNumber = s.optString("terminalNumber", "T001"),
                password = s.optString("password", "1234"),
                adminPassword = s.optString("adminPassword", "9999"),
                serialNoRecording = s.optBoolean("serialNoRecording", false),
                binLocationRecording = s.optBoolean("binLocationRecording", false),
                rfidTagRecording = s.optBoolean("rfidTagRecording", false),
                useBarcode = s.optBoolean("useBarcode", true),
                blindStocktake = s.optBoolean("blindStocktake", false),
                batchMode = s.optBoolean("batchMode", true),
                slipMode = s.optBoolean("slipMode", false),
                batchRefFileMode = s.optBoolean("batchRefFileMode", false),

                // RFID advanced
                rfidLevelReadTag = s.optString("rfidLevelReadTag", "5"),
                rfidLevelWriteTag = s.optString("rfidLevelWriteTag", "5"),
                rfidLevelSearchTag = s.optString("rfidLevelSearchTag", "5"),
                rfidChannelReadTag = s.optString("rfidChannelReadTag", "0"),
                rfidChannelWriteTag = s.optString("rfidChannelWriteTag", "0"),
                rfidChannelSearchTag = s.optString("rfidChannelSearchTag", "0"),
                rfidQValue = s.optString("rfidQValue", "4"),
                rfidSession = s.optString("rfidSession", "S0"),
                tagDistance = s.optInt("tagDistance", 3),

                // Sync
                syncMethod = s.optString("syncMethod", "NETWORK_SHARE"),
                server = s.optString("server", ""),
                userName = s.optString("userName", ""),
                syncPath = s.optString("syncPath", ""),
                apiBaseUrl = s.optString("apiBaseUrl", ""),
                apiKey = s.optString("apiKey", ""),

                // Network sync keys — FTP password not in backup
                ftpHost = s.optString("ftpHost", ""),
                ftpPort = s.optString("ftpPort", "21"),
                ftpUser = s.optString("ftpUser", ""),
                ftpPassword = "",
                ftpPath = s.optString("ftpPath", "/endpoint"),
                ftpUseFtps = s.optBoolean("ftpUseFtps", false),
                ftpFtpsImplicit = s.optBoolean("ftpFtpsImplicit", false),
                btDeviceName = s.optString("btDeviceName", ""),
                smbUser = s.optString("smbUser", ""),
                // SMB password not in backup
                smbPassword = "",
                btDeviceAddress = s.optString("btDeviceAddress", ""),

                // Printer
                printerType = s.optString("printerType", ""),
                printerBtAddress = s.optString("printerBtAddress", ""),
                printerBtName = s.optString("printerBtName", ""),
                printerIpAddress = s.optString("printerIpAddress", ""),
                printerPort = s.optString("printerPort", "9100"),
                printerCopies = s.optInt("printerCopies", 1),
                autoPrintOnSave = s.optBoolean("autoPrintOnSave", false),

                // RFID tag format
                tagFormat = s.optString("tagFormat", "WMS_USER_MEMORY"),
                inlayModel = s.optString("inlayModel", "AUTO"),
                rfidIdentifierMode = s.optString("rfidIdentifierMode", "AUTO"),
                specialDAllowedPrefixes = s.optString("specialDAllowedPrefixes", "99"),
                specialDValidateCheckDigit = s.optBoolean("specialDValidateCheckDigit", false),
                removeAfterSync = s.optBoolean("removeAfterSync", false),

                // Multi-user
                multiUserMode = s.optBoolean("multiUserMode", false),
                realtimeLookup = s.optBoolean("realtimeLookup", false),

                // Auto-sync
                autoSyncEnabled = s.optBoolean("autoSyncEnabled", false),
                autoSyncIntervalMin = s.optInt("autoSyncIntervalMin", 30),

                // License
                showSplashScreen = s.optBoolean("showSplashScreen", true),
                licenceApiUrl = s.optString("licenceApiUrl", "https://licensing.example/api/license"),

                // DMS
                dmsServerUrl = s.optString("dmsServerUrl", ""),
                dmsEnabled = s.optBoolean("dmsEnabled", true),

                // Scanner / RFID
                scannerSource = s.optString("scannerSource", "AUTO"),
                rfidConnectionType = s.optString("rfidConnectionType", "INTERNAL"),
                rfidBluetoothAddress = s.optString("rfidBluetoothAddress", ""),
                rfidBluetoothName = s.optString("rfidBluetoothName", ""),
                rfidScanMode = s.optString("rfidScanMode", "AUTO"),
                rfidDeviceProfileId = s.optString("rfidDeviceProfileId", "AUTO"),

                // Multilanguage
                langMode = s.optInt("langMode", 1),
                currModeST = s.optString("currModeST", ""),
                currModeRE = s.optString("currModeRE", ""),
                currModeTI = s.optString("currModeTI", ""),
                currModePI = s.optString("currModePI", ""),
                currModeTO = s.optString("currModeTO", ""),
                currModeDI = s.optString("currModeDI", ""),
                currModeRT = s.optString("currModeRT", ""),
                currModePU = s.optString("currModePU", "")
            )

            // Users keep the order of the array; duplicate usernames are not removed here.
            val users = mutableListOf<User>()
            if (usersArr != null) {
                for (i in 0 until usersArr.length()) {
                    // getJSONObject throws when an element is not an object, which fails the whole
                    // read and returns null rather than skipping that user.
                    val ua = usersArr.getJSONObject(i)
                    users.add(User(
                        username = ua.optString("username", ""),
                        pinHash = ua.optString("pinHash", ""),
                        role = ua.optString("role", "OPERATOR"),
                        fullName = ua.optString("fullName", ""),
                        active = ua.optBoolean("active", true)
                    ))
                }
            }

            // passwordsExcluded defaults to true when the key is missing.
            BackupData(
                version = version,
                backupTime = json.optString("backup_time", ""),
                terminal = json.optString("terminal", ""),
                settings = settings,
                users = users,
                passwordsExcluded = json.optBoolean("passwords_excluded", true)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read backup file: ${e.message}")
            null
        }
    }

    /** Apply backup data — saves settings and replaces all users */
    fun restore(ctx: Context, data: BackupData) {
        // Save settings
        AppPreferences.save(ctx, data.settings)
        // Preferences are written first, then the in-memory config, so both hold the restored
        // settings; the FTP and SMB passwords arrive as "" from readBackup and replace whatever
        // was stored.
        GlobalState.config = data.settings

        // Replace all users
        if (data.users.isNotEmpty()) {
            // An empty user list leaves the current users untouched instead of clearing them.
            UserManager.replaceAll(ctx, data.users)
        }
    }

    /**
     * List ONLY the quarantined (looksLikeWipe-blocked) backups, newest first.
     * These are JSON files in the top-level `quarantine` subfolder of the backup dir.
     */
    fun listQuarantinedBackups(ctx: Context): List<File> {
        // backupDir(ctx) creates the main folder if needed but not quarantine, which exists only
        // after backup has redirected at least one write.
        val quarantineDir = File(backupDir(ctx), "quarantine")
        if (!quarantineDir.exists()) return emptyList()
        return quarantineDir.listFiles { f ->
            f.isFile && f.name.startsWith("wms_endpoint_backup_") && f.name.endsWith(".json")
        }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
    }
}
