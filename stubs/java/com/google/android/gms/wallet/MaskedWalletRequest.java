// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWalletRequest (not
// served): what the merchant asks the wallet for before the buyer chooses a payment method.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unlike the Play services request, this one is not Parcelable.
 */
public final class MaskedWalletRequest {

    private Cart cart;
    private String currencyCode;
    private String estimatedTotalPrice;
    private String merchantName;
    private String merchantTransactionId;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private final ArrayList<Integer> allowedCardNetworks = new ArrayList<>();
    private boolean phoneNumberRequired;
    private boolean allowDebitCard = true;
    private boolean allowPrepaidCard = true;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean allowDebitCard() {
        return allowDebitCard;
    }

    public boolean allowPrepaidCard() {
        return allowPrepaidCard;
    }

    public ArrayList<Integer> getAllowedCardNetworks() {
        return allowedCardNetworks;
    }

    public Cart getCart() {
        return cart;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getEstimatedTotalPrice() {
        return estimatedTotalPrice;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public PaymentMethodTokenizationParameters getPaymentMethodTokenizationParameters() {
        return tokenizationParameters;
    }

    public int getVersionCode() {
        return 1;
    }

    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    /**
     * The setters Play services has for merchant name, phone number and debit or prepaid cards are
     * missing here. A built request keeps a null merchant name, needs no phone number and allows
     * both card kinds.
     */
    public static final class Builder {
        private final MaskedWalletRequest request = new MaskedWalletRequest();

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            request.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setMerchantTransactionId(String merchantTransactionId) {
            request.merchantTransactionId = merchantTransactionId;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            request.allowedCardNetworks.addAll(networks);
            return this;
        }

        public MaskedWalletRequest build() {
            return request;
        }
    }
}
