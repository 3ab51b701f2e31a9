/*
 * Builds product lookup tables from a CSV file and reads and writes scan-session CSV files.
 * loadLookup clears and then fills the shared maps in GlobalState: item codes and RFID keys are
 * stored uppercased, while barcodes are stored exactly as read. The lookup methods only read those
 * maps, so they find nothing until loadLookup has run. RFID keys map to an item code, and that
 * code is then resolved through the item map. Session files are parsed with parseCsvLine and
 * written from ScanRecord in an 8-column layout or an 11-column slip layout.
 */
package com.nornenor.endpoint.common

import android.content.Context
import com.nornenor.endpoint.model.ProductInfo
import com.nornenor.endpoint.model.ScanRecord
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter

object CsvHelper {

    // ─────────────────────────────────────────────────────────────────
    //  GS1 Mod-10 check digit calculator
    // ─────────────────────────────────────────────────────────────────

    /**
     * Computes the GS1 Mod-10 check digit for an EPC/GTIN number.
     * Applied to the first 12 digits of a 13-digit RFID barcode
     * to derive the 13th check digit, enabling 13↔14 digit matching.
     *
     * GS1 check digit algorithm:
     *  Working right-to-left, multiply odd positions by 3, even by 1.
     */
    private fun gs1Mod10CheckDigit(code: String): Char {
        var sum = 0
        for (i in code.indices) {
            // Index i counts from the rightmost digit, so the last character gets weight 3. Any
            // non-digit ends the loop at once and returns '0'.
            val d = code[code.length - 1 - i].digitToIntOrNull() ?: return '0'
            sum += if (i % 2 == 0) d * 3 else d
        }
        // The outer % 10 turns a sum that is already a multiple of 10 into digit 0 instead of 10.
        // Example: "000000000001" gives sum 3, so (10 - 3) % 10 = 7 and the result is '7'.
        return (((10 - (sum % 10)) % 10) + '0'.code).toChar()
    }

    // ─────────────────────────────────────────────────────────────────
    //  Lookup CSV loading
    // ─────────────────────────────────────────────────────────────────

    fun loadLookup(ctx: Context) {
        // The maps are cleared before the existence check, so a missing file leaves the lookup
        // empty instead of keeping old entries.
        GlobalState.clearLookup()
        val file = FileHelper.lookupFilePath(ctx)
        if (!file.exists()) return

        BufferedReader(FileReader(file)).use { reader ->
            reader.readLine() // skip header
            var line = reader.readLine()
            while (line != null) {
                if (line.isNotBlank()) {
                    val p = parseCsvLine(line)
                    if (p.size >= 1) {
                        // Column order is item code, name, barcode, stock, bin, RFID tag. Short
                        // rows get empty strings for missing columns. A later row with the same
                        // key overwrites an earlier one.
                        val rfidTag = p.getOrElse(5) { "" }.trim()
                        val product = ProductInfo(
                            itemCode  = p.getOrElse(0) { "" },
                            name      = p.getOrElse(1) { "" },
                            barcode   = p.getOrElse(2) { "" },
                            stock     = p.getOrElse(3) { "" },
                            bin       = p.getOrElse(4) { "" }.removePrefix("\\B\\"),
                            category  = ""
                        )

                        if (product.itemCode.isNotBlank())
                            GlobalState.lookupByItem[product.itemCode.uppercase()] = product
                        if (product.barcode.isNotBlank())
                            GlobalState.lookupByBarcode[product.barcode] = product
                        if (rfidTag.isNotBlank() && product.itemCode.isNotBlank())
                            registerRfidKeys(rfidTag, product.itemCode)
                        if (product.itemCode.isNotBlank())
                            // Each item code also resolves through the RFID map to itself. Because
                            // this runs after registerRfidKeys, it overrides any RFID key equal to
                            // an uppercased item code.
                            GlobalState.lookupByRfid[product.itemCode.uppercase()] = product.itemCode
                    }
                }
                line = reader.readLine()
            }
        }
    }

