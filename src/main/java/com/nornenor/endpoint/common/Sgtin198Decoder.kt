package com.nornenor.endpoint.common

import java.io.IOException
import java.math.BigInteger

object Sgtin198Decoder {

    const val EPC_HEX_LEN = 52
    const val EPC_BITS = 208
    /**
     * 20 characters at 7 bits each.
     */
    const val SERIAL_BITS = 140
    const val SERIAL_MAX_CHARS = 20

    /**
     * Determines if a hex EPC is SGTIN-198 without deserializing the entire code.
     * Returns true if it has 52 hex characters and starts with the 0x36 header.
     */
    fun looksLikeSgtin198(epcHex: String): Boolean {
        // Length 52 hex + '36' header
        val trimmed = epcHex.trim()
        // Checks only length and header; partition and fields aren't validated.
        return trimmed.length == EPC_HEX_LEN && trimmed.startsWith("36", ignoreCase = true)
    }

    /**
     * Decodes a 52-character hex string back into an [Sgtin198] object,
     * or null if it is not a valid SGTIN-198.
     */
    fun decode(epcHex: String): Sgtin198? {
        // Initial string processing and validation
        val epcInt = GS1Common.fromHex(epcHex, EPC_HEX_LEN) ?: return null
        val afterHeader = epcInt.shiftRight(10) // Drop the 10 padding bits below the 198-bit payload

        // The 8-bit header sits in bits 190-197 of the 198-bit payload.
        val header = afterHeader.shiftRight(190).and(BigInteger.valueOf(0xFF)).toInt()
        if (header != GS1Common.HEADER_SGTIN_198) return null

        val filter = afterHeader.shiftRight(187).and(BigInteger.valueOf(0x07)).toInt()
        val partition = afterHeader.shiftRight(184).and(BigInteger.valueOf(0x07)).toInt()
        // A partition value with no table entry yields null.
        val p = GS1Common.SGTIN_PARTITION_TABLE[partition] ?: return null

        var bit = 184 - p.cpBits
        val companyPrefix = afterHeader.shiftRight(bit)
            .and(BigInteger.ONE.shiftLeft(p.cpBits).subtract(BigInteger.ONE))
            .toString().padStart(p.cpDigits, '0')

        bit -= p.irBits
        val itemField = afterHeader.shiftRight(bit)
            .and(BigInteger.ONE.shiftLeft(p.irBits).subtract(BigInteger.ONE))
            .toString().padStart(p.irDigits, '0')

        // Decode the 7-bit ASCII serial number
        val serialRaw = afterHeader.and(BigInteger.ONE.shiftLeft(SERIAL_BITS).subtract(BigInteger.ONE))
        val serial = GS1Common.decodeAscii7(serialRaw, SERIAL_MAX_CHARS)

        val indicator = itemField.substring(0, 1)
        val itemRef = itemField.substring(1)

        // The check digit isn't stored in the EPC, so it is recomputed over these 13 digits.
        val gtin = (indicator + companyPrefix + itemRef).let { base ->
            base + GS1Common.checkDigit(base)
        }

        return Sgtin198(gtin, serial, filter, partition, companyPrefix, itemField)
    }

    /**
     * Encodes GTIN and a Serial Number into a 52-character hex EPC.
     * Supports up to [SERIAL_MAX_CHARS] (20) characters for the Serial Number.
     */
    @Throws(IOException::class)
    fun encode(gtin: String, serial: String, filter: Int = 1, prefixLen: Int = 7): String? {
        if (serial.length > SERIAL_MAX_CHARS) return null
        if (!GS1Common.isValid7BitAscii(serial)) return null

        // The partition is picked by company prefix length, 7 digits by default.
        val partitionEntry = GS1Common.SGTIN_PARTITION_TABLE.entries.find { it.value.cpDigits == prefixLen } ?: return null
        val partition = partitionEntry.key
        // Cannot fail: the key came from this map.
        val p = GS1Common.SGTIN_PARTITION_TABLE[partition]!!
        val flatGtin = gtin.filter { it.isDigit() }

        val gtin14 = when (flatGtin.length) {
            12 -> "0$flatGtin" + GS1Common.checkDigit("0$flatGtin")
            13 -> flatGtin + GS1Common.checkDigit(flatGtin)
            14 -> flatGtin
            else -> return null
        }

        val indicator = gtin14.substring(0, 1)
        val companyPrefix = gtin14.substring(1, 1 + prefixLen)
        // Index 13, the check digit, is dropped and never encoded.
        val itemRef = gtin14.substring(1 + prefixLen, 13)
        val itemField = indicator + itemRef

        if (itemField.length != p.irDigits) return null
        val cpInt = companyPrefix.toLongOrNull() ?: return null
        val irInt = itemField.toLongOrNull() ?: return null
        // Values must fit their bit widths, or they would spill into neighbouring fields.
        if (cpInt >= (1L shl p.cpBits)) return null
        if (irInt >= (1L shl p.irBits)) return null

        var result = BigInteger.ZERO
        result = result.or(BigInteger.valueOf(GS1Common.HEADER_SGTIN_198.toLong()).shiftLeft(190))
        // Masked to 3 bits, so a filter of 9 is encoded as 1.
        result = result.or(BigInteger.valueOf(filter.toLong() and 0x07).shiftLeft(187))
        result = result.or(BigInteger.valueOf(partition.toLong() and 0x07).shiftLeft(184))
        var bit = 184 - p.cpBits
        result = result.or(BigInteger.valueOf(cpInt).shiftLeft(bit))
        bit -= p.irBits
        result = result.or(BigInteger.valueOf(irInt).shiftLeft(bit))

        // Serial occupies the low 140 bits
        result = result.or(GS1Common.encodeAscii7(serial, SERIAL_MAX_CHARS))

        // result occupies bits 0-197; shift to fill the 208-bit frame
        return GS1Common.toHex(result.shiftLeft(EPC_BITS - 198), EPC_BITS)
    }
}
