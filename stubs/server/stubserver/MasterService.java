/*
 * Stand-in for the app's server, https://master.service.example/Master_WCF/Service1.svc/<Endpoint> (NetworkParam):
 * every endpoint takes a JSON POST and answers {"<Endpoint>Result": {"resultStatus": {"Status", "StatusMessage"},
 * ...}}, computed from StubState and the request. Also serves the image URLs its data hands out
 * (https://master.service.example/images/<name>.png) as plain placeholder PNGs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import stubserver.StubState.Band;
import stubserver.StubState.BandAddOn;
import stubserver.StubState.Coupon;
import stubserver.StubState.CouponClaim;
import stubserver.StubState.Event;
import stubserver.StubState.Fair;
import stubserver.StubState.Pack;
import stubserver.StubState.PaymentMethod;
import stubserver.StubState.Receipt;
import stubserver.StubState.StockBand;
import stubserver.StubState.Ticket;
import stubserver.StubState.TicketOrder;
import stubserver.StubState.Transfer;
import stubserver.StubState.User;
import stubserver.StubState.Visit;

/**
 * One instance answers one request: handle builds it under the state's lock, answer stores the
 * parsed body in req for str to read, and auth sets user, which myBand, card and fillOnRefusal
 * read, so an endpoint must call auth before those.
 */
class MasterService {

    /**
     * The endpoint name is whatever follows this prefix, e.g. ".../Service1.svc/Login" gives
     * "Login".
     */
    static final String SERVICE_PATH = "/Master_WCF/Service1.svc/";
    /**
     * Any GET under this prefix gets a PNG, whatever the file name; the name is only passed to
     * placeholderPng.
     */
    static final String IMAGE_PATH = "/images/";

    /**
     * FairPayService sends this same text for a bad session.
     */
    static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";
    static final String BAND_NOT_FOUND = "Wristband not found on your account.";

    /** A failed request: its Status is 0 and the message is what the screen shows. */
    static class Refusal extends RuntimeException {
        /**
         * Thrown from any endpoint method and caught in answer; whatever the method changed before
         * throwing stays changed, because nothing is rolled back.
         */
        Refusal(String message) {
            super(message);
        }
    }

    private final StubState s;
    /**
     * Replaced at the start of each answer; str reads every request value from it.
     */
    private JsonObject req;
    /**
     * Null until auth succeeds in this request.
     */
    private User user;

