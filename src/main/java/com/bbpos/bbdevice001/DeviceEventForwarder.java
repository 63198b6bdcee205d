/*
 * Adapts the card reader library's listener interface to the app's DeviceController. The library
 * calls these methods on reader events, and each forwarding method hands the event to the one
 * controller given at construction. Library enum values are converted to the controller's types
 * through ResultMapper, while strings, booleans and decodeData tables go on unchanged. Callbacks
 * with empty bodies end here and send no controller notification. Bluetooth connection is the only
 * place with logic: it picks a classic or LE notification from the platform level and the type the
 * device reports.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class DeviceEventForwarder implements BBDeviceController.BBDeviceControllerListener {
    /**
     * Receives every forwarded event; it is assigned only in the constructor, so all notifications
     * from one forwarder reach the same controller.
     */
    private DeviceController handler;

    /**
     * The handler must be non-null. Every forwarding method dereferences it, so a null here shows
     * up as a NullPointerException at the first forwarded event, not at construction.
     */
    protected DeviceEventForwarder(DeviceController handler)
    {
        this.handler = handler;
    }

    @Override
    public void onRequestSetAmount() {
        handler.notifyRequestSetAmount();
    }

    @Override
    public void onRequestPrintData(int num, boolean hasLogo) {
        handler.notifyRequestPrintData(num, hasLogo);
    }

    @Override
    public void onRequestPinEntry(BBDeviceController.PinEntrySource keypad) {
        // The library's keypad source enum is converted before forwarding, so the controller never
        // sees library types for this event. The same pattern applies to display text, card mode,
        // check card result, battery, PIN, phone, transaction, error, terminal setting and print
        // results below.
        handler.notifyRequestPinEntry(ResultMapper.toPinEntrySource(keypad));
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        handler.notifyRequestOnlineProcess(tlv);
    }

    @Override
    public void onRequestClearDisplay() {
        handler.notifyRequestClearDisplay();
    }

    /**
     * No notification reaches the controller for the asterisk count; the same holds for every
     * other callback here whose body is empty.
     */
    @Override
    public void onRequestDisplayAsterisk(int num) {

    }

    @Override
    public void onRequestDisplayText(BBDeviceController.DisplayText displayText) {
        handler.notifyRequestDisplayText(ResultMapper.toDisplayText(displayText));
    }

    @Override
    public void onRequestFinalConfirm() {
        handler.notifyRequestFinalConfirm();
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> appList) {
        // The application list goes on as received, with a constant false second argument that
        // this path always supplies.
        handler.notifyRequestSelectApplication(appList, false);
    }

    @Override
    public void onRequestStartEmv() {

    }

    @Override
    public void onRequestProduceAudioTone(BBDeviceController.ContactlessStatusTone statusTone) {

    }

    @Override
    public void onRequestDisplayLEDIndicator(BBDeviceController.ContactlessStatus contactlessStatus) {

    }

    @Override
    public void onAudioAutoConfigProgressUpdate(double percentage) {

    }

    @Override
    public void onAudioAutoConfigCompleted(boolean isConfigSuccess, String L3DecodeData) {

    }

    @Override
    public void onAudioAutoConfigError(BBDeviceController.AudioAutoConfigError error) {

    }

    @Override
    public void onBTReturnScanResults(List<BluetoothDevice> foundDevices) {

    }

    @Override
    public void onBTScanTimeout() {

    }

    @Override
    public void onBTScanStopped() {

    }

    /**
     * Sends exactly one connection notification for classic, LE, dual and unknown device types,
     * and none for any other type value.
     */
    @Override
    public void onBTConnected(BluetoothDevice device) {
        // Before API 18 (JELLY_BEAN_MR2) getType is unavailable, so such platforms, and devices
        // lacking the Bluetooth LE system feature, are treated as classic. Short-circuit
        // evaluation means the package manager is not queried on older platforms. Example: on API
        // 16 every connected device takes this branch whatever its type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !handler.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.notifyClassicBluetoothConnected(device);
        } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            handler.notifyClassicBluetoothConnected(device);
        } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            handler.notifyLeBluetoothConnected(device);
        } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || device.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            handler.notifyClassicBluetoothConnected(device);
        }
    }

    /**
     * Unlike the connect callback above, a Bluetooth disconnect is not forwarded from here.
     */
    @Override
    public void onBTDisconnected() {

    }

    @Override
    public void onAudioDevicePlugged() {

    }

    @Override
    public void onAudioDeviceUnplugged() {

    }

    @Override
    public void onUsbConnected() {

    }

    @Override
    public void onUsbDisconnected() {

    }

    @Override
    public void onSerialConnected() {

    }

    @Override
    public void onSerialDisconnected() {

    }

    @Override
    public void onNoAudioDeviceDetected() {

    }

    @Override
    public void onBarcodeReaderConnected() {

    }

    @Override
    public void onBarcodeReaderDisconnected() {

    }

    @Override
    public void onReturnBarcode(String barcode) {

    }

    @Override
    public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
        handler.notifyWaitingForCard(ResultMapper.toCheckCardMode(checkCardMode));
    }

    @Override
    public void onDeviceHere(boolean isHere) {

    }

    @Override
    public void onReturnCheckCardResult(BBDeviceController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        // The result enum is mapped, while the decodeData table is passed as the same reference
        // the library supplied, so the controller sees exactly the keys the reader returned.
        handler.notifyReturnCheckCardResult(ResultMapper.toCheckCardResult(checkCardResult), decodeData);
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        handler.notifyReturnCancelCheckCardResult(isSuccess);
    }

    @Override
    public void onBatteryLow(BBDeviceController.BatteryStatus batteryStatus) {
        handler.notifyBatteryLow(ResultMapper.toBatteryStatus(batteryStatus));
    }

    @Override
    public void onReturnNfcDetectCardResult(BBDeviceController.NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> decodeData) {

    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData) {

    }

    @Override
    public void onPowerDown() {
        handler.notifyPowerDown();
    }

    @Override
    public void onDeviceReset() {
        handler.notifyDeviceReset();
    }

    @Override
    public void onReturnPinEntryResult(BBDeviceController.PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
        handler.notifyReturnPinEntryResult(ResultMapper.toPinEntryResult(pinEntryResult), decodeData);
    }

    @Override
    public void onReturnPhoneNumber(BBDeviceController.PhoneEntryResult result, String phone) {
        handler.notifyReturnPhoneNumber(ResultMapper.toPhoneEntryResult(result), phone);
    }

    @Override
    public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> encryptedPinBlock) {
        handler.notifyReturnEncryptPinResult(isSuccess, encryptedPinBlock);
    }

    @Override
    public void onReturnAccountSelectionResult(BBDeviceController.AccountSelectionResult accountType, int status) {

    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
        handler.notifyReturnEnableInputAmountResult(isSuccess);
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
        handler.notifyReturnDisableInputAmountResult(isSuccess);
    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean isSuccess) {

    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean isSuccess) {

    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
        handler.notifyReturnEmvCardDataResult(isSuccess, cardData);
    }

    @Override
    public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
        handler.notifyReturnEmvCardNumber(isSuccess, cardNumber);
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {
        handler.notifyReturnDeviceInfo(decodeData);
    }

    @Override
    public void onReturnReversalData(String tlv) {
        handler.notifyReturnReversalData(tlv);
    }

    @Override
    public void onReturnBatchData(String tlv) {
        handler.notifyReturnBatchData(tlv);
    }

    @Override
    public void onReturnTransactionResult(BBDeviceController.TransactionResult transactionResult) {
        handler.notifyReturnTransactionResult(ResultMapper.toTransactionResult(transactionResult));
    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onSessionError(BBDeviceController.SessionError errorState, String errorMessage) {

    }

    @Override
    public void onPowerButtonPressed() {
        handler.notifyPowerButtonPressed();
    }

    @Override
    public void onError(BBDeviceController.Error errorState, String errorMessage) {
        // Both the mapped error state and the library's message text are forwarded, so the
        // controller can report the library's own wording.
        handler.notifyError(ResultMapper.toError(errorState), errorMessage);
    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

    }

    @Override
    public void onReturnUpdateTerminalSettingResult(BBDeviceController.TerminalSettingStatus terminalSettingStatus) {
        // Update and read terminal-setting results both go through
        // ResultMapper.toTerminalSettingStatus, so they reach the controller as one status type.
        handler.notifyReturnUpdateTerminalSettingResult(ResultMapper.toTerminalSettingStatus(terminalSettingStatus));
    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {

    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

    }

    @Override
    public void onReturnAmount(Hashtable<String, String> result) {
        handler.notifyReturnAmount(result);
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
        handler.notifyReturnAmountConfirmResult(isSuccess);
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String atr, String ksn, int atrLength) {

    }

    @Override
    public void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> apduResult) {

    }

    @Override
    public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {

    }

    @Override
    public void onReturnReadTerminalSettingResult(BBDeviceController.TerminalSettingStatus result, String setting) {
        // The setting string read from the reader is passed alongside the mapped status.
        handler.notifyReturnReadTerminalSettingResult(ResultMapper.toTerminalSettingStatus(result), setting);
    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> result) {

    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> AIDListMap) {

    }

    @Override
    public void onReturnUpdateCAPKResult(boolean isSuccess) {

    }

    @Override
    public void onReturnCAPKLocation(String location) {

    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> content) {

    }

    @Override
    public void onPrintDataCancelled() {
        // Cancellation and end of printing are forwarded as separate notifications with no
        // payload.
        handler.notifyPrintDataCancelled();
    }

    @Override
    public void onPrintDataEnd() {
        handler.notifyPrintDataEnd();
    }

    @Override
    public void onEnterStandbyMode() {
        handler.notifyEnterStandbyMode();
    }

    @Override
    public void onWaitingReprintOrPrintNext() {

    }

    @Override
    public void onReturnControlLEDResult(boolean isSuccess, String cmd) {

    }

    @Override
    public void onRequestTerminalTime() {
        // The request is passed on with no arguments.
        handler.notifyRequestTerminalTime();
    }

    @Override
    public void onReturnPrintResult(BBDeviceController.PrintResult printResult) {
        handler.notifyReturnPrintResult(ResultMapper.toPrintResult(printResult));
    }

    @Override
    public void onReturnVasResult(BBDeviceController.VASResult vasResult, Hashtable<String, Object> vasData) {

    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> EMVReportList) {

    }

    @Override
    public void onReturnEmvReport(String EMVReport) {

    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
        handler.notifyReturnEncryptDataResult(isSuccess, data);
    }

    /**
     * CAPK list and detail results are not forwarded to the controller.
     */
    @Override
    public void onReturnCAPKList(List<CAPK> CAPKList) {

    }

    @Override
    public void onReturnCAPKDetail(CAPK CAPKDetail) {

    }
}
