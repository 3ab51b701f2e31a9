package com.nornenor.endpoint.common

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Central source of truth for folder layout under getExternalFilesDir(null),
 * falling back to filesDir when external storage is unavailable.
 *
 * Layout per activity:
 *
 *   endpoint/Data/
 *     {Stocktake,Receiving,TransferIN,TransferOUT,Pick,Dispatch,QACheck,Returns,Putaway}/
 *       Receipts/   — batch files created by newReceiptFile()
 *       RefFiles/   — reference files listed by listRefFiles()
 *       Resume/
 *       Counts/     — Stocktake only
 *       Dockets/    — Dispatch only
 *     Lookup/       — shared lookup + stock-update files
 *     Reports/      — report exports created by newReportFile()
 *     Verify.txt    — verify master file
 *
 * createFolders() materialises the full tree.
 */
object FileHelper {

    // --- Top-level roots ---
    private const val ROOT         = "endpoint/Data"
    private const val SUB_RECEIPTS = "Receipts"
    private const val SUB_SLIPS    = "RefFiles"
    private const val SUB_RESUME   = "Resume"

    private const val SUB_COUNTS   = "Counts"
    private const val SUB_DOCKETS  = "Dockets"
    const val FOLDER_LU            = "$ROOT/Lookup"
    const val FOLDER_QA            = "$ROOT/QACheck"
    const val FOLDER_DI            = "$ROOT/Dispatch"
    const val FOLDER_PI            = "$ROOT/Pick"
    const val FOLDER_PU            = "$ROOT/Putaway"
    const val FOLDER_RE            = "$ROOT/Receiving"
    const val FOLDER_RT            = "$ROOT/Returns"
    const val FOLDER_ST            = "$ROOT/Stocktake"
    const val FOLDER_TI            = "$ROOT/TransferIN"
    const val FOLDER_TO            = "$ROOT/TransferOUT"

    // --- Canonical filenames inside those folders ---
    const val LOOKUP_FILENAME      = "Lookupfile.csv"
    const val STOCK_UPDATE_FILENAME = "Stockupdate.csv"
    const val DISPATCH_FILE        = "Dispatch.csv"
    const val VERIFY_MASTER_FILE   = "Verify.txt"

    /** Resolve the app's files/ root. Falls back to internal storage if external is unavailable. */
    fun rootDir(ctx: Context): File =
        ctx.getExternalFilesDir(null) ?: ctx.filesDir

    /** endpoint/Data/ subtree under the root. */
    fun dataDir(ctx: Context): File = File(rootDir(ctx), ROOT)

    /** The activity's sub-root, e.g. endpoint/Data/Stocktake/. Unknown names map to Stocktake. */
    fun folderForActivity(ctx: Context, activity: String): File {
        // Matching is exact and case-sensitive: "StockTake" and "LookUP" are remapped, but any
        // other spelling or case falls to Stocktake, so a wrong name writes there without error.
        val sub = when (activity) {
            "Receiving"   -> "Receiving"
            "TransferIN"  -> "TransferIN"
            "TransferOUT" -> "TransferOUT"
            "Pick"        -> "Pick"
            "Dispatch"    -> "Dispatch"
            "QACheck"     -> "QACheck"
            "Returns"     -> "Returns"
            "Putaway"     -> "Putaway"
            "StockTake"   -> "Stocktake"
            "LookUP"      -> "Lookup"
            else          -> "Stocktake"
        }
        // Built from the same ROOT as dataDir(), so this is always a child of dataDir().
        return File(rootDir(ctx), "$ROOT/$sub")
    }

    /**
     * Only resolves the path; callers that write need newReceiptFile() or createFolders() to
     * create it.
     */
    fun receiptsFolder(ctx: Context, activity: String): File =
            File(folderForActivity(ctx, activity), SUB_RECEIPTS)

    /**
     * "Slip" here means the RefFiles folder (SUB_SLIPS).
     */
    fun slipFolder(ctx: Context, activity: String): File =
            File(folderForActivity(ctx, activity), SUB_SLIPS)

    /** Canonical Lookup/Lookupfile.csv — shared across activities. */
    fun lookupFilePath(ctx: Context): File =
            File(rootDir(ctx), "$FOLDER_LU/$LOOKUP_FILENAME")

    /** Canonical Lookup/Stockupdate.csv — shared across activities. */
    fun stockUpdateFilePath(ctx: Context): File =
            File(rootDir(ctx), "$FOLDER_LU/$STOCK_UPDATE_FILENAME")

