// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodTokenizationParameters
// (not served): how the wallet is to encrypt the payment credentials for the merchant.
package com.google.android.gms.wallet;

import android.os.Bundle;

public final class PaymentMethodTokenizationParameters {

    /** Credentials encrypted with the merchant's public key. */
    public static final int NETWORK_TOKEN = 2;

    private int tokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getPaymentMethodTokenizationType() {
        return tokenizationType;
    }

    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public int getVersionCode() {
        return 1;
    }

    public static final class Builder {
        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            params.tokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
