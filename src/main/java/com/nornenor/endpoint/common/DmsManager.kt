/*
 * Talks to a device-management server over HTTP for health checks, trial activation, device
 * registration, heartbeats, licence validation and licence requests. Each public entry point reads
 * what it needs on the caller's thread, such as the base URL, the JSON body and, for register,
 * heartbeat and validate, the headers from DmsAuth.sign. It then starts a new Thread running the
 * matching *Remote method. That method does the blocking I/O, maps the status code and JSON into a
 * result data class, and posts it to the main looper, so every callback runs on the main thread.
 * Exceptions are caught and turned into failed results carrying an error string. Registration is
 * the only writer of the dms_prefs entries that getDeviceUuid and isRegistered read.
 */
package com.nornenor.endpoint.common

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * DMS (Device Management System) integration manager.
 * Rule: every HTTP call runs on a BACKGROUND THREAD.
 * Calls onResult callback on the Main thread for UI updates.
 *
 * Usage:
 *   DmsManager.activateTrial(ctx, email) { result -> ... }
 *   DmsManager.validateLicence(ctx, licenceKey) { result -> ... }
 */
object DmsManager {

    /**
     * Log tag used by every catch block that turns an exception into a failed result.
     */
    private const val TAG                = "DmsManager"
    /**
     * SharedPreferences file holding the server-assigned UUID and the registered flag; saveUuid
     * writes it, the accessors read it.
     */
    private const val PREFS_NAME         = "dms_prefs"
    private const val KEY_DEVICE_UUID    = "device_uuid"
    /**
     * Set to true only by saveUuid, alongside the UUID; nothing in this object ever resets it to
     * false.
     */
    private const val KEY_REGISTERED     = "registered"
    /**
     * Applied to every connection opened here: up to 10 s to connect and 15 s per read. A timeout
     * throws, and the enclosing *Remote catch turns it into a failed result instead of hanging the
     * thread.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS    = 15_000

    // ── Result types ──────────────────────────────────────────────────────────

    data class ValidateResult(
        val valid: Boolean,
        val status: String? = null,
        val licenceType: String? = null,
        val expiryDate: String? = null,
        val daysRemaining: Int = 0,
        val reason: String? = null,
        val error: String? = null
    )

    /**
     * dmsEnabled defaults to false here, but registerRemote passes true when a successful response
     * omits dms_enabled.
     */
    data class RegisterResult(
        val success: Boolean,
        val deviceUuid: String? = null,
        val dmsEnabled: Boolean = false,
        val licenceKey: String? = null,
        val licenceType: String? = null,
        val expiryDate: String? = null,
        val error: String? = null
    )

    /**
     * error is "NOT_REGISTERED" for HTTP 404 and "HTTP <code>" for other non-200 codes;
     * deviceStatus keeps "active" unless the server supplies another value.
     */
    data class HeartbeatResult(
        val success: Boolean,
        val deviceStatus: String = "active",
        val licenceKey: String? = null,
        val licenceType: String? = null,
        val expiryDate: String? = null,
        val hasMandatoryUpdate: Boolean = false,
        val hasOptionalUpdate: Boolean = false,
        val message: String? = null,
        val messageTitle: String? = null,
        val error: String? = null
    )

    /**
     * responseMs is the time from just before the request until the status code arrived, or until
     * the exception was thrown; body reading is not included.
     */
    data class HealthResult(
        val reachable: Boolean,
        val dbOk: Boolean,
        val deviceCount: Int,
        val message: String,
        val responseMs: Long,
        val error: String? = null
    )

    /**
     * Filled from a 201 response on success; error carries the server's 400 message, "HTTP
     * <code>", or an exception message.
     */
    data class LicenceRequestResult(
        val success: Boolean,
        val message: String = "",
        val requestId: String? = null,
        val error: String? = null
    )

    /**
     * success mirrors the server's own "success" flag on 200/201, so an HTTP success can still
     * yield success=false with no error.
     */
    data class TrialResult(
        val success: Boolean,
        val licenceKey: String? = null,
        val expiryDate: String? = null,
        val message: String = "",
        val error: String? = null
    )

