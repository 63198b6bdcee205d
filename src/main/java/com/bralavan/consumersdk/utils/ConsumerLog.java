package com.bralavan.consumersdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bralavan.ccconsumersdk.SdkSettings;
import com.bralavan.consumersdk.domain.response.CCConsumerApiPublicKeyResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import com.google.android.gms.wallet.WalletConstants;

/**
 * Static debug logger. Most methods print only when setEnabled(true) has been called. Methods
 * gated by shouldLog() also require a DEBUG build.
 */
public class ConsumerLog {

    public enum BuildMode {
        DEBUG,
        RELEASE;
    }

    private static boolean enabled;
    /**
     * Read once from SdkSettings when the class initializes, so later changes to that value are
     * not seen here.
     */
    private static BuildMode buildMode = SdkSettings.buildType;

    /**
     * Returns formatted Cart or "{null}" if Cart object is null
     *
     * @param cart cart to format
     * @return formatted cart
     */
    private static String cartToString(Cart cart) {
        StringBuilder sb = new StringBuilder();

        if (cart == null) {
            sb.append("{null}");
            return sb.toString();
        }

        // The output is JSON-like text for reading in logs. It is not valid JSON, because commas
        // between entries are missing or trailing in places.
        sb.append("{").append("\"versionCode\" : \"").append(cart.getVersionCode()).append("\",\n");

        if (cart.getLineItems() != null) {
            for (LineItem lineItem : cart.getLineItems()) {
                StringBuilder lineItemBuilder = new StringBuilder();
                lineItemBuilder.append("{").append("\"versionCode \": \"").append(lineItem.getVersionCode()).append("\"\n");
                lineItemBuilder.append("\t\"currencyCode\" : \"").append(lineItem.getCurrencyCode()).append("\",\n");
                lineItemBuilder.append("\t\"description\" : \"").append(lineItem.getDescription()).append("\",\n");
                lineItemBuilder.append("\t\"totalPrice\" : \"").append(lineItem.getTotalPrice()).append("\",\n");
                lineItemBuilder.append("\t\"unitPrice\" : \"").append(lineItem.getUnitPrice()).append("\",\n");
                lineItemBuilder.append("\t\"role\" : \"").append(lineItem.getRole()).append("\"\n\t}");
                sb.append("\t\"Line Item:\" : ").append(lineItemBuilder).append(",\n");
            }
        }

        sb.append("\"totalPrice\" : \"").append(cart.getTotalPrice()).append("\",\n");
        sb.append("\"currencyCode\" : \"").append(cart.getCurrencyCode()).append("\"\n");

        sb.append("}");

        return sb.toString();
    }

    /**
     * Returns formatted PaymentMethodTokenizationParameters
     *
     * @param tokenizationParameters parameters to format
     * @return formatted parameters, or "null"
     */
    private static String tokenizationParametersToString(PaymentMethodTokenizationParameters tokenizationParameters) {
        StringBuilder sb = new StringBuilder();

        if (tokenizationParameters == null) {
            sb.append("null");
            return sb.toString();
        }

        sb.append("{ \"paymentMethodTokenizationType\" : \"").append(tokenizationParameters.getPaymentMethodTokenizationType()).append("\"\n");
        sb.append("\t\"params\" : {\n");

        // Calls getParameters() on every key. It assumes getParameters() is non-null whenever the
        // parameters object itself is non-null.
        for (String key : tokenizationParameters.getParameters().keySet()) {
            sb.append("\t\"").append(key).append("\" : \"").append(tokenizationParameters.getParameters().get(key)).append("\"\n");
        }
        sb.append("\t},\n");
        sb.append("\t\"versionCode\" : \"").append(tokenizationParameters.getVersionCode()).append("\"\n}");

        return sb.toString();
    }

