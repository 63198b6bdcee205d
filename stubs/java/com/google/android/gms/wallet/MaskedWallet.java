// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWallet (not served): the
// buyer's chosen payment method without its credentials, with only the members this project calls.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A value holder with a public constructor, so the app makes masked wallets itself, where Play
 * services returns them only from its wallet service.
 */
public final class MaskedWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final String[] paymentDescriptions;

    public MaskedWallet(String googleTransactionId, String merchantTransactionId, String email,
                        String[] paymentDescriptions) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeString(email);
        dest.writeStringArray(paymentDescriptions);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in.readString(), in.readString(), in.readString(), in.createStringArray());
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