    /**
     * Registers every useful RFID barcode variant for one lookup entry.
     *
     * When the file stores a 14-digit GTIN but a 13-digit code is scanned,
     * a raw equality match fails. This function builds the keys needed
     * to make the 13/14 digit combinations match.
     */
    private fun registerRfidKeys(rfidInput: String, itemCode: String) {
        val trimmed  = rfidInput.trim()
        val upper    = trimmed.uppercase()
        GlobalState.lookupByRfid[upper] = itemCode

        // Separators and letters are dropped, so only inputs with 12 to 14 digits get the numeric
        // variants. The raw uppercased tag is always registered.
        val digits = trimmed.filter { it.isDigit() }   // keep digits only
        if (digits.length !in 12..14) return

        val padded14 = digits.padStart(14, '0')
        // Only one leading zero is removed. Example: 12 digits "012345678905" pad to
        // "00012345678905" and strip to "0012345678905".
        val stripped = if (padded14.startsWith("0")) padded14.substring(1) else padded14

        GlobalState.lookupByRfid[padded14] = itemCode
        GlobalState.lookupByRfid[stripped]  = itemCode

        // For 13 digits, stripped equals the digits themselves, so computed differs only when the
        // stored 13th digit is not the check digit. Example: "0000000000015" gives computed
        // "0000000000017", which is added along with "00000000000017".
        if (digits.length == 13) {
            val base12   = digits.substring(0, 12)
            val check    = gs1Mod10CheckDigit(base12)
            val computed = base12 + check           // 13-digit GTIN-13/EPC-13
            val with0    = "0$computed"             // equivalent 14-digit GTIN-14
            if (computed != stripped) {
                // These keys are added only when absent, so they never take over a key already
                // owned by another row.
                if (computed !in GlobalState.lookupByRfid)
                    GlobalState.lookupByRfid[computed] = itemCode
                if (with0 !in GlobalState.lookupByRfid)
                    GlobalState.lookupByRfid[with0] = itemCode
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  Lenient item lookup
    // ─────────────────────────────────────────────────────────────────

    fun findItemLenient(input: String): ProductInfo? {
        if (input.isBlank()) return null
        // mutableSetOf keeps insertion order, so variants are tried in the order added and
        // duplicates are tried once.
        val variants = mutableSetOf<String>()
        variants.add(input)
        val trimmed = input.trim()
        variants.add(trimmed)
        variants.add(trimmed.uppercase())
        // Strip trailing letters (e.g. "1234567Z" → "1234567")
        var si = trimmed.length - 1
        while (si >= 0 && trimmed[si].isLetter()) si--
        val stripped = trimmed.substring(0, si + 1)
        if (stripped != trimmed && stripped.isNotBlank()) {
            variants.add(stripped)
            variants.add(stripped.uppercase())
            variants.add("$stripped#")
        }
        // Strip trailing characters that are neither letters nor digits
        var li2 = trimmed.length - 1
        while (li2 >= 0 && !trimmed[li2].isLetterOrDigit()) li2--
        val suffixStripped = trimmed.substring(0, li2 + 1)
        if (suffixStripped != trimmed && suffixStripped.isNotBlank()) {
            variants.add(suffixStripped)
            variants.add(suffixStripped.uppercase())
        }
        // Strip everything after the last digit
        var ni = trimmed.length - 1
        // The loop stops at the last digit, meaning a character that is a letter or digit but not
        // a letter. Example: "12AB-" gives "12" and "12#". Input with no digits gives an empty
        // candidate, which is skipped.
        while (ni >= 0 && !(trimmed[ni].isLetterOrDigit() && !trimmed[ni].isLetter())) ni--
        val numericCandidate = trimmed.substring(0, ni + 1)
        if (numericCandidate.isNotBlank() && numericCandidate != trimmed) {
            variants.add(numericCandidate)
            variants.add(numericCandidate.uppercase())
            variants.add("$numericCandidate#")
        }
        for (v in variants) {
            if (v.isBlank()) continue
            // Barcode keys are stored unchanged, so the variant is used here as is. For each
            // variant, the barcode match wins over the item match, and the item match wins over
            // the RFID match.
            GlobalState.lookupByBarcode[v]?.let { return it }
            val uvKey = v.uppercase()
            GlobalState.lookupByItem[uvKey]?.let { return it }

            GlobalState.lookupByRfid[uvKey]?.let { resolvedItemCode ->
                GlobalState.lookupByItem[resolvedItemCode.uppercase()]?.let { return it }
            }
        }
        return null
    }

    fun lookupSize(): Int = GlobalState.lookupByItem.size

    fun lookupByBarcode(barcode: String) = GlobalState.lookupByBarcode[barcode]
    /**
     * The key is uppercased to match how loadLookup stores item codes.
     */
    fun lookupByItem(itemCode: String)   = GlobalState.lookupByItem[itemCode.uppercase()]

    // ─────────────────────────────────────────────────────────────────
    //  Session file I/O

    fun appendRecord(file: File, record: ScanRecord, withSlip: Boolean = false) {
        // Delegates with append set to true. writeRecords adds a header only when the file is
        // empty.
        writeRecords(file, listOf(record), append = true, withSlip = withSlip)
    }

    fun readRecords(file: File): List<ScanRecord> {
        if (!file.exists()) return emptyList()
        val list = mutableListOf<ScanRecord>()
        BufferedReader(FileReader(file)).use { reader ->
            reader.readLine()
            var line = reader.readLine()
            while (line != null) {
                val p = parseCsvLine(line)
                // Skip malformed rows (must have at least 8 fields)
                if (p.size >= 8) {
                    // A slip-mode file (11 fields) holds Expected, Variance and On Slip before Serial.
                    val s = if (p.size >= 11) 3 else 0
                    // Non-numeric Qty becomes 1 and non-numeric Count becomes 0. The Expected,
                    // Variance and On Slip columns are not read back. Blank lines parse to one
                    // field and are dropped.
                    list.add(ScanRecord(
                        itemCode   = p[0],
                        description = p[1],
                        quantity   = p[2].toIntOrNull() ?: 1,
                        count      = p[3].toIntOrNull() ?: 0,
                        serial     = p[4 + s],
                        binCurrent = p[5 + s],
                        binTo      = p[6 + s],
                        rfidTag    = p[7 + s]
                    ))
                }
                line = reader.readLine()
            }
        }
        return list
    }

    fun readSlipFile(file: File): List<ScanRecord> = readRecords(file)

    // ─────────────────────────────────────────────────────────────────
    //  CSV parser
    // ─────────────────────────────────────────────────────────────────

    fun parseCsvLine(line: String): List<String> {
        val parts = mutableListOf<String>()
        val cur   = StringBuilder()
        var inQ   = false
        var i     = 0
        while (i < line.length) {
            val c = line[i]
            when {
                // Escaped quote inside a quoted field: "" → "
                c == '"' && inQ && i + 1 < line.length && line[i + 1] == '"' -> {
                    cur.append('"'); i++
                }
                // The quote characters themselves are never kept. A comma is part of the field
                // only while inQ is true, so "a,b",c gives the fields a,b and c.
                c == '"'              -> inQ = !inQ
                c == ',' && !inQ      -> { parts.add(cur.toString().trim()); cur.clear() }
                else                  -> cur.append(c)
            }
            i++
        }
        // The last field is always added, so the result has at least one element. A trailing comma
        // yields an empty last field, and trimming also removes spaces just inside quotes.
        parts.add(cur.toString().trim())
        return parts
    }

    fun writeRecords(
        file: File,
        records: List<ScanRecord>,
        append: Boolean = false,
        withSlip: Boolean = false
    ) {
        file.parentFile?.mkdirs()
        // With append set to false, FileWriter truncates the file, so the header is always
        // rewritten. With append set to true, the length check after opening finds an empty or new
        // file and writes the header once.
        BufferedWriter(FileWriter(file, append)).use { w ->
            if (!append || file.length() == 0L) {
                val header = if (withSlip)
                    "\"Item Code\",\"Description\",\"Qty\",\"Count\",\"Expected\",\"Variance\",\"On Slip\",\"Serial\",\"Bin Current\",\"Bin To/From\",\"RFID Tag\""
                else
                    "\"Item Code\",\"Description\",\"Qty\",\"Count\",\"Serial\",\"Bin Current\",\"Bin To/From\",\"RFID Tag\""
                w.write(header); w.newLine()
            }
            records.forEach { w.write(if (withSlip) it.toCsvLineWithSlip() else it.toCsvLine()); w.newLine() }
        }
    }

    /**
     * A file that exists but is empty counts as absent.
     */
    fun exists(file: File) = file.exists() && file.length() > 0
}