    /**
     * Returns formatted string for provided objects, listing their declared fields
     *
     * @param objects objects to format
     * @return formatted objects
     */
    public static String objectToString(Object... objects) {

        StringBuilder sb = new StringBuilder();

        // Null or empty varargs give an empty string, while a null element inside the array prints
        // as "null".
        if (objects == null || objects.length <= 0)
            return sb.toString();

        for (Object object : objects) {
            if (object == null) {
                sb.append("null");
                continue;
            }

            sb.append("\"").append(object.getClass().getName()).append("\" : {\n");

            // Only fields declared on the runtime class itself are listed; inherited fields are
            // skipped.
            Field[] fields = object.getClass().getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // This makes private fields readable so they can be printed. A field that still
                // can't be read is skipped with a stack trace, and the rest continue.
                field.setAccessible(true);

                try {
                    sb.append("\t").append("\"").append(field.getName()).append("\" : \"").append(field.get(object))
                            .append("\"");

                    // Adds a comma after every field except the last one. If the last field fails
                    // to read, the previous line keeps its trailing comma.
                    if (i < fields.length - 1) {
                        sb.append(",");
                    }

                    sb.append("\n");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            sb.append("}");
        }

        return sb.toString();
    }

    /**
     * Iterates provided map of key-value pair, and maps all values to one value, with specified separator sign (";")
     * This operation is used to map all received headers into one string for formatted printing in logs
     * (to print only values you need map which contains keys and values of type String)
     *
     * @param headers headers with list values
     * @return headers with joined values
     */
    private static Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
        // Header order is not kept. Each value gets a trailing ";", for example ["a","b"] becomes
        // "a;b;".
        Map<String, String> result = new HashMap<>();

        for (Map.Entry<String, List<String>> header : headers.entrySet()) {

            String key = header.getKey();

            StringBuilder values = new StringBuilder();

            for (String value : header.getValue()) {
                values.append(value).append(";");
            }

            result.put(key, values.toString());
        }

        return result;
    }

    public static void logGoogleApiError(String tag, int code) {

        // -1 is treated as "no error" and is skipped before the enabled check.
        if (code == -1)
            return;

        String message = null;

        if (!enabled) {
            return;
        }

        // Codes not listed here are logged with a null message.
        switch (code) {
            case WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE:
                message = "Service Unavailable";
                break;
            case 404:
                message = "Invalid Parameters.";
                break;
            case 405:
                message = "Merchant Account Error";
                break;
            case 406:
                message = "You have exceeded your spending limit.";
                break;
            case 409:
                message = "Buyer Account Error.";
                break;
            case 411:
                message = "Authentication Failure.";
                break;
            case 412:
                message = "Unsupported Api Version";
                break;
            case 413:
                message = "Unknown";
                break;
        }

        Log.d(tag, "[Error Google Api]" + "::" + "[Code: " + code + "][Message: " + message + "]");
    }

    public static void logPublicKey(String tag, CCConsumerApiPublicKeyResponse apiResult) {

        if (!enabled) {
            return;
        }

        // Writes the public key only when enabled, not only in DEBUG builds; apiResult must be
        // non-null.
        Log.d(tag, "[Retrieved public key ]::[" + apiResult.getPublicKey() + "]");
    }

    public static void logConnectionResult(String tag, ConnectionResult result) {
        if (!enabled) {
            return;
        }

        Log.d(tag, "[Result from connecting to Google Play Services]::" +
                "[Error code: " + result.getErrorCode() + "]" +
                "[Message: " + result.getErrorMessage() + "]");
    }

    public static void logFullWallet(String tag, FullWallet fullWallet) {
        if (!enabled) {
            return;
        }

        StringBuilder sb = new StringBuilder("\n");

        sb.append("\"googleTransactionId\" : \"").append(fullWallet.getGoogleTransactionId()).append("\",\n");
        sb.append("\"merchantTransactionId\" : \"").append(fullWallet.getMerchantTransactionId()).append("\",\n");
        sb.append("\"email\" : \"").append(fullWallet.getEmail()).append("\",\n");
        sb.append("\"paymentDescriptions\" : ").append(Arrays.toString(fullWallet.getPaymentDescriptions())).append(",\n");

        // The payment token itself is never written to the log
        if (shouldLog())
            sb.append("\"token\" : ").append("\"[hidden]\"");

        Log.d(tag, "[Full Wallet]::[" + sb.append("\n").toString() + "]");
    }

    public static void logFullWalletRequest(String tag, FullWalletRequest fullWalletRequest) {
        if (!enabled) {
            return;
        }

        StringBuilder sb = new StringBuilder("\n");

        sb.append("\"googleTransactionId\" : \"")
                .append(fullWalletRequest.getGoogleTransactionId()).append("\",\n");

        sb.append("\"merchantTransactionId\" : \"")
                .append(fullWalletRequest.getMerchantTransactionId()).append("\",\n");

        sb.append("\"cart\" : ")
                .append(cartToString(fullWalletRequest.getCart())).append(",\n");

        sb.append("\"versionCode\" : \"")
                .append(fullWalletRequest.getVersionCode()).append("\",\n");

        Log.d(tag, "[Full Wallet Request]::[" + sb.toString() + "]");
    }

