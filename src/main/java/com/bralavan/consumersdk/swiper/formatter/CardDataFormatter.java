package com.bralavan.consumersdk.swiper.formatter;

import com.bralavan.consumersdk.swiper.bbpos.controller.BbposCardData;
import com.bralavan.consumersdk.swiper.core.controller.CardData;

/**
 * Writes a swiped card as the data of a CardSecure CZ request: name=value pairs joined by ';' in a
 * fixed order (pan, exp as YYMM, name, then for the BBPOS reader track1, track2, ksn, serial),
 * leaving out the fields the reader did not give.
 */
public final class CardDataFormatter {

    private CardDataFormatter() {
    }

    public static String format(CardData cardData) {
        StringBuilder sb = new StringBuilder();
        append(sb, "pan", cardData.getCardNumber());
        if (cardData.getExpirationYear() != null && cardData.getExpirationMonth() != null) {
            // The expiration is written year then month: year "25" and month "12" give "2512". If
            // either part is null, exp is left out.
            append(sb, "exp", cardData.getExpirationYear() + cardData.getExpirationMonth());
        }
        append(sb, "name", cardData.getCardholderName());
        if (cardData instanceof BbposCardData) {
            BbposCardData bbposCardData = (BbposCardData) cardData;
            append(sb, "track1", bbposCardData.getEncTrack1());
            append(sb, "track2", bbposCardData.getEncTrack2());
            append(sb, "ksn", bbposCardData.getKsn());
            append(sb, "serial", bbposCardData.getSerial());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // The ';' goes only between fields that were written, so a skipped field leaves no empty
        // ";;" and the data never starts with ';'.
        if (sb.length() > 0) {
            sb.append(';');
        }
        sb.append(name).append('=').append(value);
    }
}
