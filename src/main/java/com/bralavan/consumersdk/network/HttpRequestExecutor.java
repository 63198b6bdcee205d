/*
 * Performs a blocking HTTP GET and wraps the outcome in a CardDetails. executeGet adds query
 * parameters to the URL and opens a connection with headers and 60-second timeouts. parseResponse
 * then reads the status and, for status 200, the body, strips a JSON_CALLBACK wrapper if present
 * and parses the body with Gson into the requested class. URL and I/O failures come back as a
 * CardDetails holding only an error message, and the connection is disconnected in finally.
 */
package com.bralavan.consumersdk.network;

import android.text.TextUtils;

import com.bralavan.consumersdk.domain.CCConsumerObject;
import com.bralavan.consumersdk.network.dataobjects.CardDetails;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.bralavan.consumersdk.utils.UrlBuilder;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import com.bralavan.consumersdk.network.dataobjects.CardSecureResponse;

final class HttpRequestExecutor {
    private static final String logTag = "b";

    /**
     * url is replaced with the built query URL when queryParameters is non-null, and that final
     * URL is the one logged. Callers in this package pass null headers.
     */
    public static CardDetails executeGet(String url, HashMap<String, String> headers, HashMap<String, String> queryParameters, Class<? extends CCConsumerObject> responseConversionClass) {
        CardDetails cardDetails;
        HttpURLConnection urlConnection = null;
        try {
            if (queryParameters!=null) {
                url = UrlBuilder.buildUrl(url, queryParameters);
            }
            urlConnection = openConnection(url, headers);
            urlConnection.setRequestMethod("GET");
            ConsumerLog.logRequest(logTag, "GET", url, headers);

            // getResponseCode inside parseResponse is what sends the request, so setRequestMethod
            // must come before this call.
            cardDetails = parseResponse(urlConnection, responseConversionClass);
            ConsumerLog.logResponse(logTag, "GET", urlConnection.getHeaderFields(), cardDetails.getResponseCode(), cardDetails.getResponseMessage(), cardDetails.getResponseBody());

            return cardDetails;
        } catch (MalformedURLException e) {
            cardDetails = new CardDetails();
            cardDetails.setErrorMessage("Invalid url.");

            ConsumerLog.logException(logTag, e.getMessage(), e);
            return cardDetails;
        } catch (IOException e) {
            ConsumerLog.logException(logTag, e.getMessage(), e);

            cardDetails = new CardDetails();
            cardDetails.setErrorMessage(e.getMessage());

            return cardDetails;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
    }

    /**
     * Non-200 statuses keep only the code and message and leave consumerObject null, which callers
     * read as an error.
     */
    private static CardDetails parseResponse(HttpURLConnection urlConnection, Class<? extends CCConsumerObject> consumerClass) throws IOException {
        CardDetails cardDetails = new CardDetails();

        cardDetails.setResponseCode(urlConnection.getResponseCode());
        cardDetails.setResponseMessage(urlConnection.getResponseMessage());
        if (cardDetails.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String responseBody = readStream(urlConnection.getInputStream());
            cardDetails.setResponseBody(responseBody);
            // An empty body also leaves consumerObject null.
            if (!TextUtils.isEmpty(responseBody)) {
                if (responseBody.startsWith(CardSecureResponse.JSON_CALLBACK)) {
                    // Drops the callback prefix and the last two characters. Because readStream
                    // ends every line with a newline, one of those two characters is that newline.
                    responseBody = responseBody.substring(CardSecureResponse.JSON_CALLBACK.length(), responseBody.length() - 2);
                }
                cardDetails.setConsumerObject(new GsonBuilder().create().fromJson(responseBody, consumerClass));
            }
        }
        return cardDetails;
    }

    private static String readStream(InputStream is) throws IOException {
        // Uses the platform default charset; every line, including the last, gets a trailing
        // newline.
        InputStreamReader streamReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(streamReader);

        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        bufferedReader.close();
        is.close();
        return sb.toString();
    }


    private static HttpURLConnection openConnection(String serviceUrl, HashMap<String, String> headers) throws IOException {
        URL url = new URL(serviceUrl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // 60 * 1000 ms gives 60 seconds to connect and 60 seconds to wait for data.
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);

        addHeaders(conn, headers);

        return conn;
    }

    private static void addHeaders(HttpURLConnection conn, Map<String, String> headers) {
        // null headers add nothing.
        if (headers!=null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

    }

}
