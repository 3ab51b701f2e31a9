package com.nornenor.endpoint.common

/** Result of decoding an SSCC-96 EPC. */
data class Sscc(
    val companyPrefix: String,
    val serialReference: String,
    val filter: Int,
    val partition: Int,
    /** 18-digit SSCC (extension digit + company prefix + rest of serial reference + GS1 check digit). */
    val sscc18: String
)
