/*
 * Holds one printable label field with its percent position and font size, and converts it to and
 * from JSON.
 */
package com.nornenor.endpoint.common

import org.json.JSONObject

data class LabelField(
    val key: String,
    val label: String,
    var enabled: Boolean = true,
    var xPct: Int = 0,
    var yPct: Int = 0,
    var fontSize: Int = 30
) {
    /**
     * The JSON keys "x" and "y" store xPct and yPct.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("key", key)
        put("label", label)
        put("enabled", enabled)
        put("x", xPct)
        put("y", yPct)
        put("fontSize", fontSize)
    }

    companion object {
        /**
         * Only "key" is required, since getString throws when it is absent; every other key falls
         * back to the constructor default.
         */
        fun fromJson(o: JSONObject): LabelField = LabelField(
            key = o.getString("key"),
            label = o.optString("label", ""),
            enabled = o.optBoolean("enabled", true),
            xPct = o.optInt("x", 0),
            yPct = o.optInt("y", 0),
            fontSize = o.optInt("fontSize", 30)
        )
    }
}
