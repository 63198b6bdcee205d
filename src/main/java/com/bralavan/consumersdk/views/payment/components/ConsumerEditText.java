/*
 * An edit text that can take a custom font, either from the ConsumerTextView styleable attributes
 * in a layout or from setFont at runtime. Each constructor calls init, and TextViewFonts applies
 * the font in both cases.
 */
package com.bralavan.consumersdk.views.payment.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.utils.TextViewFonts;

/**
 * Customizable EditText class
 */
public class ConsumerEditText extends AppCompatEditText implements ConsumerTextView2 {

    public ConsumerEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ConsumerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ConsumerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview and when no attributes exist, as when the view is
        // created from code.
        if (!isInEditMode() && attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ConsumerTextView);
            TextViewFonts.applyFontFromAttributes(this, styledAttributes);
            // The styled attributes are recycled once read, because TypedArray objects are pooled.
            styledAttributes.recycle();
        }
    }

    /**
     * Loads the font name from a string resource and then applies it like setFont(String).
     */
    public void setFont(int fontResId) {
        String fontName = getContext().getString(fontResId);
        TextViewFonts.applyFont(this, fontName);
    }

    public void setFont(String fontName) {
        TextViewFonts.applyFont(this, fontName);
    }
}
