package com.nornenor.endpoint.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

/**
 * RfidManager — public face used by the rest of the app.
 *
 * Per-device SDK glue lives in [UhfSdkAdapter] implementations
 * ([IDataV1Adapter], [IDataV2Adapter], [NewlandAdapter]). The
 * [DeviceProfileRegistry] resolves which adapter to instantiate from the
 * configured device profile id. Writes return false when no adapter is
 * active.
 *
 * ### Lifecycle
 *   RfidManager.init(applicationContext)              // once
 *   RfidManager.startListening(this) { epc -> ... }   // start scanning
 *   RfidManager.stopListening(this)                   // stop scanning
 *
 * ### Capabilities
 *   RfidManager.writeEpc("00000000", newEpc)
 *   RfidManager.setPower(20)
 *   RfidManager.detectModuleInfo()
 */
object RfidManager {

    /**
     * EPC Gen2 memory bank numbers, passed to readBankHex() as-is.
     */
    const val BANK_RESERVED = 0
    const val BANK_EPC = 1
    const val BANK_TID = 2
    const val BANK_USER = 3

    private const val TAG = "RfidManager"

    /** Interval between batch deliveries to the main thread, in ms. */
    private const val BATCH_FLUSH_MS = 250L

    /** True once we've successfully called the adapter's init(). */
    var sdkAvailable: Boolean = false
        private set

    var isScanning: Boolean = false
        private set

    /** True between powerOn() and powerOff(). */
    var isPoweredOn: Boolean = false
        private set

    // Application context cached at init().
    private var appContext: android.content.Context? = null

    private var adapter: UhfSdkAdapter? = null
    private var activeProfile: DeviceProfile = DeviceProfile.NONE

    /** Profile selected by init(); NONE if no profile matched. */
    val currentProfile: DeviceProfile get() = activeProfile

    // EPC-only delivery (startListening with a (String) -> Unit callback).
    private var tagCallback: ((String) -> Unit)? = null

    // RSSI-aware delivery (startListening with a (String, Int) -> Unit callback).
    // Both callbacks get set on mutually-exclusive startListening() calls;
    // the delivery fans out to whichever is non-null.
    private var tagCallbackWithRssi: ((String, Int) -> Unit)? = null

    // Batch assembly.
    //
    // The read thread accumulates reads into pendingBatch and posts them to
    // the main thread at most every BATCH_FLUSH_MS.
    private val mainHandler = Handler(Looper.getMainLooper())

    private val pendingBatch = CopyOnWriteArrayList<ReadEntry>()

    @Volatile
    private var readThread: Thread? = null

    @Volatile
    private var readThreadFlag: Boolean = false

    /**
     * Start forwarding EPCs to [onTagRead]. When the configured connection
     * type is Bluetooth and an address is set, the external reader is used;
     * otherwise the built-in reader is started.
     */
    fun startListening(ctx: Context, onTagRead: (String) -> Unit) {
        // Clear the RSSI callback so a batch only reaches the EPC-only callback set by this call.
        tagCallbackWithRssi = null
        if (GlobalState.config.rfidConnectionType == "BLUETOOTH") {
            val address = GlobalState.config.rfidBluetoothAddress
            if (!address.isBlank()) {
                // Bluetooth reads go straight to onTagRead. They bypass the read thread and
                // batching.
                ExternalRfidManager.connectAndListen(
                    ctx,
                    address,
                    { epc: String -> onTagRead(epc) },
                    { msg: String -> logBtReaderError(msg) },
                )
                isScanning = true
                return
            }
            Log.w(TAG, "startListening: BT source configured but no address \u2014 falling back to built-in")
        }
        val a = adapter
        if (a == null || !sdkAvailable) return
        tagCallback = onTagRead
        // Send the iData trigger unlock intent before starting inventory.
        maybeSendUnlockIntent(ctx)
        // If inventory fails to start, isScanning stays false and no read thread runs, but the
        // callback stays registered.
        if (a.startInventory()) {
            isScanning = true
            startReadThread()
        }
    }

    private fun logBtReaderError(msg: String) {
        Log.e(TAG, "External BT reader error: $msg")
    }

