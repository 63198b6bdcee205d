/*
 * Holds three optional display settings immutably and carries them between Android components as a
 * Parcelable: writeToParcel stores the fields as serialized objects, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order, so the two sequences must change
 * together.
 */
package com.bralavan.consumersdk.views.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;
import com.bralavan.consumersdk.enums.CCConsumerMaskFormat;

/**
 * How the payment screens display a card, passed in by the host app; a null field keeps the
 * screen's default.
 */
public class CCConsumerCardFormatter implements Parcelable {

    private final Character mMaskCharacter;
    private final CCConsumerMaskFormat mMaskFormat;
    private final CCConsumerExpirationDateSeparator mExpirationDateSeparator;

    public CCConsumerCardFormatter(Character maskCharacter, CCConsumerMaskFormat maskFormat,
                                   CCConsumerExpirationDateSeparator expirationDateSeparator) {
        mMaskCharacter = maskCharacter;
        mMaskFormat = maskFormat;
        mExpirationDateSeparator = expirationDateSeparator;
    }

    protected CCConsumerCardFormatter(Parcel in) {
        // A field written as null reads back as null, so an unset setting keeps the screen's
        // default after the trip.
        mMaskCharacter = (Character) in.readSerializable();
        mMaskFormat = (CCConsumerMaskFormat) in.readSerializable();
        mExpirationDateSeparator = (CCConsumerExpirationDateSeparator) in.readSerializable();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances from a Parcel and to
     * make arrays of them.
     */
    public static final Creator<CCConsumerCardFormatter> CREATOR = new Creator<CCConsumerCardFormatter>() {
        @Override
        public CCConsumerCardFormatter createFromParcel(Parcel in) {
            return new CCConsumerCardFormatter(in);
        }

        @Override
        public CCConsumerCardFormatter[] newArray(int size) {
            return new CCConsumerCardFormatter[size];
        }
    };

    public Character getMaskCharacter() {
        return mMaskCharacter;
    }

    public CCConsumerMaskFormat getCCConsumerMaskFormat() {
        return mMaskFormat;
    }

    public CCConsumerExpirationDateSeparator getCCConsumerExpirationDateSeparator() {
        return mExpirationDateSeparator;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mMaskCharacter);
        dest.writeSerializable(mMaskFormat);
        dest.writeSerializable(mExpirationDateSeparator);
    }
}
