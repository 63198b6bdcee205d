package com.bralavan.consumersdk.androidpay;

import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Android Pay settings of the payment screens. The Android Pay part of the accounts screen is off:
 * it would need a cart total that the host app does not pass.
 */
public final class CCConsumerAndroidPayConfiguration {

    private static CCConsumerAndroidPayConfiguration instance;

    /**
     * Final and false, so isAndroidPayUiEnabled always returns false; no setter can turn it on.
     */
    private final boolean androidPayUiEnabled = false;
    private boolean testMode;
    /**
     * Null until set; both wallet requests read it each time they are built, so set it before
     * building either.
     */
    private String merchantTransactionId;
    /**
     * getAllowedCards returns this list itself, so changes made through it apply to every later
     * ready-to-pay and masked wallet request.
     */
    private final ArrayList<Integer> allowedCards = new ArrayList<>(Arrays.asList(
            WalletConstants.CardNetwork.AMEX, WalletConstants.CardNetwork.DISCOVER,
            WalletConstants.CardNetwork.MASTERCARD, WalletConstants.CardNetwork.VISA));
    private final WalletFragmentStyle buyWithAndroidButtonStyle = new WalletFragmentStyle();
    private final WalletFragmentStyle confirmationFragmentStyle = new WalletFragmentStyle();

    private CCConsumerAndroidPayConfiguration() {
    }

    public static synchronized CCConsumerAndroidPayConfiguration getInstance() {
        if (instance == null) {
            instance = new CCConsumerAndroidPayConfiguration();
        }
        return instance;
    }

    public boolean isAndroidPayUiEnabled() {
        return androidPayUiEnabled;
    }

    /**
     * Test mode makes the wallet use its test environment.
     */
    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    /**
     * The card networks (WalletConstants.CardNetwork) Android Pay may pay with.
     */
    public ArrayList<Integer> getAllowedCards() {
        return allowedCards;
    }

    public WalletFragmentStyle getBuyWithAndroidButtonStyle() {
        return buyWithAndroidButtonStyle;
    }

    public WalletFragmentStyle getConfirmationFragmentStyle() {
        return confirmationFragmentStyle;
    }
}
