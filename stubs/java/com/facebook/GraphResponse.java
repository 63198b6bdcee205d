// Stand-in for the Facebook SDK's com.facebook.GraphResponse (not served here): the answer of a
// Graph API request, as its raw JSON text.
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
