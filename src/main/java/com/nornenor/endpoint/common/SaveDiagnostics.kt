package com.nornenor.endpoint.common

import android.content.Context
import android.os.Environment
import android.util.Log

import com.nornenor.endpoint.model.AppSettings

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends one line per settings save to a daily log file
 * (save_log_yyyy-MM-dd.txt) under the app's external Documents directory,
 * falling back to the internal files directory. Only the newest
 * [KEEP_DAYS] log files are kept.
 *
 * Lines hold the timestamp, the terminal number, lengths or presence flags
 * of the other settings (never their values) and the calling code location.
 */
object SaveDiagnostics {
    /**
     * Log calls from this object use this tag.
     */
    private const val TAG = "SaveDiagnostics"
    private const val FOLDER_NAME = "WMSEndpoint/diagnostics"
    private const val KEEP_DAYS = 7

    fun recordSave(ctx: Context, s: AppSettings) {
        try {
            val dir = diagnosticsDir(ctx)
            val file = File(dir, fileNameForToday())
            val line = buildLogLine(s)
            // Opens in append mode, so each save adds exactly one line to the day's file.
            FileWriter(file, true).use { it.append(line).append("\n") }
            // Runs after the write, so the file just written is the newest and always survives the
            // pruning.
            pruneOld(dir)
        } catch (e: Throwable) {
            // Any failure, including an Error, is only logged, so a settings save never fails
            // because of diagnostics.
            Log.w(TAG, "Save diagnostic write failed: ${e.message}")
        }
    }

    /** Most recently modified save log file, or null if there is none. */
    fun latestLogFile(ctx: Context): File? {
        val dir = diagnosticsDir(ctx)
        if (!dir.exists()) return null
        // listFiles gives null when the directory can't be listed.
        val files = dir.listFiles { f -> f.name.startsWith("save_log_") && f.name.endsWith(".txt") } ?: return null
        if (files.isEmpty()) return null
        return files.maxBy { it.lastModified() }
    }

    /** Appends a MARK line with the given marker text to today's log file. */
    fun mark(ctx: Context, marker: String) {
        try {
            val dir = diagnosticsDir(ctx)
            val file = File(dir, fileNameForToday())
            val ts = timestamp()
            // Unlike recordSave, this doesn't prune, and failures are dropped without logging.
            FileWriter(file, true).use { it.append("$ts  MARK  $marker").append("\n") }
        } catch (e: Throwable) {}
    }

    /**
     * A new formatter per call, because SimpleDateFormat isn't safe to share between threads.
     * Locale.US keeps ASCII digits.
     */
    private fun timestamp(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())

    /**
     * First app stack frame outside this class and AppPreferences, taken from
     * a printed stack trace and cut to 160 characters.
     */
    private fun captureCaller(): String {
        val writer = StringWriter()
        // The Throwable is never thrown; it only captures the current stack.
        Throwable().printStackTrace(PrintWriter(writer))
        for (line in writer.toString().lines()) {
            val trimmed = line.trim()
            // Skips this logger and AppPreferences frames so the reported caller is the code that
            // triggered the save. The package check drops framework frames.
            if (trimmed.startsWith("at ") && !trimmed.contains("SaveDiagnostics") &&
                !trimmed.contains("AppPreferences") && trimmed.contains("com.nornenor.endpoint")
            ) {
                return trimmed.removePrefix("at ").take(160)
            }
        }
        return "(unknown)"
    }

    private fun buildLogLine(s: AppSettings): String {
        // Report only whether a value is set, or its length, never the value itself
        val presenceFlag = { v: String -> if (v.isEmpty()) "E" else "P" }
        // For example "abc" gives P(3) and "" gives E.
        val lengthTag = { v: String -> if (v.isEmpty()) "E" else "P(${v.length})" }
        val caller = captureCaller()
        val ts = timestamp()
        val sb = StringBuilder()
        sb.append(ts).append("  SAVE")
            .append("  terminal=").append(s.terminalNumber)
            .append("  server=").append(lengthTag(s.server))
            .append("  syncPath=").append(lengthTag(s.syncPath))
            .append("  smbUser=").append(lengthTag(s.smbUser))
            .append("  userName=").append(lengthTag(s.userName))
            .append("  ftpHost=").append(presenceFlag(s.ftpHost))
            .append("  ftpUser=").append(presenceFlag(s.ftpUser))
            .append("  printerIp=").append(presenceFlag(s.printerIpAddress))
            .append("  caller=").append(caller)
        return sb.toString()
    }

    private fun diagnosticsDir(context: Context): File {
        // getExternalFilesDir returns null when external storage is unavailable.
        val docsRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: context.filesDir
        val dir = File(docsRoot, FOLDER_NAME)
        // The mkdirs result is ignored; a failure shows up as a write exception in the caller.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * Uses the device's default time zone, so files roll over at local midnight.
     */
    private fun fileNameForToday(): String =
        "save_log_" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".txt"

    // Keeps only the newest KEEP_DAYS save_log_ files
    private fun pruneOld(dir: File) {
        try {
            // Sorted by modification time, not name, so the kept files are the 7 most recently
            // written, not the last 7 calendar days.
            dir.listFiles { f -> f.name.startsWith("save_log_") }
                ?.sortedByDescending { it.lastModified() }
                ?.drop(KEEP_DAYS)
                ?.forEach { it.delete() }
        } catch (e: Throwable) {}
    }
}
