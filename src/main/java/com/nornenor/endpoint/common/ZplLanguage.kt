/*
 * Turns each kind of label content into a complete ZPL II print job, returned as one string.
 * render picks one private builder by content subtype. The when has no else branch, so a new
 * content subtype needs its own branch here. Each builder runs its text fields through safe with a
 * per-field limit and takes one timestamp from tsNow. It then appends ^XA, print width and length
 * from the geometry, ^CI28, a fixed layout of fields, a terminal-and-time footer and ^XZ. Product
 * and RFID builders may insert the block from rfidWrite right after ^CI28.
 */
package com.nornenor.endpoint.common

/**
 * ZplLanguage — renders LabelContent to ZPL II (Zebra Programming Language).
 *
 * Every ZPL label starts with ^XA and ends with ^XZ.
 *
 * When content.encodeRfid is true and content.epc is non-blank, an RFID write
 * block built by rfidWrite() is embedded right after ^CI28 (product and RFID labels).
 */
object ZplLanguage : LabelLanguage {

    override val name = "ZPL"

    // ── Public render entry point ─────────────────────────────────────────────

    override fun render(
        content  : LabelContent,
        geometry : LabelGeometry,
    ): String = when (content) {
        is LabelContent.Product    -> product    (content, geometry)
        is LabelContent.Receiving  -> receiving  (content, geometry)
        is LabelContent.Dispatch   -> dispatch   (content, geometry)
        is LabelContent.Stocktake  -> stocktake  (content, geometry)
        is LabelContent.Transfer   -> transfer   (content, geometry)
        is LabelContent.Rfid       -> rfid       (content, geometry)
    }

