/*
 * Adapts a UHF reader library to the UhfSdkAdapter interface, reaching that library only through
 * reflection. init must succeed first, because it stores the library's singleton in uhf; while
 * that handle is null, every other call returns false, null or nothing. The scanning flag records
 * whether an inventory is running. setPower and readBankHex stop a running inventory, do their
 * work, then restart it. Library failures are mostly caught and turned into false or null rather
 * than thrown.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.ConcurrentLinkedQueue

class IDataV1Adapter : UhfSdkAdapter {

    private companion object {
        const val TAG = "IDataV1Adapter"
        /**
         * Both names are resolved with Class.forName in init; if either class is absent, init
         * returns false.
         */
        const val CLS_UHF_MANAGER = "com.daltavel.base.UHFManager"
        const val CLS_MODULE_TYPE = "com.daltavel.base.UHFModuleType"
    }

    // Reflection handle
    private var uhf: Any? = null
    
    // Caches
    private var sdkVersion: String = "1.4.02"
    override fun getSdkVersion() = sdkVersion
    override fun getVendorName(): String = "iData V1 (UHFJar_V1.4.02)"
    /**
     * Stays empty until detectModuleInfo sets it to SLR/<type> or UM/<hardware version>; a failed
     * lookup keeps the previous value.
     */
    private var moduleInfo: String = ""
    override fun getModuleInfo() = moduleInfo
    
    /**
     * Set by init from the module type name that produced an instance; it picks the branch in
     * detectModuleInfo and decides whether startInventory sets an SLR inventory mode.
     */
    private var isSLRModule = false
    /**
     * Filled only by detectModuleInfo, and startInventory checks it for 5100, so calling
     * detectModuleInfo before startInventory can change the mode chosen.
     */
    private var slrSubType = ""
    private var activeModuleType = "SLR_MODULE"
    /**
     * Volatile so a read on another thread sees the latest start or stop; setPower and readBankHex
     * read it to decide whether to restart the inventory afterwards.
     */
    @Volatile private var scanning = false
    private val pending = ConcurrentLinkedQueue<TagRead>()
    /**
     * Replaced on every init call, even when uhf is already set; it supplies the module type order
     * and the powerOn delay.
     */
    private var profile: DeviceProfile = DeviceProfile.NONE

    /**
     * Stores the profile, then returns true at once if a handle already exists. Otherwise it tries
     * three module types in an order set by profile.moduleType, calling the static
     * getUHFImplSigleInstance for each, and the first non-null instance wins. Example: RM_MODULE
     * tries RM, SLR, then UM, and any value other than SLR_MODULE or RM_MODULE starts with UM. A
     * missing class, a missing native library or any other failure gives false.
     */
    override fun init(ctx: Context, profile: DeviceProfile): Boolean {
        this.profile = profile
        if (uhf != null) return true
        try {
            val uimCls = Class.forName(CLS_UHF_MANAGER)
            val mtCls = Class.forName(CLS_MODULE_TYPE)
            val getInstance = uimCls.getMethod("getUHFImplSigleInstance", mtCls)

            val typesToTry = when (profile.moduleType) {
                "SLR_MODULE" -> listOf("SLR_MODULE", "UM_MODULE", "RM_MODULE")
                "RM_MODULE" -> listOf("RM_MODULE", "SLR_MODULE", "UM_MODULE")
                else -> listOf("UM_MODULE", "SLR_MODULE", "RM_MODULE")
            }

            for (typeName in typesToTry) {
                try {
                    if (uhf != null) {
                        try {
                            val clearConfig = uimCls.getMethod("clearConfigInfo")
                            clearConfig.invoke(null)
                        } catch (ex: Throwable) { }
                        uhf = null
                    }
                    // Reads the static constant by name; a name the library lacks throws, is
                    // logged, and the loop moves on to the next name.
                    val typeObj = mtCls.getField(typeName).get(null)
                    val instance = getInstance.invoke(null, typeObj)
                    if (instance != null) {
                        uhf = instance
                        activeModuleType = typeName
                        // Of the three names tried, only SLR_MODULE contains SLR, so only that one
                        // makes this true.
                        isSLRModule = typeName.contains("SLR")
                        return true
                    }
                } catch (ex: Throwable) {
                    Log.w(TAG, "init trial $typeName: ${ex.message}")
                }
            }
            Log.w(TAG, "init: no module worked on ${Build.MODEL}")
            return false
        } catch (e: ClassNotFoundException) {
            return false
        } catch (e: UnsatisfiedLinkError) {
            return false
        } catch (e: Throwable) {
            Log.e(TAG, "init error: ${e.message}")
            return false
        }
    }

    override fun isReady() = uhf != null

    /**
     * Powers the module, then asks getDeviceInfo().isIfHaveTrigger(). If that lookup fails or
     * yields no Boolean, needTrigger stays true, so changeConfig(true) runs by default. It then
     * sleeps profile.powerOnDelayMs before returning true; only an exception from the powerOn call
     * itself gives false.
     */
    override fun powerOn(): Boolean {
        val instance = uhf ?: return false
        return try {
            val uimCls = instance.javaClass
            val powerOn = uimCls.getMethod("powerOn")
            powerOn.invoke(instance)
            
            var needTrigger = true
            try {
                val getDeviceInfo = uimCls.getMethod("getDeviceInfo")
                val deviceInfo = getDeviceInfo.invoke(instance)
                if (deviceInfo != null) {
                    val isIfHaveTrigger = deviceInfo.javaClass.getMethod("isIfHaveTrigger")
                    needTrigger = isIfHaveTrigger.invoke(deviceInfo) as? Boolean ?: true
                }
            } catch (_: Throwable) { }

            if (needTrigger) {
                try {
                    val changeConfig = uimCls.getMethod("changeConfig", Boolean::class.javaPrimitiveType)
                    changeConfig.invoke(instance, true)
                } catch (_: Throwable) { }
            }
            
            SystemClock.sleep(profile.powerOnDelayMs)
            true
        } catch (e: Throwable) {
            Log.e(TAG, "powerOn exception: ${e.message}")
            false
        }
    }

    /**
     * For SLR modules the text comes from getUHFModuleType, for others from hardwareVerGet. A null
     * or non-String result gives an empty suffix, such as UM/.
     */
    override fun detectModuleInfo() {
        val instance = uhf ?: return
        if (isSLRModule) {
            try {
                val uimCls = instance.javaClass
                val getType = uimCls.getMethod("getUHFModuleType")
                slrSubType = getType.invoke(instance) as? String ?: ""
                moduleInfo = "SLR/$slrSubType"
            } catch (e: Throwable) {
                Log.w(TAG, "detectModuleInfo SLR: ${e.message}")
            }
        } else {
            try {
                val uimCls = instance.javaClass
                val getVer = uimCls.getMethod("hardwareVerGet")
                val ver = getVer.invoke(instance) as? String ?: ""
                moduleInfo = "UM/$ver"
            } catch (e: Throwable) {
                Log.w(TAG, "detectModuleInfo UM: ${e.message}")
            }
        }
    }

    /**
     * Clears scanning before the null check, so the flag drops even without a handle.
     * stopInventory, powerOff and changeConfig(false) each run in their own try, so one failure
     * does not skip the rest, undoing what powerOn set.
     */
    override fun powerOff() {
        scanning = false
        val instance = uhf ?: return
        try {
            val stopInventory = instance.javaClass.getMethod("stopInventory")
            stopInventory.invoke(instance)
        } catch (_: Throwable) { }
        
        try {
            val powerOff = instance.javaClass.getMethod("powerOff")
            powerOff.invoke(instance)
        } catch (_: Throwable) { }
        
        try {
            val changeConfig = instance.javaClass.getMethod("changeConfig", Boolean::class.javaPrimitiveType)
            changeConfig.invoke(instance, false)
        } catch (_: Throwable) { }
    }

    /**
     * Clamps the value to 1..30, so 33 becomes 30 and 0 becomes 1. A running inventory is paused
     * with a 50 ms settle. powerSet is called once and, on false or an exception, retried once
     * after 150 ms. The inventory restarts and scanning returns to true whether or not the power
     * change worked; the result reflects only powerSet.
     */
    override fun setPower(powerDbm: Int): Boolean {
        val instance = uhf ?: return false
        val vendorDbm = powerDbm.coerceIn(1, 30)
        val wasScanning = scanning
        if (wasScanning) {
            scanning = false
            try {
                val stop = instance.javaClass.getMethod("stopInventory")
                stop.invoke(instance)
            } catch (_: Throwable) { }
            SystemClock.sleep(50L)
        }

        var ok = try {
            val cls = instance.javaClass
            val meth = cls.getMethod("powerSet", Int::class.javaPrimitiveType)
            meth.invoke(instance, vendorDbm) as? Boolean ?: false
        } catch (e: Throwable) {
            false
        }

        if (!ok) {
            SystemClock.sleep(150L)
            ok = try {
                val cls = instance.javaClass
                val meth = cls.getMethod("powerSet", Int::class.javaPrimitiveType)
                meth.invoke(instance, vendorDbm) as? Boolean ?: false
            } catch (e: Throwable) {
                false
            }
        }

        if (wasScanning) {
            try {
                val start = instance.javaClass.getMethod("startInventoryTag")
                start.invoke(instance)
            } catch (_: Throwable) { }
            scanning = true
        }
        return ok
    }

    /**
     * Clears pending, stops any inventory and waits 100 ms; for SLR modules it then sets the
     * inventory mode before startInventoryTag. scanning becomes true only if startInventoryTag
     * returns without throwing.
     */
    override fun startInventory(): Boolean {
        val instance = uhf ?: return false
        pending.clear()
        
        try {
            val stop = instance.javaClass.getMethod("stopInventory")
            stop.invoke(instance)
        } catch (_: Throwable) { }
        
        return try {
            SystemClock.sleep(100L)
            if (isSLRModule) {
                // Mode 0 when the sub type contains 5100, else 3; if detectModuleInfo has not run,
                // slrSubType is empty and the mode is 3.
                val modeConstant = if (slrSubType.contains("5100")) 0 else 3
                try {
                    val slrSet = instance.javaClass.getMethod("slrInventoryModeSet", Int::class.javaPrimitiveType)
                    slrSet.invoke(instance, modeConstant)
                } catch (_: Throwable) { }
            }
            val start = instance.javaClass.getMethod("startInventoryTag")
            start.invoke(instance)
            scanning = true
            true
        } catch (e: Throwable) {
            Log.e(TAG, "startInventory: ${e.message}")
            false
        }
    }

    override fun stopInventory() {
        scanning = false
        val instance = uhf ?: return
        try {
            val stop = instance.javaClass.getMethod("stopInventory")
            stop.invoke(instance)
        } catch (_: Throwable) { }
    }

    /**
     * Returns null both when the buffer is empty and on any error, so callers cannot tell these
     * apart.
     */
    override fun readTagFromBuffer(): TagRead? {
        pending.poll()?.let { return it }
        
        val instance = uhf ?: return null
        return try {
            val read = instance.javaClass.getMethod("readTagFromBuffer")
            val arr = read.invoke(instance) as? Array<*> ?: return null
            // With two or more elements the EPC is arr[1], with one it is arr[0]; an empty array
            // throws and yields null.
            val epc = ((if (arr.size > 1) arr[1] else arr[0]) as? String).orEmpty()
            if (epc.isBlank()) return null
            
            // arr[2], when present, holds the RSSI in dBm as a decimal string (SLRLib's form)
            val raw = if (arr.size > 2) arr[2] as? String else null
            // A missing or unparsable value becomes Int.MIN_VALUE: "-61" gives -61, while "" or
            // "abc" give Int.MIN_VALUE.
            val rssi = raw?.trim()?.toIntOrNull() ?: Int.MIN_VALUE
            TagRead(epc.uppercase().trim(), rssi)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Pauses and restores a running inventory the same way setPower does; length is passed on as
     * the word count to read.
     */
    override fun readBankHex(epc: String, bank: Int, accessPwd: String, length: Int): String? {
        val instance = uhf ?: return null
        val wasScanning = scanning
        if (wasScanning) {
            scanning = false
            try {
                val stop = instance.javaClass.getMethod("stopInventory")
                stop.invoke(instance)
            } catch (_: Throwable) { }
            SystemClock.sleep(50L)
        }
        
        var result: String? = null
        try {
            // readTag(accessPwd, selectBank, selectOffsetBits, selectLengthBits, selectData,
            // readBank, startAddr, wordCount): the tag is selected by its EPC (bank 1, after the
            // 32 bits of CRC and PC), and the read always starts at word address 0.
            val readTag = instance.javaClass.getMethod(
                "readTag",
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
            )
            // The select length is the EPC's bit count at four bits per hex character, so a
            // 24-character EPC gives 96.
            result = readTag.invoke(instance, accessPwd, 1, 32, epc.length * 4, epc, bank, 0, length) as? String
            // A blank reply is treated like a failed read and returned as null.
            if (result != null && result.isBlank()) result = null
        } catch (_: Throwable) { }
        
        if (wasScanning) {
            try {
                val start = instance.javaClass.getMethod("startInventoryTag")
                start.invoke(instance)
            } catch (_: Throwable) { }
            scanning = true
        }
        return result
    }

    /**
     * Writes to bank 1 with a word count of newEpc.length / 4, since a 16-bit word is four hex
     * characters; a 24-character EPC gives 6 words.
     */
    override fun writeEpc(accessPwd: String, newEpc: String): Boolean {
        val instance = uhf ?: return false
        return try {
            val writeEpc = instance.javaClass.getMethod(
                "writeDataToEpc",
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            writeEpc.invoke(instance, accessPwd, 1, newEpc.length / 4, newEpc) as? Boolean ?: false
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Writes hex into bank 3 starting at word 0 for length words, selecting the tag by EPC as
     * readBankHex does. It does not pause a running inventory.
     */
    override fun writeUserMemory(epc: String, hex: String, length: Int, accessPwd: String): Boolean {
        val instance = uhf ?: return false
        val bankUser = 3
        val srcStart = 0
        return try {
            // writeTag(accessPwd, selectBank, selectOffsetBits, selectLengthBits, selectData,
            // writeBank, startAddr, wordCount, dataHex), the tag selected by its EPC as in readBankHex.
            val writeTag = instance.javaClass.getMethod(
                "writeTag",
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java
            )
            writeTag.invoke(instance, accessPwd, 1, 32, epc.length * 4, epc, bankUser, srcStart, length, hex) as? Boolean ?: false
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Broadcasts this intent action with no extras; any failure to send is swallowed.
     */
    fun sendLockIntent(ctx: Context) {
        try {
            val intent = Intent("android.intent.action.BARCODELOCKSCANKEY")
            ctx.sendBroadcast(intent)
        } catch (_: Throwable) { }
    }

    /**
     * Counterpart of sendLockIntent, sending the UNLOCK action in the same way.
     */
    fun sendUnlockIntent(ctx: Context) {
        try {
            val intent = Intent("android.intent.action.BARCODEUNLOCKSCANKEY")
            ctx.sendBroadcast(intent)
        } catch (_: Throwable) { }
    }
}