    private MasterService(StubState state) {
        this.s = state;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Image requests are answered before the state is locked, so they are neither logged nor
        // counted.
        if (path.startsWith(IMAGE_PATH) && "GET".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 200, "image/png", StubServers.placeholderPng(path));
            return;
        }
        if (!path.startsWith(SERVICE_PATH) || !"POST".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 404, "text/plain", "Endpoint not found.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // An unknown name still gets through to call, which returns null for it and leads to the
        // 404 below.
        String endpoint = path.substring(SERVICE_PATH.length());
        JsonObject request;
        try {
            String body = new String(StubServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // An empty body counts as {}, and a JSON array or primitive becomes an empty object,
            // so the endpoint sees no fields and auth refuses it; only text that is not JSON at
            // all gets the 400.
            JsonElement parsed = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            request = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            StubServers.send(exchange, 400, "text/plain", "The request body is not JSON.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        StubState state = StubServers.state();
        // The whole answer runs under the state's lock, so concurrent requests and FairPayService
        // see each endpoint's changes all at once or not at all.
        synchronized (state) {
            // Every POST to the service is logged by endpoint name before it is answered,
            // including unknown endpoints and refused requests.
            state.requests.add(endpoint);
            reply = new MasterService(state).answer(endpoint, request);
        }
        // Only an unknown endpoint gives null; a refusal still answers 200 with Status 0.
        if (reply == null) {
            StubServers.send(exchange, 404, "text/plain", "Endpoint not found.".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServers.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Builds {"<Endpoint>Result": {"resultStatus": {"Status", "StatusMessage"}, ...fields}}, with
     * Status 1 on success and 0 on a Refusal.
     */
    private JsonObject answer(String endpoint, JsonObject request) {
        req = request;
        JsonObject body = new JsonObject();
        String message;
        int status = 1;
        try {
            message = call(endpoint, body);
            // Only the default branch of call returns null, and it adds no fields; every known
            // endpoint returns at least "".
            if (message == null && body.size() == 0) {
                return null;
            }
        } catch (Refusal r) {
            status = 0;
            message = r.getMessage();
            // Fields the endpoint added before refusing are dropped; only what fillOnRefusal adds
            // goes out with the refusal.
            body = new JsonObject();
            fillOnRefusal(endpoint, body);
        }
        JsonObject result = new JsonObject();
        JsonObject resultStatus = new JsonObject();
        resultStatus.addProperty("Status", status);
        resultStatus.addProperty("StatusMessage", message == null ? "" : message);
        result.add("resultStatus", resultStatus);
        // The fields follow resultStatus in the order the endpoint added them.
        for (String key : body.keySet()) {
            result.add(key, body.get(key));
        }
        JsonObject reply = new JsonObject();
        // e.g. endpoint "Login" gives the key "LoginResult".
        reply.add(endpoint + "Result", result);
        return reply;
    }

    /** Values the screens read before they look at the Status stay right on a refusal too. */
    private void fillOnRefusal(String endpoint, JsonObject body) {
        // user is set only when auth passed before the refusal, so a session refusal carries no
        // extra fields.
        if (user != null && ("GetListOfUserWristBands".equals(endpoint) || "GetListOfCoupons".equals(endpoint))) {
            // A missing FairID reads as 0.
            int fairId = intOf(str("FairID"));
            body.addProperty("RewardsStars", s.starsOf(user.id, fairId).stars);
            if ("GetListOfUserWristBands".equals(endpoint)) {
                body.addProperty("IsCouponsAvailable", couponsAvailable(fairId));
            }
        }
    }

    /** Fills the endpoint's reply fields into body and returns its StatusMessage; null for an unknown endpoint. */
    private String call(String endpoint, JsonObject body) {
        // Each method below adds its reply fields to body and throws Refusal for a request it
        // cannot take.
        switch (endpoint) {
            case "Login": return login(body);
            case "LoginWithFacebook": return socialLogin(body, "FacebookID");
            case "LoginWithGoogle": return socialLogin(body, "GoogleID");
            case "ForgotPassword": return forgotPassword();
            case "Logout": return logout();
            case "UpdateUserProfile": return updateUserProfile();
            case "GetAWSCredentials": return awsCredentials(body);
            case "GetUserFairList": return userFairList(body);
            case "GetEventsList": return eventsList(body);
            case "AddUserWristBands": return addUserWristBands(body);
            case "GetListOfUserWristBands": return listOfUserWristBands(body);
            case "UpdateUserWristBandInfo": return updateUserWristBandInfo(body);
            case "GetFairPriceCreditMapping": return fairPriceCreditMapping(body);
            case "ReloadWristBand": return reloadWristBand();
            case "UpdateAutoReloadSetting": return updateAutoReload();
            case "DisableAutoReload": return disableAutoReload();
            case "ReportBand": return reportBand();
            case "PauseResumeWristband": return pauseResume();
            case "ReplaceBand": return replaceBand(body);
            case "RemoveBand": return removeBand();
            case "GetBandTransactionHistory": return bandTransactionHistory(body);
            case "GetListOfCoupons": return listOfCoupons(body);
            case "ClaimCoupon": return claimCoupon(body);
            case "ClaimRewardsStars": return claimRewardsStars(body);
            case "CreatePayByPhoneCard": return createPayByPhoneCard(body);
            case "ConvertBandToPayByPhone": return convertBandToPayByPhone(body);
            case "GetAllBralaVanPaymentMethod": return allPaymentMethods(body);
            case "AddEditBralaVanPaymentMethod": return addEditPaymentMethod(body);
            case "DeleteBralaVanPaymentMethod": return deletePaymentMethod();
            case "CheckGiftBitAvailability": return checkGiftBit(body);
            case "GetGiftBitVendors": return giftBitVendors(body);
            case "ClaimGiftBitCard": return claimGiftBitCard();
            case "GetETicketDetails": return eTicketDetails(body);
            case "ImportEticketToPhone": return importETickets(body);
            default: return null;
        }
    }

    // ---- Accounts ----

    private String login(JsonObject body) {
        String email = str("Email");
        String password = str("Password");
        // str trims, so an email or password of only spaces counts as missing.
        if (email.isEmpty() || password.isEmpty()) {
            throw new Refusal("Please enter your email and password.");
        }
        User u = s.user(email);
        if (u == null) {
            throw new Refusal("No account was found for this email address.");
        }
        // An account with a null password, such as one made by a social login, cannot log in with
        // a password.
        if (u.password == null || !u.password.equals(password)) {
            throw new Refusal("Invalid password. Please try again.");
        }
        // startSession makes a new token, so any token handed out before stops passing auth.
        startSession(u);
        body.add("getUserResult", userResult(u));
        return "Login successful.";
    }

    /** Facebook and Google: the social id names the account; an unknown id joins the account of its e-mail, or a new one. */
    private String socialLogin(JsonObject body, String idKey) {
        String socialId = str(idKey);
        String email = str("Email");
        if (socialId.isEmpty()) {
            throw new Refusal("Could not read your social account. Please try again.");
        }
        User u = null;
        // The loop does not stop early, so if several accounts hold the same social id the last
        // one wins.
        for (User candidate : s.users) {
            if (socialId.equals("FacebookID".equals(idKey) ? candidate.facebookId : candidate.googleId)) {
                u = candidate;
            }
        }
        if (u == null) {
            // An email is needed only when the social id is not linked to any account yet.
            if (email.isEmpty()) {
                throw new Refusal("Please allow email address from Social account to log in.");
            }
            u = s.user(email);
            if (u == null) {
                // A new account takes the request's Name and has no password.
                u = newUser(str("Name"), email);
            }
            // Links the social id to the account, so later logins with that id find it without an
            // email.
            if ("FacebookID".equals(idKey)) {
                u.facebookId = socialId;
            } else {
                u.googleId = socialId;
            }
        }
        startSession(u);
        body.add("getUserResult", userResult(u));
        return "Login successful.";
    }

    private String forgotPassword() {
        User u = s.user(str("Email"));
        if (u == null) {
            throw new Refusal("No account was found for this email address.");
        }
        // Only the address is recorded; no mail is sent from here.
        s.passwordResetMails.add(u.email);
        return "We have sent you an email with a link to reset your password.";
    }

    private String logout() {
        User u = auth();
        // Clearing the token means the old token fails both here and in FairPayService.
        u.loggedIn = false;
        u.token = "";
        return "You have been logged out.";
    }

    private String updateUserProfile() {
        User u = auth();
        String updates = str("ShouldReceiveEmailUpdates");
        // Only "1" or "0" change the setting; any other value leaves it as it was.
        if ("1".equals(updates) || "0".equals(updates)) {
            u.shouldReceiveEmailUpdates = updates;
        }
        // Checked after the email-updates setting has already been stored, so a refused email
        // change still keeps that setting; using the account's own address again is allowed.
        if (!str("Email").isEmpty()) {
            User other = s.user(str("Email"));
            if (!validEmail(str("Email")) || (other != null && other != u)) {
                throw new Refusal("This email address cannot be used.");
            }
            u.email = str("Email");
        }
        if (!str("Name").isEmpty()) {
            u.name = str("Name");
        }
        // An empty Password leaves the password unchanged.
        if (!str("Password").isEmpty()) {
            u.password = str("Password");
        }
        return "Your profile has been updated.";
    }

    private String awsCredentials(JsonObject body) {
        auth();
        body.addProperty("AWS_ACCESS_KEY", s.aws.accessKey);
        body.addProperty("AWS_SECRET_KEY", s.aws.secretKey);
        body.addProperty("AWS_BucketName", s.aws.bucket);
        // An empty message with Status 1: the fields are the answer.
        return "";
    }

    private User newUser(String name, String email) {
        User u = new User();
        u.id = s.newId();
        u.name = name;
        u.email = email;
        s.users.add(u);
        return u;
    }

    private void startSession(User u) {
        // A random UUID in upper case becomes the session token, which auth compares
        // case-sensitively.
        u.token = UUID.randomUUID().toString().toUpperCase(Locale.US);
        u.loggedIn = true;
        // Both are overwritten on every login and become "" when the request leaves them out.
        u.deviceToken = str("DeviceToken");
        u.version = str("Version");
    }

    private JsonObject userResult(User u) {
        // The fair reported is the one of the last band in bandsOf order; with no bands, FairID is
        // 0 and FairName "".
        List<Band> bands = s.bandsOf(u.id);
        Band latest = bands.isEmpty() ? null : bands.get(bands.size() - 1);
        Fair fair = latest == null ? null : s.fair(latest.fairId);
        return StubServers.obj("UserID", u.id, "UserToken", u.token, "Name", u.name, "Email", u.email,
                "PhotoURL", u.photoUrl, "NoofBands", bands.size(),
                "ShouldReceiveEmailUpdates", u.shouldReceiveEmailUpdates,
                "FairID", fair == null ? 0 : fair.id, "FairName", fair == null ? "" : fair.name);
    }

    /** The request's UserID and UserToken must name a logged-in user. */
    private User auth() {
        // A missing or non-numeric UserID reads as 0.
        User u = s.user(intOf(str("UserID")));
        // A stored token of "" never passes, which is how a logged-out user is refused.
        if (u == null || !u.loggedIn || u.token.isEmpty() || !u.token.equals(str("UserToken"))) {
            throw new Refusal(SESSION_EXPIRED);
        }
        // Sets the user that myBand, card and fillOnRefusal rely on later in this request.
        user = u;
        return u;
    }

    // ---- Fairs and events ----

    private String userFairList(JsonObject body) {
        User u = auth();
        List<Fair> mine = new ArrayList<>();
        // Lists each fair the user has a band for once, skipping a fair already in the list.
        for (Band b : s.bandsOf(u.id)) {
            Fair f = s.fair(b.fairId);
            if (!mine.contains(f)) {
                mine.add(f);
            }
        }
        body.add("getAllFairs", fairList(mine));
        return "";
    }

    private JsonArray fairList(List<Fair> fairs) {
        // A missing coordinate gives NaN, and distance then measures from 0,0.
        double lat = num(str("Latitude"));
        double lng = num(str("Longitude"));
        List<JsonObject> list = new ArrayList<>();
        for (Fair f : fairs) {
            list.add(StubServers.obj("ID", f.id, "Name", f.name, "Latitude", f.latitude, "Longitude", f.longitude,
                    "FairImageURL", f.imageUrl, "Distance", distance(lat, lng, f.latitude, f.longitude)));
        }
        return sortedByDistance(list);
    }

    private String eventsList(JsonObject body) {
        auth();
        double lat = num(str("Latitude"));
        double lng = num(str("Longitude"));
        List<JsonObject> list = new ArrayList<>();
        // Lists the events of every fair, not only those of the user's fairs.
        for (Fair f : s.fairs) {
            for (Event e : f.events) {
                list.add(StubServers.obj("ID", e.id, "Name", e.name, "Address", e.address, "City", e.city,
                        "State", e.state, "Latitude", e.latitude, "Longitude", e.longitude,
                        "Distance", distance(lat, lng, e.latitude, e.longitude),
                        "EventCoverImageURL", e.coverImageUrl, "EventImageURL", e.imageUrl,
                        "NotesAndInstructions", e.notesAndInstructions, "EventDuration", e.eventDuration,
                        "EventStartDate", e.eventStartDate, "EventEndDate", e.eventEndDate,
                        "LiabilityLegalText", e.liabilityLegalText,
                        "IsLiabilityReleaseEnabled", e.isLiabilityReleaseEnabled,
                        "IsPayByPhoneFeesNoticeEnabled", f.isPayByPhoneFeesNoticeEnabled,
                        "PayByPhoneFees", f.payByPhoneFees,
                        "FairDetail", StubServers.obj("ID", f.id, "Name", f.name, "FairImageURL", f.imageUrl)));
            }
        }
        body.add("EventsList", sortedByDistance(list));
        return "";
    }

    private static JsonArray sortedByDistance(List<JsonObject> list) {
        // List.sort is stable, so entries at the same distance keep the order they were added in.
        list.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** Great-circle distance in miles, to two places. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        // A missing or unreadable origin is treated as 0,0, so every entry still gets a distance
        // to sort on.
        if (Double.isNaN(lat1) || Double.isNaN(lng1)) {
            lat1 = 0;
            lng1 = 0;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula with an earth radius of 3958.8 miles: one degree of latitude gives
        // 3958.8 × π/180 ≈ 69.09 miles.
        double miles = 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Rounds to hundredths, e.g. 12.3456 becomes 1234.56, then 1235, then 12.35.
        return Math.round(miles * 100) / 100.0;
    }

    private Fair fairOf(String fairId) {
        // An unknown or missing FairID (read as 0) is refused.
        Fair f = s.fair(intOf(fairId));
        if (f == null) {
            throw new Refusal("This event could not be found.");
        }
        return f;
    }

    private static Event event(Fair f, int eventId) {
        // Returns null when the fair has no event with that id.
        for (Event e : f.events) {
            if (e.id == eventId) {
                return e;
            }
        }
        return null;
    }

    private static Pack pack(Fair f, int id) {
        // Credit packs are searched before add-ons, so an id used by both resolves to the credit
        // pack.
        for (Pack p : f.creditPacks) {
            if (p.id == id) {
                return p;
            }
        }
        for (Pack p : f.addOns) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // ---- Bands ----

    private String addUserWristBands(JsonObject body) {
        User u = auth();
        Fair f = fairOf(str("FairID"));
        String barcode = str("Barcode");
        if (barcode.isEmpty()) {
            throw new Refusal("Please enter the barcode from your receipt.");
        }
        Receipt r = receipt(barcode);
        if (r == null) {
            throw new Refusal("Invalid barcode. Please check the number and try again.");
        }
        if (r.claimedBy != 0) {
            throw new Refusal("This barcode has already been added to an account.");
        }
        // The receipt must belong to the fair the request names.
        if (r.fairId != f.id) {
            throw new Refusal("This barcode does not belong to " + f.name + ".");
        }
        Event e = event(f, intOf(str("EventID")));
        boolean agreed = "1".equals(str("HasAgreedLiabilityRelease"));
        // The release is required only when the event is found and has it enabled; an unknown
        // EventID skips the check.
        if (e != null && e.isLiabilityReleaseEnabled && !agreed) {
            throw new Refusal("Please agree to the liability release to continue.");
        }
        // The receipt is marked as claimed, so adding the same barcode again is refused.
        r.claimedBy = u.id;
        JsonArray added = new JsonArray();
        // One band per stock band on the receipt, each taking that band's balance and the same
        // BandAddOn objects.
        for (StockBand stock : r.bands) {
            Band b = newBand(u, f, stock.bandRfid);
            b.balance = stock.balance;
            b.addOns.addAll(stock.addOns);
            b.hasAgreedLiabilityRelease = agreed;
            added.add(StubServers.obj("ID", b.id, "BandRFID", b.bandRfid, "Name", b.name));
        }
        body.add("getUserWristBandResult", added);
        // e.g. a receipt with 3 bands gives "3 wristbands added successfully."
        return r.bands.size() == 1 ? "Wristband added successfully." : r.bands.size() + " wristbands added successfully.";
    }

    private Receipt receipt(String barcodeOrRfid) {
        // The first receipt in the list wins; it matches its barcode ignoring case or, for a
        // receipt with just one band, that band's RFID.
        for (Receipt r : s.receipts) {
            if (r.barcode.equalsIgnoreCase(barcodeOrRfid)) {
                return r;
            }
            if (r.bands.size() == 1 && r.bands.get(0).bandRfid.equalsIgnoreCase(barcodeOrRfid)) {
                return r;
            }
        }
        return null;
    }

    private Band newBand(User u, Fair f, String rfid) {
        Band b = new Band();
        b.id = s.newId();
        b.userId = u.id;
        b.fairId = f.id;
        b.bandRfid = rfid;
        b.dateCreated = StubState.now();
        // Counts the user's bands at this fair before adding the new one, so the first is
        // "Wristband 1" and the second "Wristband 2"; after a removal a number can come up again.
        int n = 1;
        for (Band other : s.bandsOf(u.id)) {
            if (other.fairId == f.id) {
                n++;
            }
        }
        b.name = "Wristband " + n;
        s.bands.add(b);
        return b;
    }

    private String listOfUserWristBands(JsonObject body) {
        User u = auth();
        int fairId = intOf(str("FairID"));
        JsonArray list = new JsonArray();
        for (Band b : s.bandsOf(u.id)) {
            // No fair chosen yet (FairID 0 or -1): all of the user's bands.
            if (b.fairId == fairId || s.fair(fairId) == null) {
                list.add(bandInfo(b));
            }
        }
        // Stars and coupons are reported for the FairID sent, even when it names no fair.
        body.addProperty("RewardsStars", s.starsOf(u.id, fairId).stars);
        body.addProperty("IsCouponsAvailable", couponsAvailable(fairId));
        body.add("getBandInformationList", list);
        return "";
    }

    private boolean couponsAvailable(int fairId) {
        // True when the fair has any coupon at all, claimed or not.
        for (Coupon c : s.coupons) {
            if (c.fairId == fairId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject bandInfo(Band b) {
        Fair f = s.fair(b.fairId);
        int popTotal = 0, popLeft = 0, fastTotal = 0, fastLeft = 0;
        String popDate = "", fastDate = "";
        JsonArray addOns = new JsonArray();
        for (BandAddOn a : b.addOns) {
            // Type 1 is POP and 2 is FastPass, as in addOnTypeName; other types go only into the
            // summary list.
            if (a.addOnTypeId == 1) {
                popTotal += a.totalCount;
                // The no-date counts take remaining uses only from add-ons without a date, and the
                // date reported is that of the last add-on of the type. E.g. POP entries with 3 of
                // 5 left and no date, plus 2 of 2 with a date, give POPTotalCount 7,
                // NoDatePOPCount 3 and the second entry's date.
                popLeft += a.date.isEmpty() ? a.remainingCount : 0;
                popDate = a.date;
            } else if (a.addOnTypeId == 2) {
                fastTotal += a.totalCount;
                fastLeft += a.date.isEmpty() ? a.remainingCount : 0;
                fastDate = a.date;
            }
            addOns.add(StubServers.obj("AddOnType", addOnTypeName(a.addOnTypeId), "AddOnTypeID", a.addOnTypeId,
                    "AttractionID", a.attractionId, "AttractionName", a.attractionName,
                    "TotalCount", a.totalCount, "RemainingCount", a.remainingCount));
        }
        // IsPOPEnabled and IsFastPassEnabled follow the total count, so they stay true after every
        // use is spent.
        return StubServers.obj("ID", b.id, "FairMasterID", b.fairId, "FairName", f.name, "BandRFID", b.bandRfid,
                "Name", b.name, "PhotoURL", b.photoUrl, "Balance", b.balance, "ChargedAmount", b.chargedAmount,
                "ReloadAmount", b.reloadAmount, "ReloadCredit", b.reloadCredit, "MinimumBalance", b.minimumBalance,
                "DateCreated", b.dateCreated, "GuestUserID", b.userId,
                "IsFastPassEnabled", fastTotal > 0, "IsPOPEnabled", popTotal > 0, "HasLost", b.hasLost,
                "NumberOfCreditCard", s.paymentMethodsOf(b.userId).size(), "IsAutoReload", b.isAutoReload,
                "NoDateFastPassCount", fastLeft, "NoDatePOPCount", popLeft,
                "POPTotalCount", popTotal, "FastPassTotalCount", fastTotal, "POPDate", popDate,
                "FastPassDate", fastDate, "IsPayByPhone", b.isPayByPhone, "BandAddOnsSummaryList", addOns);
    }

    private static String addOnTypeName(int type) {
        // Type 0 and any unknown type both read as "Credits".
        return type == 1 ? "POP" : type == 2 ? "FastPass" : type == 3 ? "Gate" : "Credits";
    }

    /** The user's band named by its RFID (what most screens send as BandID) or by its number. */
    private Band myBand(String bandId) {
        // Uses the user set by auth; matches the RFID ignoring case or the numeric id as text, so
        // a band of another user never matches.
        for (Band b : s.bandsOf(user.id)) {
            if (b.bandRfid.equalsIgnoreCase(bandId) || String.valueOf(b.id).equals(bandId)) {
                return b;
            }
        }
        throw new Refusal(BAND_NOT_FOUND);
    }

    private String updateUserWristBandInfo(JsonObject body) {
        auth();
        Band b = myBand(str("WristBandID"));
        // A name is required, while an empty ImageURL clears the photo.
        if (str("UserName").isEmpty()) {
            throw new Refusal("Please enter a name for this wristband.");
        }
        b.name = str("UserName");
        b.photoUrl = str("ImageURL");
        body.add("getUserWristBandResult", bandInfo(b));
        return "Wristband details updated.";
    }

    private String pauseResume() {
        auth();
        Band b = myBand(str("BandID"));
        // Each call flips the state, so two calls in a row undo each other; a paused band cannot
        // be reloaded and is not valid for a gift card.
        b.hasLost = !b.hasLost;
        return b.hasLost ? "Your wristband has been paused." : "Your wristband can be used again.";
    }

    private String removeBand() {
        auth();
        Band b = myBand(str("BandID"));
        // Pay-by-phone cards can never be removed.
        if (b.isPayByPhone) {
            throw new Refusal("A pay-by-phone card cannot be removed.");
        }
        // The band's receipt stays claimed, so its barcode cannot be added again.
        s.bands.remove(b);
        return "The wristband has been removed from your account.";
    }

    private String reportBand() {
        User u = auth();
        Band b = myBand(str("BandRFID"));
        // A report needs text, and it is stored with the band's current RFID.
        if (str("ReportText").isEmpty()) {
            throw new Refusal("Please describe the issue.");
        }
        StubState.Report report = new StubState.Report();
        report.userId = u.id;
        report.bandRfid = b.bandRfid;
        report.text = str("ReportText");
        s.reports.add(report);
        return "Thank you. Your report has been sent to the event staff.";
    }

    private String replaceBand(JsonObject body) {
        auth();
        Band b = myBand(str("OldBandID"));
        String newId = str("NewBandID");
        Receipt r = receipt(newId);
        // The new id must name an unclaimed receipt of exactly one band, whose RFID is not on any
        // band yet and whose fair is the old band's.
        if (newId.isEmpty() || r == null || r.bands.size() != 1) {
            throw new Refusal("Invalid barcode. Please check the number and try again.");
        }
        if (r.claimedBy != 0 || s.band(r.bands.get(0).bandRfid) != null) {
            throw new Refusal("This wristband is already in use.");
        }
        if (r.fairId != b.fairId) {
            throw new Refusal("This wristband does not belong to " + s.fair(b.fairId).name + ".");
        }
        StockBand fresh = r.bands.get(0);
        r.claimedBy = user.id;
        // Records the move as a state-7 visit: one credit transfer of the whole balance (type 4)
        // and one transfer per add-on carrying its remaining count.
        Visit v = visit(7, 0);
        v.transfers.add(transfer(4, "", "", b.balance, 0, 0));
        for (BandAddOn a : b.addOns) {
            v.transfers.add(transfer(a.addOnTypeId, a.attractionId, a.attractionName, 0, a.remainingCount, a.remainingCount));
        }
        b.history.add(v);
        // The band keeps its id, name, photo and history; only the RFID changes, the new stock's
        // balance and add-ons are added, and a pause is lifted.
        b.bandRfid = fresh.bandRfid;
        b.balance += fresh.balance;
        b.addOns.addAll(fresh.addOns);
        b.hasLost = false;
        body.add("getBandInformation", bandInfo(b));
        return "Your wristband has been replaced.";
    }

    private Visit visit(int state, double amount) {
        Visit v = new Visit();
        v.id = s.newId();
        v.dateOfScan = StubState.now();
        v.transactionStateId = state;
        v.transactionAmount = amount;
        // The original and the current amount start out equal.
        v.originalTransactionAmount = amount;
        return v;
    }

    private Transfer transfer(int type, String attractionId, String attractionName, double credit, int transferred, int remaining) {
        Transfer t = new Transfer();
        t.addOnType = type;
        t.attractionId = attractionId;
        t.attractionName = attractionName;
        t.credit = credit;
        t.transferredCount = transferred;
        t.remainingCount = remaining;
        t.dateCreated = StubState.now();
        return t;
    }

    private String bandTransactionHistory(JsonObject body) {
        auth();
        Band b = myBand(str("BandID"));
        Fair f = s.fair(b.fairId);
        // The band's current add-on summary is built once and attached to every visit in the list.
        JsonArray addOns = bandInfo(b).getAsJsonArray("BandAddOnsSummaryList");
        JsonArray list = new JsonArray();
        for (Visit v : b.history) {
            JsonArray transfers = new JsonArray();
            for (Transfer t : v.transfers) {
                transfers.add(StubServers.obj("AddOnType", t.addOnType, "AttractionID", t.attractionId,
                        "AttractionName", t.attractionName, "BandScanLogID", String.valueOf(v.id),
                        "Credit", t.credit, "DateCreated", t.dateCreated, "DateModified", t.dateCreated,
                        "RemainingCount", String.valueOf(t.remainingCount),
                        "TransferredCount", String.valueOf(t.transferredCount)));
            }
            // The attraction name is "" when the fair's map does not know the id.
            String attraction = f.attractions.containsKey(v.attractionId) ? f.attractions.get(v.attractionId) : "";
            list.add(StubServers.obj("ID", v.id, "AttractionID", v.attractionId, "DateOfScan", v.dateOfScan,
                    "IsExhaust", v.isExhaust, "IsPOP", v.isPOP, "IsGate", v.isGate, "IsTip", v.isTip,
                    "OriginalTransactionAmount", v.originalTransactionAmount,
                    "TransactionAmount", v.transactionAmount,
                    "TransactionStateID", String.valueOf(v.transactionStateId),
                    "getAttractionDetail", StubServers.obj("ID", v.attractionId, "Name", attraction),
                    "BandScanLogTransferDetailsList", transfers,
                    "getBandInfo", StubServers.obj("BandAddOnsSummaryList", addOns)));
        }
        // The fair's day start on the clock of the dates sent (UTC): 06:00 at UTC-5 is "11:00".
        String[] start = f.dayStartTime.split(":");
        // floorMod keeps the result within 0 to 1439 minutes, e.g. "20:00" at UTC-5 (offset -300):
        // 1200 + 300 = 1500, which becomes 60, so "01:00".
        int minutes = Math.floorMod(intOf(start[0]) * 60 + intOf(start[1]) - f.timeZoneOffsetMinutes, 1440);
        body.addProperty("DayStartTime", String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        body.addProperty("FairTimeZoneOffsetMinutes", String.valueOf(f.timeZoneOffsetMinutes));
        body.add("getBandScanInformation", list);
        return "";
    }

    // ---- Credit, reload and payment ----

    private String fairPriceCreditMapping(JsonObject body) {
        auth();
        Fair f = fairOf(str("FairID"));
        JsonArray credits = new JsonArray();
        // Credit packs and add-on packs are listed separately, each in the fair's order.
        for (Pack p : f.creditPacks) {
            credits.add(packInfo(p));
        }
        JsonArray addOns = new JsonArray();
        for (Pack p : f.addOns) {
            addOns.add(packInfo(p));
        }
        body.add("getPriceCreditMappingResult", StubServers.obj("ReloadFees", f.reloadFees,
                "PayByPhoneFees", f.payByPhoneFees, "IsPayByPhoneFeesNoticeEnabled", f.isPayByPhoneFeesNoticeEnabled,
                "LoosePerCreditPrice", f.loosePerCreditPrice,
                "creditPriceMappingList", credits, "AddOnsList", addOns));
        return "";
    }

    private static JsonObject packInfo(Pack p) {
        // A pack counts as FastPass or POP through its own flag or through its add-on type (2 or
        // 1); PlanType is "Credit" for type 0.
        return StubServers.obj("ID", p.id, "ItemName", p.itemName, "Credit", p.credit, "Price", p.price,
                "IsFastPassEnabled", p.isFastPassEnabled || p.addOnTypeId == 2,
                "IsPOPEnabled", p.isPOPEnabled || p.addOnTypeId == 1,
                "AddOnTypeID", p.addOnTypeId, "AttractionID", p.attractionId, "NoDateCount", p.count,
                "GateDate", p.gateDate, "PlanType", p.addOnTypeId == 0 ? "Credit" : addOnTypeName(p.addOnTypeId));
    }

    /** The user's saved card the request names by AccountID (and ProfileID, when sent). */
    private PaymentMethod card() {
        for (PaymentMethod p : s.paymentMethodsOf(user.id)) {
            // Both ids are compared as exact text, so an AccountID of "1.0" does not match "1"; an
            // empty ProfileID matches any profile.
            if (p.accountId.equals(str("AccountID")) && (str("ProfileID").isEmpty() || p.profileId.equals(str("ProfileID")))) {
                return p;
            }
        }
        throw new Refusal("Please choose a valid payment card.");
    }

    /** What the packs named in PlanIDs cost and give. */
    private static class Order {
        /**
         * Sum of pack prices plus the price of any custom credits.
         */
        double price;
        double credits;
        List<Pack> addOns = new ArrayList<>();
    }

    private Order order(Fair f, String planIds, double customCredits) {
        Order o = new Order();
        // Blank ids are skipped, so a trailing comma is harmless, and a repeated id is counted
        // each time: "3,3" buys pack 3 twice. A non-numeric id reads as 0.
        for (String id : planIds.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Pack p = pack(f, intOf(id.trim()));
            if (p == null) {
                throw new Refusal("The selected plan is not available.");
            }
            o.price += p.price;
            o.credits += p.credit;
            if (p.addOnTypeId != 0) {
                o.addOns.add(p);
            }
        }
        // An absent value (NaN) or one of zero or less adds nothing. E.g. a pack priced 20 with 25
        // credits, plus ReloadCredit 10 at a loose price of 1.0, gives price 30 and 35 credits.
        if (!Double.isNaN(customCredits) && customCredits > 0) {
            o.credits += customCredits;
            o.price += customCredits * f.loosePerCreditPrice;
        }
        return o;
    }

    private void checkAmount(double charged, double expected) {
        // Allows half a cent either way, e.g. expected 30.99 accepts "30.99" but refuses "31"; a
        // missing amount (NaN) is always refused.
        if (Double.isNaN(charged) || Math.abs(charged - expected) > 0.005) {
            throw new Refusal(String.format(Locale.US,
                    "The amount to pay does not match the items chosen ($%.2f). Please try again.", expected));
        }
    }

    private void give(Band b, Fair f, Order o) {
        // Add-ons of the same type and attraction merge into one entry, the last match found; a
        // new entry takes the pack's gate date and, for type 3, the fair's attraction name,
        // falling back to the pack's name.
        b.balance += o.credits;
        for (Pack p : o.addOns) {
            BandAddOn existing = null;
            for (BandAddOn a : b.addOns) {
                if (a.addOnTypeId == p.addOnTypeId && a.attractionId.equals(p.attractionId)) {
                    existing = a;
                }
            }
            if (existing == null) {
                existing = new BandAddOn();
                existing.addOnTypeId = p.addOnTypeId;
                existing.attractionId = p.attractionId;
                existing.attractionName = p.addOnTypeId == 3 ? f.attractions.getOrDefault(p.attractionId, p.itemName) : p.itemName;
                existing.date = p.gateDate;
                b.addOns.add(existing);
            }
            // Each pack adds its count to both the total and the remaining uses.
            existing.totalCount += p.count;
            existing.remainingCount += p.count;
        }
        // Only a purchase with credits leaves a state-4 visit in the history.
        if (o.credits > 0) {
            b.history.add(visit(4, o.credits));
        }
    }

    private String reloadWristBand() {
        auth();
        Band b = myBand(str("BandID"));
        Fair f = s.fair(b.fairId);
        // The FairID sent must be the band's own fair.
        if (intOf(str("FairID")) != b.fairId) {
            throw new Refusal(BAND_NOT_FOUND);
        }
        if (b.hasLost) {
            throw new Refusal("This wristband is paused. Resume it before reloading.");
        }
        // Only checks that the named card exists; its account then supplies the last four digits
        // in the message.
        PaymentMethod card = card();
        Order o = order(f, str("PlanIDs"), num(str("ReloadCredit")));
        if (o.credits == 0 && o.addOns.isEmpty()) {
            throw new Refusal("Please choose credits or add-ons to reload.");
        }
        // The amount sent must equal the order's price plus the fair's reload fee; the amount sent
        // is then added to chargedAmount.
        checkAmount(num(str("ReloadAmount")), o.price + f.reloadFees);
        give(b, f, o);
        b.chargedAmount += num(str("ReloadAmount"));
        return "Your wristband has been reloaded. The card ending " + last4(card.account) + " was charged.";
    }

    private String updateAutoReload() {
        User u = auth();
        Band b = myBand(str("BandID"));
        Fair f = s.fair(b.fairId);
        // Any saved card will do here; none is chosen.
        if (s.paymentMethodsOf(u.id).isEmpty()) {
            throw new Refusal("Please add a payment card to turn on auto reload.");
        }
        double credit = num(str("ReloadCredit"));
        double price = num(str("ReloadAmount"));
        boolean known = false;
        for (Pack p : f.creditPacks) {
            // Exact comparison of parsed numbers: "20.00" equals 20, so a credit and a price must
            // match one credit pack's pair.
            known |= p.credit == credit && p.price == price;
        }
        if (!known) {
            throw new Refusal("Please choose one of the credit packs.");
        }
        double minimum = num(str("MinimumBalance"));
        if (Double.isNaN(minimum) || minimum < 0) {
            throw new Refusal("Please enter a valid minimum balance.");
        }
        b.isAutoReload = true;
        b.reloadCredit = credit;
        b.reloadAmount = price;
        b.minimumBalance = minimum;
        return "Auto reload is on.";
    }

    private String disableAutoReload() {
        auth();
        Band b = myBand(str("BandID"));
        // Turning it off needs no card and keeps the stored reload values.
        b.isAutoReload = false;
        return "Auto reload is off.";
    }

    private String createPayByPhoneCard(JsonObject body) {
        User u = auth();
        Fair f = fairOf(str("FairID"));
        Event e = event(f, intOf(str("EventID")));
        if (e != null && e.isLiabilityReleaseEnabled && !"1".equals(str("HasAgreedLiabilityRelease"))) {
            throw new Refusal("Please agree to the liability release to continue.");
        }
        if (str("ImageURL").isEmpty()) {
            throw new Refusal("Please add a verification photo first.");
        }
        // A wallet nonce stands in for a saved card; without one, the request must name a card.
        if (str("NonceForWallet").isEmpty()) {
            card();
        }
        Order o = order(f, str("PlanIDs"), num(str("ReloadCredit")));
        if (o.credits == 0 && o.addOns.isEmpty()) {
            throw new Refusal("Please choose a plan or an amount of credit.");
        }
        // The expected amount is the order's price plus the fair's pay-by-phone fee.
        checkAmount(num(str("ReloadAmount")), o.price + f.payByPhoneFees);
        Band b = newBand(u, f, nextPhoneCardRfid());
        b.isPayByPhone = true;
        b.photoUrl = str("ImageURL");
        // Names the card after the first space-separated word of the user's name, or "My phone
        // card" when the name is null.
        b.name = u.name == null ? "My phone card" : u.name.split(" ")[0];
        b.hasAgreedLiabilityRelease = "1".equals(str("HasAgreedLiabilityRelease"));
        give(b, f, o);
        // Set rather than added, since the band is new.
        b.chargedAmount = num(str("ReloadAmount"));
        body.add("getBandInformation", bandInfo(b));
        return "Your pay-by-phone card is ready.";
    }

    private String nextPhoneCardRfid() {
        // e.g. id 42 gives "PBP00000042".
        return String.format(Locale.US, "PBP%08d", s.newId());
    }

    private String convertBandToPayByPhone(JsonObject body) {
        auth();
        Band b = myBand(str("BandID"));
        Fair f = s.fair(b.fairId);
        if (b.isPayByPhone) {
            throw new Refusal("This wristband already pays by phone.");
        }
        if (b.photoUrl.isEmpty()) {
            throw new Refusal("Please add a photo to this wristband first.");
        }
        // A wallet token stands in for a saved card; without one, the request must name a card.
        if (str("WalletToken").isEmpty()) {
            card();
        }
        // Fees must equal the fair's pay-by-phone fee to within half a cent, and that fee is added
        // to chargedAmount.
        checkAmount(num(str("Fees")), f.payByPhoneFees);
        b.isPayByPhone = true;
        b.chargedAmount += f.payByPhoneFees;
        body.add("getBandInformation", bandInfo(b));
        return "Your wristband now pays by phone.";
    }

    private String allPaymentMethods(JsonObject body) {
        User u = auth();
        JsonArray list = new JsonArray();
        for (PaymentMethod p : s.paymentMethodsOf(u.id)) {
            // ID and BralaVanPaymentMethodID both carry the same id.
            list.add(StubServers.obj("ID", p.id, "BralaVanPaymentMethodID", p.id, "AccountID", p.accountId,
                    "ProfileID", p.profileId, "AccountType", p.accountType, "Account", p.account,
                    "Expiry", p.expiry, "Auoptout", p.auoptout, "IsDefault", p.isDefault, "Name", p.name,
                    "Email", p.email, "Phone", p.phone, "Address", p.address, "City", p.city,
                    "Region", p.region, "country", p.country, "Postal", p.postal));
        }
        body.add("BralaVanPaymentMethodDetailList", list);
        return "";
    }

    private String addEditPaymentMethod(JsonObject body) {
        User u = auth();
        // Taken before any new card is added, so it holds only the cards saved before this
        // request.
        List<PaymentMethod> mine = s.paymentMethodsOf(u.id);
        PaymentMethod p;
        String id = str("BralaVanPaymentMethodID");
        if (id.isEmpty()) {
            if (str("PaymentMethodToken").isEmpty()) {
                throw new Refusal("The card could not be read. Please try again.");
            }
            p = new PaymentMethod();
            p.id = String.valueOf(s.newId());
            p.userId = u.id;
            p.accountId = String.valueOf(mine.size() + 1);
            for (PaymentMethod other : mine) {
                // The new AccountID is one above the largest existing one and at least the count
                // plus one, e.g. existing "1" and "4": it starts at 3, stays 3, then becomes 5.
                p.accountId = String.valueOf(Math.max(intOf(p.accountId), intOf(other.accountId) + 1));
            }
            // ProfileID comes from the request, else the first saved card, else the user, else 14
            // digits built from the user id, e.g. id 7 gives "16392789300007".
            p.profileId = !str("ProfileID").isEmpty() ? str("ProfileID") : !mine.isEmpty() ? mine.get(0).profileId
                    : !u.profileId.isEmpty() ? u.profileId : String.format(Locale.US, "%014d", 16392789300000L + u.id);
            s.paymentMethods.add(p);
        } else {
            p = null;
            for (PaymentMethod candidate : mine) {
                if (candidate.id.equals(id)) {
                    p = candidate;
                }
            }
            if (p == null) {
                throw new Refusal("This card is not on your account.");
            }
        }
        // An edit without a token keeps the stored account.
        if (!str("PaymentMethodToken").isEmpty()) {
            p.account = str("PaymentMethodToken");
        }
        // Every field below is overwritten on an edit, with "" when the request leaves it out.
        p.accountType = cardType(str("AccountType"));
        p.expiry = str("ExpirationDate").replaceAll("[^0-9]", "");
        p.name = str("Name");
        p.email = str("Email");
        p.phone = str("Phone");
        p.address = str("Address");
        p.city = str("City");
        p.region = str("Region");
        p.country = str("country");
        p.postal = str("PostalCode");
        // The card becomes the default when asked, when it is the user's first card, or when it is
        // the only card being edited.
        p.isDefault = "1".equals(str("IsDefault")) || mine.isEmpty() || (mine.size() == 1 && mine.get(0) == p);
        if (p.isDefault) {
            // Reads the list again, now holding the new card, and clears the default flag on every
            // other card.
            for (PaymentMethod other : s.paymentMethodsOf(u.id)) {
                other.isDefault = other == p;
            }
        }
        body.addProperty("BralaVanPaymentMethodID", p.id);
        body.addProperty("AccountID", p.accountId);
        body.addProperty("ProfileID", p.profileId);
        return id.isEmpty() ? "Your card has been saved." : "Your card has been updated.";
    }

    /** The card type code (VISA, MC, AMEX, DISC, DINERS, JCB, MAESTRO, OTHER, NONE) from the type the app sends. */
    private static String cardType(String sent) {
        // The first substring in table order wins, e.g. "American Express" gives AMEX,
        // "MasterCard" gives MC and "Discover" gives DISC.
        String t = sent.toUpperCase(Locale.US);
        String[][] names = {{"AMEX", "AMEX"}, {"AMERICAN", "AMEX"}, {"VISA", "VISA"}, {"DISC", "DISC"},
                {"MASTER", "MC"}, {"MC", "MC"}, {"DINERS", "DINERS"}, {"JCB", "JCB"}, {"MAESTRO", "MAESTRO"}};
        for (String[] name : names) {
            if (t.contains(name[0])) {
                return name[1];
            }
        }
        return t.isEmpty() ? "NONE" : "OTHER";
    }

    private static String last4(String token) {
        // "" for a null token or one shorter than four characters.
        return token == null || token.length() < 4 ? "" : token.substring(token.length() - 4);
    }

    private String deletePaymentMethod() {
        User u = auth();
        PaymentMethod p = null;
        for (PaymentMethod candidate : s.paymentMethodsOf(u.id)) {
            if (candidate.id.equals(str("BralaVanPaymentMethodID"))) {
                p = candidate;
            }
        }
        if (p == null) {
            throw new Refusal("This card is not on your account.");
        }
        s.paymentMethods.remove(p);
        List<PaymentMethod> left = s.paymentMethodsOf(u.id);
        // When the default card is deleted, the first remaining card becomes the default.
        if (p.isDefault && !left.isEmpty()) {
            left.get(0).isDefault = true;
        }
        for (Band b : s.bandsOf(u.id)) {
            // With no card left, every band of the user loses auto reload.
            b.isAutoReload &= !left.isEmpty();
        }
        return "Your card has been deleted.";
    }

    // ---- Coupons and reward stars ----

    private String listOfCoupons(JsonObject body) {
        User u = auth();
        int fairId = intOf(str("FairID"));
        JsonArray list = new JsonArray();
        for (Coupon c : s.coupons) {
            if (c.fairId == fairId) {
                // IsUsed means this user has claimed the coupon.
                list.add(couponInfo(c, s.couponClaim(u.id, c.id)));
            }
        }
        body.addProperty("RewardsStars", s.starsOf(u.id, fairId).stars);
        body.add("CouponsList", list);
        return "";
    }

    private static JsonObject couponInfo(Coupon c, CouponClaim claim) {
        // A claimed coupon shows the claim's barcode, an unclaimed plan coupon shows none, and any
        // other coupon shows its fixed barcode.
        String barcode = claim != null ? claim.barcode : c.isPlan ? "" : c.barcode;
        return StubServers.obj("ID", c.id, "Title", c.title, "Description", c.description, "ImageURL", c.imageUrl,
                "Credits", c.credits, "IsPlan", c.isPlan, "IsUsed", claim != null,
                "IsFastPassEnabled", c.isFastPassEnabled, "IsPOPEnabled", c.isPOPEnabled, "Barcode", barcode);
    }

    private String claimCoupon(JsonObject body) {
        User u = auth();
        Coupon coupon = null;
        for (Coupon c : s.coupons) {
            // Both CouponID and FairID must match.
            if (c.id == intOf(str("CouponID")) && c.fairId == intOf(str("FairID"))) {
                coupon = c;
            }
        }
        if (coupon == null) {
            throw new Refusal("This coupon is not available.");
        }
        if (s.couponClaim(u.id, coupon.id) != null) {
            throw new Refusal("You have already claimed this coupon.");
        }
        CouponClaim claim = new CouponClaim();
        claim.userId = u.id;
        claim.couponId = coupon.id;
        // A plan coupon gets its own barcode, e.g. coupon 5 with newId 123 gives "CP5000123";
        // other coupons share the coupon's barcode.
        claim.barcode = coupon.isPlan ? String.format(Locale.US, "CP%d%06d", coupon.id, s.newId()) : coupon.barcode;
        s.couponClaims.add(claim);
        body.add("CouponDetail", couponInfo(coupon, claim));
        return "Show this barcode at the booth to use your coupon.";
    }

    private String claimRewardsStars(JsonObject body) {
        User u = auth();
        int fairId = fairOf(str("FairID")).id;
        StubState.Stars stars = s.starsOf(u.id, fairId);
        if (stars.stars <= 0) {
            throw new Refusal("You have no reward stars to redeem yet.");
        }
        StubState.StarClaim claim = new StubState.StarClaim();
        claim.userId = u.id;
        claim.fairId = fairId;
        // All stars are claimed at once and the count is then set to 0; e.g. fair 3, user 7, newId
        // 12 gives the barcode "RS37000012".
        claim.stars = stars.stars;
        claim.barcode = String.format(Locale.US, "RS%d%d%06d", fairId, u.id, s.newId());
        s.starClaims.add(claim);
        stars.stars = 0;
        body.addProperty("Barcode", claim.barcode);
        body.addProperty("RewardsStars", claim.stars);
        return "Show this barcode at the booth to redeem your stars.";
    }

    // ---- Gift cards ----

    private String redemptionAmount(Band b, Fair f) {
        // Balance times the credit value, minus the fee, floored to cents; the 1e-6 keeps
        // 28.999999999999996 from flooring to 28. E.g. 40 credits at 0.25 with a 2.00 fee give
        // 8.00.
        double amount = Math.floor((b.balance * f.giftBitCreditValue - f.giftCardFee) * 100 + 1e-6) / 100;
        // A negative amount shows as "0.00".
        return String.format(Locale.US, "%.2f", Math.max(0, amount));
    }

    private boolean giftBitValid(Band b, Fair f) {
        // A paused band is never valid, and the rounded text is compared with the minimum.
        return !b.hasLost && Double.parseDouble(redemptionAmount(b, f)) >= f.giftBitMinimum;
    }

    private String checkGiftBit(JsonObject body) {
        auth();
        Band b = myBand(str("UserWristbandID"));
        Fair f = s.fair(b.fairId);
        body.addProperty("GiftCardFee", String.format(Locale.US, "%.2f", f.giftCardFee));
        body.addProperty("RedemptionDollarAmount", redemptionAmount(b, f));
        body.addProperty("IsGiftBitEnabledForFair", f.isGiftBitEnabled ? 1 : 0);
        body.addProperty("IsGiftBitValidForBand", giftBitValid(b, f) ? 1 : 0);
        return "";
    }

    private String giftBitVendors(JsonObject body) {
        auth();
        Band b = myBand(str("UserWristbandID"));
        // The vendor list is refused when the band's fair has gift cards turned off.
        if (!s.fair(b.fairId).isGiftBitEnabled) {
            throw new Refusal("Gift cards are not offered at this event.");
        }
        JsonArray list = new JsonArray();
        for (StubState.Vendor v : s.giftCardVendors) {
            list.add(StubServers.obj("VendorCode", v.vendorCode, "Name", v.name, "ImageUrl", v.imageUrl));
        }
        body.addProperty("RedemptionDollarAmount", redemptionAmount(b, s.fair(b.fairId)));
        body.add("GiftBitVendorsList", list);
        return "";
    }

    private String claimGiftBitCard() {
        User u = auth();
        Band b = myBand(str("UserWristbandID"));
        Fair f = s.fair(b.fairId);
        if (!validEmail(str("EmailAddress"))) {
            throw new Refusal("Please enter a valid email address.");
        }
        StubState.Vendor vendor = null;
        for (StubState.Vendor v : s.giftCardVendors) {
            if (v.vendorCode.equals(str("VendorSelected"))) {
                vendor = v;
            }
        }
        if (vendor == null) {
            throw new Refusal("Please choose a gift card.");
        }
        String amount = redemptionAmount(b, f);
        // The amount sent must equal the one computed now, so a balance change since the check is
        // refused.
        if (!f.isGiftBitEnabled || !giftBitValid(b, f) || num(str("RedemptionDollarAmount")) != Double.parseDouble(amount)) {
            throw new Refusal("Your wristband/card balance has changed. Please go back and try again.");
        }
        StubState.GiftCard card = new StubState.GiftCard();
        card.userId = u.id;
        card.bandId = b.id;
        card.vendorCode = vendor.vendorCode;
        card.email = str("EmailAddress");
        card.amount = amount;
        s.giftCards.add(card);
        // The whole balance is recorded as a state-8 visit and then set to 0; add-ons are left as
        // they are.
        b.history.add(visit(8, b.balance));
        b.balance = 0;
        return "Your $" + amount + " " + vendor.name + " gift card is on its way to " + card.email + ".";
    }

    // ---- E-tickets ----

    private TicketOrder ticketOrder() {
        for (TicketOrder o : s.eTickets) {
            // Both the customer id and the fair must match.
            if (o.eTicketCustomerId.equals(str("ETicketCustomerID")) && o.fairId == intOf(str("FairID"))) {
                return o;
            }
        }
        throw new Refusal("No Tickets Found.");
    }

    private String eTicketDetails(JsonObject body) {
        auth();
        TicketOrder order = ticketOrder();
        Fair f = s.fair(order.fairId);
        JsonArray list = new JsonArray();
        for (Ticket t : order.tickets) {
            // Imported tickets are left out; when every ticket is imported, the request is
            // refused.
            if (t.imported) {
                continue;
            }
            Event e = event(f, t.eventId);
            list.add(StubServers.obj("PresoldBarcodeID", t.presoldBarcodeId, "Barcode", t.barcode,
                    "ETicketCustomerID", order.eTicketCustomerId, "PlanID", String.valueOf(t.planId),
                    "PlanName", t.planName, "EventName", e.name, "EventDate", e.eventDuration,
                    "EventStartDate", e.eventStartDate, "EventEndDate", e.eventEndDate,
                    "EventImageURL", e.imageUrl, "FairImageURL", f.imageUrl, "FairName", f.name,
                    "LiabilityLegalText", e.liabilityLegalText,
                    "IsLiabilityReleaseEnabled", e.isLiabilityReleaseEnabled));
        }
        if (list.size() == 0) {
            throw new Refusal("Tickets already redeemed.");
        }
        body.add("ETicketDetailList", list);
        return "";
    }

    private String importETickets(JsonObject body) {
        User u = auth();
        TicketOrder order = ticketOrder();
        Fair f = s.fair(order.fairId);
        List<Ticket> chosen = new ArrayList<>();
        for (String id : str("PresoldBarcodeIDs").split(",")) {
            for (Ticket t : order.tickets) {
                if (t.presoldBarcodeId.equals(id.trim())) {
                    // One ticket already imported refuses the whole import before anything
                    // changes.
                    if (t.imported) {
                        throw new Refusal("Tickets already redeemed.");
                    }
                    chosen.add(t);
                }
            }
        }
        if (chosen.isEmpty()) {
            throw new Refusal("Please choose at least 1 ticket.");
        }
        boolean agreed = "1".equals(str("HasAgreedLiabilityRelease"));
        StringBuilder planIds = new StringBuilder();
        for (Ticket t : chosen) {
            if (event(f, t.eventId).isLiabilityReleaseEnabled && !agreed) {
                throw new Refusal("Please agree to the liability release to continue.");
            }
            // The trailing comma is skipped by order.
            planIds.append(t.planId).append(',');
        }
        // NaN adds no custom credits; an import is not charged, so no amount or card is checked.
        Order o = order(f, planIds.toString(), Double.NaN);
        Band b = newBand(u, f, nextPhoneCardRfid());
        b.isPayByPhone = true;
        b.name = "E-ticket";
        b.hasAgreedLiabilityRelease = agreed;
        give(b, f, o);
        // Tickets are marked as imported only after the band is built.
        for (Ticket t : chosen) {
            t.imported = true;
        }
        body.add("getBandInformation", bandInfo(b));
        return chosen.size() == 1 ? "Your ticket is now on your phone." : "Your tickets are now on your phone.";
    }

    // ---- Request values ----

    /** A request value as text: "" when absent or null. */
    private String str(String key) {
        JsonElement e = req.get(key);
        // Primitives are returned trimmed, e.g. 12 gives "12" and true gives "true"; an object or
        // array comes back as its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A number as the app writes it ("12.50", "3.0", or "12,50" where the locale uses a comma); NaN if none. */
    static double num(String text) {
        String t = text == null ? "" : text.trim();
        // A comma becomes a decimal point only when there is no dot, so "12,50" gives 12.5, while
        // "1,234.50" is left as it is and gives NaN.
        if (t.indexOf('.') < 0) {
            t = t.replace(',', '.');
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static int intOf(String text) {
        double d = num(text);
        // Truncates toward zero, e.g. "3.9" gives 3 and "-1.5" gives -1; unreadable text gives 0.
        return Double.isNaN(d) ? 0 : (int) d;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