    // ── Health check (background thread, no auth) ─────────────────────────────

    /** Test connectivity: GET /api/health — no signed headers required. */
    fun checkHealth(ctx: Context, onResult: (HealthResult) -> Unit) {
        // The base URL is resolved here, before the thread starts, so the health check uses the
        // configuration as it was at call time.
        val base = dmsBaseUrl(ctx)
        Thread { checkHealthRemote(onResult, base) }.start()
    }

    /**
     * Public and blocking. It can be called directly from a worker thread with an explicit base
     * URL, but never on the main thread.
     */
    fun checkHealthRemote(onResult: (HealthResult) -> Unit, base: String) {
        // Taken before the connection opens, so responseMs includes connection setup and DNS.
        val start = System.currentTimeMillis()
        val result = try {
            val url = URL("$base/api/health")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod  = "GET"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout    = READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
            }
            // Reading responseCode sends the request and waits for headers. For example, a start
            // of 1000 and a code at 1230 give responseMs 230.
            val code = conn.responseCode
            val ms   = System.currentTimeMillis() - start
            // Only exactly 200 counts as reachable; a 204 or a redirect code yields
            // reachable=false with message "HTTP 204", and so on.
            if (code == 200) {
                val body = conn.inputStream.bufferedReader().readText()
                conn.disconnect()
                // A non-JSON 200 body throws JSONException here, which the catch below reports as
                // "Cannot reach server" even though the server answered.
                val j = JSONObject(body)
                HealthResult(
                    reachable   = true,
                    dbOk        = j.optString("database") == "connected",
                    deviceCount = j.optInt("device_count", 0),
                    message     = j.optString("message", ""),
                    responseMs  = ms
                )
            } else {
                conn.disconnect()
                HealthResult(false, false, 0, "HTTP $code",
                    ms, "Server returned HTTP $code")
            }
        } catch (e: Exception) {
            // On exception the message is empty, and the elapsed time covers only what happened
            // before the failure.
            HealthResult(false, false, 0, "",
                System.currentTimeMillis() - start,
                "Cannot reach server: ${e.message}")
        }
        // Posting through the main Looper's Handler guarantees the callback runs on the main
        // thread, whatever thread invoked this method.
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Trial activation (background thread) ─────────────────────────────────

    /**
     * Request a trial from the public endpoint (no auth header needed).
     * POST /api/public/trial
     * Body: { device_id, app_code, app_version, customer_email, customer_name? }
     */
    fun activateTrial(
        ctx: Context,
        email: String,
        name: String = "",
        onResult: (TrialResult) -> Unit
    ) {
        // The same LicenseManager device id that heartbeat and the signed calls use.
        val deviceId = getDeviceId(ctx)
        val bodyJson = JSONObject().apply {
            put("device_id",      deviceId)
            put("app_code",       "WMS_ENDPOINT_ADVANCED")
            put("app_version",    "v01")
            put("customer_email", email.trim().lowercase())
            // A blank name leaves customer_name out of the body entirely rather than sending an
            // empty string.
            if (name.isNotBlank()) put("customer_name", name.trim())
        }.toString()
        Thread { activateTrialRemote(onResult, bodyJson) }.start()
    }

