// Stand-in for Google Play services' com.google.android.gms.wallet.FullWalletRequest (not served):
// asks the wallet for the payment credentials of a chosen masked wallet.
package com.google.android.gms.wallet;

/**
 * Unlike the Play services request, this one is not Parcelable, so it cannot be put into an Intent
 * or Bundle.
 */
public final class FullWalletRequest {

    private String googleTransactionId;
    private String merchantTransactionId;
    private Cart cart;

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public Cart getCart() {
        return cart;
    }

    public int getVersionCode() {
        return 1;
    }

    public static final class Builder {
        private final FullWalletRequest request = new FullWalletRequest();

        public Builder setGoogleTransactionId(String googleTransactionId) {
            request.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setMerchantTransactionId(String merchantTransactionId) {
            request.merchantTransactionId = merchantTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return request;
        }
    }
}
