/*
 * Builds SBPL printer command strings for each kind of warehouse label, with no I/O or shared
 * mutable state. `render` picks a per-label renderer by the `LabelContent` subtype. Each renderer
 * wraps its fields between `start(geometry)` and `end()`. Each field is a `pos` command followed
 * by a `text`, `barcode128` or `qrCode` command. The primitives turn numeric parameters into
 * fixed-width, zero-padded digit strings and replace the characters '|' and '^' in data.
 */
package com.nornenor.endpoint.common

/**
 * SBPL label language — pure string builders, no Android deps.
 */
object SbplLanguage : LabelLanguage {

    /**
     * Name this language reports through `LabelLanguage`.
     */
    override val name = "SBPL"

    /**
     * ESC prefixes every SBPL command. STX and ETX open and close the whole job in `start` and
     * `end`.
     */
    private const val ESC: Char = '\u001B'
    private const val STX: Char = '\u0002'
    private const val ETX: Char = '\u0003'

    // --- primitives ---

    /** Left-pad to [width] with '0'. */
    private fun zeroPad(value: String, width: Int): String = value.padStart(width, '0')

    /** Pad right to [width] with '0'. */
    private fun fixedWidth(value: String, width: Int): String = value.padEnd(width, '0')

    /** Position command: the first coordinate is vertical (ESC V), the second horizontal (ESC H). */
    private fun pos(x: Int, y: Int): String = "${ESC}V$x${ESC}H$y"

    /**
     * Text command: character expansion (ESC L) with both size parameters clamped to 1..36 and
     * written as two digits, then the XM font (ESC XM) with the text, '|' replaced by '/'.
     */
    private fun text(
        data: String,
        fontId: Int = 2,
        size: Int = 2
    ): String {
        // The text passes through `safe()` before '|' is replaced, so the replacement acts on
        // `safe()`'s output.
        val safe = data.safe().replace("|", "/")
        // Example: fontId 4, size 4 gives ESC "L0404" ESC "XM" plus the text. A fontId of 40
        // clamps to "36", and 0 or a negative value clamps to "01".
        return "${ESC}L" + zeroPad(fontId.coerceIn(1, 36).toString(), 2) + zeroPad(size.coerceIn(1, 36).toString(), 2) + "${ESC}XM" + safe
    }

    /**
     * Code128 barcode (ESC BG): narrow bar width in two digits, height in three, then start code B
     * (>H) and the data.
     */
    private fun barcode128(
        data: String,
        moduleWidth: Int = 2,
        heightDots: Int = 60
    ): String {
        // Unlike `text`, the data is not passed through `safe()` here. Each caller passes
        // `itemCode.safe(30)`. '^' becomes a space and '|' becomes '/'.
        val safe = data.replace("|", "/").replace("^", " ")
        // Example: the defaults give ESC "BG02060>H" plus the data. Neither value is clamped, and
        // `padStart` never truncates, so a height of 1000 gives a four-digit field.
        return "${ESC}BG" + zeroPad(moduleWidth.toString(), 2) + zeroPad(heightDots.toString(), 3) + ">H" + safe
    }

    /** QR code (ESC BQ, auto setting): 15 % error correction, normal mode, 4-dot cells. */
    private fun qrCode(data: String): String =
        "${ESC}BQ2004," + data.replace("|", "/").replace("^", " ")

    /** RFID write (ESC IP0, standard format): hex EPC padded to a multiple of 4 digits (whole words). */
    private fun rfidWrite(epc: String): String {
        // Spaces and dashes are removed and letters uppercased. No other characters are checked
        // for being hex.
        val safe = epc.replace(" ", "").replace("-", "").uppercase()
        // A blank EPC produces an empty segment, so the renderer appends nothing.
        if (safe.isBlank()) return ""
        // The target width rounds up to a multiple of 4. Example: 10 digits gives (10+3)/4*4 = 12,
        // so "ABCDEF0123" becomes "ABCDEF012300". A length of 8 stays 8.
        val padded = fixedWidth(safe, (safe.length + 3) / 4 * 4)
        // The write command is emitted as one string ending in ';'.
        return "${ESC}IP0e:h,epc:$padded;"
    }

