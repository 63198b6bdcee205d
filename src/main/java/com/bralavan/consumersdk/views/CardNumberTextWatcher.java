package com.bralavan.consumersdk.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bralavan.consumersdk.enums.CCConsumerCardMaskSpacing;
import com.bralavan.consumersdk.enums.CCConsumerMaskFormat;
import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * This class intercepts user input into an {@link android.widget.EditText} and formats the credit card number
 * with the configured mask character, mask format and mask spacing.
 * <br><br>
 * To store the card number this {@link CardNumberTextWatcher} keeps the numbers entered by the user and when
 * the user makes a correction to the {@link android.widget.EditText} this class will remove whatever it needs to keep
 * these stored card numbers accurate.
 */
final class CardNumberTextWatcher implements TextWatcher {


    private static final String TAG = "a";
    private StringBuilder cardNumber;

    private CCConsumerCreditCardNumberEditText editText;
    private char maskChar;
    private CCConsumerMaskFormat maskFormat;
    private CCConsumerCardMaskSpacing maskSpacing;
    private CCConsumerUiTextChangeListener listener;


    CardNumberTextWatcher(CCConsumerCreditCardNumberEditText editText) {
        this.editText = editText;
        this.cardNumber = new StringBuilder();
        maskChar = '*';
        maskFormat = CCConsumerMaskFormat.FIRST_LAST_FOUR;
        maskSpacing = CCConsumerCardMaskSpacing.CARD_MASK_SPACING_EVERY_FOUR;
        // The watcher attaches itself, so creating one is enough to start intercepting input.
        this.editText.addTextChangedListener(this);
    }

    private void updateDisplay() {
        // The watcher detaches while rewriting the text; otherwise setText would re-enter
        // onTextChanged and loop.
        editText.removeTextChangedListener(this);
        editText.setText(CCConsumerCardUtils.getFormattedCard(cardNumber.toString(), maskChar, maskFormat, maskSpacing));
        // The caret is forced to the end because edits are only ever applied at the end of the
        // stored number.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
        // The listener fires exactly once per update whether the number is empty or not; empty
        // input also clears any error.
        if (TextUtils.isEmpty(cardNumber)) {
            editText.setError(null);
            if (listener != null) {
                listener.onTextChanged();
            }
        }
        if (listener != null && !TextUtils.isEmpty(cardNumber)) {
            listener.onTextChanged();
        }
    }



    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * This returns the live builder, so callers can see and change the stored number.
     */
    StringBuilder getCardNumber() {
        return cardNumber;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    char getMaskChar() {
        return maskChar;
    }

    CCConsumerMaskFormat getMaskFormat() {
        return maskFormat;
    }

    /**
     * Returns a {@link CCConsumerCardMaskSpacing} indicating the interval to use for the MaskSpacing
     *
     * @return - a {@link CCConsumerCardMaskSpacing}
     */
    public CCConsumerCardMaskSpacing getMaskSpacing() {
        return maskSpacing;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore further input once the card number has reached its maximum length
        boolean done = count >= before && !TextUtils.isEmpty(cardNumber) && CCConsumerCardUtils.consumerMaxCardLengthForCardNumber(cardNumber.toString()) != -1 &&
                cardNumber.length() >= CCConsumerCardUtils.consumerMaxCardLengthForCardNumber(cardNumber.toString());
        if (!done) {
            // A stored value holding the "si:" prefix has that prefix dropped, keeping the
            // remainder, before the new input is applied.
            if (!TextUtils.isEmpty(cardNumber) && cardNumber.toString().contains("si:")) {
                int prefixStart = cardNumber.indexOf("si:");
                cardNumber.delete(prefixStart, prefixStart + 3);
            }
            if (count > before) {
                String newNumbers = s.subSequence(start, start + count).toString();
                // A single typed character is appended; multi-character inserts are kept only when
                // they contain "si:", otherwise ignored.
                if (count == 1) {
                    cardNumber.append(newNumbers);
                } else {
                    StringBuilder pasted = new StringBuilder(s);
                    if (pasted.toString().contains("si:")) {
                        cardNumber = pasted;
                    }

                }
            } else if (count < before) { // is delete
                // Deleting one character removes the last stored digit regardless of where the
                // caret was.
                if (before - count == 1) {
                    cardNumber.delete(cardNumber.length() - 1, cardNumber.length());
                } else if (TextUtils.isEmpty(s)) {
                    cardNumber = new StringBuilder();
                }
            }
        }
        // The display is rebuilt even when input was ignored, which undoes the rejected change on
        // screen.
        updateDisplay();
        ConsumerLog.logMaskedString(TAG + " [CC Num]::", cardNumber.toString(), editText.getText().toString());
    }

    void setMaskChar(char maskChar) {
        this.maskChar = maskChar;
        // Mask changes only redraw when there is a number to redraw.
        if (!TextUtils.isEmpty(cardNumber)) {
            updateDisplay();
        }
    }

    /**
     * Set the interval for mask spacing
     *
     * @param maskSpacing - {@link CCConsumerCardMaskSpacing} value
     */
    public void setMaskSpacing(CCConsumerCardMaskSpacing maskSpacing) {
        this.maskSpacing = maskSpacing;
        if (!TextUtils.isEmpty(cardNumber)) {
            updateDisplay();
        }
    }

    void setMaskFormat(CCConsumerMaskFormat maskFormat) {
        this.maskFormat = maskFormat;
        if (!TextUtils.isEmpty(cardNumber)) {
            updateDisplay();
        }
    }

    void setTextChangeListener(CCConsumerUiTextChangeListener textChangeListener) {
        this.listener = textChangeListener;
    }

}
