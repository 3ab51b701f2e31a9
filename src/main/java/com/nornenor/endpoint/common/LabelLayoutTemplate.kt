/*
 * Describes a printable label layout: a page size in millimetres, a list of positioned fields, and
 * two flags for a barcode and an RFID icon. toJson and fromJson convert it to and from org.json
 * objects, so a saved layout can be stored and rebuilt. The companion also builds three fixed
 * presets and a custom layout whose id carries a timestamp.
 */
package com.nornenor.endpoint.common

import org.json.JSONArray
import org.json.JSONObject

/**
 * The id and the field list cannot be reassigned, but the name, size and flags can. As a data
 * class, its equals and copy cover all seven properties.
 */
data class LabelLayoutTemplate(
    val id: String,
    var displayName: String,
    var widthMm: Int,
    var heightMm: Int,
    val fields: List<LabelField>,
    var includeBarcode: Boolean = true,
    var includeRfidIcon: Boolean = true,
) {
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("id", id)
        obj.put("displayName", displayName)
        obj.put("widthMm", widthMm)
        obj.put("heightMm", heightMm)
        obj.put("includeBarcode", includeBarcode)
        obj.put("includeRfidIcon", includeRfidIcon)
        // Each field is serialized with LabelField.toJson in list order, so fromJson rebuilds the
        // fields in the same order.
        val arr = JSONArray()
        for (f in fields) {
            arr.put(f.toJson())
        }
        obj.put("fields", arr)
        return obj
    }

    companion object {
        /**
         * getJSONArray and getString throw JSONException when fields, id or displayName is
         * missing. The size and flag keys are optional: an object with neither size key comes back
         * as 100 × 50 mm, the rfidDefault size.
         */
        fun fromJson(o: JSONObject): LabelLayoutTemplate {
            val farr = o.getJSONArray("fields")
            // The list is presized to the array length, so adding the fields never makes it grow.
            val fields = ArrayList<LabelField>(farr.length())
            for (i in 0 until farr.length()) {
                fields.add(LabelField.fromJson(farr.getJSONObject(i)))
            }
            return LabelLayoutTemplate(
                id = o.getString("id"),
                displayName = o.getString("displayName"),
                widthMm = o.optInt("widthMm", 100),
                heightMm = o.optInt("heightMm", 50),
                fields = fields,
                includeBarcode = o.optBoolean("includeBarcode", true),
                includeRfidIcon = o.optBoolean("includeRfidIcon", true),
            )
        }

        /**
         * Each call builds new instances, in the order default, 70 × 50, compact.
         */
        fun defaults(): List<LabelLayoutTemplate> = listOf(rfidDefault(), rfid70x50(), rfidCompact())

        fun rfidDefault(): LabelLayoutTemplate {
            return LabelLayoutTemplate(
                id = "rfid_default_4x2",
                displayName = "RFID — 100 × 50 mm (default)",
                widthMm = 100,
                heightMm = 50,
                fields = listOf(
                    LabelField("itemCode", "PART", xPct = 4, yPct = 8, fontSize = 50),
                    LabelField("description", "DESCRIPTION", xPct = 4, yPct = 30, fontSize = 28),
                    LabelField("bin", "BIN", xPct = 4, yPct = 55, fontSize = 28),
                    LabelField("serial", "SERIAL", xPct = 4, yPct = 70, fontSize = 30),
                    LabelField("epc", "EPC", xPct = 4, yPct = 88, fontSize = 18),
                ),
            )
        }

        fun rfid70x50(): LabelLayoutTemplate {
            return LabelLayoutTemplate(
                id = "rfid_70x50",
                displayName = "RFID — 70 × 50 mm",
                widthMm = 70,
                heightMm = 50,
                fields = listOf(
                    LabelField("itemCode", "PART", xPct = 5, yPct = 8, fontSize = 44),
                    LabelField("description", "DESCRIPTION", xPct = 5, yPct = 32, fontSize = 24),
                    LabelField("bin", "BIN", xPct = 5, yPct = 55, fontSize = 24),
                    LabelField("serial", "SERIAL", xPct = 5, yPct = 70, fontSize = 26),
                    LabelField("epc", "EPC", xPct = 5, yPct = 88, fontSize = 16),
                ),
            )
        }

        /**
         * Only three fields are placed on the 25 mm height, with bin and EPC left out. itemCode
         * and description get an empty second argument where the other presets pass a heading.
         */
        fun rfidCompact(): LabelLayoutTemplate {
            return LabelLayoutTemplate(
                id = "rfid_compact_3x1",
                displayName = "RFID — 75 × 25 mm (compact)",
                widthMm = 75,
                heightMm = 25,
                fields = listOf(
                    LabelField("itemCode", "", xPct = 4, yPct = 10, fontSize = 40),
                    LabelField("description", "", xPct = 4, yPct = 50, fontSize = 22),
                    LabelField("serial", "S:", xPct = 4, yPct = 80, fontSize = 22),
                ),
            )
        }

        fun custom(widthMm: Int, heightMm: Int, name: String? = null): LabelLayoutTemplate {
            // The millisecond stamp keeps ids apart across calls. Two calls with the same size in
            // the same millisecond still get the same id, for example custom_60x40_123456.
            val stamp = System.currentTimeMillis()
            // With a null name, custom(60, 40) is named "Custom — 60 × 40 mm".
            val label = name ?: "Custom — ${widthMm} × ${heightMm} mm"
            return LabelLayoutTemplate(
                id = "custom_${widthMm}x${heightMm}_$stamp",
                displayName = label,
                widthMm = widthMm,
                heightMm = heightMm,
                fields = listOf(
                    LabelField("itemCode", "PART", xPct = 5, yPct = 10, fontSize = 36),
                    LabelField("description", "DESCRIPTION", xPct = 5, yPct = 35, fontSize = 22),
                    LabelField("serial", "SERIAL", xPct = 5, yPct = 65, fontSize = 24),
                    LabelField("epc", "EPC", xPct = 5, yPct = 88, fontSize = 16),
                ),
            )
        }
    }
}
