package com.nornenor.endpoint.common

import java.math.BigInteger

object SsccDecoder {
    const val SSCC_HEX_LEN = 24

    /**
     * Decodes SSCC-96 EPC bits (see [GS1Common.SSCC_PARTITION_TABLE]). Returns null
     * when the EPC is not SSCC-96 or its partition has no table entry.
     */
    fun decode(epcHex: String): Sscc? {
        val value = GS1Common.fromHex(epcHex, SSCC_HEX_LEN) ?: return null
        if (value.shiftRight(88).toInt() != GS1Common.HEADER_SSCC_96) return null // not an SSCC header
        // The filter is 3 bits below the 8-bit header, and the partition is the next 3 bits.
        val filter = value.shiftRight(85).and(BigInteger.valueOf(0x7L)).toInt()
        val partition = value.shiftRight(82).and(BigInteger.valueOf(0x7L)).toInt()
        val entry = GS1Common.SSCC_PARTITION_TABLE[partition] ?: return null

        val cpShift = 82 - entry.cpBits
        val one = BigInteger.ONE
        val cpRaw = value.shiftRight(cpShift).and(one.shiftLeft(entry.cpBits).subtract(one))
        val seqRaw = value.shiftRight(cpShift - entry.irBits)
            .and(one.shiftLeft(entry.irBits).subtract(one))

        // Padding restores leading zeros lost in the numeric value.
        val cp = cpRaw.toString().padStart(entry.cpDigits, '0')
        val seq = seqRaw.toString().padStart(entry.irDigits, '0')
        // The first serial-reference digit is the extension digit, moved ahead of the company
        // prefix. For example, cp 0614141 and seq 1234567890 give 10614141234567890, then the
        // check digit, for 18 digits.
        val seqRef = seq.substring(0, 1) + cp + seq.substring(1)
        val sscc = seqRef + GS1Common.checkDigit(seqRef)
        return Sscc(cp, seq, filter, partition, sscc)
    }

    /** True when the trimmed hex has SSCC-96 length and header, whatever its partition. */
    fun looksLikeSscc(epcHex: String): Boolean {
        val hex = epcHex.trim()
        return hex.length == SSCC_HEX_LEN && hex.startsWith("31", ignoreCase = true)
    }
}
