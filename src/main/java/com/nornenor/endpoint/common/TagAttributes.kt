package com.nornenor.endpoint.common

import java.util.Locale

/**
 * Writable part / serial plus optional extra attributes for the RFID tag.
 *
 * [encode] builds a compact `KEY=value` string: `PART` and `SER` first, then the
 * extra attributes in the map's iteration order.
 */
data class TagAttributes(
    val partNumber: String,
    val serialNumber: String,
    val extras: Map<String, String> = emptyMap()
) {
    /** Serialize as `PART=..;SER=..;KEY=..`; extra keys are upper-cased, extras named PART or SER are skipped. */
    fun encode(): String = buildString {
        append("PART=").append(partNumber)
        append(";SER=").append(serialNumber)
        for ((k, v) in extras) {
            // PART and SER are always written once, first, and never overridden by extras.
            if (!k.equals("PART", ignoreCase = true) && !k.equals("SER", ignoreCase = true)) {
                // ROOT keeps upper-casing independent of the device locale.
                append(';').append(k.uppercase(Locale.ROOT)).append('=').append(v)
            }
        }
    }

    /**
     * Blank means empty or whitespace only.
     */
    val hasContent: Boolean get() = !partNumber.isBlank() || !serialNumber.isBlank()
}
