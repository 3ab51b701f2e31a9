package com.nornenor.endpoint.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * Decides whether each EPC seen during a scan matches the "target" designated
 * by the field worker. The matcher is **format-aware** — it picks the right
 * reader + parser based on what kind of RFID tag the deployment uses.
 *
 * Supported tag formats:
 *  - WMS_USER_MEMORY  reads PART=...;SER=... from User Memory
 *  - GS1_*            decodes the EPC as any recognised GS1 scheme; matches against decoded PART/SER/GTIN
 *  - RAW_EPC          compares the raw EPC string, no decoding
 *
 * For [TagFormat.WMS_USER_MEMORY] the matcher:
 *  1. caches every observed EPC,
 *  2. spawns one background read per new EPC, and
 *  3. dedupes so the same tag is never read twice.
 *
 * For all GS1 / RAW_EPC modes the matcher decodes synchronously, so results
 * are immediate and there is no pending-read state.
 */
class TargetMatcher(
    private val target: String,
    private val searchType: SearchType = SearchType.PART,
    private val tagFormat: TagFormat = TagFormat.WMS_USER_MEMORY,
    private val readUserMemory: (epc: String) -> String? =
        { epc -> RfidManager.readUserMemory(epc) },
) {
    enum class SearchType {
        PART,
        SERIAL,
        GTIN,
        EPC,
    }

    enum class TagFormat {
        WMS_USER_MEMORY,
        GS1_SGTIN_96,
        GS1_SGTIN_198,
        GS1_SSCC_96,
        GS1_GIAI_96,
        GS1_GIAI_202,
        GS1_GRAI_96,
        GS1_GRAI_170,
        GS1_AUTO,
        RAW_EPC,
    }

    enum class Status {
        PENDING_READ,
        READING,
        NO_MATCH,
        MATCH,
        READ_FAILED,
    }

    data class TagInfo(
        val epc: String,
        val status: Status,
        val attrs: TagAttributes? = null,
        val errorMessage: String? = null,
    )

    private val cache = ConcurrentHashMap<String, TagInfo>()
    private val pending = ConcurrentHashMap.newKeySet<String>()
    // One thread, so User Memory reads run one at a time in submission order; daemon so it never
    // keeps the process alive.
    private val executor = Executors.newSingleThreadExecutor { r ->
        createReaderThread(r)
    }
    private val matchedEpcRef = AtomicReference<String?>(null)

    val matchedEpc: String? get() = matchedEpcRef.get()
    // PENDING_READ, READING and READ_FAILED entries are excluded; uniqueTagCount includes them.
    val readTagCount: Int get() = cache.values.count {
        it.status == Status.MATCH || it.status == Status.NO_MATCH
    }
    val uniqueTagCount: Int get() = cache.size

    /**
     * Called for every EPC string the scanner emits.
     *
     * Returns `true` when this EPC has been identified as the target.
     *
     * The actual decision logic depends on [tagFormat]:
     *  - WMS_USER_MEMORY: kicks off a background UM read and resolves async.
     *  - GS1_*: synchronously decodes the EPC and matches against PART/SER/GTIN.
     *  - RAW_EPC: compares the raw EPC string.
     */
    fun observe(epc: String): Boolean {
        // Cache keys and comparisons all use this trimmed upper-case form.
        val e = epc.trim().uppercase()
        if (e.isBlank()) return false

        // Once we've locked on, only the matched EPC reports true.
        val locked = matchedEpcRef.get()
        // After a lock nothing is cached or queued any more, so uniqueTagCount and readTagCount
        // stop growing and no further User Memory reads start.
        if (locked != null) return locked == e

        val cached = cache[e]
        // Any cached status other than MATCH returns false with no retry, so a READ_FAILED or
        // NO_MATCH tag keeps that result for the life of this matcher.
        if (cached != null) {
            return when (cached.status) {
                Status.MATCH -> true
                else -> false
            }
        }

        // Raw-EPC and GS1 paths are synchronous — no background thread.
        // EPC-search path is also synchronous: the EPC IS the match.
        if (searchType == SearchType.EPC) return matchEpcRawSync(e)
        // SearchType.EPC has already returned above, so the EPC arms below are unreachable.
        return when (tagFormat) {
            TagFormat.RAW_EPC                                                       ->
                matchRawEpc(e)

            // Every GS1 format goes through decodeAny, so choosing a specific GS1 format does not
            // restrict which scheme is decoded.
            TagFormat.GS1_SGTIN_96, TagFormat.GS1_SGTIN_198,
            TagFormat.GS1_SSCC_96, TagFormat.GS1_GIAI_96, TagFormat.GS1_GIAI_202,
            TagFormat.GS1_GRAI_96, TagFormat.GS1_GRAI_170, TagFormat.GS1_AUTO       ->
                matchSgtin96(e)

            TagFormat.WMS_USER_MEMORY                                               -> {
                // UM path: async read, pending until resolved.
                if (pending.add(e)) {
                    // Written before submit so the worker's READING cannot be overwritten by this
                    // PENDING_READ; later observe calls for this EPC then hit the cache instead of
                    // queueing another read.
                    cache[e] = TagInfo(e, Status.PENDING_READ)
                    executor.submit { fetchAndMatchUserMemory(e) }
                }
                false
            }
        }
    }

    fun shutdown() {
        // Interrupts the running read and drops queued ones; their tags stay PENDING_READ in the
        // cache.
        executor.shutdownNow()
    }

    // A copy taken while the worker may still be updating entries.
    fun snapshot(): List<TagInfo> = cache.values.toList()

    // ── EPC-search synchronous matcher ───────────────────────────────────
    private fun matchEpcRawSync(epcHex: String): Boolean {
        val targetUpper = target.trim().uppercase()
        val matches = epcHex == targetUpper
        cache[epcHex] = TagInfo(
            epc = epcHex,
            status = if (matches) Status.MATCH else Status.NO_MATCH,
        )
        if (matches) lockOnMatch(epcHex)
        return matches
    }

    // ── Synchronous GS1 matcher ──────────────────────────────────────────
    private fun matchSgtin96(epc: String): Boolean {
        val decoded = EpcDecoder.decodeAny(epc)
        if (decoded == null) {
            // The failure is cached, so this EPC is not decoded again.
            cache[epc] = TagInfo(epc, Status.READ_FAILED, null, "EPC is not a recognised GS1 format (header byte unknown)")
            return false
        }

        val targetNorm = target.trim()

        // Pick the comparison that matches the searchType.
        val isMatch = when (searchType) {
            SearchType.PART -> {
                // Try case-insensitive equality, zero-padded equality and
                // leading-zero equivalence on the decoded part number.
                val targetDigits = targetNorm.filter { it.isDigit() }
                // padStart only helps when the target is shorter: part "000123" with target "123"
                // compares "000123"; stripLeadingZeros covers the reverse.
                val m1 = decoded.partNumberLike.equals(targetNorm, ignoreCase = true) ||
                        decoded.partNumberLike.equals(targetNorm.padStart(decoded.partNumberLike.length, '0'), ignoreCase = true) ||
                        stripLeadingZeros(decoded.partNumberLike) == stripLeadingZeros(targetNorm)
                // For SGTIN-96 tags, compare the IIRFID against the target's
                // digits, or accept a 13-digit IIRFID with a "99"/"98" prefix
                // whose next ten digits equal the target (NNNNNN-NNNN or undashed).
                val m1b = if (!m1) {
                    val iiRFIDInEpc = (decoded as? EpcDecode.AsSgtin96)?.v?.ucIIRFID
                    if (iiRFIDInEpc == null) {
                        false
                    } else if (targetDigits.isNotEmpty() && iiRFIDInEpc == targetDigits) {
                        true
                    } else if (iiRFIDInEpc.length == 13) {
                        val prefix = iiRFIDInEpc.substring(0, 2)
                        val body = iiRFIDInEpc.substring(2, 12)
                        val dashed = body.substring(0, 6) + "-" + body.substring(6)
                        val targetUndashed = targetNorm.replace("-", "").trim()
                        listOf("99", "98").contains(prefix) &&
                                (dashed.equals(targetNorm, ignoreCase = true) || body.equals(targetUndashed, ignoreCase = true))
                    } else false
                } else false

                // Resolve both the target and the tag to a CSV item_code; if
                // both resolve to the same item_code, they're the same product.
                val m2 = if (!m1 && !m1b) {
                    val iiRFID = (decoded as? EpcDecode.AsSgtin96)?.v?.ucIIRFID
                    // Lookup target's item code via the rfid, item, barcode and CSV indexes
                    val targetCode = GlobalState.lookupByRfid[targetNorm.uppercase()]
                        ?: GlobalState.lookupByRfid[targetDigits]
                        ?: GlobalState.lookupByItem[targetNorm.uppercase()]?.itemCode
                        ?: GlobalState.lookupByBarcode[targetNorm]?.itemCode
                        ?: CsvHelper.findItemLenient(targetNorm)?.itemCode
                    // Lookup EPC's item code from the rfid index
                    val epcCode = GlobalState.lookupByRfid[decoded.partNumberLike.uppercase()]
                        ?: iiRFID?.let { GlobalState.lookupByRfid[it.uppercase()] }
                        ?: GlobalState.lookupByRfid[epc.uppercase()]
                    // Both sides must resolve; two unresolved lookups never count as a match.
                    targetCode != null && epcCode != null && targetCode.equals(epcCode, ignoreCase = true)
                } else false

                m1 || m1b || m2
            }
            // E.g. serial "0042" matches target "42"; "000" and "0" both reduce to "0".
            SearchType.SERIAL -> decoded.serialLike.equals(targetNorm, ignoreCase = true) ||
                    stripLeadingZeros(decoded.serialLike) == stripLeadingZeros(targetNorm)
            SearchType.GTIN -> {
                // Only SGTIN-96 / SGTIN-198 tags carry a GTIN.
                if (decoded !is EpcDecode.AsSgtin96 && decoded !is EpcDecode.AsSgtin198) {
                    false
                } else {
                    // Only SGTIN-96 exposes an IIRFID, so SGTIN-198 tags can match only through
                    // the derived GTIN-14 candidates.
                    val tagGtin = (decoded as? EpcDecode.AsSgtin96)?.v?.ucIIRFID
                    val targetDigits = targetNorm.filter { it.isDigit() }
                    val directMatch = tagGtin != null && targetDigits.isNotEmpty() && tagGtin == targetDigits
                    // Otherwise compare the decoded part number against the
                    // GTIN-14 forms derived from the target.
                    directMatch || normalizeGtinForMatch(targetNorm).any { it == decoded.partNumberLike }
                }
            }
            SearchType.EPC -> false // Shouldn't reach here
        }

        val attrs = TagAttributes(
            partNumber   = decoded.partNumberLike,
            serialNumber = decoded.serialLike,
            extras       = mapOf("FORMAT" to decoded.format),
        )
        cache[epc] = TagInfo(epc, if (isMatch) Status.MATCH else Status.NO_MATCH, attrs, null)
        if (isMatch) {
            lockOnMatch(epc)
        }
        return isMatch
    }

    /**
     * Generate equivalent GS1 GTIN-14 representations from the digits of the input.
     * - 13-digit: produce `0`+digits when the last digit is a valid check digit,
     *   and digits + computed check digit.
     * - 11-digit: pad with "00" and append the GS1 mod-10 check digit.
     * - 12-digit: pad with "00" and validate the check digit.
     * - 14-digit: validate as full GTIN-14.
     * - anything else: no candidates.
     */
    private fun normalizeGtinForMatch(input: String): List<String> {
        val digits = input.filter { it.isDigit() }
        if (digits.isEmpty()) return emptyList()

        return when (digits.length) {
            13 -> {
                val out = mutableListOf<String>()
                val withoutCd = digits.substring(0, 12)
                val existingCd = digits[12].toString()
                // If existing CD matches the derived CD, then this 13-digit
                // string IS a valid GTIN-13, and the equivalent GTIN-14 is
                // "0" prepended.
                val expectedCd = GS1Common.checkDigit("0$withoutCd")
                // A leading zero leaves the mod-10 check digit unchanged, so this validates the 13
                // digits as a GTIN-13.
                if (existingCd == expectedCd) out.add("0$digits")
                // Also treat the 13 digits as a GTIN-14 body and append its
                // check digit.
                out.add(digits + GS1Common.checkDigit(digits))
                out.distinct()
            }
            12 -> {
                val gtin14 = "00$digits"
                val cd = GS1Common.checkDigit(gtin14.substring(0, 13))
                if (gtin14[13].toString() == cd) listOf(gtin14) else emptyList()
            }
            11 -> {
                // 11 digits plus "00" gives 13, and the check digit makes a full 14-digit GTIN.
                val padded = "00$digits"
                val cd = GS1Common.checkDigit(padded)
                listOf("$padded$cd")
            }
            14 -> {
                val cd = GS1Common.checkDigit(digits.substring(0, 13))
                if (digits[13].toString() == cd) listOf(digits) else emptyList()
            }
            else -> emptyList()
        }
    }

    private fun matchRawEpc(epc: String): Boolean {
        val targetUpper = target.trim().uppercase()
        val matches = (epc == targetUpper) ||
                stripLeadingZeros(epc) == stripLeadingZeros(targetUpper)
        cache[epc] = TagInfo(epc, if (matches) Status.MATCH else Status.NO_MATCH)
        if (matches) lockOnMatch(epc)
        return matches
    }

    private fun stripLeadingZeros(s: String) = s.trimStart('0').ifEmpty { "0" }

    // ── Async User Memory path ───────────────────────────────────────────
    private fun fetchAndMatchUserMemory(epc: String) {
        cache[epc] = TagInfo(epc, Status.READING)
        try {
            val raw = readUserMemory(epc)
            if (raw.isNullOrBlank()) {
                cache[epc] = TagInfo(
                    epc, Status.READ_FAILED, null,
                    "User Memory empty — try GS1_SGTIN_96 format if the tag was supplier-encoded"
                )
                return
            }

            val attrs = UserMemoryParser.parse(raw)
            if (attrs == null) {
                cache[epc] = TagInfo(
                    epc, Status.READ_FAILED, null,
                    "User Memory could not be parsed as PART=...;SER=..."
                )
                return
            }

            // Honour the same search-type semantics as the GS1 path.
            val isMatch = when (searchType) {
                // Exact case-insensitive comparison only, with none of the leading-zero or lookup
                // tolerance of the GS1 path.
                SearchType.PART   -> attrs.partNumber.equals(target.trim(), ignoreCase = true)
                SearchType.SERIAL -> attrs.serialNumber.equals(target.trim(), ignoreCase = true)
                SearchType.GTIN,
                SearchType.EPC    -> false  // GTIN N/A for UM format; EPC N/A for UM path
            }

            cache[epc] = TagInfo(epc, if (isMatch) Status.MATCH else Status.NO_MATCH, attrs, null)
            if (isMatch) {
                lockOnMatch(epc)
            }
        } catch (t: Throwable) {
            cache[epc] = TagInfo(
                epc, Status.READ_FAILED, null,
                t.message ?: t.javaClass.simpleName
            )
        } finally {
            // Only the in-flight marker is cleared; the cache entry stays, so the tag is still
            // never read again.
            pending.remove(epc)
        }
    }

    // Records the first matching EPC; later matches leave it unchanged.
    private fun lockOnMatch(epc: String) {
        while (true) {
            // matchedEpcRef is never set back to null here, so a failed compareAndSet means
            // another EPC already won and the loop ends on its first pass.
            if (matchedEpcRef.compareAndSet(null, epc)) return
            if (matchedEpcRef.get() != null) return
        }
    }

    companion object {
        private const val TAG = "TargetMatcher"

        @JvmStatic
        fun createReaderThread(r: Runnable): Thread =
            Thread(r, "TargetMatcher-um-reader").apply { isDaemon = true }
    }
}
