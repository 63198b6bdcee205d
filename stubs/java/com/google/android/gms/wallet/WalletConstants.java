// Stand-in for Google Play services' com.google.android.gms.wallet.WalletConstants (not served):
// the constants this project names.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 2;

    public static final int THEME_LIGHT = 1;

    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE";
    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";

    /** The error code the wallet answers with when its service is not there. */
    public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 402;

    public static final class CardNetwork {
        public static final int AMEX = 1;
        public static final int DISCOVER = 2;
        public static final int MASTERCARD = 3;
        public static final int VISA = 4;
    }

    private WalletConstants() {
    }
}
