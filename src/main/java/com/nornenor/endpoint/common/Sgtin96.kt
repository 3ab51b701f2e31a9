package com.nornenor.endpoint.common

/**
 * One decoded SGTIN-96 tag; companyPrefix plus itemReference always total 13 digits for every
 * partition.
 */
data class Sgtin96(
    val gtin: String,          // 14-digit GTIN (GS1 check digit included)
    val serial: String,        // serial as decimal string
    val filter: Int,           // 3-bit
    val partition: Int,        // 3-bit
    val companyPrefix: String, // decimal digits, zero-padded to the partition's width
    val itemReference: String, // decimal digits, zero-padded to the partition's width
    val ucIIRFID: String,      // cp+ir digits
)
