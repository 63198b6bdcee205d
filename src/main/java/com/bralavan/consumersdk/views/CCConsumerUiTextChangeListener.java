package com.bralavan.consumersdk.views;

/**
 * Told each time the text of one of the SDK's card fields changes.
 */
public interface CCConsumerUiTextChangeListener {

    /**
     * This passes no text, so the listener reads the field itself, as EditAccountActivity does.
     */
    void onTextChanged();
}
