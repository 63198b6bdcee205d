/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the result enums of its events layer
 * (ResultCodes), which EventForwarder hands to the controller. Only the constants the project's
 * files name are here.
 */
package com.bbpos.events;

class ResultCodes {
    enum AutoConfigError {
        PHONE_NOT_SUPPORTED,
        INTERRUPTED
    }

    enum BatteryStatus {
        LOW,
        CRITICALLY_LOW
    }

    enum CheckCardMode {
    }

    enum CheckCardResult {
        NONE,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY
    }

    enum DisplayText {
        AMOUNT,
        AMOUNT_OK_OR_NOT,
        APPROVED,
        CALL_YOUR_BANK,
        CANCEL_OR_ENTER,
        CAPK_LOADING_FAILED,
        CARD_ERROR,
        DECLINED,
        ENTER_AMOUNT,
        ENTER_PIN,
        INCORRECT_PIN,
        INSERT_CARD,
        LAST_PIN_TRY,
        NOT_ACCEPTED,
        ONLINE_REQUIRED,
        PIN_OK,
        PLEASE_WAIT,
        PRESENT_ONLY_ONE_CARD,
        PROCESSING,
        PROCESSING_ERROR,
        REFER_TO_YOUR_PAYMENT_DEVICE,
        REMOVE_CARD,
        TRANSACTION_TERMINATED,
        TRY_AGAIN,
        TRY_ANOTHER_INTERFACE,
        USE_CHIP_READER,
        USE_MAG_STRIPE,
        WELCOME,
        INSERT_OR_TAP_CARD,
        SELECT_ACCOUNT,
        APPROVED_PLEASE_SIGN,
        TAP_CARD_AGAIN,
        AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED,
        TIMEOUT,
        APPLICATION_EXPIRED,
        FINAL_CONFIRM,
        SHOW_THANK_YOU,
        PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD,
        CARD_INSERTED,
        CARD_REMOVED,
        NO_EMV_APPS
    }

    enum EmvResult {
    }

    enum ErrorCode {
        TIMEOUT,
        CMD_NOT_AVAILABLE,
        DEVICE_BUSY,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        COMM_LINK_UNINITIALIZED,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        FAIL_TO_START_AUDIO,
        VOLUME_WARNING_NOT_ACCEPTED,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        HARDWARE_NOT_SUPPORTED,
        TAMPER,
        PCI_ERROR,
        UNKNOWN
    }

    enum NfcDetectCardResult {
    }

    enum SessionError {
    }

    enum TerminalSettingStatus {
    }

    enum TransactionResult {
        APPROVED,
        TERMINATED,
        DECLINED,
        CANCELED_OR_TIMEOUT,
        CAPK_FAIL,
        NOT_ICC,
        CARD_BLOCKED,
        DEVICE_ERROR,
        CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA,
        NO_EMV_APPS,
        INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED,
        APPLICATION_BLOCKED,
        ICC_CARD_REMOVED,
        CANCELED,
        TIMEOUT
    }
}
