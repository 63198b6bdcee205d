package com.bralavan.consumersdk.utils;

import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.network.dataobjects.CardDetails;

/**
 * Builds the errors the API hands to its callers.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static CCConsumerError createError(String message) {
        return new CCConsumerError(message);
    }

    /**
     * An answer that could not be read, told by its HTTP code, message and body.
     */
    public static CCConsumerError createErrorFromResponse(CardDetails response) {
        // The response must not be null. Example result: "Card Secure response error: HTTP 500
        // Internal Server Error: body".
        StringBuilder message = new StringBuilder("Card Secure response error: HTTP ").append(response.getResponseCode());
        if (response.getResponseMessage() != null) {
            message.append(' ').append(response.getResponseMessage());
        }
        if (response.getResponseBody() != null && response.getResponseBody().trim().length() > 0) {
            message.append(": ").append(response.getResponseBody().trim());
        }
        return new CCConsumerError(message.toString());
    }
}
