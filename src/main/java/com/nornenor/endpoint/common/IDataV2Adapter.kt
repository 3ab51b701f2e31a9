/*
 * Drives a UHF RFID reader through the UHFInterface SDK, looking up each SDK method by name at
 * call time and turning failures into false, null or an empty string. init must succeed first: it
 * stores the SDK instance and class that the other methods check, and they return false or null
 * while either is missing. A volatile scanning flag records whether inventory is running, so
 * setPower and readBankHex can stop inventory for their SDK call and restart it afterwards.
 * readTagFromBuffer takes reads from a local pending queue first, then from the SDK buffer.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.lorrevan.uhfservicesdk.UHFInterface
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * IDataV2Adapter — vendor adapter for the iData engine that exposes the
 * `com.lorrevan.uhfservicesdk.UHFInterface` class. SDK methods are resolved and
 * invoked by reflection, and each call is wrapped in `runCatching` so that a
 * failing call does not bring the app down.
 *
 * Methods used:
 *  - powerOn / powerOff / powerSet
 *  - startInventoryTag / stopInventory
 *  - readTagFromBuffer
 *  - readTag / writeTag / writeDataToEpc
 *  - getUHFModuleType
 */
class IDataV2Adapter : UhfSdkAdapter {

    override fun getVendorName(): String = "iData V2 (UHFInterface)"
    override fun getSdkVersion(): String = "1.0"

    /**
     * Null until init succeeds; together with uhfClass it gates each SDK call below.
     */
    private var uhf: Any? = null            // com.lorrevan.uhfservicesdk.UHFInterface
    private var uhfClass: Class<*>? = null
    /**
     * Volatile so a write from one thread is visible to reads on another.
     */
    @Volatile private var scanning = false

    /**
     * readTagFromBuffer drains this ahead of the SDK buffer, and each startInventory empties it.
     */
    private val pending = ConcurrentLinkedQueue<TagRead>()
    private var profile: DeviceProfile = DeviceProfile.NONE
    private var moduleInfo: String = ""
    override fun getModuleInfo() = moduleInfo

    private companion object { const val TAG = "IDataV2Adapter" }

    override fun init(ctx: Context, profile: DeviceProfile): Boolean {
        // The profile is stored even on a repeat call, so a later init can change the power-on
        // delay without rebuilding the SDK instance.
        this.profile = profile
        if (uhf != null) return true
        return try {
            val cls = UHFInterface::class.java
            val ctor = cls.getConstructor(Context::class.java)
            // Passing the application context means any reference the SDK keeps is to that context
            // rather than the caller's.
            uhf = ctor.newInstance(ctx.applicationContext)
            uhfClass = cls
            true
        } catch (_: ClassNotFoundException) { false
        } catch (_: UnsatisfiedLinkError) { false
        } catch (e: Throwable) { Log.e(TAG, "init error: ${e.message}"); false }
    }

    override fun isReady(): Boolean = uhf != null

    override fun detectModuleInfo() {
        val m = uhf ?: return
        val cls = uhfClass ?: return
        // Any failure or non-string result leaves moduleInfo empty.
        moduleInfo = runCatching {
            (cls.getMethod("getUHFModuleType").invoke(m) as? String) ?: ""
        }.getOrElse { "" }
    }

    override fun powerOn(): Boolean {
        val m = uhf ?: return false
        val cls = uhfClass ?: return false
        return runCatching {
            val r = (cls.getMethod("powerOn").invoke(m) as? Boolean) ?: false
            // The wait follows the power-on call whatever its result, and its length comes from
            // the device profile.
            SystemClock.sleep(profile.powerOnDelayMs)
            r
        }.getOrElse {
            Log.e(TAG, "powerOn exception: ${it.message}")
            false
        }
    }

    override fun powerOff() {
        // Cleared first so the flag is false even when the SDK calls below fail; the safe calls do
        // nothing before init.
        scanning = false
        runCatching { uhfClass?.getMethod("stopInventory")?.invoke(uhf) }
        runCatching { uhfClass?.getMethod("powerOff")?.invoke(uhf) }
    }

    override fun setPower(power: Int): Boolean {
        val m = uhf ?: return false
        val cls = uhfClass ?: return false
        // Out-of-range values are clamped rather than rejected, e.g. 45 becomes 30 and 0 becomes
        // 1.
        val target = power.coerceIn(1, 30)
        // Stop inventory and let the module settle before changing power.
        // If it was scanning, inventory is restarted afterwards; otherwise it
        // stays stopped.
        val wasScanning = scanning
        if (wasScanning) {
            scanning = false
            runCatching { cls.getMethod("stopInventory").invoke(m) }
            SystemClock.sleep(50)
        }
        val r = runCatching {
            (cls.getMethod("powerSet", Int::class.java)
                .invoke(m, target) as? Boolean) ?: false
        }.getOrElse { false }
        // Inventory is restarted even when powerSet failed, and scanning is set true without
        // checking the restart's result.
        if (wasScanning) {
            runCatching { cls.getMethod("startInventoryTag").invoke(m) }
            scanning = true
        }
        return r
    }

