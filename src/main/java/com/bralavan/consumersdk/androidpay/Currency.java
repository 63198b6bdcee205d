package com.bralavan.consumersdk.androidpay;

import java.io.Serializable;

/**
 * Currencies of an Android Pay cart, by ISO 4217 code.
 */
public enum Currency implements Serializable {
    USD("USD");

    private final String currencyCode;

    Currency(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * The currency with this code, or null when the SDK has none.
     */
    public static Currency fromCurrencyCode(String currencyCode) {
        for (Currency currency : values()) {
            // Calling equals on the constant, not the argument, means a null code returns null
            // instead of throwing.
            if (currency.currencyCode.equals(currencyCode)) {
                return currency;
            }
        }
        return null;
    }
}
