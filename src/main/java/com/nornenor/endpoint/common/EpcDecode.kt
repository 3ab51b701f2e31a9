/*
 * Wraps each supported EPC decoder's result in one sealed type, so callers get a format label, a
 * part-number-like key, a serial-like value and display text without checking which decoder
 * produced it. Each subclass maps its wrapped value's fields onto these four properties, and
 * builds displayLines once when it is constructed.
 */
package com.nornenor.endpoint.common

// ------------------------------------------------------------------
// Results
// ------------------------------------------------------------------

sealed class EpcDecode {
    abstract val format: String           // e.g., "SGTIN-96", "GRAI-170"
    abstract val partNumberLike: String   // GTIN / SSCC-18 / GRAI prefix+type / GIAI prefix
    abstract val serialLike: String       // serial, serial reference or asset reference
    abstract val displayLines: List<String>

    /**
     * This is the only variant whose display lines include the ucIIRFID field.
     */
    data class AsSgtin96(val v: Sgtin96) : EpcDecode() {
        override val format = "SGTIN-96"
        override val partNumberLike = v.gtin
        override val serialLike = v.serial
        override val displayLines = listOf(
            "ucIIRFID: ${v.ucIIRFID}",
            "GTIN: ${v.gtin}",
            "Serial: ${v.serial}",
            "Company prefix: ${v.companyPrefix}",
            "Item ref: ${v.itemReference}",
            "Filter: ${v.filter}, Partition: ${v.partition}"
        )
    }

    /**
     * The 18-digit SSCC serves as the part-number key, and the serial reference serves as the
     * serial.
     */
    data class AsSscc(val v: Sscc) : EpcDecode() {
        override val format = "SSCC-96"
        override val partNumberLike = v.sscc18
        override val serialLike = v.serialReference
        override val displayLines = listOf(
            "SSCC-18: ${v.sscc18}",
            "Company prefix: ${v.companyPrefix}",
            "Serial reference: ${v.serialReference}",
            "Filter: ${v.filter}, Partition: ${v.partition}"
        )
    }

    data class AsSgtin198(val v: Sgtin198) : EpcDecode() {
        override val format = "SGTIN-198"
        override val partNumberLike = v.gtin
        override val serialLike = v.serial
        override val displayLines = listOf(
            "GTIN: ${v.gtin}",
            "Serial: ${v.serial}  (alphanumeric)",
            "Company prefix: ${v.companyPrefix}",
            "Item ref: ${v.itemReference}",
            "Filter: ${v.filter}, Partition: ${v.partition}"
        )
    }

    data class AsGrai(val v: Grai) : EpcDecode() {
        /**
         * Any variant other than GRAI_96 is labeled GRAI-170.
         */
        override val format = if (v.variant == GraiVariant.GRAI_96) "GRAI-96" else "GRAI-170"
        /**
         * The company prefix and asset type are joined with a slash, so prefix 0614141 and type
         * 12345 give "0614141/12345".
         */
        override val partNumberLike = "${v.companyPrefix}/${v.assetType}"
        override val serialLike = v.serial  // For GRAI-170 alphanumeric
        /**
         * The alphanumeric note is appended to the serial line only for GRAI_170.
         */
        override val displayLines = listOf(
            "Company prefix: ${v.companyPrefix}",
            "Asset type: ${v.assetType}",
            "Serial: ${v.serial}" +
                    if (v.variant == GraiVariant.GRAI_170) "  (alphanumeric)" else "",
            "Filter: ${v.filter}, Partition: ${v.partition}"
        )
    }
    data class AsGiai(val v: Giai) : EpcDecode() {
        /**
         * Same rule as GRAI: any variant other than GIAI_96 is labeled GIAI-202.
         */
        override val format = if (v.variant == GiaiVariant.GIAI_96) "GIAI-96" else "GIAI-202"
        /**
         * The key is the company prefix alone, because the asset reference already goes to
         * serialLike.
         */
        override val partNumberLike = v.companyPrefix
        override val serialLike = v.assetReference
        override val displayLines = listOf(
            "Company prefix: ${v.companyPrefix}",
            "Asset reference: ${v.assetReference}" +
                    if (v.variant == GiaiVariant.GIAI_202) "  (alphanumeric)" else "",
            "Filter: ${v.filter}, Partition: ${v.partition}"
        )
    }
}