    /**
     * RSSI-aware variant of [startListening]. The callback fires on the main
     * thread for every tag read with the EPC and the dBm RSSI, or
     * [Int.MIN_VALUE] when no RSSI is available (e.g. the Bluetooth reader).
     */
    fun startListening(ctx: Context, onTagRead: (String, Int) -> Unit) {
        if (GlobalState.config.rfidConnectionType == "BLUETOOTH") {
            val address = GlobalState.config.rfidBluetoothAddress
            if (!address.isBlank()) {
                ExternalRfidManager.connectAndListen(
                    ctx,
                    address,
                    { epc: String -> forwardEpcWithRssi(onTagRead, epc) },
                    { msg: String -> logBtReaderError(msg) },
                )
                isScanning = true
                // In Bluetooth mode the callback is stored only so stopListening() can clear it.
                // Reads arrive through forwardEpcWithRssi.
                tagCallback = null
                tagCallbackWithRssi = onTagRead
                return
            }
            Log.w(TAG, "startListening(paired): BT source configured but no address \u2014 falling back to built-in")
        }
        val a = adapter
        if (a == null || !sdkAvailable) return
        tagCallback = null
        tagCallbackWithRssi = onTagRead
        // Same unlock intent as the non-RSSI overload above.
        maybeSendUnlockIntent(ctx)
        if (a.startInventory()) {
            isScanning = true
            startReadThread()
        }
    }

    private fun forwardEpcWithRssi(
        p: (String, Int) -> Unit,
        epc: String,
    ) {
        // The external reader supplies no signal strength, so Int.MIN_VALUE stands for "no RSSI",
        // as in readRssiDbm().
        p(epc, Integer.MIN_VALUE)
    }

    data class ReadEntry(val epc: String, val rssiDbm: Int)

    /**
     * Background loop that drains the SDK's read buffer and publishes tag
     * reads to the main thread in batches every [BATCH_FLUSH_MS] ms.
     */
    private fun startReadThread() {
        /**
         * Stop any earlier loop first so only one thread polls readTagFromBuffer() and fills
         * pendingBatch.
         */
        stopReadThread()
        pendingBatch.clear()
        readThreadFlag = true
        readThread =
            Thread(
                { runReadLoop() },
                "RfidReadThread",
            ).apply {
                // A daemon thread does not keep the process alive on its own.
                isDaemon = true
                start()
            }
    }

    fun runReadLoop() {
        var lastFlush = SystemClock.elapsedRealtime()
        // A loop whose thread has been replaced by a newer read thread ends here.
        while (readThreadFlag && readThread.let { it == null || it === Thread.currentThread() }) {
            // While isScanning is false the loop keeps running without reading, but it
            // still flushes whatever is already pending.
            if (isScanning) {
                // If the adapter is gone, the thread ends even though readThreadFlag
                // is still true.
                val a = adapter ?: break
                try {
                    val tag = a.readTagFromBuffer()
                    if (tag != null && !tag.epc.isBlank()) {
                        pendingBatch.add(ReadEntry(tag.epc, tag.rssiDbm))
                    }
                } catch (e: Exception) {
                    // Read errors are ignored; the loop keeps polling.
                }
            }

            val now = SystemClock.elapsedRealtime()
            if (now - lastFlush >= BATCH_FLUSH_MS && pendingBatch.isNotEmpty()) {
                // Copy before clearing so the posted list cannot change later. Only
                // this thread adds entries, so nothing is lost between the copy and
                // the clear.
                val snapshot = pendingBatch.toList()
                pendingBatch.clear()
                mainHandler.post {
                    deliverBatch(snapshot)
                }
                // This is only updated when a batch is sent. After a quiet spell, the
                // first new read goes out on the next pass instead of waiting another
                // 250 ms.
                lastFlush = now
            }
        }
    }

    /**
     * Batch-oriented delivery. Fires each registered callback once per
     * entry with a non-blank EPC.
     */
    private fun deliverBatch(batch: List<ReadEntry>) {
        // Take local copies so every entry in this batch goes to the same pair of callbacks, even
        // if they are replaced mid-batch.
        val singleCb = tagCallback
        val rssiCb = tagCallbackWithRssi
        // Callbacks are read at delivery time, so a batch posted just before stopListening() finds
        // both cleared and is dropped here.
        if (singleCb == null && rssiCb == null) return

        for (entry in batch) {
            if (entry.epc.isBlank()) continue
            singleCb?.invoke(entry.epc)
            rssiCb?.invoke(entry.epc, entry.rssiDbm)
        }
    }

