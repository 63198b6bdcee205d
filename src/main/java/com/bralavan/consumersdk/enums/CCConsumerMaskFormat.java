package com.bralavan.consumersdk.enums;

/**
 * Which digits of a card number stay readable: FIRST_LAST_FOUR shows the first four and the last
 * four and masks the rest.
 */
public enum CCConsumerMaskFormat {
    /**
     * With eight digits or fewer nothing is masked, because the first four and last four then
     * cover every digit.
     */
    FIRST_LAST_FOUR
}
