package com.bralavan.consumersdk.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats cart amounts for display.
 */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * A decimal amount such as "12.5" as US dollars ("$12.50"); text that is no number is returned
     * as it is.
     */
    public static String formatAmount(String amount) {
        if (amount == null) {
            return "";
        }
        try {
            // The amount is trimmed so padded text still parses. It is rounded to cents half-even,
            // so "1.005" shows "$1.00".
            return NumberFormat.getCurrencyInstance(Locale.US).format(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
