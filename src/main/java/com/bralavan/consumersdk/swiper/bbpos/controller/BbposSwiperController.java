/*
 * Adapts the BBDeviceController card reader SDK to the SwiperController interface, so callers only
 * see SwiperEventListener callbacks. The constructor takes the SDK instance and turns on
 * audio-jack plug detection. A plug event marks the reader connected, applies the per-model audio
 * setup once, starts audio and arms a swipe-or-insert card check. The result of that check either
 * becomes a CardData or is mapped to a SwiperError. Every notification is posted through a
 * main-looper Handler, and the connected flag is the state that startReaders depends on.
 */
package com.bralavan.consumersdk.swiper.bbpos.controller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;
import com.bralavan.consumersdk.swiper.core.controller.CardData;
import com.bralavan.consumersdk.swiper.core.controller.SwiperController;
import com.bralavan.consumersdk.swiper.core.controller.bbpos.audio.AudioConfigHelper;
import com.bralavan.consumersdk.swiper.core.listener.SwiperEventListener;
import com.bralavan.consumersdk.swiper.enums.BatteryState;
import com.bralavan.consumersdk.swiper.enums.SwiperCaptureMode;
import com.bralavan.consumersdk.swiper.enums.SwiperError;
import com.bralavan.consumersdk.utils.ConsumerLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Registered with the SDK as its listener in the constructor; the empty overrides are SDK
 * callbacks this class does not act on.
 */
final class BbposSwiperController implements BBDeviceController.BBDeviceControllerListener, SwiperController {
    static final private String CLASS_TAG = "com.bralavan.consumersdk.swiper.a.b.a.a";
    /**
     * Produces 12 digits, two each for year, month, day, 24-hour hour, minute and second, in the
     * device's default locale; used only to answer onRequestTerminalTime.
     */
    static final private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    /**
     * Bound to the application's main looper, so listener methods run on the main thread whatever
     * thread the SDK calls back on.
     */
    private Handler mainHandler;
    /**
     * Set to null by releaseSwiper; each posted Runnable checks it when it runs, so a notification
     * queued before release and run after it is dropped.
     */
    private SwiperEventListener callback;
    /**
     * Changed only by the audio plug and unplug callbacks; startReaders refuses to arm a card
     * check while it is false.
     */
    private boolean connected;

    /**
     * Mode from the most recent startReaders call, read by requestCardCheck to choose the SDK
     * check-card mode.
     */
    private SwiperCaptureMode captureMode;
    private BBDeviceController controller;
    /**
     * Separate receiver for plug, unplug and device-detected events; every use is null-checked, so
     * nothing is delivered while it is unset.
     */
    private AudioStateListener listener;

    /**
     * getInstance registers this object as the SDK listener, and enabling plug detection is what
     * drives onAudioDevicePlugged and onAudioDeviceUnplugged, which in turn start and stop
     * reading.
     */
    BbposSwiperController(Context context, SwiperEventListener callback) {
        ConsumerLog.logMessage(CLASS_TAG, "[BBSwiperController]");
        this.callback = callback;
        // Only the application context's main looper is kept from the passed context.
        mainHandler = new Handler(context.getApplicationContext().getMainLooper());
        if (null == controller) {
            controller = BBDeviceController.getInstance(context, this);
            controller.setDetectAudioDevicePlugged(true);
            ConsumerLog.logMessage(CLASS_TAG, "[BBSwiper init ]::[BBDevice Api Version]::[" + BBDeviceController.getApiVersion() + "]");
        }
    }

    /**
     * Reads characters 2 and 3 of a YYMM-ordered expiry: "2709" gives "09", while null or fewer
     * than 4 characters gives null.
     */
    private String extractMonth(String expiryDate) {
        if (null != expiryDate && expiryDate.length() >= 4) {
            return expiryDate.substring(2, 4);
        }
        return null;
    }

