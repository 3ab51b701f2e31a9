package com.nornenor.endpoint.common

import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.elmeno.uhf.lib.TagInfo
import com.elmeno.uhf.lib.UHFManager
import com.elmeno.uhf.lib.UHFModuleInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** Newland UHF adapter — reflective UHFManager access with broadcast + listener push reception. */
class NewlandAdapter : UhfSdkAdapter {

    private var uhfManager: Any? = null
    private var uhfManagerClass: Class<*>? = null
    @Volatile private var scanning = false
    private val vendorName = "Newland v13.4"

    private var sdkVersion: String = "13.4"
    private var moduleInfo: String = ""

    /** Action name published as broadcast — filled from UHFManager const via reflection. */
    private var actionResultSend = ""
    private var extraTagInfoKey  = ""

    /** AIDL listener kept so we can unregister cleanly on powerOff. */
    private var aidlListener: UHFManager.UHFTagInventoryListener? = null

    /** Broadcast receiver kept so we can unregister cleanly on powerOff. */
    private var receiver: android.content.BroadcastReceiver? = null

    private var appContext: android.content.Context? = null

    /** Timestamp-based dedup — value = elapsedRealtime at last push; window = 200 ms. */
    private val recentPushes = ConcurrentHashMap<String, Long>()

    private companion object {
        const val TAG = "NewlandAdapter"

        /** Fully-qualified class name of the Newland UHF manager on the device. */
        const val CLS_UHF_MANAGER = "com.elmeno.uhf.lib.UHFManager"

        /** Result string the SDK reports on success. */
        const val STATE_OK = "OK_ERR"
    }

    private val pending = ConcurrentLinkedQueue<TagRead>()

    /** Device profile captured in [init]. */
    private var profile: DeviceProfile = DeviceProfile.NONE

    override fun detectModuleInfo() {
        val m = uhfManager ?: return
        val c = uhfManagerClass ?: return
        moduleInfo = runCatching {
            c.getMethod("getUHFDeviceModel").invoke(m) as? String ?: ""
        }.getOrDefault("")
    }

    override fun getModuleInfo() = moduleInfo

    override fun getSdkVersion() = sdkVersion

    override fun getVendorName() = vendorName

    override fun init(ctx: android.content.Context, profile: DeviceProfile): Boolean {
        this.profile = profile
        appContext = ctx.applicationContext
        if (uhfManager != null) return true
        return try {
            val cls = UHFManager::class.java
            uhfManagerClass = cls
            val m   = cls.getMethod("getInstance",
                android.content.Context::class.java)
            uhfManager = m.invoke(null, ctx.applicationContext)

            // Resolve broadcast action + extras key via reflection.
            actionResultSend = runCatching {
                cls.getField("ACTION_UHF_RESULT_SEND").get(null) as? String ?: ""
            }.getOrDefault("")
            extraTagInfoKey  = runCatching {
                cls.getField("EXTRA_TAG_INFO").get(null) as? String ?: ""
            }.getOrDefault("")

            if (actionResultSend.isBlank() || extraTagInfoKey.isBlank()) {
                Log.w(TAG, "init: could not resolve broadcast action / extras key")
                uhfManager = null
                return false
            }
            registerTagBroadcastReceiver(ctx.applicationContext)
            registerAidlListener(uhfManager!!)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: UnsatisfiedLinkError) {
            false
        } catch (t: Throwable) {
            Log.e(TAG, "init error: " + t.message)
            false
        }
    }

    override fun isReady() = uhfManager != null

    override fun powerOff() {
        scanning = false
        val m = uhfManager ?: return
        val c = uhfManagerClass ?: return
        runCatching { c.getMethod("stopTagInventory").invoke(m) }
        runCatching { c.getMethod("powerOff").invoke(m) }
        unregisterAidlListener()
        unregisterTagBroadcastReceiver()
    }

    override fun powerOn(): Boolean {
        val m = uhfManager ?: return false
        val c = uhfManagerClass ?: return false
        appContext?.let { registerTagBroadcastReceiver(it) }
        registerAidlListener(m)
        runCatching { c.getMethod("startService").invoke(m) }
        // Connect to the module the device's UHF config names (serial path and module type).
        runCatching {
            val module = c.getMethod("loadUHFModule").invoke(m) as? UHFModuleInfo
            c.getMethod("asyncConnect", String::class.java, Int::class.java, String::class.java,
                    UHFManager.IUHFConnectStateListener::class.java)
                .invoke(m, module?.serial_path ?: "", UHFManager.PLUGIN_TYPE_SERIEL, module?.moduleType ?: "", null)
        }
        return try {
            val poweron = c.getMethod("powerOn").invoke(m)
            SystemClock.sleep(profile.powerOnDelayMs)

            // Output mode: read, switch to mode 1, read back.
            runCatching { c.getMethod("getOutputMode").invoke(m) as? Int ?: -99 }.getOrDefault(-99)
            runCatching { c.getMethod("setOutputMode", Int::class.java).invoke(m, 1) }
            runCatching { c.getMethod("getOutputMode").invoke(m) as? Int ?: -99 }.getOrDefault(-99)

            // Extended output mode parameter.
            runCatching {
                c.getMethod("setParam", String::class.java, String::class.java, String::class.java)
                    .invoke(m, "EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", "-1")
            }

            // isPowerOn is only consulted when powerOn did not report success.
            poweron?.toString() == STATE_OK ||
                runCatching { c.getMethod("isPowerOn").invoke(m) as? Boolean ?: false }.getOrDefault(false)
        } catch (t: Throwable) {
            Log.e(TAG, "powerOn exception: ${t.message}")
            false
        }
    }

