/*
 * Holds one scanned item's state and writes it as a CSV row, either plain or with expected
 * quantity, variance and an on-slip flag added.
 */
package com.nornenor.endpoint.model

data class ScanRecord(
    var itemCode: String = "",
    var description: String = "",
    var quantity: Int = 1,
    var count: Int = 0,
    var serial: String = "",
    var binCurrent: String = "",
    var binTo: String = "",
    var rfidTag: String = "",
    var errorCount: Int = 0,
    var hasError: Boolean = false,
    var fromSlip: Boolean = false,
    var expectedQty: Int = 0,
    var wasOnSlip: Boolean = true
) {
    /**
     * Text fields are quoted and numbers left bare, so commas inside text stay within their field.
     */
    fun toCsvLine(): String = "${q(itemCode)},${q(description)},$quantity,$count,${q(serial)},${q(binCurrent)},${q(binTo)},${q(rfidTag)}"

    /** A quoted CSV field; an embedded quote is doubled, as CsvHelper.parseCsvLine reads it. */
    private fun q(field: String) = "\"" + field.replace("\"", "\"\"") + "\""

    fun toCsvLineWithSlip(): String {
        // A count of 3 against an expectedQty of 5 gives -2.
        val variance = count - expectedQty
        val onSlip = if (wasOnSlip) "Y" else "N"
        return "${q(itemCode)},${q(description)},$quantity,$count,$expectedQty,$variance,\"$onSlip\",${q(serial)},${q(binCurrent)},${q(binTo)},${q(rfidTag)}"
    }
}
