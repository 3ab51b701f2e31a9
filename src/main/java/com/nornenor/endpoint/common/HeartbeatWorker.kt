/*
 * Registers the device with the device-management server when needed, sends a heartbeat and
 * records the server's reply. doWork turns each callback-based DmsManager call into a suspending
 * one and activates any licence a reply carries. The heartbeat is tried up to three times. A
 * NOT_REGISTERED reply clears the local registered flag, and a successful reply's status, update
 * flags and message go into the dms_state preferences. Every failure path returns Result.retry so
 * WorkManager runs the job again.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HeartbeatWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "HeartbeatWorker"
        const val WORK_NAME = "dms_heartbeat"

        /**
         * These are the preferences file and keys under which doWork stores the latest successful
         * heartbeat reply.
         */
        private const val PREFS_DMS = "dms_state"
        private const val KEY_DISABLED = "device_disabled"
        private const val KEY_MANDATORY = "mandatory_update"
        private const val KEY_OPTIONAL = "optional_update"
        private const val KEY_MSG = "pending_message"
        private const val KEY_MSG_TTL = "pending_message_title"
    }

    /**
     * Trims and upper-cases the key before passing it to LicenseManager; any exception is only
     * logged, so a bad licence does not fail the heartbeat work.
     */
    private fun activateDmsLicence(licenceKey: String, licenceType: String?, expiryDate: String?) {
        try {
            val key = licenceKey.trim().uppercase()
            LicenseManager.expiryDaysForType(licenceType ?: "1year")
            LicenseManager.activateLicense(applicationContext, key)
        } catch (e: Exception) {
            Log.w(TAG, "activateDmsLicence: ${e.message}")
        }
    }

    /**
     * doWork calls this when the server answers NOT_REGISTERED, just before it returns retry.
     */
    private fun clearRegistered() {
        applicationContext.getSharedPreferences("dms_prefs", Context.MODE_PRIVATE)
            .edit().remove("registered").apply()
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // Ensure device is registered before sending heartbeat
            if (!DmsManager.isRegistered(applicationContext)) {
                // Suspends until DmsManager calls back; the callback must fire exactly once,
                // because resuming the continuation a second time throws.
                val regResult = suspendCancellableCoroutine<DmsManager.RegisterResult> { cont ->
                    DmsManager.register(applicationContext) { result ->
                        cont.resume(result)
                    }
                }
                if (!regResult.success) {
                    Log.w(TAG, "Registration failed: ${regResult.error}")
                    return@withContext Result.retry()
                }
                // Got licence from registration — activate it
                if (regResult.licenceKey != null) {
                    activateDmsLicence(regResult.licenceKey, regResult.licenceType, regResult.expiryDate)
                }
            }

            // Heartbeat with up to 3 attempts, waiting 2s and then 4s between them
            val retryDelays = listOf(2000L, 4000L, 8000L)
            var lastResult: DmsManager.HeartbeatResult? = null

            // For example, a failure waits 2000 ms, a second failure waits 4000 ms, and a third
            // failure ends the loop with no wait. NOT_REGISTERED ends it at once.
            for (attempt in 0 until 3) {
                val result = suspendCancellableCoroutine<DmsManager.HeartbeatResult> { cont ->
                    DmsManager.heartbeat(applicationContext) { res ->
                        cont.resume(res)
                    }
                }
                lastResult = result
                if (result.success || result.error == "NOT_REGISTERED") break
                Log.w(TAG, "Heartbeat attempt ${attempt + 1} failed: ${result.error}")
                if (attempt < 2) delay(retryDelays[attempt])
            }

            val r = lastResult

            // Server doesn't know the device — re-register on next run
            if (r?.error == "NOT_REGISTERED") {
                Log.w(TAG, "Heartbeat 404 — re-registering")
                clearRegistered()
                return@withContext Result.retry()
            }

            if (r != null && r.success) {
                val editor = applicationContext.getSharedPreferences(PREFS_DMS, Context.MODE_PRIVATE).edit()
                // The flag is written on every successful heartbeat, so a later reply with another
                // status clears it.
                editor.putBoolean(KEY_DISABLED, r.deviceStatus == "disabled")
                if (r.licenceKey != null) {
                    activateDmsLicence(r.licenceKey, r.licenceType, r.expiryDate)
                }
                // Store pending update flags
                editor.putBoolean(KEY_MANDATORY, r.hasMandatoryUpdate)
                editor.putBoolean(KEY_OPTIONAL, r.hasOptionalUpdate)
                // Store any custom message from server
                editor.putString(KEY_MSG, r.message ?: "")
                editor.putString(KEY_MSG_TTL, r.messageTitle ?: "")
                editor.apply()
                if (r.deviceStatus == "disabled") {
                    // The status is only recorded; no lock screen is shown here
                }
                Result.success()
            } else {
                Log.w(TAG, "Heartbeat failed after 3 attempts: ${r?.error}")
                Result.retry()
            }
        } catch (e: Exception) {
            Log.e(TAG, "HeartbeatWorker exception: ${e.message}")
            Result.retry()
        }
    }
}
