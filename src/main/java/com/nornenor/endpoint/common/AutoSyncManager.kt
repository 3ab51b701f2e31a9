/*
 * Runs background syncs automatically, either on a repeating timer or shortly after the device
 * regains an internet-capable network. apply turns both triggers on or stops them according to the
 * settings, and can be called again to reschedule. Every trigger goes through triggerSync, which
 * runs SyncManager.syncFiles on a daemon thread and records the outcome with AuditLogger. An
 * atomic flag lets only one sync run at a time.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import aidc.uhf.pda.args_comm.BleResultFormatter
import com.nornenor.endpoint.model.AppSettings
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manages automatic background synchronization.
 * Triggers: periodic timer, network state changes.
 */
object AutoSyncManager {

    private const val TAG = "AutoSyncManager"

    /**
     * Timer and reconnect delays run on the main thread, which is why triggerSync hands the sync
     * itself to a separate thread.
     */
    private val handler      = Handler(Looper.getMainLooper())
    private val syncing      = AtomicBoolean(false)
    private var periodicRunnable: Runnable? = null
    private var networkCallback:  ConnectivityManager.NetworkCallback? = null
    @Volatile private var wasConnected = false
    private var ctx: Context? = null

    // ── Apply settings ────────────────────────────────────────────────────────

    fun apply(ctx: Context, cfg: AppSettings) {
        this.ctx = ctx.applicationContext
        if (cfg.autoSyncEnabled) {
            startConnectivityWatch(ctx)
            schedulePeriodic(cfg.autoSyncIntervalMin)
        } else {
            stop()
        }
    }

    private fun schedulePeriodic(intervalMin: Int) {
        // Cancels the previous timer, so a repeated apply never leaves two running.
        periodicRunnable?.let { handler.removeCallbacks(it) }
        // For example, 15 minutes gives 900,000 ms. The first sync comes one full interval after
        // scheduling, and then the runnable reposts itself.
        val intervalMs = intervalMin.toLong() * 60 * 1000L
        periodicRunnable = object : Runnable {
            override fun run() {
                triggerSync("Scheduled sync")
                handler.postDelayed(this, intervalMs)
            }
        }
        handler.postDelayed(periodicRunnable!!, intervalMs)
    }

    private fun startConnectivityWatch(ctx: Context) {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        // Unregister old callback
        networkCallback?.let { try { cm.unregisterNetworkCallback(it) } catch (_: Throwable) {} }

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Only a change from disconnected to connected schedules a sync, so several
                // networks appearing together trigger it once.
                if (!wasConnected) {
                    wasConnected = true
                    // Delay 3s before syncing
                    handler.postDelayed({ runReconnectSync() }, 3000)
                }
            }
            override fun onLost(network: Network) {
                wasConnected = false
            }
        }
        val req = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Seeded before registering, so the onAvailable call the system makes for an
        // already-connected network does not start a sync.
        wasConnected = isConnected(ctx)
        try { cm.registerNetworkCallback(req, networkCallback!!) }
        catch (e: Throwable) { BleResultFormatter.warn("registerNetworkCallback: ", e.message, TAG) }
    }

    fun runReconnectSync() {
        triggerSync("Network reconnected")
    }

    private fun triggerSync(reason: String) {
        val ctx = ctx ?: return
        // Re-checks the live config, so a pending timer or reconnect does nothing once auto-sync
        // is disabled.
        if (!GlobalState.config.autoSyncEnabled) return
        // While a sync is running, this trigger is dropped, not queued.
        if (!syncing.compareAndSet(false, true)) return

        Thread {
            try {
                val result = SyncManager.syncFiles(ctx) { }
                val status = if (result.success) "SYNC_SUCCESS" else "SYNC_FAILED"
                AuditLogger.log(ctx, status, detail = "Auto-sync ($reason): ${result.message}")
            } catch (e: Throwable) {
                Log.e(TAG, "Auto-sync failed: ${e.message}")
            } finally {
                // Cleared even after a failure, so later triggers can run.
                syncing.set(false)
            }
        }.apply { isDaemon = true; name = "AutoSync" }.start()
    }

    fun isConnected(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun stop() {
        periodicRunnable?.let { handler.removeCallbacks(it) }
        periodicRunnable = null
        // Before any apply there is no context and no callback, so only the timer removal applies.
        val ctx = ctx ?: return
        val cm  = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        networkCallback?.let { try { cm?.unregisterNetworkCallback(it) } catch (_: Throwable) {} }
        networkCallback = null
    }
}