    override fun readBankHex(epc: String, bank: Int, accessPwd: String, wordLen: Int): String? {
        val m = uhfManager ?: return null
        val c = uhfManagerClass ?: return null
        // Newland: GetTagData(bank, startAddr=0, readLen, accessPwd) returns byte[] raw bytes.
        return runCatching {
            val raw = c.getMethod("GetTagData",
                    Int::class.java, Int::class.java, Int::class.java, String::class.java)
                .invoke(m, bank, 0, wordLen, accessPwd) as? ByteArray
            raw?.joinToString("") { "%02X".format(it) }?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    override fun readTagFromBuffer(): TagRead? = pending.poll()

    override fun setPower(dbm: Int): Boolean {
        val m = uhfManager ?: return false
        val c = uhfManagerClass ?: return false
        val clamped = dbm.coerceIn(1, 30)
        // Antenna power is a JSON list of {antid, readPower, writePower}, in hundredths of a dBm.
        val antPower = "[{\"antid\":1,\"readPower\":${clamped * 100},\"writePower\":${clamped * 100}}]"
        return try {
            val r = c.getMethod("setParam",
                    String::class.java, String::class.java, String::class.java)
                .invoke(m, "RF_ANTPOWER", "PARAM_RF_ANTPOWER", antPower)
            r?.toString() == STATE_OK
        } catch (t: Throwable) {
            Log.e(TAG, "setPower exception: ${t.message}")
            false
        }
    }

    override fun startInventory(): Boolean {
        val m = uhfManager ?: return false
        val c = uhfManagerClass ?: return false
        pending.clear()
        return try {
            val r = c.getMethod("startTagInventory").invoke(m)
            scanning = (r?.toString() == STATE_OK)
            scanning
        } catch (t: Throwable) {
            Log.e(TAG, "startInventory: ${t.message}")
            false
        }
    }

    override fun stopInventory() {
        scanning = false
        val m = uhfManager ?: return
        val c = uhfManagerClass ?: return
        runCatching { c.getMethod("stopTagInventory").invoke(m) }
        // Listeners are not unregistered here; they stay live for the next startInventory().
    }

    override fun writeEpc(accessPwd: String, newEpc: String): Boolean {
        val m = uhfManager ?: return false
        val c = uhfManagerClass ?: return false
        return runCatching {
            // writeTagEpcEx(tagEpcId: ByteArray, accessPwd: String)
            val epcBytes    = hexToBytes(newEpc)
            val r           = c.getMethod("writeTagEpcEx",
                ByteArray::class.java, String::class.java).invoke(m, epcBytes, accessPwd)
            r?.toString() == STATE_OK
        }.getOrDefault(false)
    }

    override fun writeUserMemory(epc: String, hex: String, wordCount: Int, accessPwd: String): Boolean {
        val m = uhfManager ?: return false
        val c = uhfManagerClass ?: return false
        return runCatching {
            val bytes = hexToBytes(hex)
            // writeTagData(bank: Int, startAddr: Int, data: ByteArray, accessPwd: String)
            val r     = c.getMethod("writeTagData",
                    Int::class.java, Int::class.java,
                    ByteArray::class.java, String::class.java)
                .invoke(m, 3, 0, bytes, accessPwd)
            r?.toString() == STATE_OK
        }.getOrDefault(false)
    }

    // =========================================================================
    // AIDL listener + BroadcastReceiver registration — both push paths are wired
    // so tags are received through whichever one the device delivers.
    // =========================================================================

    /**
     * Registers an [UHFManager.UHFTagInventoryListener] on the manager so
     * `onReadingResult(TagInfo[])` fires on every matched tag during inventory.
     *
     * The listener is stored in [aidlListener] so [unregisterAidlListener] can
     * undo it cleanly in [powerOff]. Idempotent on second call.
     */
    private fun registerAidlListener(mgr: Any) {
        if (aidlListener != null) return
        try {
            val listener = object : UHFManager.UHFTagInventoryListener() {
                override fun onReadingResult(infos: Array<out TagInfo>?) {
                    if (infos.isNullOrEmpty()) return
                    for (tagInfo in infos) pushTagInfo(tagInfo)
                }
            }
            val cls = uhfManagerClass ?: UHFManager::class.java
            cls.getMethod("registerTagInventoryListener",
                UHFManager.UHFTagInventoryListener::class.java
            ).invoke(mgr, listener)
            aidlListener = listener
        } catch (t: Throwable) {
            // Not fatal: the broadcast receiver may still deliver tags.
            Log.w(TAG, "registerAidlListener: ${t.message}")
        }
    }

    /**
     * Registers a receiver for [actionResultSend] so each tag broadcast
     * is published via [pushTagInfo]. Idempotent on second call.
     *
     * Tag extras are extracted via `getParcelableArrayExtra` keyed on [extraTagInfoKey].
     */
    private fun registerTagBroadcastReceiver(ctx: android.content.Context) {
        if (receiver != null) return
        val rx = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
                if (intent == null || intent.action != actionResultSend) return
                val list = runCatching {
                    intent.getParcelableArrayExtra(extraTagInfoKey)
                }.onFailure {
                    Log.w(TAG, "receiver: getParcelableArrayExtra threw: ${it.message}")
                }.getOrNull() ?: return
                for (p in list) pushTagInfo(p)
            }
        }
        val filter = android.content.IntentFilter(actionResultSend)
        runCatching {
            if (Build.VERSION.SDK_INT >= 33)
                ctx.registerReceiver(rx, filter, android.content.Context.RECEIVER_EXPORTED)
            else
                @Suppress("UnspecifiedRegisterReceiverFlag")
                ctx.registerReceiver(rx, filter)
            receiver = rx
        }.onFailure { Log.e(TAG, "registerTagBroadcastReceiver: ${it.message}") }
    }

