// Stand-in for Google Play services' com.google.android.gms.wallet.LineItem (not served): one line
// of a Cart, with only the members this project calls.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * There is no newBuilder here as in Play services, and the constructor is private, so a line item
 * can only come from CREATOR reading a parcel.
 */
public final class LineItem implements Parcelable {

    /** The role of an ordinary line (not tax or shipping). */
    public static final int ROLE_REGULAR = 0;

    private String description;
    private String unitPrice;
    private String totalPrice;
    private String currencyCode;
    private int role = ROLE_REGULAR;

    private LineItem() {
    }

    public int getVersionCode() {
        return 1;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public int getRole() {
        return role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(unitPrice);
        dest.writeString(totalPrice);
        dest.writeString(currencyCode);
        dest.writeInt(role);
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            LineItem item = new LineItem();
            item.description = in.readString();
            item.unitPrice = in.readString();
            item.totalPrice = in.readString();
            item.currencyCode = in.readString();
            item.role = in.readInt();
            return item;
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
