package com.bralavan.consumersdk.network.dataobjects;

import com.bralavan.consumersdk.domain.CCConsumerObject;
import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * The reply of one HTTP call: its status code, status message and body, and the object parsed
 * from the body; or, when no reply came, the error's message. Any field may be null.
 */
public class CardDetails {
    private String errorMessage;
    private String responseMessage;
    private String responseBody;
    private int responseCode;
    /**
     * The body parsed as the caller's response class.
     */
    private CCConsumerObject consumerObject;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setConsumerObject(CCConsumerObject consumerObject) {
        this.consumerObject = consumerObject;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public CCConsumerObject getConsumerObject() {
        return consumerObject;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return ConsumerLog.objectToString(new Object[]{this});
    }
}
