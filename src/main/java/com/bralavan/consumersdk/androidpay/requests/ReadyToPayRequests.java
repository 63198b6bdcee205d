package com.bralavan.consumersdk.androidpay.requests;

import com.google.android.gms.wallet.IsReadyToPayRequest;

import java.util.ArrayList;

/**
 * Builds the question whether Android Pay can pay with the allowed card networks.
 */
public final class ReadyToPayRequests {

    private ReadyToPayRequests() {
    }

    /**
     * Pass getAllowedCards here so the answer matches the networks the masked wallet request
     * allows.
     */
    public static IsReadyToPayRequest createIsReadyToPayRequest(ArrayList<Integer> allowedCardNetworks) {
        return IsReadyToPayRequest.newBuilder()
                .addAllowedCardNetworks(allowedCardNetworks)
                .build();
    }
}
