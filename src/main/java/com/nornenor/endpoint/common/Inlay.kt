package com.nornenor.endpoint.common

/**
 * Capabilities of an RFID inlay: its model, TID prefix, EPC and user memory
 * sizes in bits, Gen2v2 support and free-form notes.
 */
data class Inlay(
    val model: String,
    val tidPrefix: String,
    val maxEpcBits: Int,
    val maxUserBits: Int,
    val supportsGen2v2: Boolean,
    val notes: String
) {
    /**
     * These thresholds repeat the literals in supportedFormats, so change both together.
     */
    val supportsExtendedEpc: Boolean get() = maxEpcBits >= 170
    val supportsSgtin198: Boolean get() = maxEpcBits >= 198
    val supportsUserMemory: Boolean get() = maxUserBits > 0

    /**
     * Encoding formats this tag can hold. The 96-bit formats and RAW_EPC are
     * always listed; larger formats and user memory depend on the tag's sizes.
     */
    fun supportedFormats(): List<String> {
        // Returns a new list each call. The five base entries come first, then larger formats by
        // size; maxEpcBits 198 adds GRAI-170 and SGTIN-198.
        val out = mutableListOf("SGTIN-96", "SSCC-96", "GIAI-96", "GRAI-96", "RAW_EPC")
        if (maxEpcBits >= 170) out += "GRAI-170"
        if (maxEpcBits >= 198) out += "SGTIN-198"
        if (maxEpcBits >= 202) out += "GIAI-202"
        if (supportsUserMemory) out += "WMS_USER_MEMORY"
        return out
    }
}
