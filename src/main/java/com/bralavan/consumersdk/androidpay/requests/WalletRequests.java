/*
 * Static builders for the Android Pay flow. createCart fixes a USD cart; createMaskedWalletRequest
 * wraps that cart with network-token parameters tied to the public key; createFullWalletRequest
 * asks for the full wallet of the same cart once a Google transaction id is at hand. Both wallet
 * requests read the merchant transaction id from the shared CCConsumerAndroidPayConfiguration
 * singleton, so it has to be set before they are built. The masked request also takes its allowed
 * card networks from there.
 */
package com.bralavan.consumersdk.androidpay.requests;

import com.bralavan.consumersdk.androidpay.CCConsumerAndroidPayConfiguration;
import com.bralavan.consumersdk.androidpay.Currency;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

/**
 * Builds the cart and the wallet requests of an Android Pay payment. The masked wallet request
 * asks for credentials encrypted with the merchant's public key, which CardSecure then tokenizes.
 */
public final class WalletRequests {

    private WalletRequests() {
    }

    /**
     * A cart in US dollars for the given total, e.g. "12.50".
     */
    public static Cart createCart(String totalAmount) {
        return Cart.newBuilder()
                .setCurrencyCode(Currency.USD.getCurrencyCode())
                .setTotalPrice(totalAmount)
                .build();
    }

    public static MaskedWalletRequest createMaskedWalletRequest(Cart cart, String publicKey) {
        // The configuration is read once, so the transaction id and the allowed networks come from
        // one instance. An id that was never set is passed on as null.
        CCConsumerAndroidPayConfiguration configuration = CCConsumerAndroidPayConfiguration.getInstance();
        // NETWORK_TOKEN with a publicKey parameter asks the wallet for credentials encrypted to
        // that key instead of a payment gateway token.
        PaymentMethodTokenizationParameters parameters = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(PaymentMethodTokenizationParameters.NETWORK_TOKEN)
                .addParameter("publicKey", publicKey)
                .build();
        // Currency and estimated total are copied from the cart. With createCart("12.50"), the
        // request carries currency USD and an estimated total of "12.50".
        return MaskedWalletRequest.newBuilder()
                .setCart(cart)
                .setCurrencyCode(cart.getCurrencyCode())
                .setEstimatedTotalPrice(cart.getTotalPrice())
                .setMerchantTransactionId(configuration.getMerchantTransactionId())
                .setPaymentMethodTokenizationParameters(parameters)
                .addAllowedCardNetworks(configuration.getAllowedCards())
                .build();
    }

    /**
     * Pass the same cart as the masked request so both requests state one amount. The merchant
     * transaction id is read again here, so changing it between the two calls makes them disagree.
     */
    public static FullWalletRequest createFullWalletRequest(Cart cart, String googleTransactionId) {
        return FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setMerchantTransactionId(CCConsumerAndroidPayConfiguration.getInstance().getMerchantTransactionId())
                .setCart(cart)
                .build();
    }
}