    private fun stopReadThread() {
        // The loop sees the flag at its next check. The thread is not joined, so one last batch
        // may already be posted.
        readThreadFlag = false
        readThread?.interrupt()
        readThread = null
        pendingBatch.clear()
    }

    /**
     * Write [newEpc] using [accessPwd]. Returns true on success. Always
     * false if no adapter is active.
     */
    fun writeEpc(
        accessPwd: String = "00000000",
        newEpc: String,
    ): Boolean = adapter?.writeEpc(accessPwd, newEpc) ?: false

    /**
     * Write [payload] as ASCII hex into the user memory of [epc]. See
     * [UhfSdkAdapter.writeUserMemory] for the per-vendor argument shape.
     */
    @Throws(IOException::class)
    fun writeUserMemory(
        epc: String,
        payload: String,
        accessPwd: String = "00000000",
    ): Boolean {
        // Pad to an even number of characters.
        var padded = payload
        // An odd length would leave half a word, which the integer division below would drop from
        // wordCnt.
        if (padded.length % 2 != 0) padded += "\u0000"
        val hex =
            buildString {
                padded.toCharArray().forEach { ch ->
                    // Only the low byte of each char is written, so chars above 0xFF lose their
                    // high bits.
                    append("%02X".format(ch.code and 0xFF))
                }
            }
        // Two hex chars per byte and four per 16-bit word. For example, "ABC" is padded to 4
        // chars, giving 8 hex chars and a wordCnt of 2. Without the padding it would give 6 hex
        // chars and a wordCnt of 1.
        val wordCnt = hex.length / 4
        return adapter?.writeUserMemory(epc, hex, wordCnt, accessPwd) ?: false
    }

    /**
     * Central resolver for the (primary identifier, serial, kind) trio of a
     * tag read.
     *
     * Modes:
     * - GTIN: primary is the decoded part number; reject if none.
     * - EPC: skip GS1 decoding; [RfidIdentity.primary] is the UII hex.
     * - SPECIAL_D: primary is the Special-D part number; reject if none.
     * - anything else: GTIN when the tag decodes, otherwise rejected.
     */
    fun resolveIdentifier(rawEpc: String): RfidIdentity {
        // The same upper-case UII is passed to the decoder and to decodeSpecialD, and it is
        // returned as RfidIdentity.epc.
        val epc = extractUii(rawEpc).uppercase(Locale.ROOT)
        // Decode failures are treated as "not decodable".
        val decode: EpcDecode? = runCatching { EpcDecoder.decodeAny(epc) }.getOrNull()
        val gtin13 =
            when (decode) {
                is EpcDecode.AsSgtin96 -> decode.partNumberLike
                is EpcDecode.AsSgtin198 -> decode.partNumberLike
                else -> null
            }
        // Prefer the SGTIN-96 UCII/RFID value when present.
        val partNumberLike = (decode as? EpcDecode.AsSgtin96)?.v?.ucIIRFID ?: gtin13
        val serialLike =
            when (decode) {
                is EpcDecode.AsSgtin96 -> decode.serialLike
                is EpcDecode.AsSgtin198 -> decode.serialLike
                else -> null
            }
        val mode = GlobalState.config.rfidIdentifierMode.uppercase(Locale.ROOT)
        val (primary, kind) =
            when (mode) {
                "GTIN" -> {
                    if (partNumberLike != null) {
                        partNumberLike to "GTIN"
                    } else {
                        "" to "REJECTED"
                    }
                }
                "SPECIAL_D" -> {
                    val sd = decodeSpecialD(epc)
                    sd?.partNumber?.let { it to "SPECIAL_D" } ?: ("" to "REJECTED")
                }
                "EPC" -> {
                    // In EPC mode the primary is the whole UII, and the read is never rejected.
                    epc to "EPC"
                }
                else -> {
                    // Unknown mode: treat as GTIN when the tag decodes.
                    if (decode != null && partNumberLike != null) {
                        partNumberLike to "GTIN"
                    } else {
                        "" to "REJECTED"
                    }
                }
            }
        return RfidIdentity(
            epc = epc,
            gtin = partNumberLike,
            serial = serialLike,
            primary = primary,
            primaryKind = kind,
        )
    }

