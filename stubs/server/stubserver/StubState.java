/*
 * Stand-in for the data behind the app's server (master.service.example): users, fairs and their events, bands,
 * receipts of unclaimed bands, coupons, reward stars, gift-card vendors, e-tickets, saved payment cards, the upload
 * credentials and the objects stored in the upload bucket. Loaded from stubs/data/seed.json; the servers change it
 * as requests come in, and tests read it to check what the server holds.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StubState {

    public static class User {
        public int id;
        public String name;
        public String email;
        public String password;
        public String facebookId;
        public String googleId;
        /** "" until the user has answered the e-mail updates question, then "1" or "0". */
        public String shouldReceiveEmailUpdates = "";
        public String photoUrl = "";
        public String profileId = "";
        public String token = "";
        public boolean loggedIn;
        public String deviceToken;
        public String version;
    }

    /** A credit pack or an add-on that a fair sells. */
    public static class Pack {
        public int id;
        public String itemName;
        public double credit;
        public double price;
        /** 0 for a credit pack; 1 unlimited rides (ULR), 2 FastPass, 3 gate. */
        public int addOnTypeId;
        public String attractionId = "";
        public int count;
        public boolean isFastPassEnabled;
        public boolean isPOPEnabled;
        public String gateDate = "";
    }

    public static class Event {
        public int id;
        public String name;
        public double latitude;
        public double longitude;
        public String address;
        public String city;
        public String state;
        public String eventDuration;
        public String eventStartDate;
        public String eventEndDate;
        public String notesAndInstructions;
        public String coverImageUrl;
        public String imageUrl;
        public boolean isLiabilityReleaseEnabled;
        public String liabilityLegalText = "";
    }

    public static class Fair {
        public int id;
        public String name;
        public double latitude;
        public double longitude;
        public String imageUrl;
        public String dayStartTime;
        public int timeZoneOffsetMinutes;
        public double reloadFees;
        public double payByPhoneFees;
        public boolean isPayByPhoneFeesNoticeEnabled;
        public double loosePerCreditPrice;
        public boolean isGiftBitEnabled;
        public double giftCardFee;
        public double giftBitCreditValue;
        public double giftBitMinimum;
        public Map<String, String> attractions = new LinkedHashMap<>();
        public List<Pack> creditPacks = new ArrayList<>();
        public List<Pack> addOns = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
    }

    public static class BandAddOn {
        public int addOnTypeId;
        public String attractionId = "";
        public String attractionName = "";
        public int totalCount;
        public int remainingCount;
        public String date = "";
    }

    public static class Transfer {
        /** 1 ULR, 2 FastPass, 3 gate, 4 credits. */
        public int addOnType;
        public String attractionId = "";
        public String attractionName = "";
        public double credit;
        public int transferredCount;
        public int remainingCount;
        public String dateCreated = "";
    }

    /** One line of a band's history; state 1 accepted, 2 failed, 3 refunded, 4 funds added, 5 partly paid,
     *  6 exported, 7 imported, 8 gift-card redemption. */
    public static class Visit {
        public int id;
        public String attractionId = "";
        public String dateOfScan;
        public boolean isExhaust;
        public boolean isPOP;
        public boolean isGate;
        public boolean isTip;
        public double originalTransactionAmount;
        public double transactionAmount;
        public int transactionStateId;
        public List<Transfer> transfers = new ArrayList<>();
    }

    public static class Band {
        public int id;
        public int userId;
        public int fairId;
        public String bandRfid;
        public String name = "";
        public String photoUrl = "";
        public String dateCreated;
        public double balance;
        public double chargedAmount;
        public boolean hasLost;
        public boolean isAutoReload;
        public double reloadAmount;
        public double reloadCredit;
        public double minimumBalance;
        public boolean isPayByPhone;
        public boolean hasAgreedLiabilityRelease;
        public List<BandAddOn> addOns = new ArrayList<>();
        public List<Visit> history = new ArrayList<>();
    }

    public static class StockBand {
        public String bandRfid;
        public double balance;
        public List<BandAddOn> addOns = new ArrayList<>();
    }

    /** A receipt or band package barcode and the bands it holds, not yet on anyone's account. */
    public static class Receipt {
        public String barcode;
        public int fairId;
        public List<StockBand> bands = new ArrayList<>();
        public int claimedBy;
    }

    public static class Coupon {
        public int id;
        public int fairId;
        public String title;
        public String description;
        public String imageUrl;
        public int credits;
        public boolean isPlan;
        public boolean isFastPassEnabled;
        public boolean isPOPEnabled;
        public String barcode = "";
    }

    public static class CouponClaim {
        public int userId;
        public int couponId;
        public String barcode;
    }

    public static class Stars {
        public int userId;
        public int fairId;
        public int stars;
    }

    public static class StarClaim {
        public int userId;
        public int fairId;
        public int stars;
        public String barcode;
    }

    public static class Vendor {
        public String vendorCode;
        public String name;
        public String imageUrl;
    }

    public static class GiftCard {
        public int userId;
        public int bandId;
        public String vendorCode;
        public String email;
        public String amount;
    }

    public static class Ticket {
        public String presoldBarcodeId;
        public String barcode;
        public int planId;
        public String planName;
        public int eventId;
        public boolean imported;
    }

    public static class TicketOrder {
        public String eTicketCustomerId;
        public int fairId;
        public List<Ticket> tickets = new ArrayList<>();
    }

    public static class PaymentMethod {
        public String id;
        public int userId;
        public String accountId;
        public String profileId;
        public String accountType;
        /** The card token. */
        public String account;
        public String expiry;
        public String name = "";
        public String email = "";
        public String phone = "";
        public String address = "";
        public String city = "";
        public String region = "";
        public String country = "";
        public String postal = "";
        public boolean isDefault;
        public boolean auoptout;
    }

    public static class Report {
        public int userId;
        public String bandRfid;
        public String text;
    }

    public static class Aws {
        public String accessKey;
        public String secretKey;
        public String bucket;
    }

    public static class StoredObject {
        public byte[] data;
        public String contentType;
        public String acl;
    }

    public List<User> users = new ArrayList<>();
    public List<Fair> fairs = new ArrayList<>();
    public List<Band> bands = new ArrayList<>();
    public List<Receipt> receipts = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Stars> stars = new ArrayList<>();
    public List<Vendor> giftCardVendors = new ArrayList<>();
    public List<TicketOrder> eTickets = new ArrayList<>();
    public List<PaymentMethod> paymentMethods = new ArrayList<>();
    public Aws aws;

    // Written by the servers as requests come in.
    public List<CouponClaim> couponClaims = new ArrayList<>();
    public List<StarClaim> starClaims = new ArrayList<>();
    public List<GiftCard> giftCards = new ArrayList<>();
    public List<Report> reports = new ArrayList<>();
    public List<String> passwordResetMails = new ArrayList<>();
    /** The endpoint of each request the app's server received, in order. */
    public List<String> requests = new ArrayList<>();
    /** Upload bucket contents, keyed "bucket/key". */
    public Map<String, StoredObject> objects = new LinkedHashMap<>();
    public int nextId = 10000;

    static StubState load(Path seed) {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, StubState.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + seed, e);
        }
    }

    static Path seedPath() {
        String path = System.getProperty("stubs.seed");
        if (path != null) {
            return Paths.get(path);
        }
        Path p = Paths.get("stubs", "data", "seed.json");
        return Files.exists(p) ? p : Paths.get("..", "stubs", "data", "seed.json");
    }

    int newId() {
        return ++nextId;
    }

    /** The time of day now, in the server's format (UTC). */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // Look-ups, for the servers and for tests.

    public User user(String email) {
        for (User u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    public User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public Fair fair(int id) {
        for (Fair f : fairs) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    public Band band(String rfid) {
        for (Band b : bands) {
            if (b.bandRfid.equalsIgnoreCase(rfid)) {
                return b;
            }
        }
        return null;
    }

    public List<Band> bandsOf(int userId) {
        List<Band> list = new ArrayList<>();
        for (Band b : bands) {
            if (b.userId == userId) {
                list.add(b);
            }
        }
        return list;
    }

    public List<PaymentMethod> paymentMethodsOf(int userId) {
        List<PaymentMethod> list = new ArrayList<>();
        for (PaymentMethod p : paymentMethods) {
            if (p.userId == userId) {
                list.add(p);
            }
        }
        return list;
    }

    public Stars starsOf(int userId, int fairId) {
        for (Stars s : stars) {
            if (s.userId == userId && s.fairId == fairId) {
                return s;
            }
        }
        Stars s = new Stars();
        s.userId = userId;
        s.fairId = fairId;
        stars.add(s);
        return s;
    }

    public CouponClaim couponClaim(int userId, int couponId) {
        for (CouponClaim c : couponClaims) {
            if (c.userId == userId && c.couponId == couponId) {
                return c;
            }
        }
        return null;
    }
}
