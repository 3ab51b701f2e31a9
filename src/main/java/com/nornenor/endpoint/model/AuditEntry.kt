package com.nornenor.endpoint.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A single entry in the audit trail.
 */
data class AuditEntry(
    val timestamp: Long = System.currentTimeMillis(),
    val eventType: String = "",
    val activity: String = "",         // Activity name
    val terminal: String = "",         // Terminal ID
    val user: String = "",             // User ID
    val itemCode: String = "",
    val quantity: Int = 0,
    val detail: String = "",
    val syncStatus: String = "PENDING"
) {
    /** CSV line in the column order of CSV_HEADER; double quotes in detail become single quotes. */
    fun toCsvLine(): String {
        // A new SimpleDateFormat on each call, because instances are not thread-safe; the time is
        // shown in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val ts  = sdf.format(Date(timestamp))
        val esc = { s: String -> s.replace("\"", "'") }
        // Quantity and syncStatus are written unquoted, e.g. quantity 5 ends the line as
        // ...,5,"detail",PENDING.
        return "\"$ts\",\"$eventType\",\"$activity\",\"$terminal\",\"$user\"," +
               "\"$itemCode\",$quantity,\"${esc(detail)}\",$syncStatus"
    }

    companion object {
        /** CSV header in the column order written by toCsvLine. */
        const val CSV_HEADER =
            "\"Timestamp\",\"Event\",\"Activity\",\"Terminal\",\"User\"," +
            "\"ItemCode\",\"Quantity\",\"Detail\",\"SyncStatus\""
    }
}