    /**
     * Bundle returned by [resolveIdentifier]. Callers use
     * `primary` + `primaryKind` for identifier resolution; `epc` is the
     * extracted UII in upper-case hex.
     */
    data class RfidIdentity(
        val epc: String,
        val gtin: String?,
        val serial: String?,
        val primary: String,
        val primaryKind: String,
    )

    data class SpecialDIdentity(
        val partNumber: String,
        val partRaw: String,
        val prefix: String,
        val serial: String,
        val gtin14: String,
    )

    /**
     * Detect a Special-D identity in an RFID read. Returns null when the tag
     * does not decode to a 13-digit value with an allowed prefix, or when the
     * check digit is wrong and check-digit validation is enabled.
     */
    fun decodeSpecialD(rawEpc: String): SpecialDIdentity? {
        val uii = extractUii(rawEpc).uppercase(Locale.ROOT)
        val decode =
            try {
                EpcDecoder.decodeAny(uii)
            } catch (e: Throwable) {
                return null
            }
        val (fullRaw, rawSerial) =
            when (decode) {
                is EpcDecode.AsSgtin96 -> decode.v.ucIIRFID to decode.v.serial
                is EpcDecode.AsSgtin198 -> {
                    val gtin = decode.v.gtin
                    if (gtin.length != 14) return null
                    if (!gtin.all { it.isDigit() }) return null
                    // The leading digit of the 14-digit GTIN is dropped so both branches yield 13
                    // digits.
                    gtin.substring(1) to decode.v.serial
                }
                else -> return null
            }
        /**
         * The 13 digits are a 2-digit prefix, a 10-digit body (6 part digits and 4 more), and 1
         * check digit.
         */
        if (fullRaw.length != 13) return null
        if (!fullRaw.all { it.isDigit() }) return null
        val prefix = fullRaw.substring(0, 2)
        val partSerial = fullRaw.substring(2, 12)
        val declaredCheck = fullRaw[12].digitToInt()

        val prefixes = specialDAllowedPrefixes()
        if (prefix !in prefixes) return null

        // Validate checksum unless disabled
        if (declaredCheck != specialDCheckDigit(fullRaw.substring(0, 12)) &&
            GlobalState.config.specialDValidateCheckDigit
        ) {
            return null
        }

        val part = partSerial.substring(0, 6)
        val serial = partSerial.substring(6)
        /**
         * For a body of "1234567890" this gives "123456-7890". The last 4 body digits appear here,
         * while SpecialDIdentity.serial holds the tag's own serial.
         */
        val partFormatted = "$part-${serial}"

        // gtin14 is a stable identifier ("0" + fullRaw). Caller may use it if needed.
        val gtin14 = "0$fullRaw"

        return SpecialDIdentity(
            partNumber = partFormatted,
            partRaw = partSerial,
            prefix = prefix,
            serial = rawSerial,
            gtin14 = gtin14,
        )
    }

    private fun specialDAllowedPrefixes(): Set<String> {
        val raw = GlobalState.config.specialDAllowedPrefixes
        val parsed =
            raw.split(',')
                .map { it.trim() }
                .filter { s -> s.length == 2 && s.all { it.isDigit() } }
                .toSet()
        // Fall back to the default prefix when no valid prefix is configured.
        return if (parsed.isEmpty()) setOf("99") else parsed
    }

    /**
     * Check digit over a 12-digit Special-D body: weights 1 and 3
     * alternating, result is the complement of the sum modulo 10.
     */
    private fun specialDCheckDigit(body: String): Int {
        if (body.length != 12) {
            throw IllegalArgumentException("Special-D body must be exactly 12 digits")
        }
        var sum = 0
        for (i in 0 until 12) {
            sum += body[i].digitToInt() * (if (i % 2 == 0) 1 else 3)
        }
        val mod = sum % 10
        // For the body "123456789012", the weighted sum is 92, 92 mod 10 is 2, and the check digit
        // is 8. A sum ending in 0 gives 0, not 10.
        return if (mod == 0) 0 else 10 - mod
    }

