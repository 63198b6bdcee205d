/*
 * Drives the confirmation activity under Robolectric to check that a masked wallet delivered
 * through onActivityResult survives a recreate. It then writes a token response to a Parcel and
 * reads it back through CREATOR, as an Intent would.
 */
package com.bralavan.consumersdk.androidpay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.domain.response.CCConsumerApiAndroidPayTokenResponse;
import com.bralavan.consumersdk.androidpay.requests.WalletRequests;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.WalletConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The Android Pay confirmation screen keeps the masked wallet the user changed when the phone turns, and the token
 * response it hands back keeps all it holds through a Parcel, as an Intent carries it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidPayTest {

    @Test
    public void confirmationKeepsTheWalletAndTheTokenResponse() {
        // The starting intent carries the first wallet under "wallet_key" and a cart built from
        // "12.50".
        Intent start = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.app.magicmoneyguest", CConsumerConfirmationActivity.class.getName())
                .putExtra("wallet_key", new MaskedWallet("G-1", "M-1", "jamie@example.com", new String[] {"Visa 1111"}))
                .putExtra(CCConsumerAndroidPayActivity.ANDROID_PAY_TOTAL_AMOUNT_KEY, WalletRequests.createCart("12.50"));
        ActivityController<CConsumerConfirmationActivity> confirmation =
                Robolectric.buildActivity(CConsumerConfirmationActivity.class, start).setup();
        Intent changed = new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET,
                new MaskedWallet("G-1", "M-1", "jamie@example.com", new String[] {"Mastercard 4444"}));
        // Calling onActivityResult directly delivers the changed wallet as the wallet screen's
        // answer would, without starting that screen.
        confirmation.get().onActivityResult(5, Activity.RESULT_OK, changed);
        // recreate rebuilds the activity from its saved state and the same start intent, so this
        // passes only if the changed wallet, not the one from the intent, is restored.
        assertEquals("Mastercard 4444", confirmation.recreate().get().maskedWallet.getPaymentDescriptions()[0]);

        CCConsumerApiAndroidPayTokenResponse response = new CCConsumerApiAndroidPayTokenResponse();
        response.setMerchantTransactionId("M-1");
        response.setCCConsumerError(new CCConsumerError("Card declined"));
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required; otherwise createFromParcel would start reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        CCConsumerApiAndroidPayTokenResponse carried = CCConsumerApiAndroidPayTokenResponse.CREATOR.createFromParcel(parcel);
        // A single assertion covers both the transaction id and the nested error message, so
        // writeToParcel and CREATOR must handle both fields in the same order.
        assertEquals("M-1 Card declined", carried.getMerchantTransactionId() + " "
                + carried.getCCConsumerError().getResponseMessage());
    }
}
