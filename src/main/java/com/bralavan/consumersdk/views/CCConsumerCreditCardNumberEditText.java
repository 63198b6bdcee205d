package com.bralavan.consumersdk.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.enums.CCConsumerMaskFormat;
import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.views.payment.components.ConsumerEditText;

/**
 * This custom {@link CCConsumerCreditCardNumberEditText} represents the editable number of a credit card. It is a
 * specialized {@link android.widget.EditText} for entering the card number: input is restricted to digits and shown
 * masked and spaced by its {@link CardNumberTextWatcher}, which keeps the digits the user typed.
 */
public class CCConsumerCreditCardNumberEditText extends ConsumerEditText {

    private CardNumberTextWatcher mCardNumberTextWatcher;

    public CCConsumerCreditCardNumberEditText(Context context) {
        super(context);
        init();
    }

    public CCConsumerCreditCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCConsumerCreditCardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Because of the filter in addTextChangedListener, the watcher built here is the only one the
     * field ever holds.
     */
    private void init() {
        // The watcher registers itself in its constructor.
        mCardNumberTextWatcher = new CardNumberTextWatcher(this);
        // The keyboard offers only digits; the watcher adds the spaces and mask characters.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Only CardNumberTextWatcher instances are attached; any other watcher is dropped.
        if (watcher instanceof CardNumberTextWatcher)
            super.addTextChangedListener(watcher);
    }

    /**
     * Other watchers are never attached, so only a CardNumberTextWatcher can be removed.
     */
    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watcher instanceof CardNumberTextWatcher)
            super.removeTextChangedListener(watcher);
    }

    /**
     * @return Whether the number entered has the length its issuer's cards have.
     */
    public boolean isCardNumberValid() {
        // This uses the raw digits the watcher kept, not the masked and spaced text on screen.
        String cardNumber = mCardNumberTextWatcher.getCardNumber().toString();
        int maxLength = CCConsumerCardUtils.consumerMaxCardLengthForCardNumber(cardNumber);
        // An unknown issuer (-1) is never valid. "37" followed by 13 more digits is valid as Amex;
        // the same number with 14 more digits is not.
        return maxLength != -1 && cardNumber.length() == maxLength;
    }

    /**
     * Sets the {@link Character} that hides the masked digits.
     */
    public void setMaskCharacter(char maskCharacter) {
        mCardNumberTextWatcher.setMaskChar(maskCharacter);
    }

    /**
     * Sets which digits of the number stay readable.
     */
    public void setCCConsumerMaskFormat(CCConsumerMaskFormat maskFormat) {
        mCardNumberTextWatcher.setMaskFormat(maskFormat);
    }

    /**
     * Sets a card number input change listener, told each time the number changes.
     *
     * @param textChangeListener - the {@link CCConsumerUiTextChangeListener} implementation you created.
     */
    public void setCreditCardTextChangeListener(CCConsumerUiTextChangeListener textChangeListener) {
        mCardNumberTextWatcher.setTextChangeListener(textChangeListener);
    }

    /**
     * Sets the card number entered, unmasked, to the specified {@link CCConsumerCardInfo}.
     */
    public void setCardNumberOnCardInfo(CCConsumerCardInfo cardInfo) {
        // This sets the digits as typed; the on-screen mask and spaces never reach the card info.
        cardInfo.setCardNumber(mCardNumberTextWatcher.getCardNumber().toString());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            // The stored digits come back through the watcher with its "si:" marker, so they are taken whole; the
            // masked text the superclass restores next then only redraws them.
            setText("si:" + ((Bundle) state).getString("raw_string"));
            state = ((Bundle) state).getParcelable("super_instance");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The keys "raw_string" and "super_instance" must match the ones onRestoreInstanceState
        // reads.
        bundle.putString("raw_string", mCardNumberTextWatcher.getCardNumber().toString());
        bundle.putParcelable("super_instance", super.onSaveInstanceState());
        return bundle;
    }
}