    // ── Receiving label ──────────────────────────────────────────────────────
    private fun receiving(d: LabelContent.Receiving, g: LabelGeometry): String {
        // Text fields go through safe with a per-field limit, while quantity and terminal are
        // appended exactly as the content holds them.
        val item   = d.itemCode.safe(30)
        val desc   = d.description.safe(40)
        val bin    = d.bin.safe(20)
        val qty    = d.quantity
        val serial = d.serial.safe(20)
        // The prefix is added only after the blank check, so a blank serial leaves the field data
        // empty rather than printing a bare "SERIAL: ".
        val serialText = if (!serial.isBlank()) "SERIAL: " + serial else ""
        val term   = d.terminal
        val times  = tsNow()

        // The leading newline and the newline after ^XZ make a blank first and last line, which
        // trimIndent drops, so the result starts with ^XA and ends with ^XZ; the ^XA line has no
        // indent, so no other leading spaces are removed.
        return buildString {
            append("\n^XA\n")
            // Only ^PW and ^LL follow the geometry; every ^FO position and the 760-dot rules below
            // are fixed dot values and do not scale with them.
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")

            // ^CI28 selects UTF-8 encoding
            append("^CI28\n")

            // Header banner
            append("^FO20,15^A0N,22,22^FDRECEIVING^FS\n")
            append("^FO20,40^A0N,36,36^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,85^A0N,24,24^FD")
            append(desc)
            append("^FS\n")

            // Barcode (Code128)
            append("^FO20,118^BY2,2,55^BCN,,Y,N,N^FD")
            // ^BY2,2,55 sets a 2-dot module, wide-to-narrow ratio 2 and 55-dot bar height;
            // ^BCN,,Y,N,N is unrotated Code 128 with the readable line printed below and no UCC
            // check digit.
            append(item)
            append("^FS\n")

            // Quantity + Bin
            append("^FO20,190^A0N,24,24^FDQTY: ")
            append(qty)
            // This append closes the QTY field and opens BIN. BIN is closed by the ^FS that starts
            // the serial append, and the QR field by the ^FS that starts the footer append, so
            // reordering these sections must keep each ^FD paired with its own ^FS.
            append("^FS\n^FO200,190^A0N,24,24^FDBIN: ")
            append(bin)

            // Serial (empty field when there is none)
            append("^FS\n^FO20,224^A0N,20,20^FD")
            append(serialText)
            append("^FS\n")

            // QR code — top right
            append("^FO550,15^BQN,2,4^FDQA,")
            // ^BQN,2,4 is a model 2 QR code at magnification 4; in "QA," the Q picks the
            // error-correction level and A automatic input, so the item text follows the comma.
            append(item)

            // Footer
            append("^FS\n^FO20,255^GB760,1,2^FS\n")
            // Terminal text and the timestamp share one field, two spaces apart.
            append("^FO20,265^A0N,18,18^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── Product lookup label ──────────────────────────────────────────────────
    private fun product(d: LabelContent.Product, g: LabelGeometry): String {
        val item = d.itemCode.safe(30)
        val desc = d.description.safe(40)
        val bin  = d.bin.safe(20)
        // Only the value goes through safe with limit 10; the "QTY: " prefix is added afterwards,
        // and a blank quantity leaves the right-hand field empty.
        val qty  = if (!d.quantity.isBlank()) "QTY: " + d.quantity.safe(10) else ""
        // This check is on the raw EPC, so a value such as " - " passes it; rfidWrite then strips
        // it to nothing and returns an empty block.
        val rfid = if (d.encodeRfid && !d.epc.isBlank()) rfidWrite(d.epc) else ""
        val term = d.terminal
        val times= tsNow()

        return buildString {
            append("\n^XA\n")
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")
            // The RFID block comes back from rfidWrite with no trailing newline, so the item-code
            // append starts with its own newline. With no block, that newline leaves one empty
            // line after ^CI28, which trimIndent keeps because it is not at either end.
            append("^CI28\n")

            // RFID write block (empty when not encoding)
            append(rfid)

            // Item code — large
            append("\n^FO20,20^A0N,40,40^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,70^A0N,25,25^FD")
            append(desc)
            append("^FS\n")

            // Barcode
            append("^FO20,105^BY2,2,60^BCN,,Y,N,N^FD")
            append(item)
            append("^FS\n")

            // Bin + Qty
            append("^FO20,185^A0N,22,22^FDBIN: ")
            append(bin)
            append("^FS\n^FO400,185^A0N,22,22^FD")
            append(qty)
            append("^FS\n")

            // Footer
            append("^FO20,220^GB760,1,2^FS\n")
            append("^FO20,230^A0N,20,20^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            // Fixed text, the same on every product label.
            append("^FO20,260^A0N,20,20^FDWMS Endpoint  |  WMS Endpoint Advanced^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── Dispatch (outbound) label ─────────────────────────────────────────────
    private fun dispatch(d: LabelContent.Dispatch, g: LabelGeometry): String {
        val item = d.itemCode.safe(30)
        val desc = d.description.safe(40)
        val ref  = d.dispatchRef.safe(30)
        val qty  = d.quantity
        val term = d.terminal
        val times= tsNow()

        return buildString {
            append("\n^XA\n")
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")
            append("^CI28\n")

            // Header
            append("^FO20,15^A0N,22,22^FDDISPATCH^FS\n")
            // A 3-dot-thick rule under the header, heavier than the 2-dot footer rule.
            append("^FO20,40^GB760,3,3^FS\n")   // horizontal rule

            // Item code
            append("^FO20,55^A0N,36,36^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,100^A0N,24,24^FD")
            append(desc)
            append("^FS\n")

            // Barcode
            append("^FO20,135^BY2,2,55^BCN,,Y,N,N^FD")
            append(item)
            append("^FS\n")

            // Quantity
            append("^FO20,205^A0N,30,30^FDQTY: ")
            append(qty)
            append("^FS\n")

            // Dispatch reference
            append("^FO20,245^A0N,22,22^FDREF: ")
            append(ref)
            append("^FS\n")

            // Footer
            append("^FO20,275^GB760,1,2^FS\n")
            append("^FO20,285^A0N,18,18^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── Stocktake label — compact per-item count record ──────────────────────
    private fun stocktake(d: LabelContent.Stocktake, g: LabelGeometry): String {
        val item = d.itemCode.safe(30)
        val desc = d.description.safe(40)
        val bin  = d.bin.safe(20)
        // The counted quantity is appended as held, not passed through safe.
        val qty  = d.countedQty
        val term = d.terminal
        val times= tsNow()

        return buildString {
            append("\n^XA\n")
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")
            append("^CI28\n")

            // Label type header
            append("^FO20,15^A0N,22,22^FDSTOCKTAKE COUNT^FS\n")

            // Item code
            append("^FO20,45^A0N,36,36^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,90^A0N,24,24^FD")
            append(desc)
            append("^FS\n")

            // Barcode
            append("^FO20,125^BY2,2,55^BCN,,Y,N,N^FD")
            append(item)
            append("^FS\n")

            // Counted qty
            append("^FO20,195^A0N,30,30^FDCOUNTED: ")
            append(qty)
            append("^FS\n")

            // Bin
            append("^FO20,235^A0N,24,24^FDBIN: ")
            append(bin)
            append("^FS\n")

            // Footer
            append("^FO20,268^GB760,1,2^FS\n")
            append("^FO20,278^A0N,18,18^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── Transfer / move label ─────────────────────────────────────────────────
    private fun transfer(d: LabelContent.Transfer, g: LabelGeometry): String {
        val item = d.itemCode.safe(30)
        val desc = d.description.safe(40)
        val from = d.binFrom.safe(20)
        val to   = d.binTo.safe(20)
        val qty  = d.quantity
        val term = d.terminal
        val times= tsNow()

        return buildString {
            append("\n^XA\n")
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")
            append("^CI28\n")

            // Header
            append("^FO20,15^A0N,22,22^FDTRANSFER^FS\n")

            // Item code
            append("^FO20,45^A0N,36,36^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,90^A0N,24,24^FD")
            append(desc)
            append("^FS\n")

            // Barcode
            append("^FO20,125^BY2,2,55^BCN,,Y,N,N^FD")
            append(item)
            append("^FS\n")

            // From / To
            append("^FO20,195^A0N,24,24^FDFROM: ")
            // FROM sits at y 195 and TO at y 228, both at x 20; the quantity below is placed at x
            // 400 on the FROM row.
            append(from)
            append("^FS\n^FO20,228^A0N,24,24^FDTO:   ")
            append(to)
            append("^FS\n")

            // Quantity
            append("^FO400,195^A0N,30,30^FDQTY: ")
            append(qty)
            append("^FS\n")

            // Footer
            append("^FO20,265^GB760,1,2^FS\n")
            append("^FO20,275^A0N,18,18^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── RFID label ────────────────────────────────────────────────────────────
    private fun rfid(d: LabelContent.Rfid, g: LabelGeometry): String {
        val item = d.itemCode.safe(30)
        val desc = d.description.safe(40)
        // The printed EPC and the QR data use safe(30) on the raw EPC. rfidWrite instead gets the
        // unmodified d.epc and strips and upper-cases it, so the encoded value can differ from the
        // text shown.
        val epc  = d.epc.safe(30)
        val rfid = if (d.encodeRfid && !d.epc.isBlank()) rfidWrite(d.epc) else ""
        val term = d.terminal
        val times= tsNow()

        return buildString {
            append("\n^XA\n")
            append("^PW${g.widthDots}\n")
            append("^LL${g.heightDots}\n")
            append("^CI28\n")

            // RFID write block (empty when not encoding)
            append(rfid)

            // EPC label header
            append("\n^FO20,15^A0N,22,22^FDRFID TAG^FS\n")

            // Item code
            append("^FO20,45^A0N,36,36^FD")
            append(item)
            append("^FS\n")

            // Description
            append("^FO20,90^A0N,24,24^FD")
            append(desc)
            append("^FS\n")

            // Barcode
            append("^FO20,125^BY2,2,55^BCN,,Y,N,N^FD")
            append(item)
            append("^FS\n")

            // EPC text
            append("^FO20,195^A0N,20,20^FDEPC: ")
            append(epc)
            append("^FS\n")

            // QR code with EPC
            append("^FO550,40^BQN,2,4^FDQA,")
            append(epc)
            append("^FS\n")

            // Footer
            append("^FO20,225^GB760,1,2^FS\n")
            append("^FO20,235^A0N,18,18^FDTerminal: ")
            append(term)
            append("  ")
            append(times)
            append("^FS\n")

            append("^XZ\n")
        }.trimIndent()
    }

    // ── Embedded RFID write block (^RS / ^RFW) ────────────────────────────────
    //
    // Embedded into a label body when content.encodeRfid == true and
    // content.epc is non-blank. Spaces and dashes are stripped from the EPC,
    // which is upper-cased; a blank result yields no block.
    private fun rfidWrite(epc: String): String {
        // Worked example: "30 14-ab cd" becomes "3014-abcd", then "3014abcd", then "3014ABCD".
        // Only spaces and dashes are removed; any other character reaches the ^FD data as given.
        val clean = epc.replace(" ", "").replace("-", "").uppercase()
        // A non-blank EPC made only of spaces and dashes ends here, so neither ^RS8 nor ^RFW is
        // emitted.
        if (clean.isBlank()) return ""
        // ^RS8 comes before ^RFW,H, which writes the field data as hexadecimal. The raw-string
        // lines start at column zero, so trimIndent only drops the blank first and last lines,
        // giving "^RS8\n^RFW,H^FD3014ABCD^FS" with no trailing newline.
        return """
^RS8
^RFW,H^FD$clean^FS
""".trimIndent()
    }
}
