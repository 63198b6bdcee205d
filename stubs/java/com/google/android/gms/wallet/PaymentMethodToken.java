// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodToken (not served):
// the payment credentials of a FullWallet, as the JSON text the merchant decrypts.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentMethodToken implements Parcelable {

    private final String token;

    public PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Creator<PaymentMethodToken> CREATOR = new Creator<PaymentMethodToken>() {
        @Override
        public PaymentMethodToken createFromParcel(Parcel in) {
            return new PaymentMethodToken(in.readString());
        }

        @Override
        public PaymentMethodToken[] newArray(int size) {
            return new PaymentMethodToken[size];
        }
    };
}
