package com.bralavan.consumersdk.utils;

import android.text.TextUtils;

import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;
import com.bralavan.consumersdk.enums.CCConsumerCardMaskSpacing;
import com.bralavan.consumersdk.enums.CCConsumerMaskFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The card rules the entry screens rest on: the issuer from the leading digits, the length each
 * issuer allows, the displayed mask, the CVV length and the expiration date.
 */
public final class CCConsumerCardUtils {

    private CCConsumerCardUtils() {
    }

    /**
     * The issuer from the card number's leading digits: ISSUER_NONE for an empty number,
     * ISSUER_OTHER when no issuer's range matches.
     */
    public static CCConsumerCardIssuer getIssuerFromCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return CCConsumerCardIssuer.ISSUER_NONE;
        }
        // The checks run top to bottom and the first match wins, so a number starting with 4 is
        // always Visa.
        if (startsWithInRange(cardNumber, 34, 34) || startsWithInRange(cardNumber, 37, 37)) {
            return CCConsumerCardIssuer.ISSUER_AMEX;
        }
        if (cardNumber.startsWith("4")) {
            return CCConsumerCardIssuer.ISSUER_VISA;
        }
        // Both ranges are compared over their own digit counts; for example "2500" falls in
        // 2221–2720 and is Mastercard.
        if (startsWithInRange(cardNumber, 51, 55) || startsWithInRange(cardNumber, 2221, 2720)) {
            return CCConsumerCardIssuer.ISSUER_MASTERCARD;
        }
        // 622126–622925 compares six digits, so "6221" alone is ISSUER_OTHER until two more digits
        // are typed. The issuer can change while the user types.
        if (startsWithInRange(cardNumber, 6011, 6011) || startsWithInRange(cardNumber, 622126, 622925)
                || startsWithInRange(cardNumber, 644, 649) || startsWithInRange(cardNumber, 65, 65)) {
            return CCConsumerCardIssuer.ISSUER_DISCOVER;
        }
        if (startsWithInRange(cardNumber, 3528, 3589)) {
            return CCConsumerCardIssuer.ISSUER_JCB;
        }
        if (startsWithInRange(cardNumber, 300, 305) || startsWithInRange(cardNumber, 309, 309)
                || startsWithInRange(cardNumber, 36, 36) || startsWithInRange(cardNumber, 38, 39)) {
            return CCConsumerCardIssuer.ISSUER_DINERS;
        }
        if (startsWithInRange(cardNumber, 50, 50) || startsWithInRange(cardNumber, 56, 58)
                || startsWithInRange(cardNumber, 6304, 6304) || startsWithInRange(cardNumber, 67, 67)) {
            return CCConsumerCardIssuer.ISSUER_MAESTRO;
        }
        return CCConsumerCardIssuer.ISSUER_OTHER;
    }

    /**
     * The number of digits a card of this number's issuer has, or -1 when the issuer is unknown.
     */
    public static int consumerMaxCardLengthForCardNumber(String cardNumber) {
        // ISSUER_NONE and ISSUER_OTHER both fall to -1.
        switch (getIssuerFromCardNumber(cardNumber)) {
            case ISSUER_AMEX:
                return 15;
            case ISSUER_DINERS:
                return 14;
            case ISSUER_MAESTRO:
                return 19;
            case ISSUER_VISA:
            case ISSUER_MASTERCARD:
            case ISSUER_DISCOVER:
            case ISSUER_JCB:
                return 16;
            default:
                return -1;
        }
    }

    /**
     * The card number as displayed: the digits the mask format hides replaced by maskChar, with
     * the spacing applied.
     */
    public static String getFormattedCard(String cardNumber, char maskChar, CCConsumerMaskFormat maskFormat,
                                          CCConsumerCardMaskSpacing maskSpacing) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }
        StringBuilder formatted = new StringBuilder();
        int length = cardNumber.length();
        for (int i = 0; i < length; i++) {
            // A space goes before positions 4, 8, 12 and so on, never before the first digit.
            if (maskSpacing == CCConsumerCardMaskSpacing.CARD_MASK_SPACING_EVERY_FOUR && i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            // Example: "4111111111111111" with '*' and four-digit spacing becomes "4111 **** ****
            // 1111".
            boolean masked = maskFormat == CCConsumerMaskFormat.FIRST_LAST_FOUR && i >= 4 && i < length - 4;
            formatted.append(masked ? maskChar : cardNumber.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * A CVV is three or four digits.
     */
    public static boolean validateCvvNumber(String cvv) {
        // Null is rejected. "123" and "1234" pass; "12345" and "12a" fail.
        return cvv != null && cvv.matches("\\d{3,4}");
    }

    /**
     * True when the date is written exactly in the given format (for example "MM/yy") and its
     * month has not ended yet: a card is good through the last day of its expiration month.
     */
    public static boolean validateExpirationDate(String expirationDate, String format) {
        // The length check rejects "1/25" and "12/25x", which a SimpleDateFormat parse would still
        // accept for "MM/yy".
        if (TextUtils.isEmpty(expirationDate) || format == null || expirationDate.length() != format.length()) {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // Non-lenient parsing rejects month 13 instead of rolling it into the next year.
        dateFormat.setLenient(false);
        Date date;
        try {
            date = dateFormat.parse(expirationDate);
        } catch (ParseException e) {
            return false;
        }
        Calendar endOfMonth = Calendar.getInstance();
        endOfMonth.setTime(date);
        // "12/25" parses to 1 December 2025; adding a month gives 1 January 2026, so the date is
        // valid until that moment.
        endOfMonth.add(Calendar.MONTH, 1);
        // The comparison uses the device's current time in its default time zone.
        return new Date().before(endOfMonth.getTime());
    }

    /**
     * Whether the number's leading digits, read as a number as long as the bounds, lie in
     * [low, high].
     */
    private static boolean startsWithInRange(String cardNumber, int low, int high) {
        // The prefix length comes from low, so low and high must have the same number of digits.
        int digits = String.valueOf(low).length();
        if (cardNumber.length() < digits) {
            return false;
        }
        String prefix = cardNumber.substring(0, digits);
        // The digits check keeps parseInt from throwing on input such as "4a".
        if (!TextUtils.isDigitsOnly(prefix)) {
            return false;
        }
        int value = Integer.parseInt(prefix);
        return value >= low && value <= high;
    }
}