    /** Verify master file directly in the data folder. */
    fun verifyMasterFilePath(ctx: Context): File =
            File(dataDir(ctx), "Verify.txt")

    /** Create every folder of the layout — idempotent. */
    fun createFolders(ctx: Context) {
        val root = rootDir(ctx)
        // Subfolders are not uniform: Counts only under Stocktake, Dockets only under Dispatch,
        // QACheck gets only Receipts, Returns and Putaway have no Resume. Verify.txt and the
        // Lookup files are not created.
        val paths = listOf(
            // Stocktake
            "$FOLDER_ST",       "$FOLDER_ST/$SUB_COUNTS", "$FOLDER_ST/$SUB_RECEIPTS",
            "$FOLDER_ST/$SUB_SLIPS", "$FOLDER_ST/$SUB_RESUME",
            // Receiving
            "$FOLDER_RE",       "$FOLDER_RE/$SUB_RECEIPTS", "$FOLDER_RE/$SUB_SLIPS",
            "$FOLDER_RE/$SUB_RESUME",
            // TransferIN
            "$FOLDER_TI",       "$FOLDER_TI/$SUB_RECEIPTS", "$FOLDER_TI/$SUB_SLIPS",
            "$FOLDER_TI/$SUB_RESUME",
            // TransferOUT
            "$FOLDER_TO",       "$FOLDER_TO/$SUB_RECEIPTS", "$FOLDER_TO/$SUB_SLIPS",
            "$FOLDER_TO/$SUB_RESUME",
            // Pick
            "$FOLDER_PI",       "$FOLDER_PI/$SUB_RECEIPTS", "$FOLDER_PI/$SUB_SLIPS",
            "$FOLDER_PI/$SUB_RESUME",
            // Dispatch
            "$FOLDER_DI",       "$FOLDER_DI/$SUB_RECEIPTS", "$FOLDER_DI/$SUB_SLIPS",
            "$FOLDER_DI/$SUB_DOCKETS", "$FOLDER_DI/$SUB_RESUME",
            // Lookup (shared)
            FOLDER_LU,
            // QACheck
            FOLDER_QA,          "$FOLDER_QA/$SUB_RECEIPTS",
            // Returns
            FOLDER_RT,          "$FOLDER_RT/$SUB_RECEIPTS", "$FOLDER_RT/$SUB_SLIPS",
            // Putaway
            FOLDER_PU,          "$FOLDER_PU/$SUB_RECEIPTS", "$FOLDER_PU/$SUB_SLIPS"
        )
        // mkdirs() returns false both when the folder already exists and when creation fails; the
        // result is ignored, so reruns are harmless and failures go unreported.
        for (path in paths) File(root, path).mkdirs()
    }

    /**
     * Generate "{terminalNumber}@{yyyy-MM-dd-HH-mm}.csv" — the canonical
     * batch filename, with minute precision.
     */
    fun newBatchFileName(terminalNumber: String): String {
        // Locale.US keeps the digits ASCII whatever the device locale; the time is in the device's
        // default zone. Two calls within the same minute give the same name, e.g. terminal "12"
        // gives "12@yyyy-MM-dd-HH-mm.csv" twice.
        val ts = SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(Date())
        return "$terminalNumber@$ts.csv"
    }

    /** Build a new "{terminal}@{timestamp}.csv" in the activity's Receipts folder. */
    fun newReceiptFile(ctx: Context, activity: String, terminal: String): File {
        val folder = receiptsFolder(ctx, activity)
        // Creates only the folder, so this works even if createFolders() was never run; the file
        // itself is not created.
        folder.mkdirs()
        return File(folder, newBatchFileName(terminal))
    }

    /** Build a new "{prefix}{yyyyMMdd_HHmmss}.csv" in the Reports folder, creating the folder. */
    fun newReportFile(ctx: Context, prefix: String): File {
        val folder = File(dataDir(ctx), "Reports")
        folder.mkdirs()
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File(folder, "$prefix$ts.csv")
    }

    /**
     * List the CSV and TXT files in the activity's RefFiles folder,
     * newest first.
     */
    fun listRefFiles(ctx: Context, activity: String): List<File> {
        // listFiles() returns null when the folder is missing or unreadable, which becomes an
        // empty list. The extension test is case-sensitive, so "X.CSV" is skipped.
        val files = slipFolder(ctx, activity)
            .listFiles { file -> file.extension == "csv" || file.extension == "txt" }
            ?: return emptyList()
        // The sort is stable, so files with equal timestamps keep listFiles() order, which is
        // unspecified.
        return files.sortedByDescending { it.lastModified() }
    }
}
