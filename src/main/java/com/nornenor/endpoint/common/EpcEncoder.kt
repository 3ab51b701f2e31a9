package com.nornenor.endpoint.common

import android.util.Log

/**
 * Generates EPC codes from product identifiers (JAN or custom text).
 *
 * Supported formats:
 *   1. GS1 JAN  → SGTIN-96 (standard, 96-bit)
 *   2. GS1 JAN  → SGTIN-198 (extended 198-bit, alphanumeric serial)
 *   3. Any text (1–11 chars, printable ASCII) → custom raw EPC
 *
 * SGTIN-96 layout (96 bits):
 *   Header=0x30(8) Filter(3) Partition=101(3)
 *   CompanyPrefix(24) ItemRef(20) Serial(38)
 *
 * SGTIN-198 layout (198 bits):
 *   Header=0x36(8) Filter(3) Partition=101(3)
 *   CompanyPrefix(24) ItemRef(20) Serial(140, 20×7-bit ASCII)
 *
 * Custom raw EPC layout (96 bits):
 *   [0x00][text bytes, 1..11] padded with 0x00
 *   Encoded as 24 uppercase hex characters for RFID write.
 */
object EpcEncoder {

    const val SGTIN96_HEADER_BITS          = "00110000"   // 0x30
    const val PARTITION_5_BITS             = "101"         // Partition 5: 24/20 bit split
    const val DEFAULT_FILTER_BITS          = "000"
    const val DEFAULT_ACCESS_PASSWORD      = "00000000"

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Compute the EAN-13 check digit for a 12-digit input.
     *
     * Weights alternate starting from the leftmost digit: 1, 3, 1, 3, ...
     * S = Σ (digit[i] * (i % 2 == 0 ? 1 : 3)), check = (10 - S % 10) % 10
     */
    fun ean13CheckDigit(body12: String): Int {
        require(body12.length == 12 && body12.all { it.isDigit() }) {
            "body must be 12 numeric digits, got: '$body12'"
        }
        var sum = 0
        for (i in 0 until 12) {
            val d = body12[i].digitToInt()
            val weight = if (i % 2 == 0) 1 else 3   // start from leftmost = weight 1
            sum += d * weight
        }
        // Example: for "990950007030" the weighted sum is 9+27+0+27+5+0+0+0+7+0+3+0 = 78, giving
        // mod 8 and check (10 - 8) % 10 = 2. The outer % 10 maps a sum ending in 0 to check digit
        // 0 instead of 10.
        val mod = sum % 10
        return (10 - mod) % 10
    }

    /**
     * Normalize an input into a 13-character code.
     *
     * - 13 digits: returned unchanged
     * - 12 characters, or 11 characters without a dash: placeholder "5899999999999"
     * - 11 characters with a dash: "99" + the 10 digits + computed check digit
     * - 2..10 digits: "98" prefix padded with zeros + input + "1"
     */
    fun makeEan13(input: String, overrideEndingValid: Boolean = false): String {
        if (input.isEmpty()) throw IllegalArgumentException("Empty input")
        // The empty check runs before trim, so all-whitespace input trims to length 0 and falls
        // through to the "not supported" exception.
        var inputProcessed = input.trim()
        when (inputProcessed.length) {
            12 -> {
                inputProcessed = "5899999999999"
            }
            13 -> {
                require(inputProcessed.all { it.isDigit() }) { "13-char input must be all digits" }
                return inputProcessed.uppercase() // Already a valid 13-digit EAN-13
            }
            11 -> {
                if (inputProcessed.contains("-")) {
                    // Remove the dash for processing
                    val digits = inputProcessed.replace("-", "")
                    require(digits.length == 10 && digits.all { it.isDigit() }) {
                        "11-char dashed input must be 10 digits + 1 dash"
                    }
                    // Example: "095000-7030" loses its dash to become "0950007030". That gives
                    // base12 "990950007030" and result "9909500070302", which selfTest checks.
                    val base12 = "99$digits"
                    if (overrideEndingValid) {
                        inputProcessed = base12 + ean13CheckDigit(base12).toString()

                    } else {
                        inputProcessed = base12 + ean13CheckDigit(base12).toString()
                    }
                } else {
                    // 11 characters without a dash map to the placeholder code
                    inputProcessed = "5899999999999"
                }
            }
            else -> {
                if (inputProcessed.length in 2..10) {
                    require(inputProcessed.all { it.isDigit() }) { "${inputProcessed.length}-char input must be all digits" }
                    val prefix = when(inputProcessed.length) {
                        2 -> "9800000000"
                        3 -> "980000000"
                        4 -> "98000000"
                        5 -> "9800000"
                        6 -> "980000"
                        7 -> "98000"
                        8 -> "9800"
                        9 -> "980"
                        10 -> "98"
                        else -> throw IllegalStateException("unreachable")
                    }
                    // The prefix length plus the input length is always 12, so the result is 13
                    // digits. The final "1" is fixed, not a computed check digit. Example: "12"
                    // gives "9800000000" + "12" + "1" = "9800000000121".
                    val base12 = prefix + inputProcessed + "1" // "98" + zero padding + input + "1"
                    inputProcessed = base12
                } else {
                    throw IllegalArgumentException("Input length ${inputProcessed.length} not supported. Allowed: 2-13 characters.")
                }
            }
        }
        return inputProcessed.uppercase()
    }