    /** Runs on a background thread — makes the HTTP call and posts the result to main. */
    fun activateTrialRemote(onResult: (TrialResult) -> Unit, body: String) {
        val result = try {
            // Unlike the other calls, this uses a fixed endpoint rather than dmsBaseUrl, so the
            // configured server URL has no effect on trial activation.
            val conn = (URL("https://api.licence-portal.example/api/public/trial").openConnection() as HttpURLConnection)
                .apply {
                    requestMethod  = "POST"
                    connectTimeout = CONNECT_TIMEOUT_MS
                    readTimeout    = READ_TIMEOUT_MS
                    doOutput       = true
                    setRequestProperty("Content-Type", "application/json")
                }
            // The body must be written, and the writer closed by use, before responseCode is read,
            // because reading the code sends the request.
            OutputStreamWriter(conn.outputStream, "UTF-8").use { it.write(body) }

            val code = conn.responseCode
            val raw  = readBody(conn)
            conn.disconnect()
            // A body that is not JSON leaves j null, so a 2xx still yields a result with
            // success=false and the default message instead of throwing.
            val j = try { JSONObject(raw) } catch (_: Throwable) { null }

            when (code) {
                // Both 200 and 201 are accepted. A blank licence_key or expiry_date becomes null,
                // not an empty string.
                200, 201 -> TrialResult(
                    success    = j?.optBoolean("success", false) ?: false,
                    licenceKey = j?.optString("licence_key")?.takeIf { it.isNotBlank() },
                    expiryDate = j?.optString("expiry_date")?.takeIf { it.isNotBlank() },
                    message    = j?.optString("message", "Trial activated.") ?: "Trial activated."
                )
                // If the 400 body is JSON but lacks "error", optString yields an empty error. The
                // fallback text is used only when the body is not JSON at all.
                400  -> TrialResult(false, error = j?.optString("error") ?: "Trial request failed")
                else -> TrialResult(false, error = "HTTP $code")
            }
        } catch (e: Exception) {
            // Reached on network or I/O failures; the exception message, possibly null, becomes
            // the result's error.
            Log.e(TAG, "activateTrial failed: ${e.message}")
            TrialResult(false, error = e.message)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Device registration (background thread) ───────────────────────────────

    fun register(ctx: Context, onResult: (RegisterResult) -> Unit) {
        // The device id is not put in the body; it travels only in the X-Device-ID header added by
        // post.
        val deviceId = getDeviceId(ctx)
        val bodyJson = JSONObject().apply {
            put("android_version", Build.VERSION.RELEASE)
            put("model",           Build.MODEL)
            put("manufacturer",    Build.MANUFACTURER)
            put("app_version",     "v01")
            // The terminal number from the global config is sent as region_tag.
            put("region_tag",      GlobalState.config.terminalNumber)
            put("fcm_token",       "")
        }.toString()
        // The signature covers this exact body string, and the same string is passed unchanged to
        // post. Any rebuild of the JSON after signing could stop it from matching.
        val headers = DmsAuth.sign(deviceId, bodyJson)
        Thread { registerRemote(ctx, bodyJson, deviceId, headers, onResult) }.start()
    }

    /** Runs on a background thread — makes the HTTP call and posts the result to main. */
    fun registerRemote(
        ctx: Context,
        body: String,
        deviceId: String,
        headers: DmsAuth.SignedHeaders,
        onResult: (RegisterResult) -> Unit
    ) {
        val result = try {
            // post writes the body and returns an open connection; disconnecting it is this
            // caller's job, done after readBody.
            val conn = post(ctx, "/api/devices/register", body, deviceId, headers)
            val code = conn.responseCode
            val raw  = readBody(conn)
            conn.disconnect()

            // Both 200 and 201 are treated as success; every other code returns the raw error body
            // in the message.
            if (code in 200..201) {
                // A 2xx body that is not JSON throws here and ends as success=false through the
                // catch.
                val j          = JSONObject(raw)
                val uuid       = j.optString("device_uuid").takeIf { it.isNotBlank() }
                // The UUID and registered flag are stored only when the server returns a non-blank
                // device_uuid. A 2xx without one still reports success but leaves isRegistered
                // unchanged.
                if (uuid != null) saveUuid(ctx, uuid)
                val licence     = j.optJSONObject("current_licence")
                // The response's nested current_licence object uses "license_" keys; a missing
                // object leaves all three licence fields null.
                val licenceKey  = licence?.optString("license_key")?.takeIf { it.isNotBlank() }
                val licenceType = licence?.optString("license_type")?.takeIf { it.isNotBlank() }
                val expiry      = licence?.optString("expiry_date")?.takeIf { it.isNotBlank() }
                // When dms_enabled is absent, it is reported as true.
                RegisterResult(true, uuid, j.optBoolean("dms_enabled", true),
                    licenceKey, licenceType, expiry)
            } else {
                // Non-2xx error text is the code plus whatever readBody got from the error stream,
                // which may be empty.
                RegisterResult(false, error = "HTTP $code: $raw")
            }
        } catch (e: Exception) {
            Log.e(TAG, "register failed: ${e.message}")
            RegisterResult(false, error = e.message)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Heartbeat (background thread) ────────────────────────────────────────

    fun heartbeat(ctx: Context, onResult: (HeartbeatResult) -> Unit) {
        val deviceId = getDeviceId(ctx)
        val prefs    = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Each LicenseManager call is guarded, so a failure there still lets the heartbeat go out.
        // A thrown or null stored key is sent as an empty string.
        val licKey   = try { LicenseManager.getStoredKey(ctx) } catch (_: Throwable) { "" } ?: ""
        // The status is sent as the lowercase enum name, or "unknown" if the check throws.
        val licStatus = try { LicenseManager.checkStatus(ctx).name.lowercase() } catch (_: Throwable) { "unknown" }
        @Suppress("UNUSED_VARIABLE") val daysLeft = try { LicenseManager.trialDaysRemaining(ctx) } catch (_: Throwable) { -1 }

        val bodyJson = JSONObject().apply {
            put("device_id",       deviceId)
            put("app_code",        "WMS_ENDPOINT_ADVANCED")
            put("app_version",     "v01")
            put("android_version", Build.VERSION.RELEASE)
            put("licence_key",     licKey)
            put("licence_status",  licStatus)
            put("terminal_number", GlobalState.config.terminalNumber)
            // Sent as an empty string when no user is logged in.
            put("user_name",       GlobalState.currentUser?.fullName ?: "")
            put("fcm_token",       "")
            put("status",          "active")
        }.toString()
        // Signed over the finished body string, which heartbeatRemote sends unchanged.
        val headers = DmsAuth.sign(deviceId, bodyJson)
        // Async — runs on a background thread; result posted to main
        Thread { heartbeatRemote(ctx, bodyJson, deviceId, headers, onResult) }.start()
    }

    /** Runs on a background thread — makes the HTTP call and posts the result to main. */
    fun heartbeatRemote(
        ctx: Context,
        body: String,
        deviceId: String,
        headers: DmsAuth.SignedHeaders,
        onResult: (HeartbeatResult) -> Unit
    ) {
        val result = try {
            val conn = post(ctx, "/api/devices/heartbeat", body, deviceId, headers)
            val code = conn.responseCode
            val raw  = readBody(conn)
            conn.disconnect()

            // Only 200 parses a body. A 404 maps to the fixed "NOT_REGISTERED" error so callers
            // can test for it; other codes give "HTTP <code>".
            when (code) {
                200 -> {
                    val j           = JSONObject(raw)
                    val licence     = j.optJSONObject("licence")
                    // If pending_update is missing, both update flags are false. A type of
                    // "mandatory" sets only the mandatory flag, and any other type, including
                    // none, sets only the optional flag.
                    val pendingUpdate = j.optJSONObject("pending_update")
                    // The server message is an object whose body and title each become null when
                    // blank.
                    val messageObj  = j.optJSONObject("message")
                    HeartbeatResult(
                        success          = true,
                        deviceStatus     = j.optString("device_status", "active"),
                        licenceKey       = licence?.optString("license_key")?.takeIf { it.isNotBlank() },
                        licenceType      = licence?.optString("license_type")?.takeIf { it.isNotBlank() },
                        expiryDate       = licence?.optString("expiry_date")?.takeIf { it.isNotBlank() },
                        hasMandatoryUpdate = pendingUpdate?.optString("type") == "mandatory",
                        hasOptionalUpdate  = pendingUpdate != null && pendingUpdate.optString("type") != "mandatory",
                        message          = messageObj?.optString("body")?.takeIf { it.isNotBlank() },
                        messageTitle     = messageObj?.optString("title")?.takeIf { it.isNotBlank() }
                    )
                }
                404  -> HeartbeatResult(false, error = "NOT_REGISTERED")
                else -> HeartbeatResult(false, error = "HTTP $code")
            }
        } catch (e: Exception) {
            Log.e(TAG, "heartbeat failed: ${e.message}")
            HeartbeatResult(false, error = e.message)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Licence validation (background thread) ────────────────────────────────

    /**
     * POST /api/devices/validate-licence
     * Body: { "licence_key": "..." }
     */
    fun validateLicence(
        ctx: Context,
        licenceKey: String,
        onResult: (ValidateResult) -> Unit
    ) {
        val deviceId = getDeviceId(ctx)
        val bodyJson = JSONObject().apply {
            // The key is normalised before signing: " abcd-1234 " becomes "ABCD-1234".
            put("licence_key", licenceKey.trim().uppercase())
        }.toString()
        val headers = DmsAuth.sign(deviceId, bodyJson)
        Thread { validateLicenceRemote(ctx, bodyJson, deviceId, headers, onResult) }.start()
    }

    /** Runs on a background thread — makes the HTTP call and posts the result to main. */
    fun validateLicenceRemote(
        ctx: Context,
        body: String,
        deviceId: String,
        headers: DmsAuth.SignedHeaders,
        onResult: (ValidateResult) -> Unit
    ) {
        val result = try {
            val conn = post(ctx, "/api/devices/validate-licence", body, deviceId, headers)
            @Suppress("UNUSED_VARIABLE") val code = conn.responseCode
            // readBody falls back to the error stream for non-2xx codes, so the result comes from
            // the JSON body whatever the status. An empty or non-JSON body throws below and
            // becomes valid=false with an error.
            val raw  = readBody(conn)
            conn.disconnect()
            val j = JSONObject(raw)
            // valid defaults to false when the field is missing, and daysRemaining defaults to 0.
            ValidateResult(
                valid         = j.optBoolean("valid", false),
                status        = j.optString("status").takeIf { it.isNotBlank() },
                licenceType   = j.optString("licence_type").takeIf { it.isNotBlank() },
                expiryDate    = j.optString("expiry_date").takeIf { it.isNotBlank() },
                daysRemaining = j.optInt("days_remaining", 0),
                reason        = j.optString("reason").takeIf { it.isNotBlank() }
            )
        } catch (e: Exception) {
            Log.e(TAG, "validateLicence failed: ${e.message}")
            ValidateResult(false, error = e.message)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Licence request (background thread, no auth) ──────────────────────────

    /**
     * POST /api/licence/request
     * Body: { device_id, app_code, app_version }
     * No X-Device-ID / signature headers required.
     */
    fun requestLicenceKey(ctx: Context, onResult: (LicenceRequestResult) -> Unit) {
        // This call is unsigned: the device id goes in the body and no X-Device-ID or signature
        // header is set.
        val deviceId = getDeviceId(ctx)
        val bodyJson = JSONObject().apply {
            put("device_id",   deviceId)
            put("app_code",    "WMS_ENDPOINT_ADVANCED")
            put("app_version", "v01")
        }.toString()
        // Unlike checkHealth, the base URL for this call is resolved inside the worker thread.
        Thread { requestLicenceKeyRemote(ctx, bodyJson, onResult) }.start()
    }

    /** Runs on a background thread — makes the HTTP call and posts the result to main. */
    private fun requestLicenceKeyRemote(
        ctx: Context,
        body: String,
        onResult: (LicenceRequestResult) -> Unit
    ) {
        val result = try {
            // Resolved on the worker thread, so configuration changes made after the call started
            // can still apply.
            val base = dmsBaseUrl(ctx)
            val conn = (URL("$base/api/licence/request")
                .openConnection() as HttpURLConnection).apply {
                requestMethod  = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout    = READ_TIMEOUT_MS
                doOutput       = true
                setRequestProperty("Content-Type", "application/json")
            }
            OutputStreamWriter(conn.outputStream, "UTF-8").use { it.write(body) }

            val code = conn.responseCode
            val raw  = readBody(conn)
            conn.disconnect()

            // Only 201 counts as success; any other code, 200 included, yields "HTTP <code>"
            // unless it is 400.
            when (code) {
                201  -> {
                    val j = JSONObject(raw)
                    LicenceRequestResult(
                        success   = true,
                        message   = j.optString("message", "Request received."),
                        requestId = j.optString("request_id").takeIf { it.isNotBlank() }
                    )
                }
                // The server's "error" field is used when the body is JSON; otherwise the fixed
                // missing-field text applies.
                400  -> LicenceRequestResult(false,
                    error = try { JSONObject(raw).optString("error") } catch (_: Throwable) { "Missing required field" })
                else -> LicenceRequestResult(false, error = "HTTP $code")
            }
        } catch (e: Exception) {
            Log.e(TAG, "licenceRequest failed: ${e.message}")
            LicenceRequestResult(false, error = e.message)
        }
        Handler(Looper.getMainLooper()).post { onResult(result) }
    }

    // ── Convenience accessors ─────────────────────────────────────────────────

    fun getDeviceUuid(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_DEVICE_UUID, null)

    /**
     * False until a registration response has carried a non-blank device_uuid.
     */
    fun isRegistered(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_REGISTERED, false)

    /**
     * Delegates to LicenseManager, so every request here uses the same device identifier as
     * licence checks.
     */
    fun getDeviceId(ctx: Context): String =
        LicenseManager.getDeviceId(ctx)

    // ── Private helpers ───────────────────────────────────────────────────────

    /** Configured DMS server URL, or the built-in default when blank; trailing slashes removed. */
    private fun dmsBaseUrl(ctx: Context): String {
        // Trims whitespace, falls back to the built-in host when blank, then strips every trailing
        // slash. A value ending in "//" loses both, so appended paths such as "/api/health" never
        // produce a double slash.
        val configured = GlobalState.config.dmsServerUrl.trim()
        return (if (configured.isBlank()) "https://dms-server.example" else configured).trimEnd('/')
    }

    /**
     * Makes an HTTP POST with signed headers.
     * MUST be called from a background thread — blocking I/O.
     */
    private fun post(
        ctx: Context,
        path: String,
        body: String,
        deviceId: String,
        signed: DmsAuth.SignedHeaders
    ): HttpURLConnection {
        // The base URL is resolved per request, so configuration changes take effect on the next
        // call.
        val base = dmsBaseUrl(ctx)
        val conn = (URL("$base$path").openConnection() as HttpURLConnection).apply {
            requestMethod  = "POST"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout    = READ_TIMEOUT_MS
            doOutput       = true
            setRequestProperty("Content-Type",         "application/json")
            // These three headers carry the identity and signature; the signature was computed
            // over the same body written below.
            setRequestProperty("X-Device-ID",          deviceId)
            setRequestProperty("X-Timestamp",          signed.timestamp)
            setRequestProperty("X-Device-Signature",   signed.signature)
        }
        // The body is fully written and the stream closed before returning; the request itself is
        // sent when the caller reads responseCode.
        OutputStreamWriter(conn.outputStream, "UTF-8").use { it.write(body) }
        return conn
    }

    /**
     * Chooses the stream by status, because reading inputStream on an error status throws instead
     * of returning the body.
     */
    private fun readBody(conn: HttpURLConnection): String {
        // If the code cannot be read it becomes 0, which routes to the error-stream branch.
        val code = try { conn.responseCode } catch (_: Throwable) { 0 }
        return if (code in 200..299) {
            conn.inputStream.bufferedReader().readText()
        } else {
            // errorStream can be null, for example when there is no error body; that case yields
            // an empty string.
            conn.errorStream?.bufferedReader()?.readText() ?: ""
        }
    }

    /**
     * Writes the UUID and the registered flag in one edit, so isRegistered turns true together
     * with a stored UUID.
     */
    private fun saveUuid(ctx: Context, uuid: String) {
        // apply() commits asynchronously; the in-memory values are visible to the accessors at
        // once.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_DEVICE_UUID, uuid)
            .putBoolean(KEY_REGISTERED, true)
            .apply()
    }
}
