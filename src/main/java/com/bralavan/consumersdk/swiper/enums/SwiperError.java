/*
 * Reader error kinds, each able to carry a reader message that toString appends.
 */
package com.bralavan.consumersdk.swiper.enums;

/**
 * Reader errors; some carry the reader's own message, set with setExceptionMessage.
 */
public enum SwiperError {
    UNKNOWN,
    SWIPE_CARD,
    CARD_READ_TIME_OUT,
    BAD_READ,
    INVALID_INPUT_DATA,
    EMV_CARD_NOT_SUPPORTED,
    CONTACTLESS_NOT_SUPPORTED,
    DEVICE_BUSY,
    NOT_CONNECTED,
    WARNING_VOLUME_NOT_ACCEPTED,
    USB_NOT_SUPPORTED,
    BT_NOT_SUPPORTED,
    USE_ICC,
    NOT_ICC,
    CASH_BACK_NOT_SUPPORTED,
    COMMUNICATION_ERROR,
    COMMAND_NOT_AVAILABLE,
    ERROR_PROCESSING;

    /**
     * Each constant is one shared instance, so a message once set stays for every later use until
     * it is replaced.
     */
    private String exceptionMessage;

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    @Override
    public String toString() {
        // BAD_READ with message "timeout" prints "BAD_READ: timeout"; with no message it prints
        // just "BAD_READ".
        return exceptionMessage == null ? name() : name() + ": " + exceptionMessage;
    }
}
