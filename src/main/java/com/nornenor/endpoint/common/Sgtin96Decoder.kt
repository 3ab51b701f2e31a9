/*
 * Converts between 24-hex-digit SGTIN-96 EPC strings and Sgtin96 values by shifting fields in and
 * out of one 96-bit BigInteger. Both directions use the same layout: an 8-bit header, a 3-bit
 * filter, a 3-bit partition, then a company prefix and item reference sized by the partition
 * table, then a 38-bit serial. gs1CheckDigit supplies the GTIN check digit in both directions.
 */
package com.nornenor.endpoint.common

import java.io.IOException
import java.math.BigInteger

object Sgtin96Decoder {

    const val HEADER = 0x30

    // Partition table: cpBits, cpDigits, irBits, irDigits
    data class PartitionEntry(val cpBits: Int, val cpDigits: Int, val irBits: Int, val irDigits: Int)
    /**
     * Every entry has cpBits + irBits = 44 and cpDigits + irDigits = 13, so the serial always
     * starts at bit 38; partition 7 has no entry.
     */
    private val PARTITION_TABLE = mapOf(
        0 to PartitionEntry(cpBits = 40, cpDigits = 12, irBits = 4, irDigits = 1),
        1 to PartitionEntry(cpBits = 37, cpDigits = 11, irBits = 7, irDigits = 2),
        2 to PartitionEntry(cpBits = 34, cpDigits = 10, irBits = 10, irDigits = 3),
        3 to PartitionEntry(cpBits = 30, cpDigits = 9, irBits = 14, irDigits = 4),
        4 to PartitionEntry(cpBits = 27, cpDigits = 8, irBits = 17, irDigits = 5),
        5 to PartitionEntry(cpBits = 24, cpDigits = 7, irBits = 20, irDigits = 6),
        6 to PartitionEntry(cpBits = 20, cpDigits = 6, irBits = 24, irDigits = 7),
    )

    fun decode(epcHex: String): Sgtin96? {
        // tolerate surrounding whitespace and mixed case
        val hex = epcHex.trim().uppercase()
        /**
         * 24 hex digits is exactly 96 bits; the check runs after uppercasing, so only 'A'..'F'
         * need matching.
         */
        if (hex.length != 24 || hex.any { !it.isHexDigit() }) return null

        val n = runCatching { BigInteger(hex, 16) }.getOrElse { return null }
        val header = n.shr(88).and(BigInteger.valueOf(0xFF)).toInt()
        if (header != HEADER) return null

        val filter = n.shr(85).and(BigInteger.valueOf(0x7)).toInt()
        val partition = n.shr(82).and(BigInteger.valueOf(0x7)).toInt()
        val part = PARTITION_TABLE[partition] ?: return null

        // Company Prefix (bits 82 .. 82-cpBits+1)
        val cpShift = 82 - part.cpBits
        /**
         * For partition 5, cpBits is 24, so cpShift is 58 and irShift below is 38.
         */
        val cpVal = n.shr(cpShift).and(BigInteger.ONE.shiftLeft(part.cpBits).subtract(BigInteger.ONE))
        /**
         * A value with more digits than cpDigits stays longer, which pushes gtinBase13 past 13
         * digits, so gs1CheckDigit then returns 0.
         */
        val companyPrefix = cpVal.toString().padLeftZeros(part.cpDigits)

        // Item Reference (next irBits)
        val irShift = cpShift - part.irBits
        val irVal = n.shr(irShift).and(BigInteger.ONE.shiftLeft(part.irBits).subtract(BigInteger.ONE))
        val itemReference = irVal.toString().padLeftZeros(part.irDigits)

        // Serial (last 38 bits)
        val serialVal = n.and(BigInteger.ONE.shiftLeft(38).subtract(BigInteger.ONE))
        val serial = serialVal.toString() // choose padding if you prefer fixed width

        // GTIN-14 = indicator (first item reference digit) + company prefix + remaining item reference + check digit
        val gtinBase13 = itemReference.substring(0, 1) + companyPrefix + itemReference.substring(1)

        val cd = gs1CheckDigit(gtinBase13)
        val gtin14 = gtinBase13 + cd

        val ucIIRFID = companyPrefix + itemReference

        return Sgtin96(
            gtin = gtin14,
            serial = serial,
            filter = filter,
            partition = partition,
            companyPrefix = companyPrefix,
            itemReference = itemReference,
            ucIIRFID = ucIIRFID
        )
    }

