/*
 * A text view that can take a custom font, either from the ConsumerTextView styleable attributes
 * in a layout or from setFont at runtime. Each constructor calls applyAttributes, and
 * TextViewFonts applies the font in both cases, as in the button and edit text versions.
 */
package com.bralavan.consumersdk.views.payment.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.utils.TextViewFonts;

/**
 * Customizable {@link androidx.appcompat.widget.AppCompatTextView} class
 */
public class ConsumerTextView extends AppCompatTextView implements ConsumerTextView2 {

    public ConsumerTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ConsumerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ConsumerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview and for views built in code with no attribute set.
        if (!isInEditMode() && attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ConsumerTextView);
            TextViewFonts.applyFontFromAttributes(this, styledAttributes);
            // The TypedArray is recycled once the font has been applied, because it is a pooled
            // resource.
            styledAttributes.recycle();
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
