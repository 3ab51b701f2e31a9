/*
 * Holds one product record as plain strings, each defaulting to empty, so a record can be built
 * with no arguments or with only the known fields.
 */
package com.nornenor.endpoint.model

/**
 * Six alternate slots, A to F, each pair a binAlt with its qty and err; unused slots stay empty,
 * and quantities are text that callers must parse.
 */
data class ProductInfo(
    val itemCode: String = "",
    val name: String = "",
    val barcode: String = "",
    val stock: String = "",
    val bin: String = "",
    val category: String = "",
    val binAltA: String = "",
    val qtyA: String = "",
    val errA: String = "",
    val binAltB: String = "",
    val qtyB: String = "",
    val errB: String = "",
    val binAltC: String = "",
    val qtyC: String = "",
    val errC: String = "",
    val binAltD: String = "",
    val qtyD: String = "",
    val errD: String = "",
    val binAltE: String = "",
    val qtyE: String = "",
    val errE: String = "",
    val binAltF: String = "",
    val qtyF: String = "",
    val errF: String = ""
)
