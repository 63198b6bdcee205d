/*
 * Reformats expiration-date input as the user types, keeping the digits without the separator and
 * writing back month, separator and year. onTextChanged marks the edited range by setting this
 * watcher as a span on the text. afterTextChanged then reads that span, strips and reformats the
 * digits, and sets the result while detached so its own setText does not re-enter it. The owning
 * field reads the separator, the raw digits and the shown text through the getters.
 */
package com.bralavan.consumersdk.views;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;
import com.bralavan.consumersdk.utils.ConsumerLog;

final class ExpirationDateTextWatcher implements TextWatcher {


    private static final String TAG = "c";
    private EditText editText;
    private CCConsumerExpirationDateSeparator separator;
    /**
     * Digits with the separator removed. afterTextChanged replaces this builder on every edit, so
     * a reference from getRawText is only current until the next change.
     */
    private StringBuilder rawText;
    private CCConsumerUiTextChangeListener listener;



    ExpirationDateTextWatcher(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
        rawText = new StringBuilder();
        separator = CCConsumerExpirationDateSeparator.SLASH_SHORT;
    }

    private String stripSeparator(String source) {
        return !CCConsumerExpirationDateSeparator.NONE.equals(separator) ? source.replaceAll(String.valueOf(separator.getValue()), "") : source;
    }

    private String formatDate(String text) {
        if (text == null)
            text = "";

        // A two-digit month above 12 gets a leading zero: "13" becomes "013", which later splits
        // into month "01" and year "3".
        if (text.length() == 2 && text.charAt(0) != '0' && Integer.parseInt(text) > 12) {
            text = "0" + text;
        }
        // Text holds digits only, so it is cut to the separator's total length minus the
        // separator character itself.
        int maxDigits = !CCConsumerExpirationDateSeparator.NONE.equals(separator) ? separator.getLength() - 1 : separator.getLength();
        if (maxDigits < text.length()) {
            text = text.substring(0, maxDigits);
        }

        String month = (text.length() > 0) ? text.substring(0, Math.min(2, text.length())) : "";
        String year = (text.length() > 2) ? text.substring(2, text.length()) : "";

        String complete = "";
        if (month.length() == 2) {
            complete = !CCConsumerExpirationDateSeparator.NONE.equals(separator) ? month + separator.getValue() : month;
        } else {
            // The separator is not shown until both month digits exist, so "1" stays "1".
            return month;
        }

        return complete + year;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.removeTextChangedListener(this);
        rawText = new StringBuilder(stripSeparator(s.toString()));
        String formatted = formatDate(rawText.toString());
        // An empty span means a deletion. If the separator was deleted away from the end,
        // formatDate would add it back, so the separator and the month's second digit are dropped
        // instead: deleting "/" from "12/" leaves "12", which formats to "12/" and is then cut to
        // "1".
        if (s.getSpanStart(this) == s.getSpanEnd(this) &&
                formatted.length() > 1 &&
                s.getSpanStart(this) != formatted.length() &&
                !CCConsumerExpirationDateSeparator.NONE.equals(separator) &&
                formatted.charAt(formatted.length() - 1) == separator.getValue()) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }

        editText.setText(formatted);
        editText.setSelection(editText.getText().length());
        // The listener fires once per edit either way; an empty field also clears any error shown.
        if (TextUtils.isEmpty(s.toString())) {
            editText.setError(null);
            if (listener != null) {
                listener.onTextChanged();
            }
        }
        if (listener != null && !TextUtils.isEmpty(s.toString())) {
            listener.onTextChanged();
        }
        editText.addTextChangedListener(this);
        ConsumerLog.logMaskedString(TAG, formatted, rawText.toString());
    }

    StringBuilder getRawText() {
        return rawText;
    }

    String getText() {
        return editText.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    CCConsumerExpirationDateSeparator getSeparator() {
        return separator;
    }

    /**
     * Setting the field's own text runs both callbacks, so the text is reformatted with the most
     * recently set separator.
     */
    void reformat() {
        editText.setText(editText.getText());
    }

    void setSeparator(CCConsumerExpirationDateSeparator separator) {
        this.separator = separator;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getEditableText();
        // For an insertion the span covers the new characters. For a deletion, start - before +
        // count falls below start, so the span collapses: deleting one character at index 3 gives
        // the span 3..3.
        int spanEnd = start - before + count;
        editable.setSpan(this, start, spanEnd < start ? start : spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets a Expiration Date input change listener.  This listening for changes to the {@link CCConsumerExpirationDateEditText}, allowing you to perform actions
     * when the {@link CCConsumerExpirationDateEditText} has text or does not have text in it.
     *
     * @param textChangeListener - the {@link CCConsumerUiTextChangeListener} implementation you created.
     */
    void setTextChangeListener(CCConsumerUiTextChangeListener textChangeListener){
        listener = textChangeListener;
    }
}
