package com.nornenor.endpoint.common

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Drives periodic DMS heartbeats.
 *
 *   - schedule(ctx):  enqueue 15-minute periodic HeartbeatWorker and fire one heartbeat now
 *   - cancel(ctx):    stop the periodic chain
 *   - fireNow(ctx):   fire one heartbeat immediately, re-registering if the server doesn't know the device
 */
object DmsScheduler {
    private const val TAG = "DmsScheduler"

    /** Enqueue the periodic heartbeat chain + fire an immediate heartbeat. */
    fun schedule(ctx: Context) {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Fifteen minutes is the shortest period WorkManager allows for periodic work.
            val request = PeriodicWorkRequest.Builder(HeartbeatWorker::class.java, 15L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            // KEEP leaves an existing chain and its timing untouched on repeat calls. The name
            // must match the one used in cancel.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "dms_heartbeat",
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )

            // First heartbeat goes out immediately, doesn't wait for the 15-min edge
            fireNow(ctx)
        } catch (e: Exception) {
            Log.e(TAG, "schedule failed: ${e.message}")
        }
    }

    /** Stop the periodic chain. */
    fun cancel(ctx: Context) {
        try {
            WorkManager.getInstance(ctx).cancelUniqueWork("dms_heartbeat")
        } catch (e: Exception) {
            Log.e(TAG, "cancel failed: ${e.message}")
        }
    }

    // ── Call points ─────────────────────────────────────────────────────────

    /** Fire one heartbeat now on a background thread. */
    fun fireNow(ctx: Context) {
        // A plain thread is not subject to the CONNECTED constraint, so this attempt runs even
        // with no network.
        Thread {
            try {
                DmsManager.heartbeat(ctx) { result ->
                    // Auto-register if the server doesn't recognize this device.
                    if (result.error == "NOT_REGISTERED") {
                        DmsManager.register(ctx) { _ -> }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "fireNow failed: ${e.message}")
            }
        }.start()
    }
}
