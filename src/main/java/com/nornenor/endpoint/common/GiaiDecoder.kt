package com.nornenor.endpoint.common

import java.math.BigInteger

/**
 * Decodes GIAI EPC 96 and GIAI EPC 202.
 *
 * GIAI-96  header 0x34 = 52
 * GIAI-202 header 0x38 = 56
 */
object GiaiDecoder {

    /**
     * 24 hex chars carry exactly 96 bits.
     */
    const val GIAI_96_HEX_LEN  = 24
    const val GIAI_202_HEX_LEN = 52
    /**
     * 52 hex chars give 208 bits: the 202-bit value plus 6 trailing pad bits.
     */
    const val GIAI_202_BITS    = 208

    fun decode(epcHex: String): Giai? {
        val trimmed = epcHex.trim().uppercase()
        return when {
            // Input is uppercased first, so lowercase hex is accepted; any other length or header
            // yields null.
            trimmed.length == GIAI_96_HEX_LEN  && trimmed.startsWith("34") -> decode96(trimmed)
            trimmed.length == GIAI_202_HEX_LEN && trimmed.startsWith("38") -> decode202(trimmed)
            else -> null
        }
    }

    /**
     * Same length and header test as decode, without parsing, so it can accept text that decode
     * then rejects.
     */
    fun looksLikeGiai(epcHex: String): Boolean {
        val t = epcHex.trim()
        return (t.length == GIAI_96_HEX_LEN  && t.startsWith("34", ignoreCase = true)) ||
               (t.length == GIAI_202_HEX_LEN && t.startsWith("38", ignoreCase = true))
    }

    private fun decode96(hex: String): Giai? {
        val bn = GS1Common.fromHex(hex, GIAI_96_HEX_LEN) ?: return null
        // The top 8 of 96 bits are the header; below it sit filter (3 bits), partition (3 bits),
        // then 82 bits split between company prefix and asset reference.
        if (bn.shiftRight(88).toInt() != GS1Common.HEADER_GIAI_96) return null

        val filter    = bn.shiftRight(85).and(BigInteger.valueOf(0x7)).toInt()
        val partition = bn.shiftRight(82).and(BigInteger.valueOf(0x7)).toInt()
        // Partition is 3 bits (0..7); a value missing from the table rejects the tag.
        val entry     = GS1Common.GIAI_PARTITION_TABLE[partition] ?: return null

        val cp     = bn.shiftRight(82 - entry.cpBits)
            .and(BigInteger.ONE.shiftLeft(entry.cpBits).subtract(BigInteger.ONE))
        val serial = bn.and(BigInteger.ONE.shiftLeft(82 - entry.cpBits).subtract(BigInteger.ONE))

        // Padding keeps leading zeros, e.g. value 614141 with 7 digits gives "0614141".
        return Giai(
            companyPrefix = cp.toString().padStart(entry.cpDigits, '0'),
            assetReference = serial.toString(),
            filter = filter,
            partition = partition,
            variant = GiaiVariant.GIAI_96
        )
    }

    private fun decode202(hex: String): Giai? {
        // Drop the 6 trailing pad bits so the 202-bit value is right-aligned
        val bn = GS1Common.fromHex(hex, GIAI_202_HEX_LEN)?.shiftRight(6) ?: return null

        if (bn.shiftRight(194).toInt() != GS1Common.HEADER_GIAI_202) return null

        val filter    = bn.shiftRight(191).and(BigInteger.valueOf(0x7)).toInt()
        val partition = bn.shiftRight(188).and(BigInteger.valueOf(0x7)).toInt()
        val entry     = GS1Common.GIAI_PARTITION_TABLE[partition] ?: return null

        val cp = bn.shiftRight(188 - entry.cpBits)
            .and(BigInteger.ONE.shiftLeft(entry.cpBits).subtract(BigInteger.ONE))

        val serialBits = 188 - entry.cpBits
        // Integer division: leftover bits short of a whole 7-bit character are not decoded. The
        // characters start at the top of the field, so those leftover bits are the zero padding
        // at its bottom and are shifted out.
        val serialChars = serialBits / 7
        val serialBn = bn.and(BigInteger.ONE.shiftLeft(serialBits).subtract(BigInteger.ONE))
            .shiftRight(serialBits % 7)
        val serial = GS1Common.decodeAscii7(serialBn, serialChars)

        return Giai(
            companyPrefix = cp.toString().padStart(entry.cpDigits, '0'),
            assetReference = serial,
            filter = filter,
            partition = partition,
            variant = GiaiVariant.GIAI_202
        )
    }

}
