package com.nornenor.endpoint.common

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * DMS HMAC authentication signer.
 *
 * Formula:
 *   timestamp = currentUnixEpochSeconds().toString()
 *   signature = lowercase hex of HMAC-SHA256(
 *       key  = SECRET,
 *       data = UPPER(device_id) + "|" + timestamp + "|" + bodyJson,
 *   )
 */
object DmsAuth {
    /** Shared HMAC key. */
    private const val SECRET = "YOUR_DMS_SHARED_SECRET"

    data class SignedHeaders(val timestamp: String, val signature: String)

    fun sign(deviceId: String, bodyJson: String): SignedHeaders {
        /**
         * Whole seconds since the epoch, truncated; the same value goes into the payload and the
         * returned headers.
         */
        val ts = (System.currentTimeMillis() / 1000).toString()
        /**
         * bodyJson must be byte-identical to the body actually sent, or the signature will not
         * verify.
         */
        val payload = "${deviceId.uppercase()}|$ts|$bodyJson"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(SECRET.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        /**
         * Each byte gives two lowercase hex digits (-1 gives "ff"), so the signature is always 64
         * characters.
         */
        val sig = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return SignedHeaders(timestamp = ts, signature = sig)
    }
}
