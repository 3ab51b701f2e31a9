package com.nornenor.endpoint.common

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.Calendar
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object LicenseManager {

    // ── Keys stored in encrypted SharedPreferences ────────────────────────────
    private const val PREFS_NAME  = "ep_license_sec"
    private const val KEY_LICENCE = "license_key"
    private const val KEY_EXPIRY  = "expiry_ts"     // 0 = permanent
    private const val KEY_INSTALL    = "install_ts"
    private const val KEY_ACTIVATED_AT  = "activated_at"
    private const val KEY_ACTIVATED_KEY = "activated_key_h"  // SHA-256 of key at activation

    // ── App identifiers used for key generation ───────────────────────────────
    const val APP_CODE = "WMS_ENDPOINT_ADVANCED"
    const val APP_VERSION = "v01"
    private const val SECRET_SALT = "REPLACE_WITH_SECRET_SALT"

    // ── Public configuration ──────────────────────────────────────────────────
    const val TRIAL_DAYS          = 30
    const val EXPIRY_WARNING_DAYS = 30   // days remaining that trigger "expiring soon" state
    const val CHECKOUT_URL    = "https://licensing.example/checkout.html?product=$APP_CODE"
    const val LICENCE_EMAIL   = "licences@licensing.example"
    const val SUPPORT_EMAIL   = "support@licensing.example"
    const val SERVER_URL = "https://api.licensing.example"

    // ── Status enum ───────────────────────────────────────────────────────────
    enum class Status {
        ACTIVE,         // full licence, not near expiry
        EXPIRING_SOON,  // full licence, expiry within EXPIRY_WARNING_DAYS
        TRIAL,          // in trial, plenty of days left
        TRIAL_EXPIRING, // in trial, EXPIRY_WARNING_DAYS or fewer left
        TRIAL_EXPIRED,  // trial ended, no valid licence
        LIMITED,        // unlicensed
        INVALID_KEY,    // key provided but fails verification (reserved)
        BLOCKED
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Full licence check — wrapped in a try/catch so any exception returns LIMITED, not a crash. */
    fun checkStatus(ctx: Context): Status = try {
        checkStatusInternal(ctx)
    } catch (e: Exception) {
        android.util.Log.e("LicenseManager", "checkStatus crashed: ${e.message}", e)
        Status.LIMITED
    }

    private fun checkStatusInternal(ctx: Context): Status {
        val prefs = getPrefs(ctx)
        if (!prefs.contains(KEY_INSTALL)) {
            val rec = readPersistentRecord(ctx)
            val persistedTs = rec.getProperty(KEY_INSTALL)?.toLongOrNull()
            val installTs = persistedTs ?: System.currentTimeMillis()
            prefs.edit().putLong(KEY_INSTALL, installTs).apply()
            // An earlier activation may still be held in the persistent record
            val storedKeyHash   = rec.getProperty("key_hash")
            val storedActivated = rec.getProperty(KEY_ACTIVATED_AT)?.toLongOrNull()
            if (storedKeyHash != null && storedActivated != null) {
                // Restore the activation record from the persistent file
                prefs.edit()
                    .putLong(KEY_ACTIVATED_AT, storedActivated)
                    .putString(KEY_ACTIVATED_KEY, storedKeyHash)
                    .apply()
                return Status.TRIAL_EXPIRED
            }
        } else {
            // Recreate the persistent record if it is missing
            val rec = readPersistentRecord(ctx)
            if (!rec.containsKey(KEY_INSTALL)) {
                writePersistentRecord(ctx, prefs.getLong(KEY_INSTALL, System.currentTimeMillis()), null, null)
            }
        }

        val key      = prefs.getString(KEY_LICENCE, null)
        val expiryTs = prefs.getLong(KEY_EXPIRY, 0L)

        if (key.isNullOrBlank()) return Status.LIMITED

        // Check expiry for time-limited licences (0 = permanent)
        if (expiryTs != 0L && System.currentTimeMillis() >= expiryTs) {
            // Clear expired key
            prefs.edit().remove(KEY_LICENCE).remove(KEY_EXPIRY).apply()
            return checkTrialStatus(prefs)
        }

        val daysLeft = if (expiryTs == 0L) Long.MAX_VALUE
                       else (expiryTs - System.currentTimeMillis()) / 86_400_000L
        return if (daysLeft <= EXPIRY_WARNING_DAYS) Status.EXPIRING_SOON else Status.ACTIVE
    }

    /** Days left in the trial period, never negative. */
    fun trialDaysRemaining(ctx: Context): Int {
        val installTs = getPrefs(ctx).getLong(KEY_INSTALL, System.currentTimeMillis())
        val elapsed   = ((System.currentTimeMillis() - installTs) / 86_400_000L).toInt()
        return maxOf(0, TRIAL_DAYS - elapsed)
    }

    fun daysUntilExpiry(ctx: Context): Int {
        val expiryTs = getPrefs(ctx).getLong(KEY_EXPIRY, 0L)
        if (expiryTs == 0L) return Int.MAX_VALUE
        if (System.currentTimeMillis() >= expiryTs) return 0
        return ((expiryTs - System.currentTimeMillis()) / 86_400_000L).toInt()
    }

    /** Human-readable expiry description. */
    fun expiryDescription(ctx: Context): String {
        val expiryTs = getPrefs(ctx).getLong(KEY_EXPIRY, 0L)
        if (expiryTs == 0L) return "Permanent license"
        val cal = Calendar.getInstance().apply { timeInMillis = expiryTs }
        return "Licensed until ${cal.get(Calendar.DAY_OF_MONTH)} ${cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)} ${cal.get(Calendar.YEAR)}"
    }

    /**
     * Returns the activation key stored locally on this device, or null if none
     * or if the preferences cannot be read.
     */
    fun getStoredKey(ctx: Context): String? = try {
        getPrefs(ctx).getString(KEY_LICENCE, null)
    } catch (e: Exception) { null }

    /**
     * HMAC-SHA256 key:
     * key = HMAC-SHA256(deviceId + "|" + appCode + "|" + appVersion + "|" + days + "|" + salt, salt)
     * Device id, app code and version are upper-cased; the first 16 hex characters
     * are upper-cased and grouped as "XXXX-XXXX-XXXX-XXXX".
     *
     * @param deviceId  Android_ID formatted as "XXXX-XXXX-XXXX-XXXX".
     * @param days      licence length in days (0 = permanent).
     */
    internal fun computeKey(deviceId: String, days: Int): String {
        val id    = deviceId.uppercase(Locale.ROOT)
        val code  = APP_CODE.uppercase(Locale.ROOT)
        val ver   = APP_VERSION.uppercase(Locale.ROOT)
        val input = "$id|$code|$ver|$days|$SECRET_SALT"
        val full  = hmacSha256(input, SECRET_SALT)
        val raw   = full.substring(0, 16).uppercase(Locale.ROOT)
        return "${raw.substring(0, 4)}-${raw.substring(4, 8)}-${raw.substring(8, 12)}-${raw.substring(12, 16)}"
    }

    /**
     * Legacy key format without app code and version.
     */
    private fun computeKeyLegacy(deviceId: String, days: Int): String {
        val id    = deviceId.uppercase(Locale.ROOT)
        val input = "$id|$days|$SECRET_SALT"
        val full  = hmacSha256(input, SECRET_SALT)
        val raw   = full.substring(0, 16).uppercase(Locale.ROOT)
        return "${raw.substring(0, 4)}-${raw.substring(4, 8)}-${raw.substring(8, 12)}-${raw.substring(12, 16)}"
    }

    fun activateLicense(ctx: Context, enteredKey: String): Boolean {
        val deviceId = getDeviceId(ctx)
        val clean    = enteredKey.trim().uppercase(Locale.ROOT)
        val keyHash  = sha256(clean)

        for (expiryDays in listOf(0, 30, 182, 365, 730)) {
            if (computeKey(deviceId, expiryDays) == clean ||
                computeKeyLegacy(deviceId, expiryDays) == clean) {
                val now  = System.currentTimeMillis()
                val expiry = if (expiryDays == 0) 0L
                             else now + expiryDays * 24L * 60 * 60 * 1000
                saveKey(ctx, clean, expiry, keyHash, now)
                return true
            }
        }
        return false
    }

    /** Clears the stored licence and activation record, keeping the install date. */
    fun resetLicence(ctx: Context) {
        try {
            val prefs = getPrefs(ctx)
            prefs.edit()
                .remove(KEY_LICENCE)
                .remove(KEY_EXPIRY)
                .remove(KEY_ACTIVATED_AT)
                .remove(KEY_ACTIVATED_KEY)
                .apply()
            writePersistentRecord(ctx, prefs.getLong(KEY_INSTALL, System.currentTimeMillis()), null, null)
        } catch (e: Exception) {
            android.util.Log.w("LicenseManager", "resetLicence failed: ${e.message}")
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private fun checkTrialStatus(prefs: SharedPreferences): Status {
        val installTs = prefs.getLong(KEY_INSTALL, System.currentTimeMillis())
        val daysLeft = TRIAL_DAYS - (System.currentTimeMillis() - installTs) / 86_400_000L
        if (daysLeft <= 0L) return Status.TRIAL_EXPIRED
        if (daysLeft <= EXPIRY_WARNING_DAYS) return Status.TRIAL_EXPIRING
        return Status.TRIAL
    }

    /** Expiry days for each licence tier. */
    fun expiryDaysForType(licenceType: String): Int = when (licenceType.lowercase(Locale.ROOT)) {
        "30days"    -> 30
        "6months"   -> 182
        "1year"     -> 365
        "2year"     -> 730
        "permanent" -> 0
        else        -> 365
    }

    private fun hmacSha256(msg: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(msg.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun saveKey(ctx: Context, key: String, expiryTs: Long, keyHash: String, activatedAt: Long) {
        val prefs = getPrefs(ctx)
        val install = prefs.getLong(KEY_INSTALL, System.currentTimeMillis())
        prefs.edit()
            .putString(KEY_LICENCE, key)
            .putLong(KEY_EXPIRY, expiryTs)
            .putLong(KEY_ACTIVATED_AT, activatedAt)
            .putString(KEY_ACTIVATED_KEY, keyHash)
            .apply()
        writePersistentRecord(ctx, install, key, activatedAt)
    }

    /**
     * File for persisting install_ts and activation state outside the preferences.
     * Prefers external app storage, falling back to internal filesDir.
     */
    private fun getPersistentRecordFile(ctx: Context): java.io.File {
        // Prefer external app storage
        val extDir = try {
            ctx.getExternalFilesDir(null)
        } catch (e: Exception) { null }
        if (extDir != null) {
            extDir.mkdirs()
            return java.io.File(extDir, ".ep_lic")
        }
        // Fallback to internal storage
        return java.io.File(ctx.filesDir, ".ep_lic")
    }

    private fun readPersistentRecord(ctx: Context): java.util.Properties {
        val props = java.util.Properties()
        try {
            val f = getPersistentRecordFile(ctx)
            if (f.exists()) java.io.FileInputStream(f).use { props.load(it) }
        } catch (e: Exception) {}
        return props
    }

    /**
     * Write a record to storage. Falls back to internal filesDir if writing to
     * the record file throws a SecurityException.
     */
    private fun writePersistentRecord(ctx: Context, installTs: Long, keyHash: String?, activatedAt: Long?) {
        try {
            val props = java.util.Properties()
            props.setProperty(KEY_INSTALL, installTs.toString())
            if (keyHash != null) props.setProperty("key_hash", sha256(keyHash))
            if (activatedAt != null) props.setProperty(KEY_ACTIVATED_AT, activatedAt.toString())
            val f = getPersistentRecordFile(ctx)
            f.parentFile?.mkdirs()
            java.io.FileOutputStream(f).use { props.store(it, "ep") }
        } catch (e: SecurityException) {
            // External storage not accessible — try internal fallback
            try {
                val props = java.util.Properties()
                props.setProperty(KEY_INSTALL, installTs.toString())
                if (keyHash != null) props.setProperty("key_hash", sha256(keyHash))
                if (activatedAt != null) props.setProperty(KEY_ACTIVATED_AT, activatedAt.toString())
                java.io.FileOutputStream(java.io.File(ctx.filesDir, ".ep_lic")).use { props.store(it, "ep") }
            } catch (e2: Exception) {}
        } catch (e: Exception) {
            // Fail silently
        }
    }

    private fun sha256(input: String): String =
        java.security.MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * Returns this device's upper-case Android_ID formatted as "XXXX-XXXX-XXXX-XXXX".
     */
    fun getDeviceId(ctx: Context): String {
        val raw = (android.provider.Settings.Secure.getString(
            ctx.contentResolver, android.provider.Settings.Secure.ANDROID_ID
        ) ?: "0000000000000000").uppercase(Locale.ROOT)

        val id16 = raw.padStart(16, '0').padEnd(16, '0')
        return "${id16.substring(0, 4)}-${id16.substring(4, 8)}-${id16.substring(8, 12)}-${id16.substring(12, 16)}"
    }

    private fun getPrefs(ctx: Context): SharedPreferences {
        return try {
            val masterKey = MasterKey.Builder(ctx)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                ctx, PREFS_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            android.util.Log.w("LicenseManager", "EncryptedSharedPreferences failed (attempt 1): ${e.message}")
            // Clear corrupted prefs and try one more time
            try {
                ctx.deleteSharedPreferences(PREFS_NAME)
                val key2 = MasterKey.Builder(ctx)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                android.util.Log.w("LicenseManager", "EncryptedSharedPreferences recreated after clearing")
                EncryptedSharedPreferences.create(
                    ctx, PREFS_NAME, key2,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e2: Exception) {
                android.util.Log.w("LicenseManager", "EncryptedSharedPreferences unavailable, falling back to plain prefs: ${e2.message}")
                ctx.getSharedPreferences(PREFS_NAME + "_plain", Context.MODE_PRIVATE)
            }
        }
    }
}
