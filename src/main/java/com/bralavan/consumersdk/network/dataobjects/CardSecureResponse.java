/*
 * Holds a reply from the token service, deserialized by Gson and logged through ConsumerLog's
 * reflective formatter.
 */
package com.bralavan.consumersdk.network.dataobjects;

import com.bralavan.consumersdk.domain.CCConsumerObject;
import com.bralavan.consumersdk.network.enums.TokenActionType;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.google.gson.annotations.SerializedName;

public class CardSecureResponse extends CCConsumerObject {

    public static final String JSON_CALLBACK = "processToken(";

    /**
     * The m-prefixed field names differ from the JSON keys, so these annotations map them to
     * "action" and "data".
     */
    @SerializedName("action")
    private TokenActionType mAction;
    @SerializedName("data")
    private String mData;

    public TokenActionType getAction() {
        return mAction;
    }

    public String getData() {
        return mData;
    }

    public void setAction(TokenActionType action) {
        this.mAction = action;
    }

    public void setData(String data) {
        this.mData = data;
    }

    @Override
    public String toString() {
        return ConsumerLog.objectToString(new Object[]{this});
    }
}