    /**
     * Extract the UII from a raw read. Inputs of at most 24 chars, or of
     * exactly 44 or 52 chars, are returned unchanged; longer than 52 keeps
     * the last 52 chars, anything else keeps the last 24.
     */
    fun extractUii(raw: String): String =
        when {
            raw.length <= 24 -> raw
            raw.length == 44 -> raw
            raw.length == 52 -> raw
            // For example, 60 chars keep the last 52, 32 chars keep the last 24, and 24, 44 or 52
            // chars pass through unchanged.
            raw.length > 52 -> raw.substring(raw.length - 52)
            else -> raw.substring(raw.length - 24)
        }

    /**
     * Initialise the right UhfSdkAdapter for the running device.
     *
     * The profile id from the config (default "AUTO") is resolved through
     * [DeviceProfileRegistry]. If no profile matches, [sdkAvailable] stays
     * false and there is no fallback adapter.
     *
     * Subsequent calls are no-ops once an adapter is committed.
     */
    fun init(ctx: Context) {
        // Only a successful adapter init sets adapter. After a failed init, or with no profile, a
        // later call tries again.
        if (adapter != null) return
        appContext = ctx.applicationContext
        var overrideId = "AUTO"
        // If the config cannot be read, the profile is resolved from "AUTO".
        try {
            overrideId = GlobalState.config.rfidDeviceProfileId
        } catch (e: Throwable) {
        }
        val profile = DeviceProfileRegistry.resolve(overrideId)
        // The profile is recorded even when its adapter then fails to initialise.
        activeProfile = profile
        if (profile == DeviceProfile.NONE) {
            sdkAvailable = false
            return
        }
        val impl: UhfSdkAdapter =
            when (profile.vendorSdk) {
                VendorSdk.IDATA_V1 -> IDataV1Adapter()
                VendorSdk.IDATA_V2 -> IDataV2Adapter()
                VendorSdk.NEWLAND -> NewlandAdapter()
            }
        if (impl.init(ctx, profile)) {
            adapter = impl
            sdkAvailable = true
        } else {
            sdkAvailable = false
            Log.w(TAG, "init: adapter=${impl.vendorName} failed to initialise")
        }
    }

    /**
     * Power the UHF module on. Safe to call when already on (no-op).
     */
    fun powerOn() {
        if (isPoweredOn) return
        val a =
            adapter ?: run {
                Log.e(TAG, "powerOn: no adapter")
                return
            }
        // Holds the adapter's answer. A refusal leaves it false, so the next powerOn() tries
        // again.
        isPoweredOn = a.powerOn()
        if (isPoweredOn) return
        Log.w(TAG, "powerOn: ${a.vendorName} refused")
    }

    /**
     * Power the UHF module off. Stops scanning if active.
     */
    fun powerOff() {
        // Clear isScanning before stopping the thread so the loop stops reading at once.
        isScanning = false
        stopReadThread()
        adapter?.powerOff()
        isPoweredOn = false
    }

    /**
     * Set RF transmit power.
     *
     * @param dbm  power in dBm.
     * @return true if the SDK accepted the power setting; false if it
     *         refused or no adapter is active.
     */
    fun setPower(dbm: Int): Boolean {
        return adapter?.setPower(dbm) ?: false
    }

    /**
     * True when [epc] is a hex string of at least 24 characters.
     */
    fun isValidEpc(epc: String): Boolean {
        // 24 hex chars are 96 bits. Longer strings also match.
        val hexPattern = Pattern.compile("^[A-Fa-f0-9]{24,}$")
        return hexPattern.matcher(epc).matches()
    }

    /** Ask the active adapter to detect its module info. */
    fun detectModuleInfo() {
        adapter?.detectModuleInfo()
    }

    /** Vendor name of the active adapter, or "" when none is active. */
    val vendorName: String get() = adapter?.vendorName ?: ""

    /**
     * Short fingerprint of the connected RFID module as reported by the
     * active adapter, or "" when none is active.
     */
    fun getModuleInfo(): String = adapter?.moduleInfo ?: ""

    /**
     * Read the EPC bank of the tag [epc].
     *
     * @param accessPwd      Gen2 access password, hex. Default "00000000".
     * @param wordCount      number of 16-bit words to read.
     * @return upper-case hex of the requested words, or null if no adapter
     *         is active / the read failed.
     */
    fun readEpcBank(
        epc: String,
        accessPwd: String = "00000000",
        wordCount: Int = 8,
    ): String? = adapter?.readBankHex(epc, BANK_EPC, accessPwd, wordCount)?.uppercase(Locale.ROOT)

