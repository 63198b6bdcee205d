/*
 * Joins a base URL and a parameter map into one request URL, one key=value pair per entry.
 */
package com.bralavan.consumersdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Appends query parameters to a URL, each key and value URL-encoded.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String buildUrl(String url, HashMap<String, String> queryParameters) {
        StringBuilder sb = new StringBuilder(url);
        // A base that already has a query goes on with '&'; otherwise the first pair opens it with
        // '?', so "h/p" plus {a=1} gives "h/p?a=1".
        char joiner = url.contains("?") ? '&' : '?';
        try {
            // HashMap order is unspecified, so the pairs may not appear in insertion order.
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                // A null value still writes its key, as "key=" with nothing after it.
                sb.append(joiner)
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                joiner = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