    public static void logMaskedWallet(String tag, MaskedWallet maskedWallet) {
        if (!enabled) {
            return;
        }

        StringBuilder sb = new StringBuilder("\n");

        sb.append("\"googleTransactionId\" : \"").append(maskedWallet.getGoogleTransactionId()).append("\",\n");
        sb.append("\"merchantTransactionId\" : \"").append(maskedWallet.getMerchantTransactionId()).append("\",\n");
        sb.append("\"email\" : \"").append(maskedWallet.getEmail()).append("\",\n");
        sb.append("\"paymentDescriptions\" : ").append(Arrays.toString(maskedWallet.getPaymentDescriptions())).append("\n");

        Log.d(tag, "[Masked Wallet]::[" + sb.toString() + "]");
    }

    public static void logMaskedWalletRequest(String tag, MaskedWalletRequest maskedWalletRequest) {

        if (!enabled) {
            return;
        }

        StringBuilder sb = new StringBuilder("\n");

        sb.append("\"allowDebitCard\" : \"")
                .append(maskedWalletRequest.allowDebitCard()).append("\",\n");

        sb.append("\"allowPrepaidCard\" : \"")
                .append(maskedWalletRequest.allowPrepaidCard()).append("\",\n");

        sb.append("\"allowedCardNetworks\" : \"")
                .append(maskedWalletRequest.getAllowedCardNetworks()).append("\",\n");

        sb.append("\"cart\" : ")
                .append(cartToString(maskedWalletRequest.getCart())).append(",\n");

        sb.append("\"currencyCode\" : \"")
                .append(maskedWalletRequest.getCurrencyCode()).append("\",\n");

        sb.append("\"estimatedTotalPrice\" : \"")
                .append(maskedWalletRequest.getEstimatedTotalPrice()).append("\",\n");

        sb.append("\"merchantName\" : \"")
                .append(maskedWalletRequest.getMerchantName()).append("\",\n");

        sb.append("\"merchantTransactionId\" : \"")
                .append(maskedWalletRequest.getMerchantTransactionId()).append("\",\n");

        sb.append("\"paymentMethodTokenizationParameters\" : ")
                .append(tokenizationParametersToString(maskedWalletRequest.getPaymentMethodTokenizationParameters())).append(",\n");

        sb.append("\"versionCode\" : \"")
                .append(maskedWalletRequest.getVersionCode()).append("\",\n");

        sb.append("\"isPhoneNumberRequired\" : \"")
                .append(maskedWalletRequest.isPhoneNumberRequired()).append("\"\n");

        Log.d(tag, "[Masked Wallet Request]::[" + sb.toString() + "]");
    }

    /**
     * Log message only if enabled
     *
     * @param tag LogCat tag
     * @param msg message to log
     */
    public static void logMessage(String tag, String msg) {
        if (!enabled) {
            return;
        }

        Log.d(tag, msg);
    }

    /**
     * Log exception, regardless of whether logging is enabled
     *
     * @param tag       LogCat tag
     * @param message   message to log
     * @param throwable exception to log
     */
    public static void logException(String tag, String message, Exception throwable) {
        // Not gated by enabled or build mode, so exceptions are always sent to Logcat at error
        // level.
        Log.e(tag, message, throwable);
    }

    /**
     * Log masked card number; the real card number is not written to the log
     *
     * @param logStrTag      LogCat tag
     * @param maskedCardNum  Masked card number
     * @param realCardNumber Real card number
     */
    public static void logMaskedString(String logStrTag, String realCardNumber, String maskedCardNum) {
        // realCardNumber is accepted but never written. Only the masked value appears in the log,
        // and only in enabled DEBUG builds.
        if (!shouldLog()) {
            return;
        }

        Log.d(logStrTag, "[Masked String]::[" + maskedCardNum + "]::[Real String]::[hidden]");
    }

    /**
     * Prints request URL and request headers to the Log.
     *
     * @param logTag  LogCat tag
     * @param method  Name of the API method
     * @param url     API base url + API endpoint url
     * @param headers Request headers
     */
    public static void logRequest(String logTag, String method, String url, Map<String, String> headers) {

        // Passing a null body means request bodies are never printed through this entry point.
        logRequestDetails(logTag, method, url, headers, null);

    }

