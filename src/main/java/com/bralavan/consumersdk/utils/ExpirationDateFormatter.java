package com.bralavan.consumersdk.utils;

import android.text.TextUtils;

import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;

/**
 * Stateless helper for expiration date strings entered with one of the supported separators.
 */
public final class ExpirationDateFormatter {

    /**
     * Strips expiration date of separator
     *
     * @param expirationDate expiration date containing the separator
     * @param separator      separator used in the expiration date
     * @return expiration date without the separator, or null if either argument is empty
     */
    public static String stripSeparator(String expirationDate, CCConsumerExpirationDateSeparator separator) {
        // Empty input or a missing separator returns null rather than an empty string, so callers
        // must handle null.
        if (TextUtils.isEmpty(expirationDate) || separator == null) {
            return null;
        }

        StringBuilder expirationDateBuilder = new StringBuilder(expirationDate);

        switch (separator) {
            case SLASH:
            case SPACE:
            case DASH:
            case SLASH_SHORT:
                // Removes exactly one character at the index the separator enum gives, but only
                // when the string reaches that index and the character there is not a digit.
                int separatorPosition = separator.getSeparatorPosition();
                if (separatorPosition < expirationDateBuilder.length()
                        && !Character.isDigit(expirationDateBuilder.charAt(separatorPosition))) {
                    expirationDateBuilder = expirationDateBuilder.deleteCharAt(separatorPosition);
                }
                break;

            // Any other separator value leaves the date unchanged.
            default:

        }

        return expirationDateBuilder.toString();
    }

}
