package com.bralavan.consumersdk.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * This class intercepts user input into an {@link android.widget.EditText} and masks the input with some
 * {@link Character}.
 * <br><br>
 * To store the cvv number this {@link CvvTextWatcher} keeps the numbers entered by the user and when
 * the user makes a correction to the {@link android.widget.EditText} this will remove whatever it needs to keep these
 * accurate.
 */

final class CvvTextWatcher implements TextWatcher {

    private static final String TAG = "b";
    private EditText editText;
    private StringBuilder cvv;
    private char maskChar;
    private CCConsumerUiTextChangeListener listener;


    CvvTextWatcher(EditText editText) {
        this.editText = editText;
        this.cvv = new StringBuilder();
        // The watcher attaches itself in its constructor.
        this.editText.addTextChangedListener(this);
        maskChar = '*';
    }

    private void updateDisplay() {
        editText.removeTextChangedListener(this);
        // The display holds one mask character per stored digit, for example 3 digits with '*'
        // give "***".
        editText.setText(!TextUtils.isEmpty(cvv) ? new String(new char[cvv.length()]).replace("\0", String.valueOf(maskChar)) : "");
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
        if (TextUtils.isEmpty(cvv)) {
            editText.setError(null);
            if (listener != null) {
                listener.onTextChanged();
            }
        }
        if (listener != null && !TextUtils.isEmpty(cvv)) {
            listener.onTextChanged();
        }
    }

    String getCvv() {
        return cvv.toString();
    }

    /**
     * Sets a Cvv input change listener.  This listening for changes to the cvv {@link EditText}, allowing you to perform actions
     * when it has text or does not have text in it.
     *
     * @param textChangeListener - the {@link CCConsumerUiTextChangeListener} implementation you created.
     */
    void setTextChangeListener(CCConsumerUiTextChangeListener textChangeListener) {
        listener = textChangeListener;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    char getMaskChar() {
        return maskChar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Input is ignored once the visible text exceeds 4 characters, unless it contains "si:".
        boolean done = s.length() > 4 && !s.toString().contains("si:");
        if (!done) {
            // A stored "si:" prefix is stripped, keeping the characters around it, before the new
            // input is applied.
            if (!TextUtils.isEmpty(cvv) && cvv.toString().contains("si:")) {
                int prefixStart = cvv.indexOf("si:");
                cvv.delete(prefixStart, prefixStart + 3);
            }
            if (count > before) {
                String newNumbers = s.subSequence(start, start + count).toString();
                // Only single-character inserts are appended; longer inserts are kept only when
                // they contain "si:".
                if (count == 1) {
                    cvv.append(newNumbers);
                } else {
                    StringBuilder pasted = new StringBuilder(s);
                    if (pasted.toString().contains("si:")) {
                        cvv = pasted;
                    }
                }
            } else if (count < before) { // is delete
                // A one-character delete removes the last digit; other deletions clear only when
                // the field is empty.
                if (before - count == 1) {
                    cvv.delete(cvv.length() - 1, cvv.length());
                } else if (TextUtils.isEmpty(s)) {
                    cvv = new StringBuilder();
                }
            }
        }
        // Redrawing after every change replaces whatever was typed with mask characters.
        updateDisplay();
        ConsumerLog.logMaskedString(TAG + " [cvv]::", cvv.toString(), editText.getText().toString());
    }


    void setMaskChar(char maskChar) {
        this.maskChar = maskChar;
        if (!TextUtils.isEmpty(cvv)) {
            updateDisplay();
        }
    }

    public boolean isCvvValid() {
        return CCConsumerCardUtils.validateCvvNumber(cvv.toString());
    }
}
