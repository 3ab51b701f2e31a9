package com.nornenor.endpoint.common

import java.math.BigInteger

object GS1Common {

    // EPC header byte values.
    const val HEADER_SGTIN_96       = 0x30
    const val HEADER_SSCC_96        = 0x31
    const val HEADER_GRAI_96        = 0x33
    const val HEADER_GRAI_170       = 0x37
    const val HEADER_SGTIN_198      = 0x36
    const val HEADER_GIAI_96        = 0x34
    const val HEADER_GIAI_202       = 0x38

    // SGTIN partition table.
    // Key = partition number; Value = cp bits / cp digits / ir bits / ir digits.
    data class PartitionEntry(val cpBits: Int, val cpDigits: Int, val irBits: Int, val irDigits: Int)

    /**
     * In every row cpBits + irBits = 44 and cpDigits + irDigits = 13.
     */
    val SGTIN_PARTITION_TABLE: Map<Int, PartitionEntry> = mapOf(
        0 to PartitionEntry(40, 12, 4, 1),
        1 to PartitionEntry(37, 11, 7, 2),
        2 to PartitionEntry(34, 10, 10, 3),
        3 to PartitionEntry(30, 9, 14, 4),
        4 to PartitionEntry(27, 8, 17, 5),
        5 to PartitionEntry(24, 7, 20, 6),
        6 to PartitionEntry(20, 6, 24, 7),
    )

    // GIAI uses the same partition layout as SGTIN.
    val GIAI_PARTITION_TABLE: Map<Int, PartitionEntry> = SGTIN_PARTITION_TABLE
    // GRAI uses the SGTIN bit layout; its asset type has one digit less than the SGTIN item
    // reference (there is no indicator digit), so cpDigits + irDigits = 12.
    val GRAI_PARTITION_TABLE: Map<Int, PartitionEntry> = SGTIN_PARTITION_TABLE
        .mapValues { (_, e) -> e.copy(irDigits = e.irDigits - 1) }

    /**
     * In every row cpBits + irBits = 58 and cpDigits + irDigits = 17.
     */
    val SSCC_PARTITION_TABLE: Map<Int, PartitionEntry> = mapOf(
        0 to PartitionEntry(40, 12, 18,  5),
        1 to PartitionEntry(37, 11, 21,  6),
        2 to PartitionEntry(34, 10, 24,  7),
        3 to PartitionEntry(30,  9, 28,  8),
        4 to PartitionEntry(27,  8, 31,  9),
        5 to PartitionEntry(24,  7, 34, 10),
        6 to PartitionEntry(20,  6, 38, 11),
    )

    // GS1 numeric field check digit (Mod-10, weights 3 from rightmost body digit).
    fun checkDigit(body: String): String {
        // Empty or non-digit input yields "0", which callers cannot tell from a real check digit
        // of 0.
        if (body.isEmpty()) return "0"
        if (!body.all { it.isDigit() }) return "0"
        var sum = 0
        for ((idx, c) in body.withIndex()) {
            val n = c.digitToInt()
            val posFromRight = body.length - idx
            // Example: "12345" gives 1*3+2+3*3+4+5*3 = 33, so the digit is (10-3)%10 = 7.
            sum += if (posFromRight % 2 == 1) n * 3 else n
        }
        // The outer % 10 turns a sum that is a multiple of 10 into 0 rather than 10.
        return ((10 - (sum % 10)) % 10).toString()
    }

    // Pack a string into maxChars 7-bit ASCII chars (MSB-first, zero padded).
    // Throws IllegalArgumentException on overflow or non-ASCII input.
    fun encodeAscii7(s: String, maxChars: Int): BigInteger {
        require(s.length <= maxChars) {
            "Serial '$s' is ${s.length} chars; max $maxChars chars supported"
        }
        // Only printable 0x20..0x7E passes, so no zero char can be embedded and cut decodeAscii7()
        // short.
        require(isValid7BitAscii(s)) { "Serial contains non-ASCII chars: '$s'" }
        var result = BigInteger.ZERO
        for (i in 0 until maxChars) {
            // Padding with zero chars lets decodeAscii7() stop at the end. Example: "AB", maxChars
            // 3 gives 0x41<<14 | 0x42<<7 | 0 = 1073408.
            val c = if (i < s.length) s[i] else 0.toChar()
            val bitShift = (maxChars - 1 - i) * 7
            result = result.or(BigInteger.valueOf(c.code.toLong()).shiftLeft(bitShift))
        }
        return result
    }

    // Decode up to maxChars 7-bit chars; stops at the first zero, non-printables become '?'.
    fun decodeAscii7(value: BigInteger, maxChars: Int): String {
        val sb = StringBuilder(maxChars)
        for (i in 0 until maxChars) {
            val shift = (maxChars - 1 - i) * 7
            val charCode = value.shiftRight(shift).and(BigInteger.valueOf(0x7F)).toInt()
            if (charCode == 0) break
            sb.append(if (charCode in 0x20..0x7E) charCode.toChar() else '?')
        }
        return sb.toString()
    }

    // Upper-case hex, zero padded to the digit count of the given bit length.
    fun toHex(value: BigInteger, bits: Int): String =
        value.toString(16).padStart((bits + 3) / 4, '0').uppercase()

    // Parse a hex string of the expected length into a BigInteger (returns null on bad input).
    fun fromHex(hex: String, expectedLen: Int): BigInteger? {
        // Surrounding whitespace and lowercase hex are accepted because trimming and upper-casing
        // happen before the checks.
        val clean = hex.trim().uppercase()
        if (clean.length != expectedLen) return null
        if (!clean.all { it in '0'..'9' || it in 'A'..'F' }) return null
        return try { BigInteger(clean, 16) } catch (_: Exception) { null }
    }

    fun isValid7BitAscii(s: String): Boolean = s.all { it.code in 0x20..0x7E }
}
