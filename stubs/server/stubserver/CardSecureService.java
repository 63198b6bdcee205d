/*
 * Stand-in for the payment SDK's card tokenizing end point, GET https://fts.bralavan.com:8443/cardsecure/cs
 * ?action=..&data=..&type=json (BuildConfig.BRALAVAN_END_POINTS). It answers {"action": <the action>, "data": <token>}
 * with a token derived from the card data (16 digits: 9, eleven digits of the data's SHA-256, the card's last four),
 * and {"action": "ER", "data": <reason>} for data it cannot take. Actions: CE (a typed card number), CZ (a reader's
 * card data), CR (a wallet's encrypted payload), KG (a public key for wallet payloads).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;

class CardSecureService {

    static final String PATH = "/cardsecure/cs";
    private static String publicKey;

    static void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath()) || !"GET".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = FairPayService.query(exchange.getRequestURI().getRawQuery());
        String action = String.valueOf(q.get("action"));
        String data = q.get("data") == null ? "" : q.get("data").trim();
        String[] reply;
        switch (action) {
            case "CE":
                reply = validCardNumber(data) ? new String[]{"CE", token(data, data)} : error("Invalid card number");
                break;
            case "CZ":
                // The card's own digits are the pan field of the reader's data, when it has one.
                String digits = data.replaceAll("(?s)^(.*;)?pan=([^;]*).*$", "$2").replaceAll("[^0-9]", "");
                reply = digits.length() >= 4 ? new String[]{"CZ", token(data, digits)} : error("Card data could not be read");
                break;
            case "CR":
                reply = !data.isEmpty() && !empty(q.get("eckey")) && !empty(q.get("echash")) && "android".equals(q.get("ectype"))
                        ? new String[]{"CR", token(data + q.get("eckey"), null)} : error("Wallet payload incomplete");
                break;
            case "KG":
                reply = "EC_ANDROID_PAY".equals(q.get("encryptionHandler")) ? new String[]{"KG", publicKey()}
                        : error("Unknown encryption handler");
                break;
            default:
                reply = error("Unknown action");
        }
        JsonObject json = StubServers.obj("action", reply[0], "data", reply[1]);
        if ("KG".equals(reply[0])) {
            json.addProperty("publicKey", reply[1]);
        }
        StubServers.send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String[] error(String reason) {
        return new String[]{"ER", reason};
    }

    /** 13 to 19 digits that pass the Luhn check. */
    static boolean validCardNumber(String pan) {
        if (!pan.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** 9, eleven digits of the data's hash, and the last four of the given digits (or four more of the hash). */
    static String token(String data, String digits) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            String hashDigits = String.format("%040d", new BigInteger(1, hash)).substring(0, 15);
            String last4 = digits != null && digits.length() >= 4 ? digits.substring(digits.length() - 4) : hashDigits.substring(11, 15);
            return "9" + hashDigits.substring(0, 11) + last4;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String publicKey() {
        if (publicKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return publicKey;
    }
}
