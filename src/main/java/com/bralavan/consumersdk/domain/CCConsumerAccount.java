/*
 * Holds one stored card as a token plus billing and profile details, and moves between components
 * as a Parcelable. The Parcel constructor and writeToParcel must list the fields in the same order
 * with the same encodings, because a Parcel is read back by position. A new field therefore goes
 * in at the same place in both. getLast4 derives the shown digits from the token, and toString
 * logs those digits instead of the token.
 */
package com.bralavan.consumersdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;

/**
 * A tokenized card of the customer with its billing details. The token stands in for the card
 * number, whose last four digits it keeps.
 */
public class CCConsumerAccount implements Parcelable {

    /**
     * getLast4 and toString take the last four displayed characters from this field.
     */
    private String mToken;
    private String mName;
    private String mEmail;
    private String mPhone;
    private String mAddress;
    private String mCity;
    private String mRegion;
    private String mCountry;
    private String mPostalCode;
    private String mExpirationDate;
    private String mAccountId;
    private String mProfileId;
    /**
     * Starts as ISSUER_NONE, so an account built with the no-argument constructor still has a type
     * to print and parcel.
     */
    private CCConsumerCardIssuer mAccountType = CCConsumerCardIssuer.ISSUER_NONE;
    private boolean mDefaultAccount;
    private boolean mAccountUpdaterOptOut;
    private String mDriverLicense;
    private boolean mGovernmentIssued;
    private String mSsnL4;

    public CCConsumerAccount() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: twelve strings, the issuer as a
     * Serializable, two flag bytes, then the driver license, the government flag and mSsnL4.
     */
    protected CCConsumerAccount(Parcel in) {
        mToken = in.readString();
        mName = in.readString();
        mEmail = in.readString();
        mPhone = in.readString();
        mAddress = in.readString();
        mCity = in.readString();
        mRegion = in.readString();
        mCountry = in.readString();
        mPostalCode = in.readString();
        mExpirationDate = in.readString();
        mAccountId = in.readString();
        mProfileId = in.readString();
        // Overwrites the ISSUER_NONE default with whatever issuer value was written. The cast
        // throws if the Parcel holds a different type at this position.
        mAccountType = (CCConsumerCardIssuer) in.readSerializable();
        // Each boolean travels as one byte. writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        mDefaultAccount = in.readByte() != 0;
        mAccountUpdaterOptOut = in.readByte() != 0;
        mDriverLicense = in.readString();
        mGovernmentIssued = in.readByte() != 0;
        mSsnL4 = in.readString();
    }

    /**
     * Parcelable requires this so that a Parcel can become an account again. newArray returns an
     * array of nulls for the caller to fill.
     */
    public static final Creator<CCConsumerAccount> CREATOR = new Creator<CCConsumerAccount>() {
        @Override
        public CCConsumerAccount createFromParcel(Parcel in) {
            return new CCConsumerAccount(in);
        }

        @Override
        public CCConsumerAccount[] newArray(int size) {
            return new CCConsumerAccount[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the format the Parcel constructor reads; change both together or
        // neither.
        dest.writeString(mToken);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mPhone);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mRegion);
        dest.writeString(mCountry);
        dest.writeString(mPostalCode);
        dest.writeString(mExpirationDate);
        dest.writeString(mAccountId);
        dest.writeString(mProfileId);
        dest.writeSerializable(mAccountType);
        dest.writeByte((byte) (mDefaultAccount ? 1 : 0));
        dest.writeByte((byte) (mAccountUpdaterOptOut ? 1 : 0));
        dest.writeString(mDriverLicense);
        dest.writeByte((byte) (mGovernmentIssued ? 1 : 0));
        dest.writeString(mSsnL4);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    /**
     * Month then year, without separator, e.g. "1228".
     */
    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public CCConsumerCardIssuer getAccountType() {
        return mAccountType;
    }

    public void setAccountType(CCConsumerCardIssuer accountType) {
        mAccountType = accountType;
    }

    public boolean isDefaultAccount() {
        return mDefaultAccount;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        mDefaultAccount = defaultAccount;
    }

    public void setAccountUpdaterOptOut(boolean accountUpdaterOptOut) {
        mAccountUpdaterOptOut = accountUpdaterOptOut;
    }

    public void setDriverLicense(String driverLicense) {
        mDriverLicense = driverLicense;
    }

    public void setGovernmentIssued(boolean governmentIssued) {
        mGovernmentIssued = governmentIssued;
    }

    public void setSsnL4(String ssnL4) {
        mSsnL4 = ssnL4;
    }

    /**
     * The last four characters of the token, or "" when there is no token.
     */
    public String getLast4() {
        // A missing token yields an empty string, so toString prints an empty last4 instead of
        // failing.
        if (mToken == null) {
            return "";
        }
        // Trimmed first so surrounding spaces are not counted. For example, " 12345678 " gives
        // "5678", while a token of four characters or fewer, such as "123", is returned whole.
        String token = mToken.trim();
        return token.length() > 4 ? token.substring(token.length() - 4) : token;
    }

    /**
     * Leaves the token out, so a logged account shows no more than its last four digits.
     */
    @Override
    public String toString() {
        // Prints the name, postal code and ids, but leaves out the email, phone, address, driver
        // license and mSsnL4.
        return "CCConsumerAccount : {accountType : \"" + mAccountType + "\", last4 : \"" + getLast4()
                + "\", expirationDate : \"" + mExpirationDate + "\", name : \"" + mName
                + "\", postalCode : \"" + mPostalCode + "\", accountId : \"" + mAccountId
                + "\", profileId : \"" + mProfileId + "\", defaultAccount : \"" + mDefaultAccount + "\"}";
    }
}