    /**
     * Generate a raw EPC hex string from arbitrary text input.
     *
     * Rules:
     * - Input length: 1..11 characters
     * - Allowed chars: printable ASCII only (space .. ~)
     *
     * EPC payload layout (12 bytes total):
     *   byte[0]      = 0x00
     *   byte[1..N]   = ASCII bytes of text
     *   remaining    = 0x00 (tail padding)
     *
     * Output is uppercase hex (24 chars for 12 bytes).
     */
    fun makeRawEpcFromText(text: String): String {
        require(text.length in 1..11) {
            "Custom-format text must be 1..11 chars, got length: ${text.length}"
        }
        require(text.all { it.code in 0x20..0x7E }) {
            "Custom-format text must be printable ASCII only"
        }

        // One leading zero byte plus at most 11 text bytes fills exactly 12 bytes. Unwritten bytes
        // stay 0x00 as tail padding.
        val bytes = ByteArray(12)

        bytes[0] = 0x00
        for ((i, ch) in text.withIndex()) {
            bytes[i + 1] = (ch.code and 0xFF).toByte()
        }

        return bytes.joinToString(separator = "") { b ->
            val v = b.toInt() and 0xFF
            "%02X".format(v)
        }
    }

    /**
     * Build a SGTIN-198 EPC in hex string format.
     *
     * SGTIN-198 (198 bits):
     *   8  bits: Header        = 0x36
     *   3  bits: Filter        = filterBits (default "000")
     *   3  bits: Partition     = 101 (same as Partition 5 of SGTIN-96)
     *   24 bits: CompanyPrefix = JAN digits [0..6]
     *   20 bits: ItemRef       = JAN digits [7..12]
     *   140 bits: Serial       = up to 20 chars, 7-bit ASCII each
     *
     * Uses BigInteger-free approach: convert to binary string in Kotlin.
     * JAN code: 13 digits (EAN-13).
     * Serial:   1–20 ASCII printable characters.
     */
    fun makeSgtin198(
        janCode: String,
        serial: String,
        filterBits: String = DEFAULT_FILTER_BITS
    ): String {
        require(janCode.length == 13 && janCode.all { it.isDigit() }) {
            "janCode must be 13 numeric digits, got: '$janCode'"
        }
        require(serial.length in 1..20) {
            "serial must be 1..20 chars, got length: ${serial.length}"
        }
        require(serial.all { it.code in 0x20..0x7E }) {
            "serial must be printable ASCII only"
        }
        require(filterBits.length == 3 && filterBits.all { it == '0' || it == '1' }) {
            "filterBits must be 3-character binary, got: '$filterBits'"
        }

        val companyPrefix = janCode.substring(0, 7)
        val itemRef       = janCode.substring(7, 13)

        // A 7-digit prefix is at most 9,999,999, below 2^24 = 16,777,216, and a 6-digit item ref
        // is at most 999,999, below 2^20 = 1,048,576. So padStart always gives exactly 24 and 20
        // bits, and the 198-bit length check holds.
        val companyBits = companyPrefix.toInt().toString(2).padStart(24, '0')
        val itemBits    = itemRef.toInt().toString(2).padStart(20, '0')

        // Serial: each character → 7 bits (7-bit ASCII)
        val serialBits = buildString {
            for (i in 0 until 20) {
                // Printable ASCII is at most 0x7E, so the mask never drops a bit. Unused serial
                // positions, up to 20, become seven zero bits each.
                val code = if (i < serial.length) serial[i].code and 0x7F else 0
                append(code.toString(2).padStart(7, '0'))
            }
        }
        check(serialBits.length == 140) { "Expected 140 serial bits, got ${serialBits.length}" }

        val epcBits = "00110110" + filterBits + PARTITION_5_BITS +   // header 0x36
                companyBits + itemBits + serialBits
        check(epcBits.length == 198) { "Expected 198 bits, got ${epcBits.length}" }

        // Pad to the 208-bit frame (13 words) the decoder and writers take, and convert to hex
        val paddedBits = epcBits + "0000000000"   // pad 198 → 208 (10 extra bits)
        val hex = StringBuilder()
        for (i in 0 until 52) {   // 208 bits / 4 = 52 hex digits
            val nibble = paddedBits.substring(i * 4, i * 4 + 4)
            hex.append(nibble.toInt(2).toString(16))
        }
        return hex.toString().uppercase()
    }

