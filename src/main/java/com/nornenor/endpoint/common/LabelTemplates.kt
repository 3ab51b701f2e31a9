/*
 * Builds ZPL label text for scan records, with one fixed layout per warehouse activity. There are
 * two routes. fromScanRecord calls one of the ZPL builder methods directly.
 * fromContentForCurrentPrinter wraps the record in a LabelContent and passes it to
 * renderForCurrentPrinter, which asks PrinterManager for the label language of the configured
 * printer type. Each builder follows the same pattern: truncate each text field and replace its
 * double quotes, take one timestamp from now(), then concatenate a single ZPL block.
 */
package com.nornenor.endpoint.common

import com.nornenor.endpoint.model.ScanRecord

import java.text.SimpleDateFormat
import java.util.Date

object LabelTemplates {

    /**
     * Render content in the label language of the currently configured printer.
     */
    fun renderForCurrentPrinter(content: LabelContent): String {
        // The printer type is read from GlobalState.config on every call, so a change of printer
        // type applies to the next label without any reset here.
        val type = GlobalState.config.printerType
        val lang = PrinterManager.languageFor(type)
        return lang.render(content)
    }

    /**
     * Build a typed LabelContent from a recorded scan and render it for the
     * active printer. The RFID flag is set when the configured printer is an
     * RFID encoder and the scan record carries a tag.
     */
    fun fromContentForCurrentPrinter(record: ScanRecord, activity: String, terminal: String): String {
        val config = GlobalState.config
        // The flag needs both conditions: an RFID-encoding printer type and a non-blank tag. A
        // blank or whitespace-only tag leaves it false even on such a printer. Only the Rfid and
        // Product contents receive it.
        val isPd71RfidMode = PrinterManager.isRfidEncoder(config.printerType)
            && !record.rfidTag.isBlank()

        // Activity names match exactly and case-sensitively, so any other string, including
        // "receiving" in lower case, falls to Product. Receiving and Returns share one layout, as
        // do Dispatch and TransferOUT. Dispatch uses binTo as its location, while Receiving and
        // StockTake use binCurrent.
        val content: LabelContent = when (activity) {
            "Receiving", "Returns" -> LabelContent.Receiving(
                record.itemCode, record.description, record.quantity,
                record.binCurrent, record.serial, terminal
            )
            "TransferIN" -> LabelContent.Transfer(
                record.itemCode, record.description, record.quantity,
                record.binCurrent, record.binTo, terminal
            )
            "Dispatch", "TransferOUT" -> LabelContent.Dispatch(
                record.itemCode, record.description, record.quantity,
                record.binTo, terminal
            )
            "StockTake" -> LabelContent.Stocktake(
                record.itemCode, record.description, record.count,
                record.binCurrent, terminal
            )
            "RFID" -> LabelContent.Rfid(
                record.rfidTag, record.itemCode, record.description, terminal, isPd71RfidMode
            )
            else -> LabelContent.Product(
                record.itemCode, record.description, record.binCurrent, terminal,
                record.quantity.toString(), record.rfidTag, isPd71RfidMode
            )
        }
        return renderForCurrentPrinter(content)
    }

    /**
     * Render a recorded scan as a ZPL label chosen by activity.
     */
    fun fromScanRecord(record: ScanRecord, activity: String, terminal: String): String {
        // This route always yields ZPL, whatever the printer type. Its branches mirror
        // fromContentForCurrentPrinter, except that "RFID" has no case here, so it produces a
        // product label with no EPC.
        return when (activity) {
            "Receiving", "Returns" -> receivingLabel(
                record.itemCode, record.description, record.quantity,
                record.binCurrent, record.serial, terminal
            )
            "TransferIN" -> transferLabel(
                record.itemCode, record.description, record.quantity,
                record.binCurrent, record.binTo, terminal
            )
            "Dispatch", "TransferOUT" -> dispatchLabel(
                record.itemCode, record.description, record.quantity,
                record.binTo, terminal
            )
            "StockTake" -> stocktakeLabel(
                record.itemCode, record.description, record.count,
                record.binCurrent, terminal
            )
            else -> productLabel(
                record.itemCode, record.description, record.binCurrent, terminal,
                record.quantity.toString()
            )
        }
    }

