package com.bralavan.consumersdk.domain.request;

import com.google.gson.annotations.SerializedName;

/**
 * The encrypted payment payload of a full wallet's payment method token, read by Gson from the
 * token's JSON.
 */
public class CCConsumerAndroidPayGetTokenRequest {

    /**
     * Key names must match the token JSON exactly; Gson leaves a field null when its key is
     * missing.
     */
    @SerializedName("encryptedMessage")
    private String mEncryptedMessage;

    @SerializedName("ephemeralPublicKey")
    private String mEphemeralPublicKey;

    @SerializedName("tag")
    private String mTag;

    public String getEncryptedMessage() {
        return mEncryptedMessage;
    }

    public String getEphemeralPublicKey() {
        return mEphemeralPublicKey;
    }

    public String getTag() {
        return mTag;
    }
}
