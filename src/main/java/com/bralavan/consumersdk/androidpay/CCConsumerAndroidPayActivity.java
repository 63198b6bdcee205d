/*
 * Runs an Android Pay (Google Wallet) checkout inside a payment activity, and leaves the
 * screen-specific steps to protected hooks that subclasses override. On a first launch with a
 * total amount, onCreate builds a cart and a Wallet API client and asks Wallet whether the
 * configured card types are ready to pay. It then fetches a merchant public key and builds a
 * buy-button fragment whose masked wallet request carries that key. When launched with a masked
 * wallet instead, it builds a selection-details confirmation fragment, and requestFullWallet later
 * loads the full wallet, whose token JSON is parsed and handed to onPaymentTokenReady. Wallet
 * results return through onActivityResult by request code and update the shared cart and
 * maskedWallet fields.
 */
package com.bralavan.consumersdk.androidpay;

import android.content.Intent;
import android.os.Bundle;

import com.bralavan.consumersdk.CCConsumer;
import com.bralavan.consumersdk.CCConsumerApiCallbacks;
import com.bralavan.consumersdk.androidpay.requests.ReadyToPayRequests;
import com.bralavan.consumersdk.androidpay.requests.WalletRequests;
import com.bralavan.consumersdk.domain.request.CCConsumerAndroidPayGetTokenRequest;
import com.bralavan.consumersdk.domain.response.CCConsumerApiPublicKeyResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiResponse;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.bralavan.consumersdk.views.payment.PaymentBaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentMode;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Subclasses must implement onAndroidPayAvailabilityChecked and may override the other empty
 * hooks. The activity is its own connection-failed listener, registered through enableAutoManage
 * in buildGoogleApiClient.
 */
