package com.nornenor.endpoint.common

/** A single tag read. */
data class TagRead(
    /** EPC hex. */
    val epc: String,
    /** Received signal strength in dBm, or [Int.MIN_VALUE] when not given. */
    val rssiDbm: Int = Int.MIN_VALUE
)
