package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DMS server (a server that commands devices), not part of the app; the setting
 * dmsServerUrl points at {@link #url()}. It keeps the devices that registered (in memory), checks
 * the HMAC signature of signed calls with the shared secret it is given, and records what arrives:
 * GET /api/health; POST /api/devices/register (201, a device_uuid); POST /api/devices/heartbeat
 * (200 "active", or 404 for a device that has not registered). It pushes no licence, update or
 * message. Its licence calls (validate-licence, licence/request) are refused as by
 * {@link LicenceServer}.
 */
public final class DmsServer extends StandInServer {

    private final String sharedSecret;
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    public DmsServer(String sharedSecret) throws IOException {
        super();
        this.sharedSecret = sharedSecret;
    }

    @Override
    protected Response answer(Request request) {
        try {
            String deviceId = request.headers.getOrDefault("x-device-id", "");
            switch (request.method + " " + request.target) {
                case "GET /api/health":
                    return new Response(200, new JSONObject()
                            .put("database", "in-memory")
                            .put("device_count", devices.size())
                            .put("message", "DMS stand-in").toString());
                case "POST /api/devices/register":
                    if (!signedCorrectly(request)) return badSignature();
                    String uuid = devices.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString());
                    return new Response(201, new JSONObject()
                            .put("device_uuid", uuid)
                            .put("dms_enabled", true).toString());
                case "POST /api/devices/heartbeat":
                    if (!signedCorrectly(request)) return badSignature();
                    if (!devices.containsKey(deviceId)) {
                        return new Response(404, new JSONObject().put("error", "Device not registered").toString());
                    }
                    return new Response(200, new JSONObject().put("device_status", "active").toString());
                default:
                    return LicenceServer.refusal();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** X-Device-Signature = lower-case hex HMAC-SHA256(secret, UPPER(X-Device-ID) + "|" + X-Timestamp + "|" + body). */
    private boolean signedCorrectly(Request request) {
        String payload = request.headers.getOrDefault("x-device-id", "").toUpperCase(Locale.ROOT)
                + "|" + request.headers.getOrDefault("x-timestamp", "") + "|" + request.body;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sharedSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString().equals(request.headers.get("x-device-signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Response badSignature() throws JSONException {
        return new Response(401, new JSONObject().put("error", "Bad signature").toString());
    }
}
