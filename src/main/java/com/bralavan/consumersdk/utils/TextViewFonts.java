/*
 * Applies an asset font to a ConsumerTextView2: the font attribute names a file, TypefaceCache
 * loads it, and subpixel text positioning is switched on.
 */
package com.bralavan.consumersdk.utils;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.views.payment.components.ConsumerTextView2;

public final class TextViewFonts {

    // Apply font specified with 'font' attribute
    public static void applyFontFromAttributes(ConsumerTextView2 textView, TypedArray array) {
        // Check for style specified with 'font' attribute
        String font = array.getString(R.styleable.ConsumerTextView_font);

        // Without a font attribute the view keeps its current typeface.
        if (font != null) {
            applyFont(textView, font);
        }
    }

    public static void applyFont(ConsumerTextView2 textView, String font) {

        // Later calls with the same name reuse the cached Typeface instead of reading the asset
        // again.
        Typeface typeface = TypefaceCache.loadTypeface(textView.getContext(), font);

        textView.setTypeface(typeface);

        // Enable subpixel text positioning
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