    override fun startInventory(): Boolean {
        val m = uhf ?: return false
        val cls = uhfClass ?: return false
        // Clearing the queue and stopping any running inventory first means a new run starts from
        // an empty state.
        pending.clear()
        runCatching { cls.getMethod("stopInventory").invoke(m) }
        return runCatching {
            SystemClock.sleep(50)
            val r = (cls.getMethod("startInventoryTag").invoke(m) as? Boolean) ?: false
            // scanning follows the SDK result, so a failed start leaves it false.
            scanning = r
            r
        }.getOrElse { Log.e(TAG, "startInventory: ${it.message}"); false }
    }

    override fun readTagFromBuffer(): TagRead? {
        // Queued reads are returned first; otherwise one read is taken from
        // the SDK buffer. RSSI comes from element 0, falling back to element 2.
        pending.poll()?.let { return it }
        val m = uhf ?: return null
        val cls = uhfClass ?: return null
        return runCatching {
            // The returns inside runCatching exit readTagFromBuffer itself with null; element 1 of
            // the SDK array is the EPC, and elements 0 and 2 are RSSI candidates.
            val r = cls.getMethod("readTagFromBuffer").invoke(m) as? Array<*> ?: return null
            val epc = (r.getOrNull(1) as? String)?.uppercase()?.trim() ?: return null
            // An EPC that is blank after trimming counts as no read.
            if (epc.isBlank()) return null
            var rssi = tryParseRssi(r.getOrNull(0) as? String)
            if (rssi == Int.MIN_VALUE) rssi = tryParseRssi(r.getOrNull(2) as? String)
            TagRead(epc = epc, rssiDbm = rssi)
        }.getOrNull()
    }

    private fun tryParseRssi(s: String?): Int {
        // Int.MIN_VALUE marks an RSSI that could not be parsed. For example, "FF9C" gives hi 255
        // and lo 156, so (0 * 256 + (156 - 256)) / 10 = -10.
        if (s == null || s.length < 4) return Int.MIN_VALUE
        return runCatching {
            val hi = s.substring(0, 2).toInt(16)
            val lo = s.substring(2, 4).toInt(16)
            (((hi - 0xFF) * 256 + (lo - 0x100)) / 10)
        }.getOrElse { Int.MIN_VALUE }
    }

    override fun stopInventory() {
        scanning = false
        val m = uhf ?: return
        val cls = uhfClass ?: return
        runCatching { cls.getMethod("stopInventory").invoke(m) }
    }

    override fun writeEpc(accessPwd: String, newEpc: String): Boolean = runCatching {
        val m = uhf ?: return false
        val cls = uhfClass ?: return false
        // Four hex characters make one word, so a 24-character EPC gives 6 words; the write passes
        // 1 and this count along with the new EPC.
        val words = newEpc.length / 4
        val result = runCatching {
            cls.getMethod(
                "writeDataToEpc",
                String::class.java, Int::class.java, Int::class.java, String::class.java
            ).invoke(m, accessPwd, 1, words, newEpc) as? Boolean
        }.getOrNull()
        result ?: false
    }.getOrElse { false }

    override fun writeUserMemory(epc: String, hex: String, wordCount: Int,
                                 accessPwd: String): Boolean = runCatching {
        val m = uhf ?: return false
        val cls = uhfClass ?: return false
        val writeTag = cls.getMethod(
            "writeTag",
            String::class.java, Int::class.java, Int::class.java, Int::class.java,
            String::class.java, Int::class.java, Int::class.java, Int::class.java,
            String::class.java
        )
        runCatching {
            // The length argument is epc.length * 4, e.g. 96 for a 24-character EPC; the other
            // fixed values 1, 32, 3 and 0 are passed as they stand.
            writeTag.invoke(m, epc, 1, 32, epc.length * 4, accessPwd,
                3, 0, wordCount, hex) as? Boolean
        }.getOrNull() ?: false
    }.getOrElse { false }

    override fun readBankHex(epc: String, bank: Int, accessPwd: String,
                             wordCount: Int): String? {
        val m = uhf ?: return null
        val cls = uhfClass ?: return null
        // Quiesce inventory around the read.
        val wasScanning = scanning
        if (wasScanning) {
            scanning = false
            runCatching { cls.getMethod("stopInventory").invoke(m) }
            SystemClock.sleep(50)
        }
        // A failed or blank read is returned as null.
        val resultV2 = runCatching {
            // This uses the same argument layout as writeTag, but with the caller's bank and no
            // data.
            val params = arrayOf<Any>(epc, 1, 32, epc.length * 4, accessPwd, bank, 0, wordCount)
            val readM = cls.getMethod(
                "readTag",
                String::class.java, Int::class.java, Int::class.java, Int::class.java,
                String::class.java, Int::class.java, Int::class.java, Int::class.java,
            )
            readM.invoke(m, *params) as? String
        }.getOrNull()?.takeIf { it.isNotBlank() }
        // Inventory is restarted only if it was running before the read.
        if (wasScanning) {
            runCatching { cls.getMethod("startInventoryTag").invoke(m) }
            scanning = true
        }
        return resultV2
    }
}
