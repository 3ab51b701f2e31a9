package com.nornenor.endpoint.common

import android.content.Context
import android.util.Log
import com.nornenor.endpoint.model.ProductInfo
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Real-time (live API) product lookup. Resolves a code from the in-memory catalogue
 * or the in-session cache first, and otherwise asks the configured server
 * ([GlobalState.config]) for the product.
 *
 * On a successful live lookup the product is indexed into [GlobalState.lookupByItem]
 * and [GlobalState.lookupByBarcode] so later lookups resolve it from memory.
 */
object RealtimeLookupManager {
    private const val TAG = "RealtimeLookup"
    private const val CONNECT_TIMEOUT_MS = 5000

    // In-session cache so repeat scans of the same code don't hit the server again.
    private val sessionCache = LinkedHashMap<String, ProductInfo>()

    fun clearSessionCache() = sessionCache.clear()

    /**
     * Resolve [query] to a [ProductInfo], or null if the product can't be found or
     * realtime lookup isn't configured. Blocking; call from a background thread.
     */
    fun lookup(ctx: Context, query: String): ProductInfo? {
        val key = query.uppercase().trim()

        // 1. Already in memory (synced catalogue or this session's cache)?
        GlobalState.lookupByBarcode[key]?.let { return it }
        GlobalState.lookupByItem[key]?.let { return it }
        sessionCache[key]?.let { return it }

        // 2. Live lookup, only if realtime is enabled and an endpoint is set.
        val cfg = GlobalState.config
        if (!cfg.realtimeLookup || cfg.apiBaseUrl.isBlank()) return null
        return fetchFromApi(ctx, cfg.apiBaseUrl, cfg.apiKey, key)
    }

    /**
     * GET {base}/products/{code}, with an X-API-Key header when a key is configured.
     * Non-2xx responses, failures and unparseable bodies yield null.
     */
    private fun fetchFromApi(ctx: Context, baseUrl: String, apiKey: String, query: String): ProductInfo? {
        return try {
            val url = "${baseUrl.trimEnd('/')}/products/$query"

            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                if (apiKey.isNotBlank()) setRequestProperty("X-API-Key", apiKey)
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = CONNECT_TIMEOUT_MS
            }
            if (conn.responseCode !in 200..299) {
                Log.w(TAG, "API ${conn.responseCode} for $query")
                conn.disconnect()
                return null
            }
            val text = conn.inputStream.bufferedReader().readText()
            conn.disconnect()

            val product = parseProductJson(text) ?: return null

            // Index into the in-memory catalogue so later lookups hit immediately.
            sessionCache[query] = product
            GlobalState.lookupByItem[product.itemCode.uppercase()] = product
            if (product.barcode.isNotBlank()) GlobalState.lookupByBarcode[product.barcode] = product
            product
        } catch (e: Throwable) {
            Log.w(TAG, "Live lookup failed for $query: ${e.message}")
            null
        }
    }

    private fun parseProductJson(json: String): ProductInfo? {
        return try {
            val o = JSONObject(json)
            // camelCase field first, PascalCase when the camelCase one is blank.
            fun s(camel: String, pascal: String, fallback: String = ""): String =
                o.optString(camel).ifBlank { o.optString(pascal, fallback) }

            val itemCode = s("itemCode", "ItemCode")
            val product = ProductInfo(
                itemCode = itemCode,
                name = s("description", "Description"),
                barcode = s("barcode", "Barcode"),
                stock = s("stock", "Stock", "0"),
                bin = s("bin", "Bin"),
                category = s("category", "Category")
            )
            if (product.itemCode.isBlank()) null else product
        } catch (e: Throwable) {
            Log.w(TAG, "JSON parse error: ${e.message}")
            null
        }
    }

    fun sessionCacheSize() = sessionCache.size
}
