// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentInitParams
// (not served): the masked wallet request or masked wallet a SupportWalletFragment starts from, and
// the request code its result comes back with.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {

    private MaskedWalletRequest maskedWalletRequest;
    private MaskedWallet maskedWallet;
    private int maskedWalletRequestCode = -1;

    private WalletFragmentInitParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final WalletFragmentInitParams params = new WalletFragmentInitParams();

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            params.maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet maskedWallet) {
            params.maskedWallet = maskedWallet;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            params.maskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return params;
        }
    }
}
