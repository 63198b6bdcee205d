// Stand-in for Google Play services' com.google.android.gms.wallet.Wallet (Android Pay; not
// served). A billing service: isReadyToPay answers "not ready" unless a test's own call to
// setReadyToPay says otherwise, and loadFullWallet, having no wallet to load, answers the
// activity with ERROR_CODE_SERVICE_UNAVAILABLE.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API");

    private static boolean readyToPay;

    private Wallet() {
    }

    /**
     * For tests only: what isReadyToPay answers from now on.
     */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public static final class WalletOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    public static final class Payments {

        private Payments() {
        }

        public static PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
            // Client and request are ignored here, unlike in the real call.
            return new PendingResult<>(new BooleanResult(Status.RESULT_SUCCESS, readyToPay));
        }

        public static void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            // A client whose context is not an Activity gets no answer at all.
            if (client.getContext() instanceof Activity) {
                Activity activity = (Activity) client.getContext();
                Intent data = new Intent().putExtra(WalletConstants.EXTRA_ERROR_CODE,
                        WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE);
                try {
                    activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT)
                            .send(Activity.RESULT_CANCELED);
                } catch (PendingIntent.CanceledException e) {
                    // The activity is gone; there is no one to answer.
                }
            }
        }
    }
}
