/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the controller of its events layer
 * (DeviceController), to which EventForwarder forwards the reader's events. Only the members that
 * file calls are here. Nothing outside the library reaches it and no listener of the maker's stands behind it, so
 * the events it is told of go no further.
 */
package com.bbpos.events;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class DeviceController {
    /** The last progress of the audio auto configuration, in percent. */
    static double autoConfigProgress;
    /** True while the reader's link is started. */
    static boolean started;
    /** The reader attached over USB, if any. */
    static UsbDevice usbDevice;

    void resetConnection() {
    }

    void releaseUsbDevice() {
    }

    void onDeviceEvent() {
    }

    void onStatusEvent() {
    }

    void onStateEvent() {
    }

    void onAlertEvent() {
    }

    void onAutoConfigProgressUpdate(double percentage) {
    }

    void onAutoConfigCompleted(boolean isSuccess, String tlv) {
    }

    void onAutoConfigError(ResultCodes.AutoConfigError error) {
    }

    void onSessionInitialized() {
    }

    void onSessionError(ResultCodes.SessionError errorState, String errorMessage) {
    }

    void onError(ResultCodes.ErrorCode errorCode, String errorMessage) {
    }

    void onBatteryLow(ResultCodes.BatteryStatus batteryStatus) {
    }

    void onWaitingForCard(ResultCodes.CheckCardMode checkCardMode) {
    }

    void onReturnCheckCardResult(ResultCodes.CheckCardResult result, Hashtable<String, String> decodeData) {
    }

    void onReturnCancelCheckCardResult(boolean isSuccess) {
    }

    void onRequestDisplayText(ResultCodes.DisplayText displayText) {
    }

    void onRequestClearDisplay() {
    }

    void onRequestPinEntry() {
    }

    void onRequestOnlineProcess(String tlv) {
    }

    void onRequestSelectApplication(ArrayList<String> appList) {
    }

    void onRequestVerifyID(String message) {
    }

    void onRequestFinalConfirm() {
    }

    void onRequestSetAmount() {
    }

    void onRequestTerminalTime() {
    }

    void onReturnTransactionResult(ResultCodes.TransactionResult result, Hashtable<String, String> data) {
    }

    void onReturnEmvResult(ResultCodes.EmvResult result, Hashtable<String, Object> emvResponseData) {
    }

    void onReturnEmvResponseData(boolean isSuccess, Hashtable<String, String> emvResponseData) {
    }

    void onReturnEmvCardBalance(boolean isSuccess, String balance) {
    }

    void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
    }

    void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
    }

    void onReturnEmvLoadLog(String[] logs) {
    }

    void onReturnEmvTransactionLog(String[] logs) {
    }

    void onReturnEmvReport(String report) {
    }

    void onReturnEmvReportList(Hashtable<String, String> reports) {
    }

    void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
    }

    void onReturnViposExchangeApduResult(String apdu) {
    }

    void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
    }

    void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
    }

    void onReturnPowerOffIccResult(boolean isSuccess) {
    }

    void onReturnDeviceInfo(Hashtable<String, String> info) {
    }

    void onReturnCAPKList(List<CapkInfo> capkList) {
    }

    void onReturnCAPKDetail(CapkInfo capk) {
    }

    void onReturnCAPKLocation(String location) {
    }

    void onReturnUpdateCAPKResult(boolean isSuccess) {
    }

    void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    void onReturnKsn(Hashtable<String, String> ksnData) {
    }

    void onReturnKeyExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    void onReturnTagData(Hashtable<String, Object> tagData) {
    }

    void onReturnBatchData(String batchData) {
    }

    void onReturnReversalData(String reversalData) {
    }

    void onBatchDataDetected() {
    }

    void onOnlineProcessDataDetected() {
    }

    void onReversalDataDetected() {
    }

    void onReturnUpdateTerminalSettingResult(ResultCodes.TerminalSettingStatus status) {
    }

    void onReturnReadTerminalSettingResult(ResultCodes.TerminalSettingStatus status, String data) {
    }

    void onReturnTerminalSettingsResult(Hashtable<String, ResultCodes.TerminalSettingStatus> result) {
    }

    void onReturnNfcDetectCardResult(ResultCodes.NfcDetectCardResult result, Hashtable<String, Object> data) {
    }

    void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    void onReturnIntegrityCheckResult(boolean isSuccess) {
    }

    void onDeviceHere(boolean isHere) {
    }

    void onNoDeviceDetected() {
    }

    void onUsbConnected() {
    }

    void onUsbDisconnected() {
    }

    void onPowerDown() {
    }
}
