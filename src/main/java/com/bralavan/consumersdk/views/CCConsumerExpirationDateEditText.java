package com.bralavan.consumersdk.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;
import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.views.payment.components.ConsumerEditText;

/**
 * This custom {@link CCConsumerExpirationDateEditText} represents the editable Expiration Date of a credit card. It is a specialized {@link android.widget.EditText} for
 * entering the Expiration Date on the credit card. It is pre-formatted and restricts input to digits.
 * <br><br>
 * The supported formats are listed in the {@link CCConsumerExpirationDateSeparator} class.
 * <br><br>
 * NOTE: If the first two digits entered form a number greater than 12, the month is formatted with a leading 0.
 */

public class CCConsumerExpirationDateEditText extends ConsumerEditText {

    private ExpirationDateTextWatcher mExpirationDateTextWatcher;

    public CCConsumerExpirationDateEditText(Context context) {
        super(context);
        init();
    }

    public CCConsumerExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCConsumerExpirationDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The watcher registers itself in its constructor, so it must exist before the overridden
        // addTextChangedListener below is ever reached through it.
        mExpirationDateTextWatcher = new ExpirationDateTextWatcher(this);
        // The length filter is read from the watcher's separator, so this must follow the
        // watcher's creation.
        updateFilters();
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void updateFilters() {
        // The maximum length comes from the separator, so the filter is rebuilt whenever the
        // separator changes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mExpirationDateTextWatcher.getSeparator().getLength())});
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Only ExpirationDateTextWatcher instances are attached; any other watcher passed in is
        // silently dropped.
        if (watcher instanceof ExpirationDateTextWatcher)
            super.addTextChangedListener(watcher);
    }

    /**
     * Returns the current {@link CCConsumerExpirationDateSeparator} that this {@link CCConsumerExpirationDateEditText} is displaying on the {@link CharSequence} returned from
     * {@link CCConsumerExpirationDateEditText#getText()}.
     *
     * @return The current {@link CCConsumerExpirationDateSeparator} this {@link CCConsumerExpirationDateEditText} is returning.
     * @see CCConsumerExpirationDateEditText#setExpirationDateOnCardInfo(CCConsumerCardInfo)
     */
    public CCConsumerExpirationDateSeparator getCCConsumerExpirationDateSeparator() {
        return mExpirationDateTextWatcher.getSeparator();
    }

    /**
     * @return A boolean whether the value of this {@link CCConsumerExpirationDateEditText} is a valid expiration date in the current separator's format.
     */
    public boolean isExpirationDateValid() {
        return CCConsumerCardUtils.validateExpirationDate(getText().toString(), mExpirationDateTextWatcher.getSeparator()
                .getFormat());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // Restoring the stored raw digits passes through the watcher, which re-applies the
            // current separator.
            setText(((Bundle) state).getString("raw_string"));
            // The view's own state is nested under "super_instance" and is unwrapped before the
            // superclass sees it.
            state = ((Bundle) state).getParcelable("super_instance");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The digits are saved without separators, so restored text is reformatted rather than
        // stored formatted.
        bundle.putString("raw_string", mExpirationDateTextWatcher.getRawText().toString());
        bundle.putParcelable("super_instance", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Mirrors addTextChangedListener: removing any other kind of watcher is ignored.
        if (watcher instanceof ExpirationDateTextWatcher)
            super.removeTextChangedListener(watcher);
    }

    /**
     * Sets the current {@link CCConsumerExpirationDateSeparator} that this {@link CCConsumerExpirationDateEditText} will use on the {@link CharSequence} returned from
     * {@link CCConsumerExpirationDateEditText#getText()}.
     *
     * @param separator The {@link CCConsumerExpirationDateSeparator} to set for this {@link CCConsumerExpirationDateEditText}.
     */
    public void setCCConsumerExpirationDateSeparator(CCConsumerExpirationDateSeparator separator) {
        // Order matters: set the separator, widen or shrink the length filter, then reformat the
        // existing text with both.
        mExpirationDateTextWatcher.setSeparator(separator);
        updateFilters();
        mExpirationDateTextWatcher.reformat();
    }

    /**
     * Sets the current date entered into the {@link CCConsumerExpirationDateEditText} and its separator to the specified {@link CCConsumerCardInfo}.
     *
     * @param cardInfo The {@link CCConsumerCardInfo} to set the expiration date to.
     */
    public void setExpirationDateOnCardInfo(CCConsumerCardInfo cardInfo) {
        // This stores the displayed, separator-formatted text, not the raw digits.
        cardInfo.setExpirationDate(mExpirationDateTextWatcher.getText());
        cardInfo.setCCConsumerExpirationDateSeparator(mExpirationDateTextWatcher.getSeparator());
    }

    /**
     * Sets an expiration date input change listener.  This listening for changes to the {@link CCConsumerExpirationDateEditText}, allowing you to perform actions
     * when the {@link CCConsumerExpirationDateEditText} has text or does not have text in it.
     *
     * @param textChangeListener - the {@link CCConsumerUiTextChangeListener} implementation you created.
     */
    public void setExpirationDateTextChangeListener(CCConsumerUiTextChangeListener textChangeListener){
        mExpirationDateTextWatcher.setTextChangeListener(textChangeListener);
    }
}
