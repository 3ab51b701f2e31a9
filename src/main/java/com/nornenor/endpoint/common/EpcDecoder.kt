/*
 * Picks a decoder for a hex EPC string by its first two hex digits and its length, then wraps the
 * decoder's result in the matching EpcDecode subclass.
 */
package com.nornenor.endpoint.common

// ------------------------------------------------------------------
// Decoder (auto-detect by prefix & length)
// ------------------------------------------------------------------

object EpcDecoder {
    /**
     * Returns a decoded object (SGTIN-96, SGTIN-198, SSCC-96, GRAI-96/170, GIAI-96/202)
     * or null if format not recognized/invalid.
     */
    fun decodeAny(epcHex: String): EpcDecode? {
        // Normalizing lets lowercase or padded input pass the uppercase prefix checks.
        val hex = epcHex.trim().uppercase()
        if (hex.isEmpty()) return null

        // Lengths count hex digits, so 24, 44 and 52 are 96, 176 and 208 bits. The GRAI and GIAI
        // decoders get two lengths each. Null from a decoder, or any unlisted prefix and length,
        // yields null.
        return when {
            hex.length == 24 && hex.startsWith("30") -> Sgtin96Decoder.decode(hex)?.let { EpcDecode.AsSgtin96(it) }
            hex.length == 24 && hex.startsWith("31") -> SsccDecoder.decode(hex)?.let { EpcDecode.AsSscc(it) }
            hex.length == 52 && hex.startsWith("36") -> Sgtin198Decoder.decode(hex)?.let { EpcDecode.AsSgtin198(it) }
            hex.length == 24 && hex.startsWith("33") -> GraiDecoder.decode(hex)?.let { EpcDecode.AsGrai(it) }
            hex.length == 24 && hex.startsWith("34") -> GiaiDecoder.decode(hex)?.let { EpcDecode.AsGiai(it) }
            hex.length == 44 && hex.startsWith("37") -> GraiDecoder.decode(hex)?.let { EpcDecode.AsGrai(it) }
            hex.length == 52 && hex.startsWith("38") -> GiaiDecoder.decode(hex)?.let { EpcDecode.AsGiai(it) }

            else -> null
        }
    }
}
