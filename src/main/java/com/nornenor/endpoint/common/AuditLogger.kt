/*
 * Keeps an audit trail of app events, both in memory and in one CSV file per local day. Each
 * logged entry goes into a bounded in-memory deque for quick reads, and into a queue that one
 * background daemon thread drains, appending each entry to the file for its timestamp's day. init
 * must run first: it stores the application context the writer needs, deletes expired files,
 * refills the cache from recent files and starts the writer. Readers use the cache for recent
 * events and parse the CSV files for older ones.
 */
package com.nornenor.endpoint.common

import aidc.uhf.pda.args_comm.BleResultFormatter
import android.content.Context
import android.util.Log
import com.nornenor.endpoint.model.AuditEntry
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

object AuditLogger {

    private const val TAG        = "AuditLogger"
    private const val FOLDER     = "endpoint/Data/AuditLog"
    private const val RETAIN_DAYS = 30
    private const val MAX_CACHED  = 500

    /**
     * Bounded at 2000 entries. log uses offer, which never blocks, so when the writer falls
     * behind, a new entry stays only in the cache and never reaches disk.
     */
    private val writeQueue   = LinkedBlockingQueue<AuditEntry>(2000)
    private val cache        = ArrayDeque<AuditEntry>()
    private val writerThread = AtomicBoolean(false)
    @Volatile private var writer: Thread? = null
    private var appContext: Context? = null

    // ── Init ──────────────────────────────────────────────────────────────────

    fun init(ctx: Context) {
        appContext = ctx.applicationContext
        ensureFolder(ctx)
        pruneOldLogs(ctx)          // deletes logs older than RETAIN_DAYS
        // Replaces the cache contents, so entries logged before init are dropped from memory.
        loadRecentFromDisk(ctx)
        startWriterThread()
    }

    /**
     * The interrupt wakes a writer blocked in take, which then breaks out of its loop; entries
     * still queued are not written.
     */
    fun shutdown() { writerThread.set(false); writer?.interrupt() }

    // ── Public logging ────────────────────────────────────────────────────────

    fun log(ctx: Context, eventType: String, activity: String = "",
            itemCode: String = "", quantity: Int = 0, detail: String = "") {
        val config = GlobalState.config
        log(ctx, AuditEntry(
            eventType  = eventType,
            activity   = activity,
            terminal   = config.terminalNumber,
            user       = GlobalState.currentUser?.username ?: "",
            itemCode   = itemCode,
            quantity   = quantity,
            detail     = detail
        ))
    }

    fun log(ctx: Context, entry: AuditEntry) {
        // A blank terminal is filled from the current config.
        val enriched = entry.copy(
            terminal = entry.terminal.ifBlank { GlobalState.config.terminalNumber }
        )
        synchronized(cache) {
            cache.addLast(enriched)
            // Evicts the oldest entry, so the 501st log drops the first and the cache never
            // exceeds 500.
            if (cache.size > MAX_CACHED) cache.removeFirst()
        }
        writeQueue.offer(enriched)
    }

    // ── Read access ───────────────────────────────────────────────────────────

    fun recent(): List<AuditEntry> =
        synchronized(cache) {
            // Returns a copy, newest first, so callers can iterate while log keeps adding; zero or
            // one entry needs no reversing.
            if (cache.size <= 1) cache.toList() else cache.toMutableList().apply { reverse() }
        }

    fun recentForActivity(activity: String): List<AuditEntry> =
        recent().filter { it.activity == activity }

    fun recentForEvent(eventType: String): List<AuditEntry> =
        recent().filter { it.eventType == eventType }

    fun todayEntries(ctx: Context, maxEntries: Int = 1000): List<AuditEntry> {
        val file = logFile(ctx, Date())
        return loadFromFile(file, maxEntries)
    }

    fun entriesFromFile(file: File, maxEntries: Int = 5000): List<AuditEntry> =
        loadFromFile(file, maxEntries)