    /** Data start and label start, then the media size (ESC A1: height, width, four digits each). */
    private fun start(geometry: LabelGeometry): String =
        "$STX${ESC}A${ESC}A1" + zeroPad(geometry.heightDots.toString(), 4) + zeroPad(geometry.widthDots.toString(), 4)

    /** One copy (ESC Q1), label end (ESC Z), data end. */
    private fun end(): String = "${ESC}Q1${ESC}Z$ETX"

    // region Per-label renderers

    private fun product(content: LabelContent.Product, geometry: LabelGeometry): String {
        // RFID write segment, emitted right after the label start when encoding is requested.
        val stockSegment = if (content.encodeRfid && content.epc.isNotBlank()) rfidWrite(content.epc) else ""
        // The optional RFID write comes right after the label start, before any positioned field.
        // In every `pos` call here, the first argument is vertical and the second horizontal.
        return buildString {
            append(start(geometry))
            append(stockSegment)
            // Item code (large)
            append(pos(20, 20))
            // Item code in the largest expansion (4/4) used on this label.
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            // Description
            append(pos(70, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            // Barcode
            append(pos(105, 20))
            // The barcode encodes the same `itemCode.safe(30)` value as the text above, so the
            // printed code and the scanned code match.
            append(barcode128(content.itemCode.safe(30), heightDots = 60))
            // Bin
            append(pos(185, 20))
            append(text("BIN: ${content.bin.safe(20)}", fontId = 2, size = 2))
            // Quantity, only when present
            if (content.quantity.isNotBlank()) {
                // Quantity shares the bin's row (vertical 185) but starts at horizontal 400. Its
                // text only goes through `text()`'s own `safe()`.
                append(pos(185, 400))
                append(text("QTY: ${content.quantity}", fontId = 2, size = 2))
            }
            // Terminal + timestamp (small footer)
            append(pos(230, 20))
            // `tsNow()` is called while the string is built, so each render carries the time it
            // was produced.
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            // Branding
            append(pos(260, 20))
            // The '|' characters in this literal are printed as '/' because `text()` replaces
            // them.
            append(text("WMS Endpoint  |  WMS Endpoint Advanced", fontId = 2, size = 2))
            append(end())
        }
    }

    /**
     * A blank serial gives an empty line, and the guard below then skips the serial row entirely.
     */
    private fun receiving(content: LabelContent.Receiving, geometry: LabelGeometry): String {
        val serialLine = if (content.serial.isNotBlank()) "SERIAL: ${content.serial.safe(20)}" else ""
        return buildString {
            append(start(geometry))
            append(pos(15, 20))
            append(text("RECEIVING", fontId = 2, size = 2))
            append(pos(40, 20))
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            append(pos(85, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            append(pos(118, 20))
            append(barcode128(content.itemCode.safe(30), heightDots = 55))
            append(pos(190, 20))
            append(text("QTY: ${content.quantity}", fontId = 2, size = 2))
            append(pos(190, 200))
            append(text("BIN: ${content.bin.safe(20)}", fontId = 2, size = 2))
            if (serialLine.isNotBlank()) {
                append(pos(224, 20))
                append(text(serialLine, fontId = 2, size = 2))
            }
            // The QR code sits at horizontal 550 near the top, beside the header. It encodes only
            // the item code.
            append(pos(15, 550))
            append(qrCode("" + content.itemCode.safe(30)))
            append(pos(265, 20))
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            append(end())
        }
    }

    /**
     * Dispatch labels carry no RFID segment and no QR code. The quantity is printed at expansion
     * 3/3.
     */
    private fun dispatch(content: LabelContent.Dispatch, geometry: LabelGeometry): String =
        buildString {
            append(start(geometry))
            append(pos(15, 20))
            append(text("DISPATCH", fontId = 2, size = 2))
            append(pos(55, 20))
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            append(pos(100, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            append(pos(135, 20))
            append(barcode128(content.itemCode.safe(30), heightDots = 55))
            append(pos(205, 20))
            append(text("QTY: ${content.quantity}", fontId = 3, size = 3))
            append(pos(245, 20))
            // The dispatch reference is limited through `safe(30)`, like the item code.
            append(text("REF: ${content.dispatchRef.safe(30)}", fontId = 2, size = 2))
            append(pos(285, 20))
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            append(end())
        }

    /**
     * Stocktake labels print the counted quantity, not `quantity`, at expansion 3/3, with no blank
     * check.
     */
    private fun stocktake(content: LabelContent.Stocktake, geometry: LabelGeometry): String =
        buildString {
            append(start(geometry))
            append(pos(15, 20))
            append(text("STOCKTAKE COUNT", fontId = 2, size = 2))
            append(pos(45, 20))
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            append(pos(90, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            append(pos(125, 20))
            append(barcode128(content.itemCode.safe(30), heightDots = 55))
            append(pos(195, 20))
            append(text("COUNTED: ${content.countedQty}", fontId = 3, size = 3))
            append(pos(235, 20))
            append(text("BIN: ${content.bin.safe(20)}", fontId = 2, size = 2))
            append(pos(278, 20))
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            append(end())
        }

    /**
     * Transfer labels show source and destination bins on consecutive rows, with the quantity to
     * the right of the FROM row.
     */
    private fun transfer(content: LabelContent.Transfer, geometry: LabelGeometry): String =
        buildString {
            append(start(geometry))
            append(pos(15, 20))
            append(text("TRANSFER", fontId = 2, size = 2))
            append(pos(45, 20))
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            append(pos(90, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            append(pos(125, 20))
            append(barcode128(content.itemCode.safe(30), heightDots = 55))
            append(pos(195, 20))
            append(text("FROM: ${content.binFrom.safe(20)}", fontId = 2, size = 2))
            append(pos(228, 20))
            // "TO:   " has the same six characters as "FROM: ", so both bin values start in the
            // same column.
            append(text("TO:   " + content.binTo.safe(20), fontId = 2, size = 2))
            // Quantity goes on the FROM row (vertical 195), at horizontal 400.
            append(pos(195, 400))
            append(text("QTY: ${content.quantity}", fontId = 3, size = 3))
            append(pos(275, 20))
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            append(end())
        }

    /**
     * Uses the same RFID condition as `product`. Here the segment is computed inside
     * `buildString`, but it is still appended right after the label start.
     */
    private fun rfid(content: LabelContent.Rfid, geometry: LabelGeometry): String =
        buildString {
            val stockSegment = if (content.encodeRfid && content.epc.isNotBlank()) rfidWrite(content.epc) else ""
            append(start(geometry))
            append(stockSegment)
            append(pos(15, 20))
            append(text("RFID TAG", fontId = 2, size = 2))
            append(pos(45, 20))
            append(text(content.itemCode.safe(30), fontId = 4, size = 4))
            append(pos(90, 20))
            append(text(content.description.safe(40), fontId = 2, size = 2))
            append(pos(125, 20))
            append(barcode128(content.itemCode.safe(30), heightDots = 55))
            append(pos(195, 20))
            // The printed EPC is `epc.safe(30)`, not the stripped, uppercased and padded hex that
            // `rfidWrite` encodes. Spaces, dashes and case can therefore differ from what is
            // written to the tag.
            append(text("EPC: " + content.epc.safe(30), fontId = 2, size = 2))
            append(pos(40, 550))
            // The QR code repeats the printed EPC form, placed at horizontal 550 beside the item
            // code.
            append(qrCode("" + content.epc.safe(30)))
            append(pos(235, 20))
            append(text("Terminal: ${content.terminal}  ${tsNow()}", fontId = 2, size = 2))
            append(end())
        }

    // endregion

    // region LabelLanguage implementation

    override fun render(content: LabelContent, geometry: LabelGeometry): String = when (content) {
        is LabelContent.Product -> product(content, geometry)
        is LabelContent.Receiving -> receiving(content, geometry)
        is LabelContent.Dispatch -> dispatch(content, geometry)
        is LabelContent.Stocktake -> stocktake(content, geometry)
        is LabelContent.Transfer -> transfer(content, geometry)
        is LabelContent.Rfid -> rfid(content, geometry)
    }

    // endregion
}
