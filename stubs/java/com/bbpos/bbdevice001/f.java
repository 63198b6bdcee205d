/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the class f, which holds the reader's
 * listener interface c and the enums that listener hands over. Only the methods and enum constants that the
 * project's files name are here; EventForwarder implements c.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;
import java.util.List;

public class f {
    public interface c {
        void A();

        void a();

        void a(double percentage);

        void a(int numberOfChar);

        void a(int numberOfBytes, boolean isFinal);

        void a(BluetoothDevice device);

        void a(a error, int timeRemaining);

        void a(aa type, ab result, String message);

        void a(aa type, String message);

        void a(aa type, boolean isCancelled);

        void a(ae errorState, String errorMessage);

        void a(af result);

        void a(af result, String data);

        void a(ag result);

        void a(ai result, Hashtable<String, Object> emvResponseData);

        void a(b error);

        void a(d batteryLevel);

        void a(e state);

        void a(f_2 result, String number);

        void a(f_2 result, Hashtable<String, String> decodeData);

        void a(h result);

        void a(i result);

        void a(k text);

        void a(q errorCode, String errorMessage);

        void a(v result, Hashtable<String, Object> queryResult);

        void a(w result, String phone);

        void a(x result, Hashtable<String, String> decodeData);

        void a(y pinEntryMode);

        void a(z result);

        void a(j capk);

        void a(String onlineRequestData);

        void a(Hashtable<String, String> TLV);

        void a(List<BluetoothDevice> devices);

        void a(List<String> applicationNameList, boolean isAppSelectionNeeded);

        void a(boolean isOnlineTrasanction);

        void a(boolean success, String balance);

        void a(boolean success, Hashtable<String, String> data);

        void a(String[] logs);

        void b();

        void b(int percentage);

        void b(BluetoothDevice device);

        void b(String message);

        void b(Hashtable<String, String> info);

        void b(List<j> capkList);

        void b(boolean result);

        void b(boolean success, String balance);

        void b(boolean success, Hashtable<String, String> data);

        void b(String[] logs);

        void c();

        void c(String batchData);

        void c(Hashtable<String, String> reports);

        void c(boolean result);

        void c(boolean success, String cardNumber);

        void c(boolean success, Hashtable<String, String> data);

        void d();

        void d(String capkLocation);

        void d(Hashtable<String, String> pinKsnData);

        void d(boolean result);

        void d(boolean success, String tlv);

        void d(boolean success, Hashtable<String, String> emvResponseData);

        void e();

        void e(String message);

        void e(Hashtable<Integer, String> results);

        void e(boolean result);

        void e(boolean success, String nonce);

        void e(boolean success, Hashtable<String, String> tlv);

        void f();

        void f(String data);

        void f(Hashtable<String, String> tlv);

        void f(boolean result);

        void f(boolean success, Hashtable<String, String> data);

        void g();

        void g(String apdu);

        void g(Hashtable<String, Object> T);

        void g(boolean result);

        void g(boolean success, Hashtable<String, String> data);

        void h();

        void h(String versionInfo);

        void h(Hashtable<String, af> result);

        void h(boolean isDeviceReady);

        void h(boolean success, Hashtable<String, Object> emvResponseData);

        void i();

        void i(String emvpin);

        void i(boolean result);

        void i(boolean success, Hashtable<String, Object> emvResponseData);

        void j();

        void j(boolean result);

        void j(boolean success, Hashtable<String, af> tlvData);

        void k();

        void k(boolean result);

        void k(boolean success, Hashtable<String, af> tlvData);

        void l();

        void l(boolean success);

        void l(boolean success, Hashtable<String, String> encryptedDataAndKsn);

        void m();

        void m(boolean success);

        void n();

        void n(boolean success);

        void o();

        void o(boolean success);

        void p();

        void q();

        void r();

        void s();

        void t();

        void u();

        void v();

        void w();

        void x();

        void y();

        void z();
    }

    public enum a {
    }

    public enum aa {
    }

    public enum ab {
    }

    public enum ae {
    }

    public enum af {
    }

    public enum ag {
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
        NOT_ACCEPTED,
        CANCELED,
        TIMEOUT
    }

    public enum ai {
    }

    public enum b {
        PHONE_NOT_SUPPORTED,
        INTERRUPTED
    }

    public enum d {
        LOW,
        CRITICALLY_LOW
    }

    public enum e {
    }

    public enum f_2 {
        NO_CARD,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY
    }

    public enum h {
    }

    public enum i {
    }

    public enum k {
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

    public enum q {
        TIMEOUT,
        CMD_NOT_AVAILABLE,
        CMD_NOT_SUPPORT,
        DEVICE_BUSY,
        WAITING_FOR_DEVICE,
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

    public enum v {
    }

    public enum w {
    }

    public enum x {
    }

    public enum y {
    }

    public enum z {
    }
}