public abstract class CCConsumerAndroidPayActivity extends PaymentBaseActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String logTag = CCConsumerAndroidPayActivity.class.getSimpleName();
    /**
     * The same intent key carries a String total on a first launch and a Cart parcelable when a
     * masked wallet is also passed; onCreate reads it differently in each branch.
     */
    public static final String ANDROID_PAY_TOTAL_AMOUNT_KEY = "wallet_cart_key";
    /**
     * Null until onCreate builds or reads it; the masked wallet request and requestFullWallet both
     * depend on it being set.
     */
    protected Cart cart;
    /**
     * Filled from saved state, from the intent, or from wallet results under request codes 4 and
     * 5; onSaveInstanceState writes it back so it survives recreation.
     */
    protected MaskedWallet maskedWallet;
    private GoogleApiClient googleApiClient;

    /**
     * Must run after the cart exists, because the masked wallet request is built from it. Request
     * code 4 routes the user's wallet choice to the case 4 branch of onActivityResult.
     */
    private SupportWalletFragment createMaskedWalletFragment(String publicKey) {
        WalletFragmentStyle walletFragmentStyle = getBuyWithAndroidButtonStyle();
        WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                .setEnvironment(getWalletEnvironment())
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(WalletConstants.THEME_LIGHT)
                .setMode(WalletFragmentMode.BUY_BUTTON)
                .build();
        SupportWalletFragment walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);

        MaskedWalletRequest request = WalletRequests
                .createMaskedWalletRequest(cart, publicKey);

        WalletFragmentInitParams.Builder startParamsBuilder =
                WalletFragmentInitParams.newBuilder()
                        .setMaskedWalletRequest(request)
                        .setMaskedWalletRequestCode(4);
        walletFragment.initialize(startParamsBuilder.build());
        ConsumerLog.logMaskedWalletRequest(logTag + ":[Creating Masked Wallet]", request);
        return walletFragment;
    }

    /**
     * Checks whether Android Pay is ready to pay with the card types allowed in
     * CCConsumerAndroidPayConfiguration.
     */
    private void checkAndroidPayAvailability(GoogleApiClient client) {

        // Only the card types allowed in the shared configuration are checked, so the answer
        // depends on what the host app configured.
        IsReadyToPayRequest request = ReadyToPayRequests
                .createIsReadyToPayRequest(CCConsumerAndroidPayConfiguration.getInstance().getAllowedCards());

        // The check is asynchronous. Only a successful status whose value is true moves on to the
        // public key request, and a true availability is reported later from that request, not
        // here.
        Wallet.Payments.isReadyToPay(client, request).setResultCallback(
                new ResultCallback<BooleanResult>() {
                    @Override
                    public void onResult(BooleanResult booleanResult) {

                        if (booleanResult.getStatus().isSuccess()) {
                            ConsumerLog.logMessage(logTag,
                                    "[isReadyToPay]::[" + booleanResult.getValue() + "]::[Status]::" + booleanResult.getStatus());
                            if (booleanResult.getValue()) {
                                requestMerchantPublicKey();
                                return;
                            }
                        } else {
                            String error = String.valueOf(booleanResult.getStatus());
                            ConsumerLog.logMessage(logTag,
                                    "[Error checking for Android pay availability]::[Status]::[" + error + "]");
                        }

                        // Reached both when the status succeeded but Wallet answered false and
                        // when the status itself failed.
                        onAndroidPayAvailabilityChecked(false);

                    }
                });
    }

    /**
     * Gson maps the token JSON straight onto the request class by field name, so JSON fields with
     * no matching field are dropped. When the wallet holds no payment token, no hook is called at
     * all.
     */
    private void onFullWalletReceived(FullWallet fullWallet) {
        ConsumerLog.logFullWallet(logTag + "[Full Wallet Received]", fullWallet);
        PaymentMethodToken token = fullWallet.getPaymentMethodToken();
        if (token != null) {
            Gson gson = new GsonBuilder().create();
            CCConsumerAndroidPayGetTokenRequest androidPayTokenRequest =
                                                gson.fromJson(token.getToken(), CCConsumerAndroidPayGetTokenRequest.class);
            onPaymentTokenReady(androidPayTokenRequest, fullWallet);
        }
    }

    /**
     * The field is stored before the hook runs, so an override of onMaskedWalletReady can read
     * maskedWallet.
     */
    private void onMaskedWalletReceived(MaskedWallet maskedWallet) {
        ConsumerLog.logMaskedWallet(logTag + ":[Masked Wallet Received]", maskedWallet);
        this.maskedWallet = maskedWallet;
        onMaskedWalletReady();
    }

    /**
     * Handles the request code 5 result from the confirmation fragment; as on first receipt, the
     * field is replaced before the hook fires.
     */
    private void onMaskedWalletUpdated(MaskedWallet maskedWallet) {
        ConsumerLog.logMaskedWallet(logTag + " [Masked Wallet Updated]", maskedWallet);

        this.maskedWallet = maskedWallet;
        onMaskedWalletUpdateComplete();
    }

    /**
     * Built once and reused. enableAutoManage ties connecting and disconnecting to this activity's
     * lifecycle and sends unresolved failures to onConnectionFailed.
     */
    private GoogleApiClient buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wallet.API, new Wallet.WalletOptions.Builder().setEnvironment(getWalletEnvironment()).build())
                    .enableAutoManage(this, this)
                    .build();
        }
        return googleApiClient;
    }

    private WalletFragmentStyle getBuyWithAndroidButtonStyle() {
        return CCConsumerAndroidPayConfiguration.getInstance().getBuyWithAndroidButtonStyle();
    }

    private WalletFragmentStyle getConfirmationFragmentStyle() {
        return CCConsumerAndroidPayConfiguration.getInstance().getConfirmationFragmentStyle();
    }

    /**
     * Requests the merchant specific public key and creates the wallet fragment with it.
     */
    private void requestMerchantPublicKey() {

        // An API error reports Android Pay as unavailable. A public key response first hands the
        // new buy-button fragment to the subclass and only then reports availability as true. A
        // response that is neither calls no hook.
        CCConsumer.getInstance().getApi().getPublicKey(new CCConsumerApiCallbacks() {
            @Override
            public void onApiResponse(CCConsumerApiResponse response) {
                if (response.getCCConsumerError() != null) {
                    String errorMessage = "[Unable to get Merchant Specific Public Key]::[Error]:[" + response.getCCConsumerError().getResponseMessage() + "]";
                    ConsumerLog.logMessage(logTag, errorMessage);
                    onAndroidPayAvailabilityChecked(false);

                } else if (response instanceof CCConsumerApiPublicKeyResponse) {
                    CCConsumerApiPublicKeyResponse apiResponse = (CCConsumerApiPublicKeyResponse) response;
                    onWalletFragmentCreated(createMaskedWalletFragment(apiResponse.getPublicKey()));
                    onAndroidPayAvailabilityChecked(true);
                }
            }
        });
    }

    /**
     * Read afresh on each call, so fragments made later follow the current test-mode flag, while
     * the API client takes the environment only once, when it is first built.
     */
    private int getWalletEnvironment() {
        return CCConsumerAndroidPayConfiguration.getInstance().isTestMode() ?
                WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION;
    }


    protected void onMaskedWalletReady() {
    }

    protected void onPaymentTokenReady(CCConsumerAndroidPayGetTokenRequest tokenRequest, FullWallet fullWallet){
    }

    protected void onWalletFragmentCreated(SupportWalletFragment walletFragment){
    }

    protected abstract void onAndroidPayAvailabilityChecked(boolean supported);

    protected void onMaskedWalletUpdateComplete(){
    }

    protected void onConfirmationFragmentCreated(SupportWalletFragment walletFragment){
    }

    /**
     * When overridden to return false, onCreate skips the availability check and rejects any total
     * amount passed in the intent.
     */
    protected boolean isAndroidPaySupported(){
        return true;
    }

    /**
     * Seeded with the current masked wallet. Request code 5 sends any change the user makes in
     * this fragment to onMaskedWalletUpdated.
     */
    private SupportWalletFragment createConfirmationFragment() {
        WalletFragmentStyle walletFragmentStyle = getConfirmationFragmentStyle();
        WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                .setEnvironment(getWalletEnvironment())
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(WalletConstants.THEME_LIGHT)
                .setMode(WalletFragmentMode.SELECTION_DETAILS)
                .build();
        SupportWalletFragment walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);

        WalletFragmentInitParams.Builder startParamsBuilder =
                WalletFragmentInitParams.newBuilder()
                        .setMaskedWallet(maskedWallet)
                        .setMaskedWalletRequestCode(5);

        walletFragment.initialize(startParamsBuilder.build());

        return walletFragment;
    }

    /**
     * Needs both the cart and a masked wallet; the Google transaction id ties the full wallet to
     * the earlier masked one. The result comes back under request code 6.
     */
    protected void requestFullWallet() {
        if (cart != null && maskedWallet != null) {

            FullWalletRequest request = WalletRequests
                    .createFullWalletRequest(cart, maskedWallet.getGoogleTransactionId());
            ConsumerLog.logFullWalletRequest(logTag + "[Full Wallet Request]", request);
            Wallet.Payments.loadFullWallet(buildGoogleApiClient(), request, 6);
        } else {
            throw new IllegalStateException("Missing Cart or Wallet object!");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Stays -1 when no result intent was delivered. It is logged for every result with data,
        // and once more for code 1.
        int errorCode = -1;
        if (data != null) {
            errorCode = data.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, -1);
            ConsumerLog.logGoogleApiError(logTag, errorCode);
        }

        // 4: masked wallet, 5: masked wallet update, 6: full wallet, 1: error resolution
        switch (requestCode) {
            case 4:
                // A canceled result or one missing the wallet extra is dropped without any hook,
                // here and in the two cases below.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(WalletConstants.EXTRA_MASKED_WALLET)) {
                        MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                        onMaskedWalletReceived(maskedWallet);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(WalletConstants.EXTRA_MASKED_WALLET)) {
                        MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                        onMaskedWalletUpdated(maskedWallet);
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra(WalletConstants.EXTRA_FULL_WALLET)) {
                        FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                        onFullWalletReceived(fullWallet);
                    }
                }
                break;
            case 1:
                ConsumerLog.logGoogleApiError(logTag, errorCode);
                break;
            // Request codes not used by Wallet go to the base activity.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Besides logging, this turns test mode off in the shared configuration, so later
     * getWalletEnvironment calls give the production environment.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ConsumerLog.logConnectionResult(logTag, result);
        // Reset test mode
        CCConsumerAndroidPayConfiguration.getInstance().setTestMode(false);
    }

    /**
     * Picks one of two launch modes. With a masked wallet in the intent it builds the confirmation
     * fragment. Otherwise it needs a total when Android Pay is supported: a missing total throws.
     * When not supported, passing a total throws, and passing none does nothing further.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity takes back the masked wallet it saved, which may have been updated
        // since the intent was made.
        if (savedInstanceState != null) {
            this.maskedWallet = savedInstanceState.getParcelable("wallet_key");
        }
        if (getIntent().getParcelableExtra("wallet_key") != null) {
            if (this.maskedWallet == null) {
                this.maskedWallet = getIntent().getParcelableExtra("wallet_key");
            }
            // Here the shared key is read as a Cart parcelable, not the String the other branch
            // expects.
            cart = getIntent().getParcelableExtra(ANDROID_PAY_TOTAL_AMOUNT_KEY);
            onConfirmationFragmentCreated(createConfirmationFragment());
        } else {
            String totalAmount = getIntent().getStringExtra(ANDROID_PAY_TOTAL_AMOUNT_KEY);
            if(isAndroidPaySupported()){
                if(totalAmount == null)
                {
                    throw new IllegalArgumentException("Total Amount for Android Pay must be provided!");
                }
                // The cart must exist before the availability check, since the masked wallet
                // request built after the key arrives reads it.
                cart = WalletRequests.createCart(totalAmount);
                checkAndroidPayAvailability(buildGoogleApiClient());
            }
            else {
                if(totalAmount != null){
                    throw new IllegalArgumentException("Invalid parameter Total Amount. Android Pay not Supported.");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads from the intent; onCreate reads the saved
        // one first.
        outState.putParcelable("wallet_key", maskedWallet);
    }
}
