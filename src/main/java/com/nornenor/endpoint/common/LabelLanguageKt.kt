@file:JvmName("LabelLanguageKt")

package com.nornenor.endpoint.common

internal fun tsNow(): String {
    // Uses the device default time zone, with a new formatter per call because SimpleDateFormat is
    // not thread-safe.
    val df = java.text.SimpleDateFormat("dd/MM/yy HH:mm")
    return df.format(java.util.Date())
}

// Truncates to maxLength, then replaces double quotes and carets and drops NUL characters.
internal fun String.safe(maxLength: Int = 40): String =
    this.take(maxLength)
        .replace("\"", "'")
        .replace("^", " ")
        .replace("\u0000", "")