    // ── Product label ────────────────────────────────────────
    // Code128 barcode + item code + description + bin
    fun productLabel(itemCode: String, description: String, bin: String = "", terminal: String = "", quantity: String = ""): String {
        // Each text field is cut to a fixed length and its double quotes become single quotes
        // before it goes into ^FD data. For example, a 35-character item code keeps only its first
        // 30 characters. The same trimmed value feeds both the text line and the Code128 barcode.
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        val binSafe = bin.take(20).replace("\"", "'")
        // A blank quantity leaves the QTY field in the label but printing nothing. fromScanRecord
        // always passes a number here, so the field is blank only for direct callers.
        val qtyStr = if (!quantity.isBlank()) "QTY: $quantity" else ""
        // The timestamp is taken once, before the string is built, so every line of the label
        // shows the same time.
        val ts = now()

        // ^XA and ^XZ open and close the label, ^PW800 and ^LL400 set the width and length in
        // dots, and ^CI28 selects UTF-8 so non-ASCII descriptions print. trimIndent drops the
        // blank first line left by the leading \n and the empty last line after ^XZ, so the result
        // starts with ^XA and ends with ^XZ, with no trailing newline.
        return (
            "\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            "^FO20,20^A0N,40,40^FD${code}^FS\n" +
            "^FO20,70^A0N,25,25^FD${desc}^FS\n" +
            "^FO20,105^BY2,2,60^BCN,,Y,N,N^FD${code}^FS\n" +
            "^FO20,185^A0N,22,22^FDBIN: ${binSafe}^FS\n" +
            "^FO400,185^A0N,22,22^FD${qtyStr}^FS\n" +
            "^FO20,220^GB760,1,2^FS\n" +
            "^FO20,230^A0N,20,20^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^FO20,260^A0N,20,20^FDWMS Acme  |  WMS Acme Advanced^FS\n" +
            "^XZ\n"
        ).trimIndent()
    }

    // ── Receiving label ──────────────────────────────────────
    // 2D QR code + barcode + item + qty + date
    fun receivingLabel(itemCode: String, description: String, quantity: Int, bin: String = "", serial: String = "", terminal: String = ""): String {
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        val binSafe = bin.take(20).replace("\"", "'")
        val serialSafe = serial.take(20).replace("\"", "'")
        // The blank test uses the raw serial, while the printed text uses the truncated one. A
        // blank serial still emits its ^FD field, just empty.
        val serialLine = if (!serial.isBlank()) "SERIAL: $serialSafe" else ""
        val ts = now()

        // The QR code at x=550 sits to the right of the header text, which starts at x=20. The QA,
        // prefix in its data selects error-correction level Q and automatic input mode. It encodes
        // the same trimmed item code as the Code128 barcode.
        return (
            "\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            // Header
            "^FO20,15^A0N,22,22^FDRECEIVING^FS\n" +
            "^FO20,40^A0N,36,36^FD${code}^FS\n" +
            "^FO20,85^A0N,24,24^FD${desc}^FS\n" +
            // Barcode
            "^FO20,118^BY2,2,55^BCN,,Y,N,N^FD${code}^FS\n" +
            // Qty + Bin
            "^FO20,190^A0N,24,24^FDQTY: ${quantity}^FS\n" +
            "^FO200,190^A0N,24,24^FDBIN: ${binSafe}^FS\n" +
            // Serial
            "^FO20,224^A0N,20,20^FD${serialLine}^FS\n" +
            // 2D QR code
            "^FO550,15^BQN,2,4^FDQA,${code}^FS\n" +
            // Footer
            "^FO20,255^GB760,1,2^FS\n" +
            "^FO20,265^A0N,18,18^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^XZ\n"
        ).trimIndent()
    }

    // ── RFID tag label ───────────────────────────────────────
    // Item barcode + EPC as text and QR code
    fun rfidLabel(epc: String, itemCode: String, description: String, terminal: String = ""): String {
        // The EPC is trimmed to 30 characters, and that one value appears both as the EPC text
        // line and as the QR content. The Code128 barcode carries the item code instead.
        val epcSafe = epc.take(30).replace("\"", "'")
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        val ts = now()

        return (
            "\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            "^FO20,15^A0N,22,22^FDRFID TAG^FS\n" +
            "^FO20,45^A0N,36,36^FD${code}^FS\n" +
            "^FO20,90^A0N,24,24^FD${desc}^FS\n" +
            "^FO20,125^BY2,2,55^BCN,,Y,N,N^FD${code}^FS\n" +
            "^FO20,195^A0N,20,20^FDEPC: ${epcSafe}^FS\n" +
            // QR code
            "^FO550,40^BQN,2,4^FDQA,${epcSafe}^FS\n" +
            "^FO20,225^GB760,1,2^FS\n" +
            "^FO20,235^A0N,18,18^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^XZ\n"
        ).trimIndent()
    }

