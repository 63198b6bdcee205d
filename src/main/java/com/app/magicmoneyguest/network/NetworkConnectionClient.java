/*
 * Sends one blocking HTTP request described by a ClsNetworkResponse and writes the outcome back
 * into that same object. The constructor or setter supplies the object; execute reads its URL and
 * request body, and for multipart also its file path and file key, then chooses GET, POST, DELETE
 * or a multipart upload from the method constant. When a reply arrives, its text, from the success
 * or the error stream, is stored and success is set true. When an exception is thrown, success is
 * set false and a display message is stored instead. convertStreamToString turns each response
 * stream into text.
 */
package com.app.magicmoneyguest.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.utilities.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetworkConnectionClient implements NetworkKey, KeyInterface {
    private static final String TAG = NetworkConnectionClient.class.getSimpleName();

    /**
     * Method codes passed to execute; any other value falls into the empty default branch.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;
    public static final int MULTI_PART = 3;
    /**
     * A part separator is twoHyphens + boundary + lineEnd, giving "--*****\r\n"; the closing one
     * puts twoHyphens before lineEnd, giving "--*****--\r\n".
     */
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";
    /**
     * Held as a field and reassigned by each multipart request; only execute uses it.
     */
    DataOutputStream dos = null;

    /**
     * Carries the input (URL, body, file path and key) in and the status, result text or display
     * message out; execute changes it in place.
     */
    private ClsNetworkResponse clsResponse = null;

    public NetworkConnectionClient(ClsNetworkResponse clsResponse) {
        this.clsResponse = clsResponse;
    }

    /**
     * Returns nothing, so the caller reads the outcome from clsResponse afterwards; mContext is
     * used only to load the message for a malformed URL.
     */
    public void execute(int method, Context mContext) {
        String jsonResponse = null;
        HttpURLConnection conn = null;
        try {
            URL myUrl = new URL(clsResponse.getUrl());
            Utility.log("URL", clsResponse.getUrl());
            conn = (HttpURLConnection) myUrl.openConnection();

            // The read timeout is 20 s on every call, and the connect timeout is 120 s only when
            // the URL exactly equals the main URL plus the gift-card claim path, so a URL with an
            // added query string gets 20 s.
            conn.setReadTimeout(20000);
            NetworkParam networkParam = new NetworkParam();
            if (clsResponse.getUrl().equals((networkParam.getMainUrl() + networkParam.getClaimGiftBitCard())))
                conn.setConnectTimeout(120000);
            else
                conn.setConnectTimeout(20000);
            conn.setRequestProperty("Accept-Language", "en-GB");
            conn.setDoInput(true);
            // Output stays off unless a branch sends a body; GET and DELETE send none.
            conn.setDoOutput(false);

            switch (method) {
                case GET: {
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestMethod("GET");
                    break;
                }
                case POST: {

                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestMethod("POST");
                    // The body is written below, so output must be on: Java's HttpURLConnection
                    // refuses the stream while doOutput is false.
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // The request text is written as is; a null request makes write throw, and the
                    // generic catch records a failure.
                    writer.write(clsResponse.getRequest());

                    writer.flush();
                    writer.close();
                    os.close();
                    break;
                }

                case MULTI_PART: {
                    InputStream imageStream = null;
                    String filePath = getClsResponse().getFilePath();
                    String body = getClsResponse().getRequest();
                    Utility.log(TAG, "body : " + body);
                    Utility.log(TAG, "File path : " + filePath);

                    // The file is skipped when the path is null, blank, the text "null" or
                    // contains "http". Otherwise it is decoded and re-encoded as PNG in memory,
                    // where the quality of 90 has no effect. A file that cannot be decoded gives a
                    // null bitmap, so compress throws into the generic catch.
                    if (filePath == null || filePath.trim().equals("") || filePath.trim().equals("null") || filePath.contains("http")) {
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                        byte[] byteArray = stream.toByteArray();
                        imageStream = new ByteArrayInputStream(byteArray);
                    }

                    // Upper bound on each chunk copied from the image stream: 1 MiB.
                    int maxBufferSize = 1024 * 1024;

                    // Allow Inputs
                    conn.setDoInput(true);

                    // Allow Outputs
                    conn.setDoOutput(true);

                    // Don't use a cached copy.
                    conn.setUseCaches(false);

                    // Use a post method.
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    conn.setRequestProperty("enctype", "multipart/form-data");

                    // This second Content-Type call replaces the image/jpeg value set above, so
                    // the request goes out as multipart with the "*****" boundary.
                    conn.setRequestProperty(
                            "Content-Type", "multipart/form-data;boundary=" + this.boundary);

                    if (filePath == null || filePath.trim().equals("") || filePath.trim().equals("null") || filePath.contains("http")) {
                    } else {
                        // A header named by the file key carries the local path, in addition to
                        // the form part.
                        conn.setRequestProperty(getClsResponse().getFilePathKey(), filePath);
                    }

                    if (body == null || body.trim().equals("") || body.trim().equals("null")) {
                    } else if (body.matches("[\\t\\x20-\\x7E]*")) {
                        // A JSON body that is valid as a header value goes both in this header
                        // and as the "json" form part below; any other body goes only in the part.
                        conn.setRequestProperty("json", getClsResponse().getRequest());
                    }


                    // Opening the output stream fixes the headers, so every setRequestProperty
                    // call has to come before this line.
                    dos = new DataOutputStream(conn.getOutputStream());


                    dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                    // This part is encoded as UTF-8, while writeBytes keeps only the low byte of
                    // each char, so non-ASCII text survives only here; a null body is written as
                    // the text null.
                    dos.write((
                            "Content-Disposition: form-data; name=\"" + "json" + "\"" + this.lineEnd +
                                    this.lineEnd + body + this.lineEnd).getBytes("UTF-8"));

                    // With an image pending, a plain separator opens the file part; without one,
                    // this line is the closing "--*****--" and the body ends here.
                    dos.writeBytes(this.twoHyphens + this.boundary + (imageStream != null ? this.lineEnd : this.twoHyphens + this.lineEnd));


                    if (filePath == null || filePath.trim().equals("") || filePath.trim().equals("null") || filePath.contains("http")) {
                    } else {
                        Utility.log("getName", " == " + new File(filePath).getName());
                        // The filename is the last path segment, so /sdcard/a/pic.png gives
                        // pic.png, even though the bytes sent are PNG-encoded.
                        dos.writeBytes("Content-Disposition: form-data; name=\""
                                + getClsResponse().getFilePathKey() + "\";filename=\"" + new File(filePath).getName() + "\"" + lineEnd);
                        dos.writeBytes(lineEnd);
                    }

                    if (imageStream != null) {

                        // create a buffer of maximum size
                        int bytesAvailable = imageStream.available();
                        // For a ByteArrayInputStream, available() is the count of unread bytes, so
                        // each pass takes min(remaining, 1 MiB). For example, 2.5 MiB goes out as
                        // 1 MiB, 1 MiB and then 0.5 MiB, and the loop stops when read returns 0.
                        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        byte[] buffer = new byte[bufferSize];
                        // read file and write it into form...
                        int bytesRead = imageStream.read(buffer, 0, bufferSize);

                        while (bytesRead > 0) {
                            dos.write(buffer, 0, bufferSize);
                            bytesAvailable = imageStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = imageStream.read(buffer, 0, bufferSize);
                        }


                        // The closing boundary follows the image when one was attached; a request
                        // with only a JSON part got its "--*****--" line after that part.
                        dos.writeBytes(lineEnd);
                        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    }

                    // Responses from the server (code and message)
                    int serverResponseCode = conn.getResponseCode();
                    String serverResponseMessage = conn.getResponseMessage();

                    // read the input stream or error stream
                    InputStream inputStream;
                    // The success stream is read only when the code is 200; any other code reads
                    // the error stream, which may be null.
                    if (serverResponseCode == HttpURLConnection.HTTP_OK)
                        inputStream = conn.getInputStream();
                    else
                        inputStream = conn.getErrorStream();

                    // A null error stream leaves jsonResponse null, and that null is still stored
                    // with success true.
                    if (inputStream != null) {
                        jsonResponse = convertStreamToString(inputStream);
                    } else {
                        jsonResponse = null;
                    }

                    Utility.log("UploadFile", "HTTP Response is : "
                            + serverResponseMessage + ": " + serverResponseCode + ": " + jsonResponse);

                    // close the streams //
                    if (imageStream != null)
                        imageStream.close();
                    // dos is closed only after the reply has been read, because getResponseCode
                    // already sent the body.
                    if (dos != null) {
                        dos.flush();
                        dos.close();
                    }
                    break;
                }
                // No body and no Content-Type are set for DELETE.
                case DELETE: {
                    conn.setRequestMethod("DELETE");
                    break;
                }
                default: {
                }
            }

            // Multipart has already read its response inside the switch; GET, POST and DELETE
            // read it here. Unknown values send no method, so the connection keeps its default
            // of GET.
            if (method != MULTI_PART) {
                // connect() does nothing on an already-connected connection; the first
                // getResponseCode sends the request and later calls reuse the cached code.
                conn.connect();
                Utility.log(TAG, "Res => " + conn.getResponseCode());
                // Any 2xx code reads the success stream, while multipart needs exactly 200. A
                // non-2xx reply with no error body gives a null stream, the reader constructor
                // throws, and the generic catch records a failure.
                jsonResponse = convertStreamToString(conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream());
            }
            Utility.log(TAG, "Response @ " + jsonResponse);
            // Success means only that a reply was read; a 4xx or 5xx body is stored with success
            // true, so callers must inspect the text.
            clsResponse.setSuccess(true);
            clsResponse.setResult_String(jsonResponse);

        } catch (SocketTimeoutException e) {
            // This catch must come before the IOException catch, because a timeout is a subclass
            // of it and would otherwise get the generic message.
            e.printStackTrace();
            Utility.log(TAG, "Errro2@" + e.getMessage());
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Whoops! The connection timed out while the device was in sleep mode. Please try again.");
        } catch (MalformedURLException mue) {
            // MalformedURLException also extends IOException, so it too must precede that catch;
            // it is the only branch that reads mContext.
            mue.printStackTrace();
            Utility.log(TAG, "Errro1@" + mue.getMessage());
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(mContext.getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            Utility.log(TAG, "Errro2@" + e.getMessage());
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Problem occurred. please try again");
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Problem occurred. please try again");
            Utility.log(TAG, "Errro3@" + e.getMessage());
        } finally {
            // Runs on every path, so the connection is released after both success and failure.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Reads the stream line by line into a single String (line breaks dropped)
     * and closes the stream afterwards.
     */
    private static String convertStreamToString(InputStream is)
            throws IOException {
        // The decoder uses the platform default charset, which on Android is UTF-8; a null stream
        // makes this constructor throw before the try block.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Builds a form-encoded string: entries are joined with & in HashMap iteration order, and each
     * key and value is URL-encoded, so {name: "a b"} gives name=a+b. An empty map gives an empty
     * string, and a null key or value makes encode throw.
     */
    private String getPostDataString(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }


    public ClsNetworkResponse getClsResponse() {
        return clsResponse;
    }

    /**
     * Replacing the object changes where the next execute reads its input and writes its result.
     */
    public void setClsResponse(ClsNetworkResponse clsResponse) {
        this.clsResponse = clsResponse;
    }

    /**
     * Sets the default factory for every later HttpsURLConnection in the process, not just this
     * client; a failure is only printed, and the previous default stays.
     */
    private void installDefaultSslSocketFactory() {
        try {
            // Platform default trust managers and hostname verification stay in effect.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
