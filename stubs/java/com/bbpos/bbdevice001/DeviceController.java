/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the library's own device controller
 * (DeviceController), which its command layer, its serial connection and its forwarder of the
 * public controller's events report to. Only the members those files call are here. Nothing outside the library
 * reaches it and no listener of the maker's stands behind it, so the events it is told of go no further.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.bbpos.bbdevice.BBDeviceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

class DeviceController {
    enum ConnectionType {
        AUDIO
    }

    enum DeviceModel {
        WisePOS2
    }

    enum ErrorCode {
        COMM_LINK_UNINITIALIZED,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        DEVICE_BUSY,
        CMD_NOT_SUPPORT,
        COMM_ERROR,
        CRC_ERROR,
        INPUT_INVALID
    }

    enum BatteryLevel {
        LOW,
        CRITICALLY_LOW
    }

    enum CheckCardMode {
    }

    enum CheckCardResult {
    }

    enum DisplayText {
    }

    enum PhoneEntryResult {
    }

    enum PinEntryResult {
    }

    enum PinEntrySource {
    }

    enum PrintResult {
    }

    enum TerminalSettingStatus {
    }

    enum TransactionResult {
    }

    /** The public controller that commands go to instead, when one is attached. */
    static BBDeviceController activeDevice;

    Context context;

    private boolean connected;

    DeviceController(Context context) {
        this.context = context;
    }

    /**
     * The model of this phone or terminal, or null when it is none of the models named.
     */
    static DeviceModel getDeviceModel() {
        for (DeviceModel model : DeviceModel.values()) {
            if (model.name().equalsIgnoreCase(Build.MODEL)) {
                return model;
            }
        }
        return null;
    }

    boolean isConnected() {
        return connected;
    }

    void handleSerialConnected(InputStream inputStream, OutputStream outputStream) {
        connected = true;
    }

    void notifySerialDisconnected() {
        connected = false;
    }

    void handleNotConnected() {
    }

    void reportError(ErrorCode errorCode, String message) {
    }

    void notifyError(ErrorCode errorCode, String message) {
    }

    void notifyRequestSetAmount() {
    }

    void notifyRequestPrintData(int num, boolean hasLogo) {
    }

    void notifyRequestPinEntry(PinEntrySource pinEntrySource) {
    }

    void notifyRequestOnlineProcess(String tlv) {
    }

    void notifyRequestClearDisplay() {
    }

    void notifyRequestDisplayText(DisplayText displayText) {
    }

    void notifyRequestFinalConfirm() {
    }

    void notifyRequestSelectApplication(ArrayList<String> appList, boolean isAppSelectionNeeded) {
    }

    void notifyRequestTerminalTime() {
    }

    void notifyClassicBluetoothConnected(BluetoothDevice device) {
    }

    void notifyLeBluetoothConnected(BluetoothDevice device) {
    }

    void notifyWaitingForCard(CheckCardMode checkCardMode) {
    }

    void notifyReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
    }

    void notifyReturnCancelCheckCardResult(boolean isSuccess) {
    }

    void notifyBatteryLow(BatteryLevel batteryLevel) {
    }

    void notifyPowerDown() {
    }

    void notifyPowerButtonPressed() {
    }

    void notifyDeviceReset() {
    }

    void notifyEnterStandbyMode() {
    }

    void notifyReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
    }

    void notifyReturnPhoneNumber(PhoneEntryResult result, String phone) {
    }

    void notifyReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> encryptedPinBlock) {
    }

    void notifyReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    void notifyReturnEnableInputAmountResult(boolean isSuccess) {
    }

    void notifyReturnDisableInputAmountResult(boolean isSuccess) {
    }

    void notifyReturnEmvCardDataResult(boolean isSuccess, String cardData) {
    }

    void notifyReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
    }

    void notifyReturnDeviceInfo(Hashtable<String, String> decodeData) {
    }

    void notifyReturnReversalData(String tlv) {
    }

    void notifyReturnBatchData(String tlv) {
    }

    void notifyReturnTransactionResult(TransactionResult transactionResult) {
    }

    void notifyReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus) {
    }

    void notifyReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String setting) {
    }

    void notifyReturnAmount(Hashtable<String, String> result) {
    }

    void notifyReturnAmountConfirmResult(boolean isSuccess) {
    }

    void notifyPrintDataCancelled() {
    }

    void notifyPrintDataEnd() {
    }

    void notifyReturnPrintResult(PrintResult printResult) {
    }
}
