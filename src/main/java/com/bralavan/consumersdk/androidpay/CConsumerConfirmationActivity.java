/*
 * Confirmation screen for a checkout that already holds a masked wallet. Its parent places the
 * selection-details fragment, and a tap on the confirm button loads the full wallet. The parsed
 * payment token is sent to the API to generate a token. On success the response is filled with
 * cart, wallet and transaction details and returned to the caller on the launching intent with
 * RESULT_OK. API errors and Wallet error resolution are shown as alerts.
 */
package com.bralavan.consumersdk.androidpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.CCConsumer;
import com.bralavan.consumersdk.CCConsumerApiCallbacks;
import com.bralavan.consumersdk.androidpay.Currency;
import com.bralavan.consumersdk.domain.request.CCConsumerAndroidPayGetTokenRequest;
import com.bralavan.consumersdk.domain.response.CCConsumerApiAndroidPayTokenResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiResponse;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

public final class CConsumerConfirmationActivity extends CCConsumerAndroidPayActivity implements View.OnClickListener {
    private static final String logTag = CConsumerConfirmationActivity.class.getCanonicalName();

    /**
     * Reuses the launching intent as the result data and adds the token response under the key
     * PaymentAccountsActivity defines.
     */
    private void returnTokenResult(CCConsumerApiAndroidPayTokenResponse tokenResponse) {
        getIntent().putExtra(PaymentAccountsActivity.ANDROID_PAY_TOKEN_RESPONSE_KEY, tokenResponse);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * The loading view shown here is hidden in the API callback or on an error-resolution result.
     * requestFullWallet throws IllegalStateException if the activity was started without a cart or
     * masked wallet.
     */
    private void confirmOrder() {
        showLoading();
        requestFullWallet();
    }

    /**
     * Sends the Android Pay payload to the API to generate a token.
     *
     * @param tokenRequest - the payment method token taken from the full wallet.
     */
    @Override
    protected void onPaymentTokenReady(CCConsumerAndroidPayGetTokenRequest tokenRequest, final FullWallet fullWallet){
        CCConsumer.getInstance().getApi().generateTokenFromAndroidPayload(

                tokenRequest,
                new CCConsumerApiCallbacks() {
                    @Override
                    public void onApiResponse(CCConsumerApiResponse response) {
                        // Hidden before either branch, so loading ends whether the API returned an
                        // error or a token.
                        hideLoading();
                        if (response.getCCConsumerError() != null) {
                            showAlert(R.string.error, response.getCCConsumerError().getResponseMessage());
                            ConsumerLog.logMessage(logTag, response.getCCConsumerError().getResponseMessage());

                        } else if (response instanceof CCConsumerApiAndroidPayTokenResponse) {
                            CCConsumerApiAndroidPayTokenResponse tokenResponse = (CCConsumerApiAndroidPayTokenResponse) response;
                            // Reads the cart and masked wallet held by the parent, so the result
                            // carries the total, currency and Google transaction id of the
                            // confirmed purchase.
                            tokenResponse.setTotal(cart.getTotalPrice());
                            tokenResponse.setCCCurrency(Currency.fromCurrencyCode(cart.getCurrencyCode()));
                            tokenResponse.setGoogleTransactionId(maskedWallet.getGoogleTransactionId());
                            tokenResponse.setMerchantTransactionId(fullWallet.getMerchantTransactionId());
                            tokenResponse.setPaymentDescriptions(fullWallet.getPaymentDescriptions());
                            tokenResponse.setEmail(fullWallet.getEmail());
                            ConsumerLog.logMessage(logTag, tokenResponse.toString());
                            returnTokenResult(tokenResponse);
                        }
                    }
                });
    }

    /**
     * Left empty because this screen works from a masked wallet and does not wait on the
     * availability result.
     */
    @Override
    protected void onAndroidPayAvailabilityChecked(boolean supported) {

    }

    /**
     * Called from the parent's onCreate, so the replace transaction is queued before this class's
     * onCreate sets the layout.
     */
    @Override
    protected void onConfirmationFragmentCreated(SupportWalletFragment walletFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout_android_pay_confirmation_fragment, walletFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent runs first and handles the wallet result codes and error logging. This
        // override only adds the alert for code 1.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // error resolution request
            case 1:
                hideLoading();
                showAlert(R.string.error, getString(R.string.confirmation_activity_android_pay_comm_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closing the screen after the alert ends the checkout without
                                // returning RESULT_OK.
                                finish();
                            }
                        });
        }
    }

    @Override
    public void onClick(View v) {
        confirmOrder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent picks the launch mode and, with a masked wallet present, builds the
        // confirmation fragment before the layout below is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_pay_confirmation);
        findViewById(R.id.button_confirm_order).setOnClickListener(this);
    }
}
