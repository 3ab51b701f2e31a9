/*
 * Defines the string codes for the nine activity types and maps each to a display label;
 * displayName returns any unrecognised code unchanged, so it never fails on unknown input.
 */
package com.nornenor.endpoint.model

/**
 * Activity type identifiers.
 */
object ActivityType {
    const val RECEIVING    = "Receiving"
    const val PUTAWAY      = "Putaway"
    /**
     * Codes are matched exactly and case-sensitively, so "TransferIN" gets the label "Transfer IN"
     * but "transferin" is returned as given.
     */
    const val TRANSFER_IN  = "TransferIN"
    const val PICK         = "Pick"
    const val TRANSFER_OUT = "TransferOUT"
    const val DISPATCH     = "Dispatch"
    const val LOOKUP       = "LookUP"
    const val STOCK_TAKE   = "StockTake"
    const val RETURNS      = "Returns"

    /** Human-readable display name */
    fun displayName(activity: String): String = when (activity) {
        RECEIVING    -> "Receiving"
        PUTAWAY      -> "Putaway"
        TRANSFER_IN  -> "Transfer IN"
        PICK         -> "Picking"
        TRANSFER_OUT -> "Transfer OUT"
        DISPATCH     -> "Dispatch"
        LOOKUP       -> "Lookup"
        STOCK_TAKE   -> "Stock Take"
        RETURNS      -> "Returns"
        else         -> activity
    }
}