    fun logFiles(ctx: Context): List<File> {
        // Uses the same base folder as logFile: external app storage when available, otherwise
        // internal files. Files are ordered most recently modified first, and a missing folder
        // gives an empty list.
        val dir = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, FOLDER)
        return dir.listFiles { f -> f.extension == "csv" }
            ?.sortedByDescending { it.lastModified() }
            ?.toList() ?: emptyList()
    }

    // ── Writer thread ─────────────────────────────────────────────────────────

    private fun startWriterThread() {
        if (writerThread.getAndSet(true)) return
        writer = Thread { runWriterLoop() }.apply { isDaemon = true; name = "AuditLogWriter"; start() }
    }

    fun runWriterLoop() {
        while (writerThread.get()) {
            try {
                val entry   = writeQueue.take()
                // Until init sets the context, each entry taken here is discarded.
                val ctx     = appContext ?: continue
                // The file is chosen by the entry's own timestamp, so an entry queued just before
                // midnight lands in that day's file even if written after.
                val file    = logFile(ctx, Date(entry.timestamp))
                file.parentFile?.mkdirs()
                // Checked before appending, so the header row is written only when this write
                // creates the file.
                val isNew   = !file.exists()
                val content = buildString {
                    if (isNew) appendLine("\"Timestamp\",\"Event\",\"Activity\",\"Terminal\",\"User\",\"ItemCode\",\"Quantity\",\"Detail\",\"SyncStatus\"")
                    appendLine(entry.toCsvLine())
                }
                file.appendText(content)
            } catch (e: InterruptedException) {
                break
            } catch (e: Throwable) {
                BleResultFormatter.warn("Write failed: ", e.message, TAG)
            }
        }
    }

    // ── File management ───────────────────────────────────────────────────────

    private fun pruneOldLogs(ctx: Context) {
        // 30 days is 2,592,000,000 ms, above Int's maximum, so the 24L forces Long arithmetic. Age
        // is judged by last-modified time, not by the date in the name.
        val cutoff = System.currentTimeMillis() - RETAIN_DAYS * 24L * 60 * 60 * 1000
        logFiles(ctx).filter { it.lastModified() < cutoff }.forEach { it.delete() }
    }

    private fun logFile(ctx: Context, date: Date): File {
        val base = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, FOLDER)
        // Formats in the default time zone, so files split at local midnight.
        val fmt  = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return File(base, "audit_${fmt.format(date)}.csv")
    }

    private fun ensureFolder(ctx: Context) {
        File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, FOLDER).mkdirs()
    }

    // ── Disk read ─────────────────────────────────────────────────────────────

    private fun loadFromFile(file: File, maxEntries: Int): List<AuditEntry> {
        if (!file.exists()) return emptyList()
        val list = mutableListOf<AuditEntry>()
        val fmt  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        try {
            BufferedReader(
                InputStreamReader(FileInputStream(file), Charsets.UTF_8), 8192
            ).use { br ->
                br.readLine() // skip header
                var line: String? = br.readLine()
                while (line != null) {
                    parseCsvLine(line, fmt)?.let { list.add(it) }
                    line = br.readLine()
                }
            }
        } catch (e: Throwable) {
            // On a read error, the rows parsed so far are still returned.
            Log.e(TAG, "Failed reading log ${file.name}: ${e.message}")
        }
        // Keeps the last rows in file order: 1200 parsed rows with maxEntries 1000 returns rows
        // 201 to 1200.
        return list.takeLast(maxEntries)
    }

    private fun loadRecentFromDisk(ctx: Context) {
        try {
            val files = logFiles(ctx).take(3) // three most recent log files
            val all   = mutableListOf<AuditEntry>()
            // Each file adds at most 500 rows, so at most 1500 are merged. Sorting by timestamp
            // and keeping the last 500 leaves the cache oldest first, the order log appends in.
            for (f in files) all.addAll(loadFromFile(f, MAX_CACHED))
            all.sortBy { it.timestamp }
            val last = all.takeLast(MAX_CACHED)
            synchronized(cache) { cache.clear(); cache.addAll(last) }
        } catch (e: Throwable) {
            BleResultFormatter.warn("Failed to pre-load audit cache: ", e.message, TAG)
        }
    }

    // ── CSV parsing ───────────────────────────────────────────────────────────

    private fun parseCsvLine(line: String, fmt: SimpleDateFormat): AuditEntry? {
        return try {
            // Quoted and unquoted fields alike (quantity and sync status are written unquoted).
            // Fewer than 9 fields or an unparsable timestamp yields null. A non-numeric quantity
            // becomes 0.
            val parts = CsvHelper.parseCsvLine(line)
            if (parts.size < 9) return null
            AuditEntry(
                timestamp  = fmt.parse(parts[0])?.time ?: return null,
                eventType  = parts[1],
                activity   = parts[2],
                terminal   = parts[3],
                user       = parts[4],
                itemCode   = parts[5],
                quantity   = parts[6].toIntOrNull() ?: 0,
                detail     = parts[7],
                syncStatus = parts[8]
            )
        } catch (e: Throwable) { null }
    }
}
