/*
 * A button that can take a custom font, either from the ConsumerTextView styleable attributes in a
 * layout or from setFont at runtime. Each constructor calls applyAttributes, and TextViewFonts
 * does the actual font work in both cases.
 */
package com.bralavan.consumersdk.views.payment.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.utils.TextViewFonts;

/**
 * Customizable Button class
 */
public class ConsumerButton extends AppCompatButton implements ConsumerTextView2 {

    public ConsumerButton(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ConsumerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ConsumerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview and when the button is built in code without
        // attributes, so no TypedArray is obtained then.
        if (!isInEditMode() && attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ConsumerTextView);
            TextViewFonts.applyFontFromAttributes(this, styledAttrs);
            // The TypedArray is recycled as soon as the font is applied, because it is a pooled
            // resource.
            styledAttrs.recycle();
        }
    }

    /**
     * Loads the font name from a string resource and then takes the same path as setFont(String).
     */
    public void setFont(int fontResId) {
        String fontName = getContext().getString(fontResId);
        TextViewFonts.applyFont(this, fontName);
    }

    public void setFont(String fontName) {
        TextViewFonts.applyFont(this, fontName);
    }
}