    /**
     * Posts the parsed card to onCardRead on the main thread; this is the only path by which card
     * data reaches the caller.
     */
    private void notifyCardData(final CardData cardData) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCardRead(cardData);
                }
            }
        });
    }

    // region Private methods

    private void notifyBatteryState(final BatteryState state) {
        // Forwards the already-mapped BatteryState to onBatteryLow on the main thread.
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onBatteryLow(state);
                }
            }
        });
    }

    /**
     * The message may be null, as it is for NOT_CONNECTED and for all card-check errors; only
     * onError passes the SDK's text.
     */
    private void notifyError(final SwiperError error, final String message) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onError(error, message);
                }
            }
        });
    }

    /**
     * Copies fields out of the SDK decode table by key; a missing key yields null, which is stored
     * as is, and the extract helpers return null for it instead of throwing.
     */
    private void parseCardData(Hashtable<String, String> decodeData) {
        BbposCardData data = new BbposCardData();

        ConsumerLog.logParameters(CLASS_TAG, decodeData);

        String maskedPan = decodeData.get("maskedPAN");
        String encTrack1 = decodeData.get("encTrack1");
        String encTrack2 = decodeData.get("encTrack2");
        String expiryDate = decodeData.get("expiryDate");
        String name = decodeData.get("cardholderName");
        String ksn = decodeData.get("ksn");

        data.setCardholderName(name);
        data.setMaskedPan(maskedPan);
        data.setEncTrack1(encTrack1);
        data.setEncTrack2(encTrack2);
        // Year and month come from the same expiry string: "2709" gives year "27" and month "09",
        // while "27" gives year "27" and a null month.
        data.setYear(extractYear(expiryDate));
        data.setMonth(extractMonth(expiryDate));
        // The serial is the first 14 characters of the KSN, and the full KSN is also kept; a KSN
        // shorter than 14 characters gives a null serial.
        data.setSerial(extractSerial(ksn));
        data.setKsn(ksn);

        notifyCardData(data);
    }

    /**
     * Sends the presence result to the audio listener only; onDeviceHere sends the ready or
     * removed events to the callback separately.
     */
    private void notifyDeviceHere(final boolean found) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDeviceDetected(found);
                }
            }
        });
    }

    /**
     * Takes the first two characters as the year: "2709" gives "27"; null or a single character
     * gives null.
     */
    private String extractYear(String expiryDate) {
        if (null != expiryDate && expiryDate.length() >= 2) {
            return expiryDate.substring(0, 2);
        }
        return null;
    }

    /**
     * Maps the SDK-neutral capture mode to the SDK mode, with SWIPE_INSERT and any unlisted value
     * both becoming SWIPE_OR_INSERT; a null mode throws NullPointerException at the switch.
     */
    private BBDeviceController.CheckCardMode toCheckCardMode(SwiperCaptureMode mode) {
        BBDeviceController.CheckCardMode bbMode;
        switch (mode) {
            case SWIPE:
                bbMode = BBDeviceController.CheckCardMode.SWIPE;
                break;
            case SWIPE_TAP:
                bbMode = BBDeviceController.CheckCardMode.SWIPE_OR_TAP;
                break;
            case SWIPE_TAP_INSERT:
                bbMode = BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            case SWIPE_INSERT:
            default:
                bbMode = BBDeviceController.CheckCardMode.SWIPE_OR_INSERT;
                break;
        }
        return bbMode;
    }

    private String extractSerial(String ksn) {
        if (null != ksn && ksn.length() >= 14) {
            return ksn.substring(0, 14);
        }
        return null;
    }

    /**
     * Builds the SDK's checkCard option table from captureMode, with the timeout passed as the
     * string "120"; once releaseSwiper has cleared the controller this only logs.
     */
    private void requestCardCheck() {
        ConsumerLog.logMessage(CLASS_TAG, "[checkCard]");
        final BBDeviceController.CheckCardMode mode = toCheckCardMode(captureMode);
        final Hashtable<String, Object> options = new Hashtable<String, Object>();
        options.put("checkCardMode", mode);
        options.put("checkCardTimeout", "120");

        if (null != controller) {
            controller.checkCard(options);
        }
    }

    /**
     * Posts onWaitingForCard; onWaitingForCard calls this only for SWIPE, SWIPE_OR_INSERT and
     * INSERT.
     */
    private void notifyCardWaiting() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onWaitingForCard();
                }
            }
        });
    }

    /**
     * Called both when the jack is first plugged and when onDeviceHere reports the reader found.
     */
    private void notifyReaderReady() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onReaderReady();
                }
            }
        });
    }

    /**
     * Called on unplug, on a no-device report and on a not-found onDeviceHere, so callers can
     * receive it more than once for one removal.
     */
    private void notifyReaderRemoved() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onReaderRemoved();
                }
            }
        });
    }

    /**
     * Does nothing after release, because the controller is null then.
     */
    private void stopAudioCapture() {
        ConsumerLog.logMessage(CLASS_TAG, "[stopSwiper]::[Stop audio]");
        if (null != controller) {
            controller.stopAudio();
        }
    }

    /**
     * Called from onAudioDevicePlugged after any model audio setup and before the card check is
     * armed.
     */
    private void startAudioCapture() {
        ConsumerLog.logMessage(CLASS_TAG, "[startSwiper]::[Start audio]");
        if (null != controller) {
            controller.startAudio();
        }
    }

    /**
     * Looks up an SDK audio auto-config ID for Build.MODEL and applies it only when one exists;
     * the configured flag is set either way, so a model with no entry is not looked up again while
     * AudioConfigHelper keeps the flag.
     */
    private void configureAudioForModel() {
        //Get Audio Volume AutoConfigID
        String autoConfigId = AudioConfigHelper.getAutoConfigId(Build.MODEL);
        ConsumerLog.logMessage(CLASS_TAG, "[Model]::" + Build.MODEL);
        if (!TextUtils.isEmpty(autoConfigId)) {
            ConsumerLog.logMessage(CLASS_TAG, "[Audio Auto Config used for this device]::[" + Build.MODEL + "]");
            // controller is not null-checked here because the only caller checks it first.
            controller.setAudioAutoConfig(autoConfigId);
        }
        AudioConfigHelper.setAutoConfigured(true);
    }

    /**
     * A single posted Runnable picks plugged or unplugged, so the listener sees these events in
     * the order the SDK reported them.
     */
    private void notifyAudioState(final boolean plugged) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    if (plugged) {
                        listener.onAudioPlugged();
                    } else {
                        listener.onAudioUnplugged();
                    }
                }
            }
        });
    }

    /**
     * Releases the SDK instance and drops the callback; later audio and card-check calls find a
     * null controller and do nothing, and a second call does nothing.
     */
    @Override
    public void releaseSwiper() {
        ConsumerLog.logMessage(CLASS_TAG, "[releaseSwiper]");
        if (null != controller) {
            controller.releaseBBDeviceController();
            controller = null;
            callback = null;
        }
    }

    /**
     * The mode is stored before the connection check, so a refused call still changes the mode
     * used by later card checks.
     */
    @Override
    public void startReaders(SwiperCaptureMode mode) {
        this.captureMode = mode;

        ConsumerLog.logMessage(CLASS_TAG, "[startReaders]");
        if (!connected) {
            ConsumerLog.logMessage(CLASS_TAG, "[startReaders]::[" + SwiperError.NOT_CONNECTED + "]");
            // Reports the refusal through the error callback with no message instead of throwing.
            notifyError(SwiperError.NOT_CONNECTED, null);
            return;
        }

        requestCardCheck();
    }
    // endregion

    // region BBDeviceControllerListener

    @Override
    public void onReturnReadTerminalSettingResult(BBDeviceController.TerminalSettingStatus terminalSettingStatus, String s) {

    }

    @Override
    public void onReturnEmvReport(String s) {

    }

    @Override
    public void onReturnTransactionResult(BBDeviceController.TransactionResult transactionResult) {

    }

    @Override
    public void onReturnPinEntryResult(BBDeviceController.PinEntryResult pinEntryResult, Hashtable<String, String> hashtable) {
        // PIN entry is only logged; there is no PIN flow here.
        ConsumerLog.logMessage(CLASS_TAG, "[onReturnPinEntryResult]::[" + pinEntryResult.toString() + "]");
    }

    @Override
    public void onReturnVasResult(BBDeviceController.VASResult vasResult, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onWaitingReprintOrPrintNext() {

    }

    @Override
    public void onRequestPinEntry(BBDeviceController.PinEntrySource pinEntrySource) {
        ConsumerLog.logMessage(CLASS_TAG, "[onRequestPinEntry]::[" + pinEntrySource.toString() + "]");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(BBDeviceController.TerminalSettingStatus terminalSettingStatus) {

    }

    @Override
    public void onSessionError(BBDeviceController.SessionError sessionError, String s) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

    }

    @Override
    public void onAudioAutoConfigCompleted(boolean autoConfigSuccess, String configData) {

    }

    @Override
    public void onUsbConnected() {

    }

    @Override
    public void onRequestSetAmount() {

    }

    @Override
    public void onReturnReadGprsSettingsResult(boolean b, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnEmvCardDataResult(boolean b, String s) {

    }

    @Override
    public void onReturnDisableInputAmountResult(boolean b) {

    }

    @Override
    public void onUsbDisconnected() {

    }

    @Override
    public void onReturnPhoneNumber(BBDeviceController.PhoneEntryResult phoneEntryResult, String s) {

    }

    @Override
    public void onReturnEncryptDataResult(boolean b, Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnAmount(Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean b, Hashtable<String, BBDeviceController.TerminalSettingStatus> hashtable) {

    }

    @Override
    public void onRequestOnlineProcess(String s) {

    }

    @Override
    public void onReturnBatchData(String s) {

    }

    @Override
    public void onReturnBarcode(String s) {

    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> hashtable) {

    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {

    }

    @Override
    public void onReturnNfcDetectCardResult(BBDeviceController.NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
        // Device info is only logged and not passed to the caller.
        ConsumerLog.logMessage(CLASS_TAG, "[onReturnDeviceInfo]::[" + deviceInfoData + "]");
    }

    @Override
    public void onRequestFinalConfirm() {

    }

    @Override
    public void onReturnApduResult(boolean b, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnReversalData(String s) {

    }

    @Override
    public void onRequestPrintData(int i, boolean b) {

    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        // Cancellation results are only logged.
        ConsumerLog.logMessage(CLASS_TAG, "[onReturnCancelCheckCardResult]::[" + isSuccess + "]");
    }

    @Override
    public void onReturnCAPKList(List<CAPK> list) {

    }

    @Override
    public void onRequestDisplayText(BBDeviceController.DisplayText displayText) {

    }

    @Override
    public void onReturnCAPKLocation(String s) {

    }

    /**
     * Turns each check-card outcome into one caller event: only MSR produces card data, chip
     * outcomes become EMV_CARD_NOT_SUPPORTED, a tap becomes CONTACTLESS_NOT_SUPPORTED, and
     * unlisted results are only logged; nothing here re-arms the check, so another read needs
     * another startReaders call.
     */
    @Override
    public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        ConsumerLog.logMessage(CLASS_TAG, "[onReturnCheckCardResult]::[" + checkCardResult.toString() + "]");
        switch (checkCardResult) {
            case NO_CARD:
                // NO_CARD is reported as a read timeout, which is how the check ends when no card
                // is presented.
                notifyError(SwiperError.CARD_READ_TIME_OUT, null);
                break;
            case NOT_ICC:
            case INSERTED_CARD:
            case USE_ICC_CARD:
                notifyError(SwiperError.EMV_CARD_NOT_SUPPORTED, null);
                break;
            case BAD_SWIPE:
            case MAG_HEAD_FAIL:
                notifyError(SwiperError.BAD_READ, null);
                break;
            case MSR:
                parseCardData(decodeData);
                break;
            case TAP_CARD_DETECTED:
                notifyError(SwiperError.CONTACTLESS_NOT_SUPPORTED, null);
                break;
        }
    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean b, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnAmountConfirmResult(boolean confirmResult) {

    }

    @Override
    public void onReturnEmvCardNumber(boolean b, String s) {

    }

    /**
     * Answers the SDK's time request with the current local time in the 12-digit yyMMddHHmmss
     * form.
     */
    @Override
    public void onRequestTerminalTime() {
        controller.sendTerminalTime(timestampFormat.format(Calendar.getInstance().getTime()));
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {

    }

    @Override
    public void onBarcodeReaderConnected() {

    }

    @Override
    public void onReturnUpdateCAPKResult(boolean b) {

    }

    @Override
    public void onEnterStandbyMode() {

    }

    @Override
    public void onPrintDataCancelled() {

    }

    @Override
    public void onBarcodeReaderDisconnected() {

    }

    @Override
    public void onRequestStartEmv() {

    }

    @Override
    public void onPowerButtonPressed() {

    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean b) {

    }

    @Override
    public void onPrintDataEnd() {

    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean b, Hashtable<String, BBDeviceController.TerminalSettingStatus> hashtable) {

    }

    @Override
    public void onReturnEncryptPinResult(boolean b, Hashtable<String, String> hashtable) {

    }

    /**
     * Only swipe and insert modes raise onWaitingForCard; tap modes reach the SDK but produce no
     * caller event here.
     */
    @Override
    public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
        ConsumerLog.logMessage(CLASS_TAG, "[onWaitingForCard]::[" + checkCardMode.toString() + "]");

        switch (checkCardMode) {
            case SWIPE:
            case SWIPE_OR_INSERT:
            case INSERT:
                notifyCardWaiting();
                break;
        }
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean b) {

    }

    @Override
    public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {

    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean b) {

    }

    @Override
    public void onRequestDisplayAsterisk(int i) {

    }

    @Override
    public void onSerialConnected() {

    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> arrayList) {

    }

    @Override
    public void onSerialDisconnected() {

    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onRequestClearDisplay() {

    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> tagList) {

    }

    @Override
    public void onRequestDisplayLEDIndicator(BBDeviceController.ContactlessStatus contactlessStatus) {

    }

    @Override
    public void onDeviceReset() {

    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean b, Hashtable<String, String> hashtable) {

    }

    @Override
    public void onPowerDown() {

    }

    @Override
    public void onReturnPrintResult(BBDeviceController.PrintResult printResult) {

    }

    @Override
    public void onReturnAccountSelectionResult(BBDeviceController.AccountSelectionResult accountSelectionResult, int i) {

    }

    @Override
    public void onAudioAutoConfigError(BBDeviceController.AudioAutoConfigError audioAutoConfigError) {

    }

    @Override
    public void onAudioAutoConfigProgressUpdate(double v) {

    }

    @Override
    public void onRequestProduceAudioTone(BBDeviceController.ContactlessStatusTone contactlessStatusTone) {

    }

    /**
     * Example: the SDK's third battery status becomes BatteryState.values()[2], so adding or
     * reordering constants in either enum changes the mapping.
     */
    @Override
    public void onBatteryLow(BBDeviceController.BatteryStatus batteryStatus) {
        ConsumerLog.logMessage(CLASS_TAG, "[onBatteryLow]::[" + batteryStatus + "]");
        // BatteryState mirrors the SDK's BatteryStatus by ordinal
        notifyBatteryState(BatteryState.values()[batteryStatus.ordinal()]);
    }

    @Override
    public void onBTDisconnected() {

    }

    /**
     * The connected guard makes repeated plug events a no-op, so audio and the card check are
     * started only once per plug.
     */
    @Override
    public void onAudioDevicePlugged() {
        ConsumerLog.logMessage(CLASS_TAG, "[onDevicePlugged]");
        if (!connected) {
            // Must be set before startReaders below, which otherwise reports NOT_CONNECTED and
            // arms no check.
            connected = true;
            notifyReaderReady();
            // Per-model audio setup happens at most once while AudioConfigHelper reports it done,
            // and always before startAudio.
            if (!(AudioConfigHelper.isAutoConfigured()) && (null != controller)) {
                //Do once.
                configureAudioForModel();
            }
            startAudioCapture();
            // Every plug arms a swipe-or-insert check, whatever mode the caller last requested.
            startReaders(SwiperCaptureMode.SWIPE_INSERT);
            notifyAudioState(true);

        }
    }

    @Override
    public void onBTScanTimeout() {

    }

    @Override
    public void onBTScanStopped() {

    }

    /**
     * Mirrors the plug handler: it acts only when connected, notifies removal, and then stops
     * audio.
     */
    @Override
    public void onAudioDeviceUnplugged() {
        ConsumerLog.logMessage(CLASS_TAG, "[onDeviceUnplugged]");
        if (connected) {
            connected = false;
            notifyReaderRemoved();
            notifyAudioState(false);
            stopAudioCapture();
        }
    }

    @Override
    public void onBTConnected(BluetoothDevice bluetoothDevice) {

    }

    /**
     * Reports removal but leaves the connected flag unchanged.
     */
    @Override
    public void onNoAudioDeviceDetected() {
        notifyReaderRemoved();
        ConsumerLog.logMessage(CLASS_TAG, "[onNoAudioDeviceDetected]");
    }

    @Override
    public void onBTReturnScanResults(List<BluetoothDevice> list) {

    }

    /**
     * Notifies both the main callback, as ready or removed, and the audio listener.
     */
    @Override
    public void onDeviceHere(boolean found) {
        Log.d(CLASS_TAG, "[onDeviceHere]::[" + found + "]");
        if (found) {
            notifyReaderReady();
        } else {
            notifyReaderRemoved();
        }
        notifyDeviceHere(found);
    }

    /**
     * Groups SDK error codes into SwiperError values, with any code not listed becoming UNKNOWN;
     * the SDK message is passed through unchanged.
     */
    @Override
    public void onError(BBDeviceController.Error error, String s) {
        ConsumerLog.logMessage(CLASS_TAG, "[onError]::[" + error + "]::[" + s + "]");

        SwiperError e;
        switch (error) {
            case CHANNEL_BUFFER_FULL:
            case FAIL_TO_START_SERIAL:
            case COMM_ERROR:
            case CRC_ERROR:
            case TIMEOUT:
                e = SwiperError.COMMUNICATION_ERROR;
                break;
            case INPUT_INVALID:
            case INPUT_INVALID_FORMAT:
            case INPUT_OUT_OF_RANGE:
                e = SwiperError.INVALID_INPUT_DATA;
                break;
            case BTV4_NOT_SUPPORTED:
            case FAIL_TO_START_BT:
            case BLUETOOTH_PERMISSION_DENIED:
                e = SwiperError.BT_NOT_SUPPORTED;
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                e = SwiperError.WARNING_VOLUME_NOT_ACCEPTED;
                break;
            case CASHBACK_NOT_SUPPORTED:
                e = SwiperError.CASH_BACK_NOT_SUPPORTED;
                break;
            case DEVICE_BUSY:
                e = SwiperError.DEVICE_BUSY;
                break;
            case FAIL_TO_START_AUDIO:
            case INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE:
            case COMM_LINK_UNINITIALIZED:
                e = SwiperError.ERROR_PROCESSING;
                break;
            case USB_DEVICE_NOT_FOUND:
            case USB_DEVICE_PERMISSION_DENIED:
            case USB_NOT_SUPPORTED:
                e = SwiperError.USB_NOT_SUPPORTED;
                break;
            case CMD_NOT_AVAILABLE:
                e = SwiperError.COMMAND_NOT_AVAILABLE;
                break;
            default:
                e = SwiperError.UNKNOWN;
                break;
        }

        notifyError(e, s);
    }

    /**
     * Methods are called on the main thread through mainHandler, and only while the listener field
     * is set.
     */
    interface AudioStateListener {
        void onAudioPlugged();

        void onDeviceDetected(boolean found);

        void onAudioUnplugged();
    }

    // endregion
}