    /**
     * Prints request URL, request headers and request body to the Log.
     *
     * @param logTag  LogCat tag
     * @param method  Name of the API method
     * @param url     API base url + API endpoint url
     * @param headers Request headers
     * @param body    Request JSON body
     */
    private static void logRequestDetails(String logTag, String method, String url,
                                          Map<String, String> headers, String body) {

        // Request details can include headers such as credentials, so they are printed only in
        // enabled DEBUG builds.
        if (!shouldLog())
            return;

        StringBuilder sb = new StringBuilder();

        // method must be non-null, or concat throws before anything is logged.
        String methodName = method.concat(" Request");

        sb.append("\n").append("-------------------------------------------------------").append("\n");
        appendUrl(url, methodName, sb);

        if (headers != null) {
            sb.append("-------------------------------------------------------").append("\n");
            appendHeaders(methodName, headers, sb);
        }

        if (body != null) {
            sb.append("-------------------------------------------------------").append("\n");
            appendBody(methodName, body, sb);
        }

        // Falls back to a fixed tag because Log.d expects a non-empty tag.
        if (TextUtils.isEmpty(logTag)) {
            logTag = "CONSUMER SDK";
        }

        Log.d(logTag, sb.toString());
    }

    /**
     * Appends request/response body to the builder.
     *
     * @param method Name of the API method
     * @param body   Body to append
     * @param sb     Target builder
     */
    private static void appendBody(String method, String body, StringBuilder sb) {
        sb.append("HTTP ").append(method).append(" Body" + " ::\n").append("    ").append(body);
    }

    /**
     * Prints server response headers, response code, message and body to the Log
     *
     * @param logTag       LogCat tag
     * @param method       Name of the API method
     * @param headers      Response headers
     * @param responseCode Http response code
     * @param msg          Http response message
     * @param body         Response JSON body
     */
    public static void logResponse(String logTag, String method, Map<String, List<String>> headers, int responseCode,
                                   String msg, String body) {

        logResponseDetails(logTag, method, headers, responseCode, msg, body);

    }

    /**
     * Only in enabled DEBUG builds. A Hashtable can't hold null keys or values, so each value
     * printed is a real string.
     */
    public static void logParameters(String tag, Hashtable<String, String> parameters) {
        if (!shouldLog())
            return;

        StringBuilder sb = new StringBuilder();

        sb.append("-------------------------------------------------------").append("\n");

        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            sb.append(key).append("::").append(value).append("\n");
        }

        sb.append("-------------------------------------------------------");

        Log.d(tag, sb.toString());
    }

    /**
     * Appends map of headers to the builder, one header per line
     *
     * @param method  Name of the API method
     * @param headers Headers to append
     * @param sb      Target builder
     */
    private static void appendHeaders(String method, Map<String, String> headers, StringBuilder sb) {

        sb.append("HTTP ").append(method).append(" Headers" + " ::\n");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append("    ").append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
            }
        }
    }

    private static void logResponseDetails(String logTag, String method, Map<String, List<String>> headers,
                                           int responseCode, String msg, String body) {
        // Response bodies may contain sensitive data, so this also requires a DEBUG build, not
        // just enabled.
        if (!shouldLog()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        String methodName = method.concat(" Response");
        sb.append("\n").append("-------------------------------------------------------").append("\n");

        if (headers != null) {
            // Multi-valued headers are joined into one line per key before printing.
            Map<String, String> flattenedHeaders = flattenHeaders(headers);

            appendHeaders(methodName, flattenedHeaders, sb);
        }

        sb.append("-------------------------------------------------------").append("\n");

        sb.append("HTTP ").append(methodName).append(" Response Code :: ").append(responseCode).append("\n");

        sb.append("HTTP ").append(methodName).append(" Response Message :: ").append(msg).append("\n");

        sb.append("HTTP ").append(methodName).append(" Response Body :: ").append(body).append("\n");

        sb.append("-------------------------------------------------------").append("\n");

        if (TextUtils.isEmpty(logTag)) {
            logTag = "CONSUMER SDK";
        }
        Log.d(logTag, sb.toString());
    }

    /**
     * @param new_state so if new_state value is true, logger will be enabled , else disabled
     */
    public static void setEnabled(boolean new_state) {
        enabled = new_state;
    }

    /**
     * True only when logging is enabled and the SDK was built in DEBUG mode.
     */
    private static boolean shouldLog() {
        return enabled && buildMode == BuildMode.DEBUG;
    }

    private static void appendUrl(String url, String method, StringBuilder sb) {
        sb.append("HTTP ").append(method).append(" URL :: ").append(url).append("\n");
    }
}
