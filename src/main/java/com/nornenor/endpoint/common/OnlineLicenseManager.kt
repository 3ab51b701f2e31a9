/*
 * Sends licence-related JSON POST requests to a licensing server and reports the parsed reply
 * through a callback. Each of the three public calls builds a body keyed by the device identifier
 * and picks the base URL from the global config, falling back to the built-in default. It then
 * appends its own path segment and hands off to callApi. callApi does the network exchange on a
 * new background thread and posts the outcome to the main looper, so onResult runs on the main
 * thread. Network and parse failures become an ApiResult with status "error" instead of a thrown
 * exception.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

object OnlineLicenseManager {

    // API endpoint — set your domain here
    private const val DEFAULT_API_URL = "https://licensing.example/api/license"

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private const val TIMEOUT_MS = 15000

    /**
     * Optional fields are null when the server omits them or sends them blank, so callers should
     * test for null rather than for empty strings.
     */
    data class ApiResult(
        val status: String,
        val key: String? = null,     // license key
        val requestId: String? = null,
        val message: String = "",
        val plan: String? = null,
        val expiresAt: String? = null
    )

    /**
     * Send a licence request (no key yet).
     */
    fun requestNewLicence(
        ctx: Context,
        contactName: String,
        company: String,
        email: String,
        phone: String,
        plan: String,
        onResult: (ApiResult) -> Unit
    ) {
        val deviceId = LicenseManager.getDeviceId(ctx)
        /**
         * An empty or whitespace-only configured URL falls back to the default; the endpoint path
         * is appended directly, so a base ending in /license becomes /license/request.
         */
        val baseUrl = GlobalState.config.licenceApiUrl.ifBlank { DEFAULT_API_URL }

        val body = JSONObject().apply {
            put("action", "request")
            put("device_id", deviceId)
            put("contact_name", contactName.trim())
            put("company", company.trim())
            // The email is trimmed and lowercased here and in retrieveKey, so both calls send the
            // same form of the same address.
            put("email", email.trim().lowercase())
            put("phone", phone.trim())
            put("plan", plan)
            put("app_version", "v01")
        }

        callApi("$baseUrl/request", body, onResult)
    }

    /**
     * Retrieve license key by email.
     */
    fun retrieveKey(
        ctx: Context,
        email: String,
        onResult: (ApiResult) -> Unit
    ) {
        val deviceId = LicenseManager.getDeviceId(ctx)
        val baseUrl = GlobalState.config.licenceApiUrl.ifBlank { DEFAULT_API_URL }

        val body = JSONObject().apply {
            put("action", "retrieve")
            put("device_id", deviceId)
            put("email", email.trim().lowercase())
            put("app_version", "v01")
        }

        callApi("$baseUrl/retrieve", body, onResult)
    }

    /**
     * Poll for activation status of a pending request.
     */
    fun pollActivation(
        ctx: Context,
        requestId: String,
        onResult: (ApiResult) -> Unit
    ) {
        val deviceId = LicenseManager.getDeviceId(ctx)
        val baseUrl = GlobalState.config.licenceApiUrl.ifBlank { DEFAULT_API_URL }

        // Unlike the other two bodies, the poll body carries no app_version.
        val body = JSONObject().apply {
            put("action", "poll")
            put("device_id", deviceId)
            put("request_id", requestId)
        }

        callApi("$baseUrl/poll", body, onResult)
    }


    // ── Internal HTTP ───────────────────────────────────────────────────

    private fun callApi(url: String, body: JSONObject, onResult: (ApiResult) -> Unit) {
        // Each call starts its own thread, which keeps the blocking HTTP work off the main thread;
        // nothing cancels it once started.
        val thread = Thread {
            val result: ApiResult =
                try {
                    val conn = (URL(url).openConnection() as HttpURLConnection)
                        .apply {
                            requestMethod = "POST"
                            connectTimeout = TIMEOUT_MS
                            readTimeout = TIMEOUT_MS
                            doOutput = true
                            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                            setRequestProperty("Accept", "application/json")
                            setRequestProperty("X-App-ID", "YOUR_APP_ID")
                        }

                    OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
                        writer.write(body.toString())
                    }

                    val code = conn.responseCode
                    // A non-2xx reply is read from errorStream, so a JSON error body from the
                    // server still reaches parseResponse and its status is kept.
                    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                    val text = stream!!.bufferedReader().use { it.readText() }
                    conn.disconnect()

                    parseResponse(text)

                } catch (e: Exception) {
                    ApiResult(
                        "error",
                        message = "Could not reach Acme server. Check your internet connection and try again.\n\nError: ${e.message}"
                    )
                }

            // The result is built on the worker thread and only delivered on the main looper, so
            // onResult may touch UI.
            Handler(Looper.getMainLooper()).post {
                onResult(result)
            }
        }

        thread.start()
    }

    /**
     * optString gives "" for missing keys, so takeIf turns missing or blank fields into null, and
     * status defaults to "error"; text that is not a JSON object falls to the catch.
     */
    private fun parseResponse(text: String): ApiResult {
        return try {
            val json = JSONObject(text)
            ApiResult(
                status = json.optString("status", "error"),
                key = json.optString("key").takeIf { it.isNotBlank() },
                requestId = json.optString("request_id").takeIf { it.isNotBlank() },
                message = json.optString("message", ""),
                plan = json.optString("plan").takeIf { it.isNotBlank() },
                expiresAt = json.optString("expires_at").takeIf { it.isNotBlank() }
            )
        } catch (e: Exception) {
            ApiResult("error", message = "Invalid server response. Please try again.")
        }
    }
}