    // ── Dispatch label ───────────────────────────────────────
    // Dispatch ref + item + qty
    fun dispatchLabel(itemCode: String, description: String, quantity: Int, dispatchRef: String = "", terminal: String = ""): String {
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        // The reference is trimmed to 30 characters. fromScanRecord passes the record's binTo
        // here.
        val destination_safe = dispatchRef.take(30).replace("\"", "'")
        val ts = now()

        return (
            "\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            "^FO20,15^A0N,22,22^FDDISPATCH^FS\n" +
            "^FO20,40^GB760,3,3^FS\n" +
            "^FO20,55^A0N,36,36^FD${code}^FS\n" +
            "^FO20,100^A0N,24,24^FD${desc}^FS\n" +
            "^FO20,135^BY2,2,55^BCN,,Y,N,N^FD${code}^FS\n" +
            "^FO20,205^A0N,30,30^FDQTY: ${quantity}^FS\n" +
            "^FO20,245^A0N,22,22^FDREF: ${destination_safe}^FS\n" +
            "^FO20,275^GB760,1,2^FS\n" +
            "^FO20,285^A0N,18,18^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^XZ\n"
        ).trimIndent()
    }

    // ── Transfer label ───────────────────────────────────────
    // From bin → To bin with qty
    fun transferLabel(itemCode: String, description: String, quantity: Int, binFrom: String = "", binTo: String = "", terminal: String = ""): String {
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        val ts = now()

        // FROM and TO print the bin strings exactly as passed, and the quantity sits at x=400 on
        // the same row as FROM.
        return ("\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            "^FO20,15^A0N,22,22^FDTRANSFER^FS\n" +
            "^FO20,45^A0N,36,36^FD${code}^FS\n" +
            "^FO20,90^A0N,24,24^FD${desc}^FS\n" +
            "^FO20,125^BY2,2,55^BCN,,Y,N,N^FD${code}^FS\n" +
            "^FO20,195^A0N,24,24^FDFROM: ${binFrom}^FS\n" +
            "^FO20,228^A0N,24,24^FDTO:   ${binTo}^FS\n" +
            "^FO400,195^A0N,30,30^FDQTY: ${quantity}^FS\n" +
            "^FO20,265^GB760,1,2^FS\n" +
            "^FO20,275^A0N,18,18^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^XZ\n").trimIndent()
    }

    // ── Stocktake label ──────────────────────────────────────
    // Simplified — barcode + item + counted qty
    fun stocktakeLabel(itemCode: String, description: String, count: Int, bin: String = "", terminal: String = ""): String {
        // The counted value printed here comes from record.count when called through
        // fromScanRecord, not from record.quantity.
        val code = itemCode.take(30).replace("\"", "'")
        val desc = description.take(40).replace("\"", "'")
        val binSafe = bin.take(20).replace("\"", "'")
        val ts = now()

        return (
            "\n^XA\n" +
            "^PW800\n" +
            "^LL400\n" +
            "^CI28\n" +
            "^FO20,15^A0N,22,22^FDSTOCKTAKE COUNT^FS\n" +
            "^FO20,45^A0N,36,36^FD${code}^FS\n" +
            "^FO20,90^A0N,24,24^FD${desc}^FS\n" +
            "^FO20,125^BY2,2,55^BCN,,Y,N,N^FD${code}^FS\n" +
            "^FO20,195^A0N,30,30^FDCOUNTED: ${count}^FS\n" +
            "^FO20,235^A0N,24,24^FDBIN: ${binSafe}^FS\n" +
            "^FO20,268^GB760,1,2^FS\n" +
            "^FO20,278^A0N,18,18^FDTerminal: ${terminal}  ${ts}^FS\n" +
            "^XZ\n"
        ).trimIndent()
    }

    // ── Internal ─────────────────────────────────────────────

    private fun now(): String {
        // A new formatter is created on every call, using the device's default locale and time
        // zone. The pattern gives a two-digit day, month and year plus 24-hour time to the minute,
        // so two labels made within the same minute carry the same stamp.
        val sdf = SimpleDateFormat("dd/MM/yy HH:mm")
        return sdf.format(Date())
    }
}
