/*
 * Stand-in for the card reader maker's public controller (BBDeviceController of its device library), which is not
 * served anywhere. It holds only the members the payment SDK's swiper code and the reader library's own files call.
 * There is no reader on this host: the controller keeps the listener it was given and does nothing a device would do;
 * a test plays the reader by calling that listener, reached through getCurrentListener().
 */
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BBDeviceController {
    private static final String API_VERSION = "stand-in";

    private static BBDeviceController instance;

    private BBDeviceControllerListener listener;

    private BBDeviceController(BBDeviceControllerListener listener) {
        this.listener = listener;
    }

    /**
     * One controller per process, as the callers expect; a later call hands it the new listener.
     */
    public static synchronized BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        if (instance == null) {
            instance = new BBDeviceController(listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    /**
     * The listener of the current controller, or null when none was made or it was released. A test plays the
     * reader through it.
     */
    public static synchronized BBDeviceControllerListener getCurrentListener() {
        return instance == null ? null : instance.listener;
    }

    /**
     * Returns a fixed string here, whereas the device library reports its own version.
     */
    public static String getApiVersion() {
        return API_VERSION;
    }

    /**
     * Plug events come from whoever plays the reader through the listener.
     */
    public void setDetectAudioDevicePlugged(boolean detectAudioDevicePlugged) {
    }

    /**
     * No reader listens here; the card result comes from whoever plays the reader through the listener.
     */
    public void checkCard(Hashtable<String, Object> data) {
    }

    /**
     * Does nothing here, so no audio link is opened and no plug or connection callbacks follow; a
     * test has to call the listener itself for those.
     */
    public void startAudio() {
    }

    public void stopAudio() {
    }

    public void setAudioAutoConfig(String config) {
    }

    public void sendTerminalTime(String terminalTime) {
    }

    /**
     * The reader library's command layer hands an attached controller its data this way; no reader takes it here.
     */
    public void send(String data) {
    }

    public void releaseBBDeviceController() {
        synchronized (BBDeviceController.class) {
            listener = null;
            if (instance == this) {
                instance = null;
            }
        }
    }

    public interface BBDeviceControllerListener {
        void onRequestSetAmount();

        void onRequestPrintData(int num, boolean hasLogo);

        void onRequestPinEntry(PinEntrySource keypad);

        void onRequestOnlineProcess(String tlv);

        void onRequestClearDisplay();

        void onRequestDisplayAsterisk(int num);

        void onRequestDisplayText(DisplayText displayText);

        void onRequestFinalConfirm();

        void onRequestSelectApplication(ArrayList<String> appList);

        void onRequestStartEmv();

        void onRequestProduceAudioTone(ContactlessStatusTone statusTone);

        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);

        void onAudioAutoConfigProgressUpdate(double percentage);

        void onAudioAutoConfigCompleted(boolean isConfigSuccess, String L3DecodeData);

        void onAudioAutoConfigError(AudioAutoConfigError error);

        void onBTReturnScanResults(List<BluetoothDevice> foundDevices);

        void onBTScanTimeout();

        void onBTScanStopped();

        void onBTConnected(BluetoothDevice device);

        void onBTDisconnected();

        void onAudioDevicePlugged();

        void onAudioDeviceUnplugged();

        void onUsbConnected();

        void onUsbDisconnected();

        void onSerialConnected();

        void onSerialDisconnected();

        void onNoAudioDeviceDetected();

        void onBarcodeReaderConnected();

        void onBarcodeReaderDisconnected();

        void onReturnBarcode(String barcode);

        void onWaitingForCard(CheckCardMode checkCardMode);

        void onDeviceHere(boolean isHere);

        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onBatteryLow(BatteryStatus batteryStatus);

        void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> decodeData);

        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData);

        void onPowerDown();

        void onDeviceReset();

        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData);

        void onReturnPhoneNumber(PhoneEntryResult result, String phone);

        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> encryptedPinBlock);

        void onReturnAccountSelectionResult(AccountSelectionResult accountType, int status);

        void onReturnEnableInputAmountResult(boolean isSuccess);

        void onReturnDisableInputAmountResult(boolean isSuccess);

        void onReturnEnableAccountSelectionResult(boolean isSuccess);

        void onReturnDisableAccountSelectionResult(boolean isSuccess);

        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);

        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);

        void onReturnDeviceInfo(Hashtable<String, String> decodeData);

        void onReturnReversalData(String tlv);

        void onReturnBatchData(String tlv);

        void onReturnTransactionResult(TransactionResult transactionResult);

        void onSessionInitialized();

        void onSessionError(SessionError errorState, String errorMessage);

        void onPowerButtonPressed();

        void onError(Error errorState, String errorMessage);

        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> result);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);

        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data);

        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> result);

        void onReturnAmount(Hashtable<String, String> result);

        void onReturnAmountConfirmResult(boolean isSuccess);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String atr, String ksn, int atrLength);

        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> apduResult);

        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus result, String setting);

        void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> result);

        void onReturnReadAIDResult(Hashtable<String, Object> AIDListMap);

        void onReturnUpdateCAPKResult(boolean isSuccess);

        void onReturnCAPKLocation(String location);

        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> content);

        void onPrintDataCancelled();

        void onPrintDataEnd();

        void onEnterStandbyMode();

        void onWaitingReprintOrPrintNext();

        void onReturnControlLEDResult(boolean isSuccess, String cmd);

        void onRequestTerminalTime();

        void onReturnPrintResult(PrintResult printResult);

        void onReturnVasResult(VASResult vasResult, Hashtable<String, Object> vasData);

        void onReturnEmvReportList(Hashtable<String, String> EMVReportList);

        void onReturnEmvReport(String EMVReport);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnCAPKList(List<CAPK> CAPKList);

        void onReturnCAPKDetail(CAPK CAPKDetail);
    }

    public enum AccountSelectionResult {
    }

    public enum AudioAutoConfigError {
    }

    /**
     * Same order as the payment SDK's BatteryState, which converts it by ordinal.
     */
    public enum BatteryStatus {
        LOW,
        CRITICALLY_LOW
    }

    public enum CheckCardMode {
        SWIPE,
        INSERT,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP
    }

    public enum CheckCardResult {
        NO_CARD,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MSR,
        MAG_HEAD_FAIL,
        USE_ICC_CARD,
        TAP_CARD_DETECTED
    }

    public enum ContactlessStatus {
    }

    public enum ContactlessStatusTone {
    }

    public enum DisplayText {
    }

    public enum Error {
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        CRC_ERROR,
        COMM_ERROR,
        FAIL_TO_START_BT,
        FAIL_TO_START_AUDIO,
        FAIL_TO_START_SERIAL,
        INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        COMM_LINK_UNINITIALIZED,
        BTV4_NOT_SUPPORTED,
        CHANNEL_BUFFER_FULL,
        VOLUME_WARNING_NOT_ACCEPTED,
        BLUETOOTH_PERMISSION_DENIED,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED
    }

    public enum NfcDetectCardResult {
    }

    public enum PhoneEntryResult {
    }

    public enum PinEntryResult {
    }

    public enum PinEntrySource {
    }

    public enum PrintResult {
    }

    public enum SessionError {
    }

    public enum TerminalSettingStatus {
    }

    public enum TransactionResult {
    }

    public enum VASResult {
    }
}
