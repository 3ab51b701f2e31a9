/*
 * Turns hex EPC strings into Grai values for two layouts: a 96-bit one with a numeric serial, and
 * a 170-bit one with a serial of 7-bit characters. decode trims and uppercases the input, then
 * picks a layout by its length and first header byte. The matching private decoder checks the
 * header again on the parsed number and reads the filter and partition. It then takes the bit
 * widths from GS1Common.GRAI_PARTITION_TABLE and slices out the prefix and the asset type. Any
 * mismatch returns null.
 */
package com.nornenor.endpoint.common

import java.math.BigInteger

/**
 * Decodes GRAI EPC 96 and GRAI EPC 170.
 *
 * GRAI-96  header 0x33 = 51
 * GRAI-170 header 0x37 = 55
 */
object GraiDecoder {

    const val GRAI_96_HEX_LEN  = 24
    const val GRAI_170_HEX_LEN = 44
    const val GRAI_170_BITS    = 176

    fun decode(epcHex: String): Grai? {
        val trimmed = epcHex.trim().uppercase()
        return when {
            trimmed.length == GRAI_96_HEX_LEN  && trimmed.startsWith("33") -> decode96(trimmed)
            trimmed.length == GRAI_170_HEX_LEN && trimmed.startsWith("37") -> decode170(trimmed)
            else -> null
        }
    }

    /**
     * Runs the same length and header test as decode without parsing, so a true result does not
     * guarantee decode returns non-null.
     */
    fun looksLikeGrai(epcHex: String): Boolean {
        val t = epcHex.trim()
        return (t.length == GRAI_96_HEX_LEN  && t.startsWith("33", ignoreCase = true)) ||
               (t.length == GRAI_170_HEX_LEN && t.startsWith("37", ignoreCase = true))
    }

    private fun decode96(hex: String): Grai? {
        val bn = GS1Common.fromHex(hex, GRAI_96_HEX_LEN) ?: return null
        // 96 - 88 leaves the top 8 bits, the header; filter sits at bits 85–87 and partition at
        // 82–84.
        if (bn.shiftRight(88).toInt() != GS1Common.HEADER_GRAI_96) return null

        val filter    = bn.shiftRight(85).and(BigInteger.valueOf(0x7)).toInt()
        val partition = bn.shiftRight(82).and(BigInteger.valueOf(0x7)).toInt()
        val entry     = GS1Common.GRAI_PARTITION_TABLE[partition] ?: return null

        val cp  = bn.shiftRight(82 - entry.cpBits)
            .and(BigInteger.ONE.shiftLeft(entry.cpBits).subtract(BigInteger.ONE))
        // The asset type field sits directly below the company prefix, so its shift subtracts both
        // widths from 82.
        val ir  = bn.shiftRight(82 - entry.cpBits - entry.irBits)
            .and(BigInteger.ONE.shiftLeft(entry.irBits).subtract(BigInteger.ONE))
        // The serial is taken as the low 38 bits whatever the partition.
        val srl = bn.and(BigInteger.ONE.shiftLeft(38).subtract(BigInteger.ONE))

        return Grai(
            companyPrefix = cp.toString().padStart(entry.cpDigits, '0'),
            assetType = ir.toString().padStart(entry.irDigits, '0'),
            serial = srl.toString(),
            filter = filter,
            partition = partition,
            variant = GraiVariant.GRAI_96
        )
    }

    private fun decode170(hex: String): Grai? {
        // Drop the 6 trailing pad bits so the 170-bit value is right-aligned
        val bn = GS1Common.fromHex(hex, GRAI_170_HEX_LEN)?.shiftRight(6) ?: return null

        if (bn.shiftRight(162).toInt() != GS1Common.HEADER_GRAI_170) return null

        val filter    = bn.shiftRight(159).and(BigInteger.valueOf(0x7)).toInt()
        val partition = bn.shiftRight(156).and(BigInteger.valueOf(0x7)).toInt()
        val entry     = GS1Common.GRAI_PARTITION_TABLE[partition] ?: return null

        val cp = bn.shiftRight(156 - entry.cpBits)
            .and(BigInteger.ONE.shiftLeft(entry.cpBits).subtract(BigInteger.ONE))
        val ir = bn.shiftRight(156 - entry.cpBits - entry.irBits)
            .and(BigInteger.ONE.shiftLeft(entry.irBits).subtract(BigInteger.ONE))
        // 112 bits = 16 characters × 7 bits, passed to decodeAscii7.
        val serialString = bn.and(BigInteger.ONE.shiftLeft(112).subtract(BigInteger.ONE))
        val serial = GS1Common.decodeAscii7(serialString, 16)

        return Grai(
            companyPrefix = cp.toString().padStart(entry.cpDigits, '0'),
            assetType = ir.toString().padStart(entry.irDigits, '0'),
            serial = serial,
            filter = filter,
            partition = partition,
            variant = GraiVariant.GRAI_170
        )
    }

}