    /**
     * Build a SGTIN-96 EPC in hex string format.
     *
     * All bit operations done with Kotlin's built-in integer parsing —
     * no BigInteger needed.
     *
     * JAN code: 13 digits (EAN-13).
     * Serial:   0–274,877,906,943 (2^38 - 1).
     */
    fun makeUii(
        janCode: String,
        serial: Long,
        filterBits: String = DEFAULT_FILTER_BITS
    ): String {
        require(janCode.length == 13 && janCode.all { it.isDigit() }) {
            "janCode must be 13 numeric digits, got: '$janCode'"
        }
        require(serial in 0..274_877_906_943L) {
            "serial must fit in 38 bits (0..274877906943), got: $serial"
        }
        require(filterBits.length == 3 && filterBits.all { it == '0' || it == '1' }) {
            "filterBits must be a 3-character binary string, got: '$filterBits'"
        }

        val companyPrefix = janCode.substring(0, 7)   // 7-digit company prefix
        val itemRef       = janCode.substring(7, 13)   // 6-digit item reference

        // Convert to binary strings (all values fit in Int/Long — no BigInteger needed)
        val companyBits = companyPrefix.toInt().toString(2).padStart(24, '0')
        val itemBits    = itemRef.toInt().toString(2).padStart(20, '0')
        // The require above keeps serial within 38 bits, so padding never yields more than 38
        // characters. Serial 2070213349 is 31 significant bits.
        val serialBits  = serial.toString(2).padStart(38, '0')

        // Field widths are 8+3+3+24+20+38 = 96 bits, which makes 24 hex digits.
        val epcBits = SGTIN96_HEADER_BITS + filterBits + PARTITION_5_BITS +
                companyBits + itemBits + serialBits

        check(epcBits.length == 96) { "Expected 96 bits, got ${epcBits.length}" }

        // Convert 96-bit binary string to 24 hex characters
        val hex = StringBuilder()
        // toString(16) emits lowercase digits, so the result is uppercased afterward.
        for (i in 0 until 24) {
            val nibble = epcBits.substring(i * 4, i * 4 + 4)
            hex.append(nibble.toInt(2).toString(16))
        }

        return hex.toString().uppercase()
    }

    /**
     * Self-test with known data: EAN-13 9909500070302, serial 2070213349
     * Expected SGTIN-96: 30165CD3F044A7807B64F2E5
     */
    fun selfTest(): Boolean {
        // Every failure, including check errors, is logged and reported as false. selfTest never
        // throws to its caller.
        return try {
            val janCode  = "9909500070302"
            val serial   = 2070213349L
            val expected = "30165CD3F044A7807B64F2E5"
            val result   = makeUii(janCode, serial)
            check(result == expected) { "Test 1 FAIL: got $result, expected $expected" }

            // EAN-13 check-digit validation test
            val inputWithoutCheck = "095000-7030"
            val eanWithCheck = makeEan13(inputWithoutCheck)
            check(eanWithCheck == "9909500070302") { "Test 2 FAIL: got $eanWithCheck, expected 9909500070302" }
            val correctDigit = ean13CheckDigit("990950007030")
            val expectedDigit = 2
            check(correctDigit == expectedDigit) { "Check failed." }
            true
        } catch (e: Throwable) {
            Log.e("EpcEncoder", "selfTest FAILED: ${e.message}", e)
            false
        }
    }

    /**
     * Validate a user-provided 24-char hex EPC (manual raw EPC).
     * Returns normalized uppercase hex or throws IllegalArgumentException.
     */
    fun validateRawEpcHex(input: String): String {
        // Trimming and uppercasing run before validation, so lowercase hex and surrounding
        // whitespace are accepted and normalized.
        val s = input.trim().uppercase()
        require(s.length == 24) { "Raw EPC must be exactly 24 hex characters, got: ${s.length}" }
        require(s.all { it in "0123456789ABCDEF" }) { "Raw EPC must contain only hex characters 0-9, A-F" }
        return s
    }
}
