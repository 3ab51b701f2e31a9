package standin;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for every licence server the app calls, not part of the app: it always refuses and
 * issues no key. It answers each request with HTTP 403 and a refusal that carries the field each
 * client reads ("status"/"message" for the online licence API, "valid"/"reason" and "error" for
 * the DMS licence calls).
 *
 * Two ways in: the setting licenceApiUrl pointed at {@link #url()}; and the free-trial call, whose
 * URL the app fixes (https://api.licence-portal.example/...), through the JVM's own proxy setting
 * (https.proxyHost=127.0.0.1, https.proxyPort={@link #port()}): its CONNECT is refused here, so no
 * TLS is spoken and no body passes.
 */
public final class LicenceServer extends StandInServer {

    static final String REFUSAL = "Refused by the licence server stand-in: no licence is issued.";

    public LicenceServer() throws IOException {
        super();
    }

    /** The refusal every licence call gets, also given by {@link DmsServer} for its licence calls. */
    static Response refusal() {
        try {
            return new Response(403, new JSONObject()
                    .put("status", "refused")
                    .put("message", REFUSAL)
                    .put("valid", false)
                    .put("reason", REFUSAL)
                    .put("error", REFUSAL)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response answer(Request request) {
        return refusal();
    }
}
