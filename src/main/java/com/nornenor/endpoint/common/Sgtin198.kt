package com.nornenor.endpoint.common

/**
 * Structured representation of an SGTIN-198 EPC
 * with a serial number of up to 20 characters.
 */
data class Sgtin198(
    val gtin: String,
    val serial: String,
    val filter: Int,
    val partition: Int,
    val companyPrefix: String,
    val itemReference: String
) {
    /**
     * Format: urn:epc:tag:sgtin-198:filter.companyPrefix.itemReference.serial
     */
    fun toEpcTagUri(): String {
        // itemReference is the decoded item field, whose first digit is the GTIN indicator.
        return "urn:epc:tag:sgtin-198:$filter.$companyPrefix.$itemReference.$serial"
    }
}