    /**
     * Read the TID bank of the tag [epc]. Returns upper-case hex, or null if
     * no adapter is active / the read failed.
     */
    fun readTid(
        epc: String,
        accessPwd: String = "00000000",
        wordCount: Int = 6,
    ): String? = adapter?.readBankHex(epc, BANK_TID, accessPwd, wordCount)?.uppercase(Locale.ROOT)

    /**
     * Read the user bank of the tag [epc] and decode it as ASCII. Returns
     * null if no adapter is active, the read failed or nothing printable
     * was found.
     */
    fun readUserMemory(
        epc: String,
        accessPwd: String = "00000000",
        wordCount: Int = 32,
    ): String? {
        val hex = adapter?.readBankHex(epc, BANK_USER, accessPwd, wordCount) ?: return null
        return hexToAscii(hex)
    }

    /**
     * Decode hex into ASCII, stopping at the first NUL byte and replacing
     * non-printable bytes with '?'. Input containing non-hex characters is
     * returned (without spaces and newlines) unchanged; odd-length input
     * yields null.
     */
    private fun hexToAscii(hex: String): String? {
        val clean = hex.replace(" ", "").replace("\n", "")
        if (clean.length % 2 != 0) return null
        // Non-hex input is returned as-is rather than decoded, so the caller gets a non-null
        // string.
        if (!clean.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }) return clean
        val sb = StringBuilder(clean.length / 2)
        var i = 0
        while (i < clean.length) {
            val code = clean.substring(i, i + 2).toInt(16)
            // Decoding stops at the first 00 byte. For example, "414200FF" gives "AB", and "00..."
            // gives null.
            if (code == 0) break
            sb.append(if (code in 32..126) code.toChar() else '?')
            i += 2
        }
        return if (sb.isEmpty()) null else sb.toString()
    }

    /**
     * Signal strength of the next buffered tag read as 0–100, mapping
     * -70..-29 dBm linearly. Returns -1 when no read or no RSSI is available.
     */
    fun readRssi(): Int {
        // This calls readTagFromBuffer(), the same call the read thread polls while scanning.
        val tag = adapter?.readTagFromBuffer() ?: return -1
        val rssiDbm = tag.rssiDbm
        if (rssiDbm == Int.MIN_VALUE) return -1
        // Maps -70 dBm to 0 and -29 dBm to 100 using integer division. For example, -50 gives 20 *
        // 100 / 41 = 48.
        return ((rssiDbm.coerceIn(-70, -29) + 70) * 100 / 41).coerceIn(0, 100)
    }

    /** RSSI in dBm of the next buffered tag read, or [Int.MIN_VALUE] if none. */
    fun readRssiDbm(): Int = adapter?.readTagFromBuffer()?.rssiDbm ?: Int.MIN_VALUE

    /**
     * Stop scanning and clear the registered callbacks. Pair with
     * [startListening].
     */
    fun stopListening(ctx: Context) {
        // The Bluetooth path skips stopReadThread(), stopInventory() and the lock intent, because
        // it never started them.
        if (GlobalState.config.rfidConnectionType == "BLUETOOTH") {
            runCatching { ExternalRfidManager.disconnect() }
            isScanning = false
            tagCallback = null
            tagCallbackWithRssi = null
            return
        }
        isScanning = false
        stopReadThread()
        adapter?.stopInventory()
        tagCallback = null
        tagCallbackWithRssi = null
        // Counterpart of the unlock intent sent in startListening.
        maybeSendLockIntent(ctx)
    }

    /**
     * Send the unlock intent through the active adapter, only when it is an
     * [IDataV1Adapter] and the active profile uses iData trigger intents.
     */
    private fun maybeSendUnlockIntent(context: android.content.Context) {
        // Only IDataV1Adapter has these intents, so other adapters skip them regardless of the
        // profile flag.
        val a = adapter as? IDataV1Adapter ?: return
        if (!activeProfile.usesIDataTriggerIntents) return
        a.sendUnlockIntent(context)
    }

    /** Same gating as [maybeSendUnlockIntent]. */
    private fun maybeSendLockIntent(context: android.content.Context) {
        val a = adapter as? IDataV1Adapter ?: return
        if (!activeProfile.usesIDataTriggerIntents) return
        a.sendLockIntent(context)
    }

}
