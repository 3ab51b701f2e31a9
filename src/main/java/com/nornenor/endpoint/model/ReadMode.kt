/*
 * Defines string keys for the label and RFID read modes and maps each key to the label shown for
 * it.
 */
package com.nornenor.endpoint.model

/**
 * Read modes for barcode/RFID scanning
 */
object ReadMode {
    /**
     * Each constant's value equals its own name, so a stored mode string compares directly against
     * these keys.
     */
    const val LABEL_B_Q = "LABEL_B_Q"
    const val LABEL_B_S_Q1 = "LABEL_B_S_Q1"
    const val LABEL_Q = "LABEL_Q"
    const val LABEL_Q1 = "LABEL_Q1"
    const val LABEL_S_Q1 = "LABEL_S_Q1"
    const val RFID_BULK = "RFID_BULK"
    const val RFID_BY_ITEM = "RFID_BY_ITEM"
    const val RFID_BY_ITEM_BIN = "RFID_BY_ITEM_BIN"

    /**
     * Unknown strings come back unchanged, so displayName("X") yields "X" and no input ever fails.
     */
    fun displayName(mode: String): String = when (mode) {
        LABEL_B_Q -> "== LABEL READ === [B,Q]"
        LABEL_B_S_Q1 -> "== LABEL READ === [B,S,Q=1]"
        LABEL_Q -> "== LABEL READ === [Q]"
        LABEL_Q1 -> "== LABEL READ === [Q=1]"
        LABEL_S_Q1 -> "== LABEL READ === [S,Q=1]"
        RFID_BULK -> "((( RFID TAG )))) [Bulk]"
        RFID_BY_ITEM -> "((( RFID TAG )))) [by ITEM]"
        RFID_BY_ITEM_BIN -> "((( RFID TAG )))) [by ITEM/BIN]"
        else -> mode
    }
}