    @Throws(IOException::class)
    fun encode(gtin: String, serial: Long,filter:Int = 1, partition:Int = 7):String?{
        // The partition argument is matched against cpDigits, so it is the company prefix length;
        // the default 7 selects key 5, and that key is what gets encoded.
        val encoder = PARTITION_TABLE.entries.firstOrNull {it.value.cpDigits == partition}
        if(encoder == null) return null
        val part = encoder.value
        val p = encoder.key

        var digits = gtin.filter(Char::isDigit)
        // Accept GTIN-12, GTIN-13 or GTIN-14; append the check digit where it is missing
        digits = when(digits.length){
            // A GTIN-12 gains a leading zero and a computed check digit; 13 digits are taken as a
            // body lacking its check digit.
            12 -> "0" + digits + gs1CheckDigit("0" + digits)
            13 -> digits + gs1CheckDigit(digits)
            14 -> digits
            else -> return null
        }

        if(digits.any{!it.isDigit() }) return null

        val indicator = digits.substring(0,1)
        val companyPrefix = digits.substring(1, 1 + partition)
        // Ending at index 13 drops the check digit; decode recomputes it.
        val itemPrefix = digits.substring(1 + partition, 13)

        val itemReference= indicator + itemPrefix
        if (itemReference.length != part.irDigits) return null

        val cpVal = companyPrefix.toLongOrNull() ?: return null
        val irVal = itemReference.toLongOrNull() ?: return null

        // range

        if(cpVal >= 1L shl part.cpBits || irVal >= 1L shl part.irBits || serial < 0 ||  serial >= (1L shl 38)){
            return null
        }

        // Each field lands where decode reads it from; filter and partition are masked to 3 bits,
        // so larger values are truncated, not rejected.
        val n = BigInteger.ZERO
            .or(HEADER.toBigInteger().shiftLeft(88))
            .or((filter.toLong() and 0x7L).toBigInteger().shiftLeft(85))
            .or((p.toLong() and 0x7L).toBigInteger().shiftLeft(82))
            .or(cpVal.toBigInteger().shiftLeft(82 - part.cpBits))
            .or(irVal.toBigInteger().shiftLeft(82 - part.cpBits - part.irBits))
            .or(serial.toBigInteger())

        val hex = n.toString(16).padLeftZeros(24).uppercase()

        return hex
    }


    private fun Char.isHexDigit(): Boolean =
        this in '0'..'9' || this in 'A'..'F'

    private fun String.padLeftZeros(width: Int): String {
        if (length >= width) return this
        return buildString {
            repeat(width - this@padLeftZeros.length) { append('0') }
            append(this@padLeftZeros)
        }
    }

    /**
     * Weights run 3,1,3,... from the rightmost digit: twelve zeros followed by 1 give sum 3 and
     * check digit 7, and a sum divisible by 10 gives 0. Input that is not 13 digits returns "0".
     */
    fun gs1CheckDigit(body13: String): String {
        if (body13.length != 13 || body13.any { !it.isDigit() }) return "0"
        // GS1 weights: from right, weights 3,1,3,1...
        var sum = 0
        for (i in body13.indices) {
            val d = body13[i].digitToInt()
            val posFromRight = body13.length - i
            val weight = if (posFromRight % 2 == 1) 3 else 1
            sum += d * weight
        }
        val mod = sum % 10
        val cd = (10 - mod) % 10
        return cd.toString()
    }

    // Convenience helper if you want a quick “looks like SGTIN-96”
    fun looksLikeSgtin96(epcHex: String): Boolean {
        val s = epcHex.trim()
        // Only length and the header prefix are checked, so true does not guarantee that decode
        // succeeds, for example with partition 7.
        return s.length == 24 && s.startsWith("30", ignoreCase = true)
    }
}
