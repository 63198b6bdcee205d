/*
 * Declares the consumer API as abstract operations: version, debug output and end point settings,
 * and three calls that return nothing and hand their outcome to the callback object passed in.
 */
package com.bralavan.consumersdk.network;

import com.bralavan.consumersdk.CCConsumerApiCallbacks;
import com.bralavan.consumersdk.CCConsumerTokenCallback;
import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.domain.request.CCConsumerAndroidPayGetTokenRequest;

/**
 * The SDK's public API; CardSecureConsumerApi implements it against the CardSecure end point.
 */
public abstract class CCConsumerApi {

    public abstract String getVersion();

    public abstract void setDebugEnabled(boolean enabled);

    public abstract void setEndPoint(String endPoint);

    /**
     * The typed card goes in whole, and its token or error reaches the caller only through the
     * callback.
     */
    public abstract void generateAccountForCard(CCConsumerCardInfo card, CCConsumerTokenCallback callback);

    public abstract void generateTokenFromAndroidPayload(CCConsumerAndroidPayGetTokenRequest data, CCConsumerApiCallbacks callbacks);

    public abstract void getPublicKey(CCConsumerApiCallbacks callbacks);
}
