/*
 * Holds the result of a payment token request. Gson fills the token and error from the JSON keys
 * "data" and "error", while the transaction ids, currency, descriptions, email and total are set
 * through setters. Instances also travel between Android components as a Parcelable: the Parcel
 * constructor must read fields in the same order that writeToParcel writes them. toString renders
 * every field as a quoted, comma-separated block.
 */
package com.bralavan.consumersdk.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralavan.consumersdk.androidpay.Currency;
import com.bralavan.consumersdk.domain.CCConsumerError;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class CCConsumerApiAndroidPayTokenResponse extends CCConsumerApiResponse implements Parcelable {

    /**
     * The JSON key "data" carries the token string, and this annotation is what links that key to
     * the differently named field.
     */
    @SerializedName("data")
    private String mToken;

    @SerializedName("error")
    private CCConsumerError mCCConsumerError;

    public CCConsumerApiAndroidPayTokenResponse() {}

    private String mGoogleTransactionId;

    private Currency mCCCurrency;

    private String mMerchantTransactionId;

    private String[] mPaymentDescriptions;

    private String mEmail;

    private String mTotal;


    /**
     * Reads the eight fields in the exact order writeToParcel writes them: Google id, total,
     * token, currency, descriptions, email, merchant id, error. Parcel entries carry no names, so
     * swapping two lines on either side would put, for example, the total into the token.
     * Superclass state is neither written nor read.
     */
    protected CCConsumerApiAndroidPayTokenResponse(Parcel in) {
        mGoogleTransactionId = in.readString();
        mTotal = in.readString();
        mToken = in.readString();
        // readValue rebuilds the object with the Currency class loader and returns null if null
        // was written.
        mCCCurrency = (Currency) in.readValue(Currency.class.getClassLoader());
        // Gives null when a null array was written, so getPaymentDescriptions can return null
        // after unparceling.
        mPaymentDescriptions = in.createStringArray();
        mEmail = in.readString();
        mMerchantTransactionId = in.readString();
        mCCConsumerError = (CCConsumerError) in.readValue(CCConsumerError.class.getClassLoader());
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild instances
     * from a Parcel.
     */
    public static final Creator<CCConsumerApiAndroidPayTokenResponse> CREATOR = new Creator<CCConsumerApiAndroidPayTokenResponse>() {
        @Override
        public CCConsumerApiAndroidPayTokenResponse createFromParcel(Parcel in) {
            return new CCConsumerApiAndroidPayTokenResponse(in);
        }

        @Override
        public CCConsumerApiAndroidPayTokenResponse[] newArray(int size) {
            return new CCConsumerApiAndroidPayTokenResponse[size];
        }
    };

    @Override
    public CCConsumerError getCCConsumerError() {
        return mCCConsumerError;
    }

    @Override
    public void setCCConsumerError(CCConsumerError error) {
        this.mCCConsumerError = error;
    }

    public Currency getCCCurrency() {
        return mCCCurrency;
    }

    public void setCCCurrency(Currency currency) {
        this.mCCCurrency = currency;
    }

    public String getGoogleTransactionId() {
        return mGoogleTransactionId;
    }

    public void setGoogleTransactionId(String googleTransactionId) {
        mGoogleTransactionId = googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return mMerchantTransactionId;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        mMerchantTransactionId = merchantTransactionId;
    }

    public String[] getPaymentDescriptions() {
        return mPaymentDescriptions;
    }

    public void setPaymentDescriptions(String[] paymentDescriptions) {
        mPaymentDescriptions = paymentDescriptions;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getTotal() {
        return mTotal;
    }

    public void setTotal(String total) {
        this.mTotal = total;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGoogleTransactionId);
        dest.writeString(mTotal);
        dest.writeString(mToken);
        // writeValue stores a type tag ahead of the value, which lets readValue in the constructor
        // rebuild currency and error, null included.
        dest.writeValue(mCCCurrency);
        dest.writeStringArray(mPaymentDescriptions);
        dest.writeString(mEmail);
        dest.writeString(mMerchantTransactionId);
        dest.writeValue(mCCConsumerError);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CCConsumerApiAndroidPayTokenResponse : {" + '\n');
        sb.append(" mCCCurrency : "+ "\"" + mCCCurrency + "\"" + ',' + '\n');
        sb.append(" mGoogleTransactionId : "+ "\"" + mGoogleTransactionId + "\"" + ',' + '\n');
        sb.append(" mMerchantTransactionId : "+ "\"" + mMerchantTransactionId + "\"" + ',' + '\n');
        // Arrays.toString prints the elements, as in "[a, b]", where plain concatenation would
        // print the array identity; a null array prints "null".
        sb.append(" mPaymentDescriptions : "+ "\"" + Arrays.toString(mPaymentDescriptions) + "\"" + ',' + '\n');
        sb.append(" mEmail : "+ "\"" + mEmail + "\"" + ',' + '\n');
        sb.append(" mTotal : "+ "\"" + mTotal + "\"" + ',' + '\n');

        sb.append(" mToken : "+ "\"" + mToken + "\"" + ',' + '\n');

        // The last entry has no trailing comma, so the block ends cleanly before the closing
        // brace.
        sb.append(" mCCConsumerError : "+ "\"" + mCCConsumerError + "\"" + '\n');
        sb.append("} ");


        return sb.toString();


    }
}
