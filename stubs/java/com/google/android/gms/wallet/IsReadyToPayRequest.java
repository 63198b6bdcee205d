// Stand-in for Google Play services' com.google.android.gms.wallet.IsReadyToPayRequest (not
// served): the card networks a merchant accepts, asked about in Wallet.Payments.isReadyToPay.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;

public final class IsReadyToPayRequest {

    private final ArrayList<Integer> allowedCardNetworks = new ArrayList<>();

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final IsReadyToPayRequest request = new IsReadyToPayRequest();

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            request.allowedCardNetworks.addAll(networks);
            return this;
        }

        public IsReadyToPayRequest build() {
            return request;
        }
    }
}
