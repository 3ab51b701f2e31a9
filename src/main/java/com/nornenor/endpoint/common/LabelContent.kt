/*
 * Describes the payload of a label as one of six immutable data-class variants, each with item
 * code and description and variant-specific fields; optional fields have defaults so callers can
 * omit them.
 */
package com.nornenor.endpoint.common

/**
 * Being sealed, every subclass is declared here, so a when over LabelContent can be exhaustive
 * without an else branch.
 */
sealed class LabelContent {
    /**
     * Quantity here is a String, while the other variants use Int.
     */
    data class Product(
        val itemCode: String,
        val description: String,
        val bin: String = "",
        val terminal: String = "",
        val quantity: String = "",
        val epc: String = "",
        val encodeRfid: Boolean = false
    ) : LabelContent()

    data class Receiving(
        val itemCode: String,
        val description: String,
        val quantity: Int,
        val bin: String = "",
        val serial: String = "",
        val terminal: String = ""
    ) : LabelContent()

    data class Dispatch(
        val itemCode: String,
        val description: String,
        val quantity: Int,
        val dispatchRef: String = "",
        val terminal: String = ""
    ) : LabelContent()

    data class Stocktake(
        val itemCode: String,
        val description: String,
        val countedQty: Int,
        val bin: String = "",
        val terminal: String = ""
    ) : LabelContent()

    /**
     * Carries both source and destination bins.
     */
    data class Transfer(
        val itemCode: String,
        val description: String,
        val quantity: Int,
        val binFrom: String = "",
        val binTo: String = "",
        val terminal: String = ""
    ) : LabelContent()

    /**
     * Unlike Product, epc has no default and must be supplied.
     */
    data class Rfid(
        val epc: String,
        val itemCode: String,
        val description: String,
        val terminal: String = "",
        val encodeRfid: Boolean = false
    ) : LabelContent()
}
