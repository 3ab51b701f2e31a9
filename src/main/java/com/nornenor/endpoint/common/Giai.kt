/*
 * Holds the fields of one GIAI identifier as plain values.
 */
package com.nornenor.endpoint.common

/**
 * Being a data class, equality and copy() cover all five fields.
 */
data class Giai(
    val companyPrefix:  String,
    val assetReference: String,
    val filter:         Int,
    val partition:      Int,
    val variant:        GiaiVariant,
)
