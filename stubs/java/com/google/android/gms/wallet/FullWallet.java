// Stand-in for Google Play services' com.google.android.gms.wallet.FullWallet (not served): the
// buyer's payment method with its payment token, with only the members this project calls.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A value holder with a public constructor, so the app builds full wallets itself, where Play
 * services hands them out only from its wallet service. Here it is parcelled with its own field
 * order, which CREATOR reads back in the same order.
 */
public final class FullWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final String[] paymentDescriptions;
    private final PaymentMethodToken paymentMethodToken;

    public FullWallet(String googleTransactionId, String merchantTransactionId, String email,
                      String[] paymentDescriptions, PaymentMethodToken paymentMethodToken) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
        this.paymentMethodToken = paymentMethodToken;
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

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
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
        dest.writeParcelable(paymentMethodToken, flags);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), in.readString(), in.readString(), in.createStringArray(),
                    (PaymentMethodToken) in.readParcelable(PaymentMethodToken.class.getClassLoader()));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
