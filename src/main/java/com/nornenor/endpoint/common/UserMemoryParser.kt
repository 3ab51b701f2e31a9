package com.nornenor.endpoint.common

/**
 * Parses a tag user-memory string into [TagAttributes].
 *
 * Format: `KEY=VALUE` pairs separated by ';'. PART sets the part number,
 * SERIAL or SER the serial number; other keys are kept as extra attributes.
 * Input without any '=' is tried as hex-encoded ASCII.
 */
object UserMemoryParser {


    /** Decodes a hex string to ASCII text. Returns null if the input isn't
     *  cleanly hex-decodable, a byte before the 0 terminator isn't printable
     *  ASCII (32..126), or nothing was decoded. */
    private fun hexToAscii(text: String): String? {
        val cleaned = text.replace(" ", "").replace("\n", "")
        if (cleaned.length % 2 != 0) return null
        // Odd length or any non-hex character rejects the input.
        if (!cleaned.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }) return null
        val out = StringBuilder(cleaned.length / 2)
        var i = 0
        while (i < cleaned.length) {
            // For example, "504152543D4131" decodes to "PART=A1".
            val byte = cleaned.substring(i, i + 2).toInt(16)
            // Bytes after the first 00 are ignored, so zero padding at the end of the memory bank
            // is dropped.
            if (byte == 0) break  // null terminator — stop decoding
            if (byte !in 32..126) return null  // contains non-printable byte → not text
            out.append(byte.toChar())
            i += 2
        }
        return if (out.isEmpty()) null else out.toString()
    }

    fun parse(text: String?): TagAttributes? {

        if (text.isNullOrBlank()) return null
        // Without a '=' separator the text may be hex-encoded; try decoding it.
        val effective: String = if (text.any { it == SEP_KV }) {
            text
        } else {
            hexToAscii(text) ?: return null
        }

        // Still no '=' after decoding: not a key=value format.
        if (!effective.any { it == SEP_KV }) return null

        var partNumber = ""
        var serial     = ""
        val extras     = LinkedHashMap<String, String>()

        // For example, "PART=A1; ser=9; loc=B" gives part A1, serial 9 and extras {LOC=B}; a
        // repeated key keeps its last value.
        effective.split(SEP_PAIR)
              .forEach { seg ->
                  val trimmed = seg.trim()
                  if (trimmed.isEmpty()) return@forEach
                  val idx = trimmed.indexOf(SEP_KV)
                  // Skips segments with no '=' or an empty key, such as "=x".
                  if (idx <= 0) return@forEach
                  val key   = trimmed.substring(0, idx).trim().uppercase()
                  // Only the first '=' splits, so the value may itself contain '='.
                  val value = trimmed.substring(idx + 1).trim()
                  when (key) {
                      "PART"             -> partNumber = value
                      "SERIAL", "SER",   -> serial     = value
                      else               -> extras[key] = value
                  }
              }

        // At least one recognised field or extra attribute is required
        if (partNumber.isBlank() && serial.isBlank() && extras.isEmpty()) return null

        return TagAttributes(partNumber, serial, extras)
    }

    fun build(partNumber: String, serialNumber: String): String =
        TagAttributes(partNumber.trim(), serialNumber.trim()).encode()

    /** Returns true if the part or serial number equals the trimmed [target] (case-sensitive). */
    fun matches(attributes: TagAttributes?, target: String): Boolean {
        if (attributes == null || target.isBlank()) return false
        val t = target.trim()
        return attributes.partNumber.equals(t, ignoreCase = false) ||
               attributes.serialNumber.equals(t, ignoreCase = false)
    }

    private const val SEP_PAIR = ';'
    private const val SEP_KV   = '='
}
