package com.bralavan.consumersdk.domain.response;

import com.bralavan.consumersdk.network.enums.TokenActionType;
import com.google.gson.annotations.SerializedName;

/**
 * CardSecure's answer to a public key request (action KG): the merchant's public key in "data",
 * or the error text when the action is ER.
 */
public class CCConsumerApiPublicKeyResponse extends CCConsumerApiResponse {

    @SerializedName("action")
    private TokenActionType mAction;

    /**
     * Check getAction first: on ER this field holds error text, not a key.
     */
    @SerializedName("data")
    private String mPublicKey;

    public TokenActionType getAction() {
        return mAction;
    }

    public String getPublicKey() {
        return mPublicKey;
    }
}
