package com.nornenor.endpoint.common

/** GRAI representation (24 or 44 hex chars). */
data class Grai(
    val companyPrefix: String,
    val assetType: String,
    val serial: String,
    val filter: Int,
    val partition: Int,
    val variant: GraiVariant
)
