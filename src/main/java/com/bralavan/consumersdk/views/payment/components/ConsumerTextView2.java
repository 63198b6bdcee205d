package com.bralavan.consumersdk.views.payment.components;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The SDK's text views (ConsumerTextView, ConsumerEditText, ConsumerButton), as TextViewFonts sets
 * their font.
 */
public interface ConsumerTextView2 {

    /**
     * These match TextView's own methods, so a TextView subclass implements the interface with no
     * extra code.
     */
    Context getContext();

    void setTypeface(Typeface typeface);

    int getPaintFlags();

    void setPaintFlags(int flags);
}
