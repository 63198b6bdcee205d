// Stand-in for Google Play services' com.google.android.gms.wallet.Cart (not served): the total,
// currency and lines of an order, with only the members this project calls.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable order total and currency. Its builder here lacks the addLineItem and setLineItems
 * of Play services, so a built cart's line list stays empty and only a cart read from a parcel
 * carries lines.
 */
public final class Cart implements Parcelable {

    private String totalPrice;
    private String currencyCode;
    private ArrayList<LineItem> lineItems = new ArrayList<>();

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getVersionCode() {
        return 1;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public static final class Builder {
        private final Cart cart = new Cart();

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            cart.currencyCode = currencyCode;
            return this;
        }

        public Cart build() {
            return cart;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalPrice);
        dest.writeString(currencyCode);
        dest.writeTypedList(lineItems);
    }

    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            Cart cart = new Cart();
            cart.totalPrice = in.readString();
            cart.currencyCode = in.readString();
            cart.lineItems = in.createTypedArrayList(LineItem.CREATOR);
            return cart;
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };
}
