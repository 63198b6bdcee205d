/*
 * Stand-in for the Google Pay pass service, GET https://master.fairpay.example/Master_WCF/api/GooglePay/
 * AddTicketToGooglePayByClass?UserID=&UserToken=&FairID=&BandRFID= : for the logged-in user's band it answers a JSON
 * string holding a "save to Google Pay" JWT whose event ticket carries the band's QR value, signed (HS256) with this
 * stand-in's own key.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class FairPayService {

    /**
     * The path is compared exactly, so any other path under the same host, even with a trailing
     * slash, gets the 404 below.
     */
    static final String PASS_PATH = "/Master_WCF/api/GooglePay/AddTicketToGooglePayByClass";
    /**
     * Used as the token's iss claim and as the prefix of the ticket's id and class id, e.g.
     * "fairpay-stub.fair3" for fair 3.
     */
    static final String ISSUER = "fairpay-stub";
    /**
     * HMAC key for the signature; a token made here verifies only against these same bytes.
     */
    private static final byte[] SIGNING_KEY = "fairpay stand-in signing key".getBytes(StandardCharsets.UTF_8);

    static void handle(HttpExchange exchange) throws IOException {
        if (!PASS_PATH.equals(exchange.getRequestURI().getPath()) || !"GET".equals(exchange.getRequestMethod())) {
            // Even the 404 body is a JSON string, the same shape as a successful reply.
            StubServers.send(exchange, 404, "application/json", json("Not found."));
            return;
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        StubState s = StubServers.state();
        String jwt;
        // Locks the same shared state object MasterService locks, so a login, logout or band
        // change there is never seen half done here.
        synchronized (s) {
            StubState.User u = s.user(MasterService.intOf(q.get("UserID")));
            // The same session rule as MasterService.auth: a logged-out user has an empty token,
            // which never matches, even when UserToken is empty too.
            if (u == null || !u.loggedIn || u.token.isEmpty() || !u.token.equals(q.get("UserToken"))) {
                StubServers.send(exchange, 401, "application/json", json(MasterService.SESSION_EXPIRED));
                return;
            }
            // String.valueOf turns a missing BandRFID into the text "null", which is then looked
            // up like any other RFID.
            StubState.Band b = s.band(String.valueOf(q.get("BandRFID")));
            // The band must belong to this user and to the FairID sent; a missing FairID reads as
            // 0 through intOf.
            if (b == null || b.userId != u.id || b.fairId != MasterService.intOf(q.get("FairID"))) {
                StubServers.send(exchange, 404, "application/json", json(MasterService.BAND_NOT_FOUND));
                return;
            }
            jwt = jwt(u, b, s.fair(b.fairId));
        }
        StubServers.send(exchange, 200, "application/json", json(jwt));
    }

    private static byte[] json(String text) {
        // Writes the text as a quoted, escaped JSON string literal, so both the error messages and
        // the token reach the client as one JSON string.
        return new JsonPrimitive(text).toString().getBytes(StandardCharsets.UTF_8);
    }

    static String jwt(StubState.User u, StubState.Band b, StubState.Fair f) {
        // The ticket id joins the issuer and the band's RFID, e.g. "fairpay-stub.ABC123", and the
        // QR code carries the bare RFID.
        JsonObject ticket = StubServers.obj("id", ISSUER + "." + b.bandRfid, "classId", ISSUER + ".fair" + f.id,
                "state", "active", "ticketHolderName", u.name, "eventName", f.name,
                "barcode", StubServers.obj("type", "qrCode", "value", b.bandRfid));
        JsonObject objects = new JsonObject();
        objects.add("eventTicketObjects", StubServers.array(ticket));
        // iat is in whole seconds since the epoch, as JWT claims expect.
        JsonObject claims = StubServers.obj("iss", ISSUER, "aud", "google", "typ", "savetowallet",
                "iat", System.currentTimeMillis() / 1000, "payload", objects);
        // JWT segments use base64url without "=" padding.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The header is a fixed literal, so its encoded segment is the same on every call; only
        // the claims change.
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            // The signature covers the UTF-8 bytes of "header.claims", and the three segments are
            // joined with dots.
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // HmacSHA256 is an algorithm every Java platform must provide, so this wraps a checked
            // exception that is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Also used by CardSecureService to read its query.
     */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        // split drops trailing empty pieces, so "a=1&" gives one entry; each pair is cut at its
        // first '=', so "a=b=c" maps a to "b=c", and a pair with no '=' maps to "". A later
        // duplicate key replaces the earlier value.
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }
}