    /**
     * Parses a single parcelable [tagInfo] (a [TagInfo] instance) from either
     * push path and enqueues a [TagRead] if the EPC is non-blank and was not
     * pushed within the last 200 ms.
     *
     * Graceful failure: any reflection or parsing error is swallowed and logged at
     * WARN — never propagated to the caller.
     */
    private fun pushTagInfo(tagInfo: android.os.Parcelable?) {
        if (tagInfo == null) return
        runCatching {
            val cls = tagInfo.javaClass
            val epcBytes = cls.getField("EpcId").get(tagInfo) as? ByteArray ?: return
            val epcLen   = runCatching { (cls.getField("Epclen").get(tagInfo) as? Short)?.toInt() ?: 0 }
                .getOrDefault(0)
            // Honour declared Epclen; fall back to full array if unset or out-of-range.
            val useLen   = if (epcLen in 1..epcBytes.size) epcLen else epcBytes.size
            val epcHex   = buildString(useLen * 2) {
                for (i in 0 until useLen) append("%02X".format(epcBytes[i]))
            }
            if (epcHex.isBlank()) return

            val rssiVal = runCatching { cls.getField("RSSI").get(tagInfo) as? Int }
                .getOrDefault(null) ?: Int.MIN_VALUE

            // Dedup-by-timestamp: the same EPC may arrive via both push paths.
            val nowMs = SystemClock.elapsedRealtime()
            val last  = recentPushes[epcHex]
            if (last != null && nowMs - last < 200L) return
            recentPushes[epcHex] = nowMs
            // Evict stale entries once the map has grown large.
            if (recentPushes.size > 512)
                recentPushes.entries.removeIf { (_, ts) -> nowMs - ts > 2000L }

            pending.add(TagRead(epc = epcHex, rssiDbm = rssiVal))
        }.onFailure { Log.w(TAG, "pushTagInfo threw: ${it.message}") }
    }

    // =========================================================================
    // Private helpers — both unregister methods run only from powerOff(),
    // never from stopInventory().
    // =========================================================================

    /**
     * Unregisters the [aidlListener] from the manager. Tries
     * `unRegisterTagInventoryListener` first, then
     * `unregisterTagInventoryListener`. Both are wrapped in [runCatching]
     * so a missing method variant never crashes.
     */
    private fun unregisterAidlListener() {
        val listener = aidlListener ?: return
        val mgr      = uhfManager   ?: return
        val cls      = uhfManagerClass ?: UHFManager::class.java
        runCatching {
            cls.getMethod("unRegisterTagInventoryListener",
                UHFManager.UHFTagInventoryListener::class.java
            ).invoke(mgr, listener)
        }.onFailure {
            runCatching {
                cls.getMethod("unregisterTagInventoryListener",
                    UHFManager.UHFTagInventoryListener::class.java
                ).invoke(mgr, listener)
            }
        }
        aidlListener = null
    }

    /**
     * Unregisters the [receiver] from [appContext]. Failures are ignored and the
     * receiver reference is cleared either way.
     */
    private fun unregisterTagBroadcastReceiver() {
        val rx  = receiver    ?: return
        val ctx = appContext  ?: return
        runCatching { ctx.unregisterReceiver(rx) }
        receiver = null
    }

    private fun hexToBytes(hex: String): ByteArray {
        val clean = hex.replace(" ", "")
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
