package com.bralavan.consumersdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An error of the SDK or of the CardSecure answer, with a message to show the user.
 */
public class CCConsumerError implements Serializable {

    @SerializedName("message")
    private String mResponseMessage;

    public CCConsumerError(String responseMessage) {
        mResponseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    @Override
    public String toString() {
        return "CCConsumerError : {responseMessage : \"" + mResponseMessage + "\"}";
    }
}
