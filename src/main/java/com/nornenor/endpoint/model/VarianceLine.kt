/*
 * Compares expected and counted quantities for one item and writes them as a CSV row in CSV_HEADER
 * order.
 */
package com.nornenor.endpoint.model

data class VarianceLine(
    val itemCode: String = "",
    val description: String = "",
    val expectedQty: Int = 0,
    val countedQty: Int = 0
) {
    val variance: Int get() = countedQty - expectedQty
    val hasVariance: Boolean get() = variance != 0

    companion object {
        const val CSV_HEADER = "\"ItemCode\",\"Description\",\"Expected\",\"Counted\",\"Variance\""
    }

    fun toCsvLine(): String {
        // Double quotes in the description become apostrophes, so they cannot end the quoted
        // field.
        val desc = description.replace("\"", "'")
        return "\"$itemCode\",\"$desc\",$expectedQty,$countedQty,$variance"
    }
}
