/*
 * Converts between an AppSettings value and two private Android preference files: most settings
 * are kept as plain key/value pairs, while the FTP and SMB passwords go to a second file opened
 * through EncryptedSharedPreferences. load builds a settings object from the stored keys and uses
 * a fixed default for any key never written. save writes the fields back under the same keys, then
 * passes the same object to a diagnostics helper and a backup helper. No file handle is cached in
 * the object; each call reopens the files it needs.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.nornenor.endpoint.model.AppSettings

/** Persists [AppSettings] to SharedPreferences; passwords go to encrypted preferences. */
object AppPreferences {

    /**
     * File name for the non-password settings; if it changes, load finds none of the earlier keys
     * and returns defaults for all of them.
     */
    private const val PREFS_NAME = "endpoint_config"
    /**
     * Name of the encrypted password file; the fallback in securePrefs builds its own file name
     * from this one by adding a suffix, so changing it moves both.
     */
    private const val PREFS_SECURE = "endpoint_secure"

    /**
     * MODE_PRIVATE keeps the file readable only by this app, and the platform returns the same
     * cached SharedPreferences instance for a given name within one process, so calling this on
     * every load and save does not reread the file each time.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Supplies the preferences used for ftpPassword and smbPassword. The master key is an
     * AES-256-GCM key held in the Android Keystore: it is created on first use and reused after
     * that. Entry names are encrypted with AES-256-SIV and values with AES-256-GCM. If any step
     * throws, a separate unencrypted file is returned instead. The two files are distinct, so a
     * password written to one is not read back from the other.
     */
    private fun securePrefs(context: Context): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // The encrypted file sits under PREFS_SECURE. Its entries can only be read as plain
            // text through this wrapper, never through prefs().
            EncryptedSharedPreferences.create(
                context,
                PREFS_SECURE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Fall back to plain preferences when encryption is not available
            Log.w("AppPreferences", "EncryptedSharedPreferences unavailable: ${e.message}")
            // Reached on any exception from building the key or opening the file; the fallback
            // name is PREFS_SECURE followed by "_plain".
            context.getSharedPreferences("${PREFS_SECURE}_plain", Context.MODE_PRIVATE)
        }
    }

    /**
     * Each getter takes a default that applies when the key was never saved. On a first launch,
     * for example, terminalNumber is "T001", ftpPort is "21", printerPort is "9100" and
     * autoSyncIntervalMin is 30. The ?: after getString repeats the same default only to turn the
     * platform's nullable String? into a non-null String. If a key holds a value of another type
     * than its getter expects, that getter throws ClassCastException, and load does not catch it.
     */
    fun load(ctx: Context): AppSettings {
        val p   = prefs(ctx)
        // RFID power levels, channels, Q value, session and ports are stored as strings such as
        // "5", "0" and "S0". tagDistance, printerCopies, autoSyncIntervalMin and langMode are
        // ints, so save must write each key with the matching put method.
        return AppSettings(
            terminalNumber   = p.getString("terminalNumber",   "T001")  ?: "T001",
            password         = p.getString("password",         "1234")  ?: "1234",
            adminPassword    = p.getString("adminPassword",    "9999")  ?: "9999",
            serialNoRecording = p.getBoolean("serialNoRecording", false),
            binLocationRecording  = p.getBoolean("binLocationRecording",  false),
            rfidTagRecording      = p.getBoolean("rfidTagRecording",      false),
            useBarcode            = p.getBoolean("useBarcode",            true),
            blindStocktake        = p.getBoolean("blindStocktake",        false),
            batchMode             = p.getBoolean("batchMode",             true),
            slipMode              = p.getBoolean("slipMode",              false),
            batchRefFileMode      = p.getBoolean("batchRefFileMode",      false),
            rfidLevelReadTag      = p.getString("rfidLevelReadTag",      "5") ?: "5",
            rfidLevelWriteTag     = p.getString("rfidLevelWriteTag",     "5") ?: "5",
            rfidLevelSearchTag    = p.getString("rfidLevelSearchTag",    "5") ?: "5",
            rfidChannelReadTag    = p.getString("rfidChannelReadTag",    "0") ?: "0",
            rfidChannelWriteTag   = p.getString("rfidChannelWriteTag",   "0") ?: "0",
            rfidChannelSearchTag  = p.getString("rfidChannelSearchTag",  "0") ?: "0",
            rfidQValue            = p.getString("rfidQValue",            "4") ?: "4",
            rfidSession           = p.getString("rfidSession",           "S0") ?: "S0",
            tagDistance           = p.getInt("tagDistance",               3),
            syncMethod       = p.getString("syncMethod",      "NETWORK_SHARE") ?: "NETWORK_SHARE",
            server           = p.getString("server",         "") ?: "",
            userName         = p.getString("userName",       "") ?: "",
            syncPath         = p.getString("syncPath",       "") ?: "",
            apiBaseUrl       = p.getString("apiBaseUrl",     "") ?: "",
            apiKey           = p.getString("apiKey",         "") ?: "",
            ftpHost          = p.getString("ftpHost",        "") ?: "",
            ftpPort          = p.getString("ftpPort",        "21") ?: "21",
            ftpUser          = p.getString("ftpUser",        "") ?: "",
            ftpPassword      = securePrefs(ctx).getString("ftpPassword",  "") ?: "",
            ftpPath          = p.getString("ftpPath",        "/endpoint") ?: "/endpoint",
            ftpUseFtps       = p.getBoolean("ftpUseFtps",      false),
            ftpFtpsImplicit  = p.getBoolean("ftpFtpsImplicit", false),
            btDeviceName     = p.getString("btDeviceName",   "") ?: "",
            smbUser          = p.getString("smbUser",        "") ?: "",
            smbPassword      = securePrefs(ctx).getString("smbPassword",  "") ?: "",
            btDeviceAddress   = p.getString("btDeviceAddress", "") ?: "",
            // Printer
            printerType       = p.getString("printerType",      "") ?: "",
            printerBtAddress  = p.getString("printerBtAddress", "") ?: "",
            printerBtName     = p.getString("printerBtName",    "") ?: "",
            printerIpAddress  = p.getString("printerIpAddress", "") ?: "",
            printerPort       = p.getString("printerPort",      "9100") ?: "9100",
            printerCopies     = p.getInt("printerCopies",       1),
            autoPrintOnSave   = p.getBoolean("autoPrintOnSave", false),
            // RFID tag format
            tagFormat               = p.getString("tagFormat",               "WMS_USER_MEMORY")  ?: "WMS_USER_MEMORY",
            inlayModel              = p.getString("inlayModel",              "AUTO")              ?: "AUTO",
            rfidIdentifierMode      = p.getString("rfidIdentifierMode",      "AUTO")              ?: "AUTO",
            specialDAllowedPrefixes = p.getString("specialDAllowedPrefixes", "99")               ?: "99",
            specialDValidateCheckDigit = p.getBoolean("specialDValidateCheckDigit", false),
            // Misc
            removeAfterSync  = p.getBoolean("removeAfterSync", false),
            multiUserMode    = p.getBoolean("multiUserMode", false),
            realtimeLookup   = p.getBoolean("realtimeLookup", false),
            autoSyncEnabled  = p.getBoolean("autoSyncEnabled", false),
            autoSyncIntervalMin = p.getInt("autoSyncIntervalMin", 30),
            showSplashScreen = p.getBoolean("showSplashScreen", true),
            licenceApiUrl    = p.getString("licenceApiUrl", "https://licensing.example/api/license") ?: "https://licensing.example/api/license",
            dmsServerUrl     = p.getString("dmsServerUrl", "https://dms-server.example") ?: "https://dms-server.example",
            dmsEnabled       = p.getBoolean("dmsEnabled", true),
            scannerSource    = p.getString("scannerSource", "AUTO") ?: "AUTO",
            rfidConnectionType = p.getString("rfidConnectionType", "INTERNAL") ?: "INTERNAL",
            rfidBluetoothAddress = p.getString("rfidBluetoothAddress", "") ?: "",
            rfidBluetoothName = p.getString("rfidBluetoothName", "") ?: "",
            rfidScanMode = p.getString("rfidScanMode", "AUTO") ?: "AUTO",
            rfidDeviceProfileId = p.getString("rfidDeviceProfileId", "AUTO") ?: "AUTO",
            langMode         = p.getInt("langMode", 1),
            currModeST       = p.getString("currModeST", "") ?: "",
            currModeRE       = p.getString("currModeRE", "") ?: "",
            currModeTI       = p.getString("currModeTI", "") ?: "",
            currModePI       = p.getString("currModePI", "") ?: "",
            currModeTO       = p.getString("currModeTO", "") ?: "",
            currModeDI       = p.getString("currModeDI", "") ?: "",
            currModeRT       = p.getString("currModeRT", "") ?: "",
            currModePU       = p.getString("currModePU", "") ?: ""
        )
    }

    /**
     * Writes s under the same keys load reads. Plain fields are queued on one editor and the two
     * passwords on another. Because apply() updates the in-memory map at once and writes to disk
     * in the background, a later load in the same process sees the new values. The two files are
     * still committed separately, not as one unit.
     */
    fun save(ctx: Context, s: AppSettings) {
        // Kotlin's apply scope makes the editor the receiver. The apply() call inside it resolves
        // to the editor's own commit-in-background method, because a member takes priority over
        // the scope function.
        prefs(ctx).edit().apply {
            putString("terminalNumber",          s.terminalNumber)
            putString("password",                s.password)
            putString("adminPassword",           s.adminPassword)
            putBoolean("serialNoRecording",      s.serialNoRecording)
            putBoolean("binLocationRecording",   s.binLocationRecording)
            putBoolean("rfidTagRecording",       s.rfidTagRecording)
            putBoolean("useBarcode",             s.useBarcode)
            putBoolean("blindStocktake",         s.blindStocktake)
            putBoolean("batchMode",              s.batchMode)
            putBoolean("slipMode",               s.slipMode)
            putBoolean("batchRefFileMode",       s.batchRefFileMode)
            putString("rfidLevelReadTag",        s.rfidLevelReadTag)
            putString("rfidLevelWriteTag",       s.rfidLevelWriteTag)
            putString("rfidLevelSearchTag",      s.rfidLevelSearchTag)
            putString("rfidChannelReadTag",      s.rfidChannelReadTag)
            putString("rfidChannelWriteTag",     s.rfidChannelWriteTag)
            putString("rfidChannelSearchTag",    s.rfidChannelSearchTag)
            putString("rfidQValue",              s.rfidQValue)
            putString("rfidSession",             s.rfidSession)
            // This key and the other putInt keys must stay ints, or load's getInt for them throws.
            putInt("tagDistance",                s.tagDistance)
            putString("syncMethod",              s.syncMethod)
            putString("server",                  s.server)
            putString("userName",                s.userName)
            putString("syncPath",                s.syncPath)
            putString("apiBaseUrl",              s.apiBaseUrl)
            putString("apiKey",                  s.apiKey)
            putString("ftpHost",                 s.ftpHost)
            // Stored as text to match load's getString with default "21"; printerPort follows the
            // same rule with "9100".
            putString("ftpPort",                 s.ftpPort)
            putString("ftpUser",                 s.ftpUser)
            // ftpPassword is not put here; only the secure editor below writes it, so the plain
            // file never receives it.
            putString("ftpPath",                 s.ftpPath)
            putBoolean("ftpUseFtps",             s.ftpUseFtps)
            putBoolean("ftpFtpsImplicit",        s.ftpFtpsImplicit)
            putString("btDeviceName",            s.btDeviceName)
            // Like ftpPassword, smbPassword is skipped here and goes only to the secure file.
            putString("smbUser",                 s.smbUser)
            putString("btDeviceAddress",          s.btDeviceAddress)
            putString("printerType",             s.printerType)
            putString("printerBtAddress",        s.printerBtAddress)
            putString("printerBtName",           s.printerBtName)
            putString("printerIpAddress",        s.printerIpAddress)
            putString("printerPort",             s.printerPort)
            putInt("printerCopies",              s.printerCopies)
            putBoolean("autoPrintOnSave",        s.autoPrintOnSave)
            putBoolean("multiUserMode",           s.multiUserMode)
            putBoolean("realtimeLookup",          s.realtimeLookup)
            putBoolean("autoSyncEnabled",         s.autoSyncEnabled)
            putInt("autoSyncIntervalMin",         s.autoSyncIntervalMin)
            putBoolean("showSplashScreen",       s.showSplashScreen)
            putString("licenceApiUrl",           s.licenceApiUrl)
            putString("dmsServerUrl",             s.dmsServerUrl)
            putBoolean("dmsEnabled",              s.dmsEnabled)
            putString("scannerSource",           s.scannerSource)
            putString("rfidConnectionType",      s.rfidConnectionType)
            putString("rfidBluetoothAddress",    s.rfidBluetoothAddress)
            putString("rfidBluetoothName",       s.rfidBluetoothName)
            putString("rfidScanMode",            s.rfidScanMode)
            putString("rfidDeviceProfileId",     s.rfidDeviceProfileId)
            // RFID tag format
            putString("tagFormat",               s.tagFormat)
            // Tag-format keys keep string values like "AUTO" or "WMS_USER_MEMORY"; load falls back
            // to those when the keys are absent.
            putString("inlayModel",              s.inlayModel)
            putString("rfidIdentifierMode",      s.rfidIdentifierMode)
            putString("specialDAllowedPrefixes", s.specialDAllowedPrefixes)
            putBoolean("specialDValidateCheckDigit", s.specialDValidateCheckDigit)
            // Misc
            putBoolean("removeAfterSync",        s.removeAfterSync)
            // langMode is an int, default 1 in load.
            putInt("langMode",                   s.langMode)
            putString("currModeST",              s.currModeST)
            putString("currModeRE",              s.currModeRE)
            putString("currModeTI",              s.currModeTI)
            putString("currModePI",              s.currModePI)
            putString("currModeTO",              s.currModeTO)
            putString("currModeDI",              s.currModeDI)
            putString("currModeRT",              s.currModeRT)
            putString("currModePU",              s.currModePU)
            apply()
        }
        // securePrefs decides again here which file gets the passwords, by the same test load uses
        // when it picks the file to read them from.
        securePrefs(ctx).edit().apply {
            putString("ftpPassword",  s.ftpPassword)
            putString("smbPassword",  s.smbPassword)
            apply()
        }

        // Record diagnostics and write a backup; both are best-effort and failures are ignored.
        try { SaveDiagnostics.recordSave(ctx, s) } catch (_: Exception) {}
        // Both helpers receive the in-memory object s instead of rereading the files, so they get
        // the new values even before the background disk write from apply() finishes. Each call
        // has its own try, so an exception in the diagnostics step does not stop the backup from
        // running.
        try { BackupManager.backup(ctx, s) } catch (_: Exception) {}
    }
}
