/*
 * Receives callbacks from the card reader library through the interface it implements and
 * re-issues most of them as calls on one DeviceController. Library enum values are turned into
 * ResultCodes constants either by explicit switch statements or by ResultConverter, and constants
 * a switch does not list are dropped without any callback. Several handlers also change static
 * state on DeviceController (autoConfigProgress, started, usbDevice) or set this instance's
 * deviceStateChanged flag. When USB is lost, the code first clears that static state, then calls
 * resetConnection and releaseUsbDevice, and only then notifies the controller. Many callbacks only
 * pass their event name to a logging hook that does nothing, or have empty bodies, so those events
 * never reach the controller.
 */
package com.bbpos.events;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The Class EventForwarder is used to forward the reader listener events to the {@link DeviceController}.
 */
class EventForwarder implements com.bbpos.bbdevice001.f.c {
  /** Log tag. */
  private static final String TAG = com.bbpos.bbdevice001.f.c.class.getName();
  
  /**
   * Set to true by the USB-connected, device-plugged and device-unplugged callbacks and never set
   * back to false in this class, so it records that at least one such event has happened since
   * construction.
   */
  protected boolean deviceStateChanged = false;
  
  // The controller that receives the forwarded events.
  protected DeviceController controller;

  
  /**
   * Instantiates a new event forwarder which will send the events to the {@link DeviceController}.
   * 
   * @param controller the controller represents the {@link DeviceController}
   */
  protected EventForwarder(DeviceController controller) {
    // The controller is stored without a null check, and every forwarding method dereferences it,
    // so a null controller only shows up when the first event that is forwarded arrives.
    this.controller = controller;
  }
  
  /**
   * Logging hook; currently does nothing.
   * 
   * @param message the message to be logged
   */
  private void log(String message) {
  }
  
  /**
   * Forwards a generic device event with no arguments and no log call.
   */
  @Override
  public void A() {
    controller.onDeviceEvent();
  }

  @Override
  public void a() {
    log("[onBTv2Disconnected]");
  }

  /**
   * Clamps auto-config progress against the static DeviceController.autoConfigProgress, which
   * every forwarder shares. When the reported value is below the counter, the counter is bumped by
   * one and capped at 99: counter 40 with input 30 reports 41, and counter 99 with input 50
   * becomes 100 and is stepped back, reporting 99. Otherwise the raw percentage is passed through
   * and the counter stays unchanged. For example, counter 40 with input 60 reports 60 and leaves
   * the counter at 40.
   */
  @Override
  public void a(double percentage) {
    log("[onAutoConfigProgressUpdate]");
    if (percentage < DeviceController.autoConfigProgress) {
      DeviceController.autoConfigProgress++;
      if (DeviceController.autoConfigProgress >= 100) {
        DeviceController.autoConfigProgress--;
      }
      this.controller.onAutoConfigProgressUpdate(DeviceController.autoConfigProgress);
    } else {
      this.controller.onAutoConfigProgressUpdate(percentage);
    }
  }

  @Override
  public void a(int numberOfChar) {
    log("[onRequestDisplayAsterix]");
  }

  @Override
  public void a(int numberOfBytes, boolean isFinal) {
    log("[onRequestPrintData]");
  }

  @Override
  public void a(BluetoothDevice device) {
    log("[onBTv2Connected]");
  }

  /**
   * Empty body, so neither the error nor the remaining time reaches the controller.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.a error, int timeRemaining) {
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.aa type, com.bbpos.bbdevice001.f.ab result, String message) {
    log("[onProductionTestResult]");
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.aa type, String message) {
    log("[onProductionTest]");
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.aa type, boolean isCancelled) {
    log("[onProductionTestCancel]");
  }
  
  /**
   * The library's error state is translated by ResultConverter before it is forwarded, and the
   * message passes through unchanged.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.ae errorState, String errorMessage) {
    log("[onSessionError]");
    this.controller.onSessionError(ResultConverter.convert(errorState), errorMessage);
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.af result) {
    log("[onReturnUpdateTerminalSettingResult]");
    this.controller.onReturnUpdateTerminalSettingResult(ResultConverter.convert(result));
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.af result, String data) {
    log("[onReturnReadTerminalSettingResult]");
    this.controller.onReturnReadTerminalSettingResult(ResultConverter.convert(result), data);
  }

  /**
   * Maps each listed library constant to the ResultCodes.TransactionResult constant of the same
   * name and passes a newly created empty Hashtable, so this path never delivers transaction data
   * to the controller. Constants not listed here fall to the default branch and produce no
   * callback.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.ag result) {
    log("[onReturnTransactionResult]");
    switch (result) {
    case APPLICATION_BLOCKED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.APPLICATION_BLOCKED, new Hashtable<String, String>());
      break;
    case APPROVED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.APPROVED, new Hashtable<String, String>());
      break;
    case CANCELED_OR_TIMEOUT:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CANCELED_OR_TIMEOUT, new Hashtable<String, String>());
      break;
    case CAPK_FAIL:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CAPK_FAIL, new Hashtable<String, String>());
      break;
    case CARD_BLOCKED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CARD_BLOCKED, new Hashtable<String, String>());
      break;
    case CARD_NOT_SUPPORTED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CARD_NOT_SUPPORTED, new Hashtable<String, String>());
      break;
    case CONDITION_NOT_SATISFIED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CONDITION_NOT_SATISFIED, new Hashtable<String, String>());
      break;
    case DECLINED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.DECLINED, new Hashtable<String, String>());
      break;
    case DEVICE_ERROR:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.DEVICE_ERROR, new Hashtable<String, String>());
      break;
    case ICC_CARD_REMOVED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.ICC_CARD_REMOVED, new Hashtable<String, String>());
      break;
    case INVALID_ICC_DATA:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.INVALID_ICC_DATA, new Hashtable<String, String>());
      break;
    case MISSING_MANDATORY_DATA:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.MISSING_MANDATORY_DATA, new Hashtable<String, String>());
      break;
    // No callback is made for this outcome, so a listener waiting for a transaction result gets
    // nothing when the library reports it.
    case NOT_ACCEPTED:
      // not forwarded
      break;
    case NOT_ICC:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.NOT_ICC, new Hashtable<String, String>());
      break;
    case NO_EMV_APPS:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.NO_EMV_APPS, new Hashtable<String, String>());
      break;
    case TERMINATED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.TERMINATED, new Hashtable<String, String>());
      break;
    case CANCELED:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.CANCELED, new Hashtable<String, String>());
      break;
    case TIMEOUT:
      controller.onReturnTransactionResult(ResultCodes.TransactionResult.TIMEOUT, new Hashtable<String, String>());
      break;
    default:
      break;
    }
  }

  /**
   * Forwarded without a log call, with the response table passed as received.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.ai result, Hashtable<String, Object> emvResponseData) {
    this.controller.onReturnEmvResult(ResultConverter.convert(result), emvResponseData);
  }

  /**
   * Only INTERRUPTED and PHONE_NOT_SUPPORTED are mapped; any other auto-config error is dropped
   * without notifying the controller.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.b error) {
    log("[onAutoConfigError]");
    switch (error) {

    case INTERRUPTED:
      this.controller.onAutoConfigError(ResultCodes.AutoConfigError.INTERRUPTED);
      break;
    case PHONE_NOT_SUPPORTED:
      this.controller.onAutoConfigError(ResultCodes.AutoConfigError.PHONE_NOT_SUPPORTED);
      break;
    default:
      break;
    }
  }
  
  /**
   * Only the two low-battery levels are forwarded; any other level produces no callback.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.d batteryLevel) {
    log("[onBatteryLow]");
    switch (batteryLevel) {
    case CRITICALLY_LOW:
      this.controller.onBatteryLow(ResultCodes.BatteryStatus.CRITICALLY_LOW);
      break;
    case LOW:
      this.controller.onBatteryLow(ResultCodes.BatteryStatus.LOW);
      break;
    default:
      break;
    }
  }

  /**
   * The waiting-for-card state is translated by ResultConverter, so new library states must be
   * handled there, not here.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.e state) {
    log("[onWaitingForCard]");
    this.controller.onWaitingForCard(ResultConverter.convert(state));
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.f_2 result, String number) {
    log("[onReturnMagStripeCardNumber]");
  }

  /**
   * Maps card-detection results to ResultCodes.CheckCardResult and passes decodeData through
   * unchanged, including when it is null.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.f_2 result, Hashtable<String, String> decodeData) {
    log("[onReturnCheckCardResult]");
    switch (result) {
    case BAD_SWIPE:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.BAD_SWIPE, decodeData);
      break;
    case INSERTED_CARD:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.INSERTED_CARD, decodeData);
      break;
    case MAG_HEAD_FAIL:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.MAG_HEAD_FAIL, decodeData);
      break;
    case MCR:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.MCR, decodeData);
      break;
    // The names differ here: the library's NO_CARD becomes CheckCardResult.NONE.
    case NO_CARD:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.NONE, decodeData);
      break;
    case TAP_CARD_DETECTED:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.TAP_CARD_DETECTED, decodeData);
      break;
    case MANUAL_PAN_ENTRY:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.MANUAL_PAN_ENTRY, decodeData);
      break;
    // This case has no break, but the next branch is the default, which only breaks, so it behaves
    // the same as the cases above.
    case NOT_ICC:
      controller.onReturnCheckCardResult(ResultCodes.CheckCardResult.NOT_ICC, decodeData);
    default:
      break;
    }
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.h result) {
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.i result) {
  }

  /**
   * Each listed display request maps to the ResultCodes.DisplayText constant of the same name. A
   * library constant added without a case here falls to the default branch and is silently not
   * shown.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.k text) {
    log("[onRequestDisplayText]");
    switch (text) {
    case AMOUNT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.AMOUNT);
      break;
    case AMOUNT_OK_OR_NOT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.AMOUNT_OK_OR_NOT);
      break;
    case APPROVED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.APPROVED);
      break;
    case CALL_YOUR_BANK:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CALL_YOUR_BANK);
      break;
    case CANCEL_OR_ENTER:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CANCEL_OR_ENTER);
      break;
    case CAPK_LOADING_FAILED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CAPK_LOADING_FAILED);
      break;
    case CARD_ERROR:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CARD_ERROR);
      break;
    case DECLINED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.DECLINED);
      break;
    case ENTER_AMOUNT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.ENTER_AMOUNT);
      break;
    case ENTER_PIN:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.ENTER_PIN);
      break;
    case INCORRECT_PIN:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.INCORRECT_PIN);
      break;
    case INSERT_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.INSERT_CARD);
      break;
    case LAST_PIN_TRY:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.LAST_PIN_TRY);
      break;
    case NOT_ACCEPTED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.NOT_ACCEPTED);
      break;
    case ONLINE_REQUIRED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.ONLINE_REQUIRED);
      break;
    case PIN_OK:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PIN_OK);
      break;
    case PLEASE_WAIT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PLEASE_WAIT);
      break;
    case PRESENT_ONLY_ONE_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PRESENT_ONLY_ONE_CARD);
      break;
    case PROCESSING:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PROCESSING);
      break;
    case PROCESSING_ERROR:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PROCESSING_ERROR);
      break;
    case REFER_TO_YOUR_PAYMENT_DEVICE:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE);
      break;
    case REMOVE_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.REMOVE_CARD);
      break;
    case TRANSACTION_TERMINATED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.TRANSACTION_TERMINATED);
      break;
    case TRY_AGAIN:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.TRY_AGAIN);
      break;
    case TRY_ANOTHER_INTERFACE:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.TRY_ANOTHER_INTERFACE);
      break;
    case USE_CHIP_READER:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.USE_CHIP_READER);
      break;
    case USE_MAG_STRIPE:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.USE_MAG_STRIPE);
      break;
    case WELCOME:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.WELCOME);
      break;
    case INSERT_OR_TAP_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.INSERT_OR_TAP_CARD);
      break;
    case SELECT_ACCOUNT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.SELECT_ACCOUNT);
      break;
    case APPROVED_PLEASE_SIGN:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.APPROVED_PLEASE_SIGN);
      break;
    case TAP_CARD_AGAIN:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.TAP_CARD_AGAIN);
      break;
    case AUTHORISING:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.AUTHORISING);
      break;
    case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
      break;
    case INSERT_OR_SWIPE_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.INSERT_OR_SWIPE_CARD);
      break;
    case MULTIPLE_CARDS_DETECTED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.MULTIPLE_CARDS_DETECTED);
      break;
    case TIMEOUT:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.TIMEOUT);
      break;
    case APPLICATION_EXPIRED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.APPLICATION_EXPIRED);
      break;
    case FINAL_CONFIRM:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.FINAL_CONFIRM);
      break;
    case SHOW_THANK_YOU:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.SHOW_THANK_YOU);
      break;
    case PIN_TRY_LIMIT_EXCEEDED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.PIN_TRY_LIMIT_EXCEEDED);
      break;
    case NOT_ICC_CARD:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.NOT_ICC_CARD);
      break;
    case CARD_INSERTED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CARD_INSERTED);
      break;
    case CARD_REMOVED:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.CARD_REMOVED);
      break;
    case NO_EMV_APPS:
      this.controller.onRequestDisplayText(ResultCodes.DisplayText.NO_EMV_APPS);
      break;
    default:
      break;
    }
  }

  /**
   * Translates library error codes to ResultCodes.ErrorCode and always passes errorMessage
   * through. Some codes also tear down connection state before the controller is told.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.q errorCode, String errorMessage) {
    log("[onError]");
    switch (errorCode) {
    case CMD_NOT_AVAILABLE:
      this.controller.onError(ResultCodes.ErrorCode.CMD_NOT_AVAILABLE, errorMessage);
      break;
    case COMM_ERROR:
      this.controller.onError(ResultCodes.ErrorCode.COMM_ERROR, errorMessage);
      break;
    case COMM_LINK_UNINITIALIZED:
      this.controller.onError(ResultCodes.ErrorCode.COMM_LINK_UNINITIALIZED, errorMessage);
      break;
    case CRC_ERROR:
      this.controller.onError(ResultCodes.ErrorCode.CRC_ERROR, errorMessage);
      break;
    // Two library codes fold into one: a device that is busy and one still being waited for both
    // reach the listener as DEVICE_BUSY.
    case DEVICE_BUSY:
    case WAITING_FOR_DEVICE:
      this.controller.onError(ResultCodes.ErrorCode.DEVICE_BUSY, errorMessage);
      break;
    case INPUT_INVALID:
      this.controller.onError(ResultCodes.ErrorCode.INPUT_INVALID, errorMessage);
      break;
    case CASHBACK_NOT_SUPPORTED:
      this.controller.onError(ResultCodes.ErrorCode.CASHBACK_NOT_SUPPORTED, errorMessage);
      break;
    case INVALID_FUNCTION_IN_CURRENT_MODE:
      this.controller.onError(ResultCodes.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, errorMessage);
      break;
    case TIMEOUT:
      this.controller.onError(ResultCodes.ErrorCode.TIMEOUT, errorMessage);
      break;
    case UNKNOWN:
      this.controller.onError(ResultCodes.ErrorCode.UNKNOWN, errorMessage);
      break;
    case VOLUME_WARNING_NOT_ACCEPTED:
      this.controller.onError(ResultCodes.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, errorMessage);
      break;
    // started is cleared and the connection reset before onError runs, so a listener that restarts
    // from inside onError starts from a reset state.
    case FAIL_TO_START_AUDIO:
      DeviceController.started = false;
      this.controller.resetConnection();
      this.controller.onError(ResultCodes.ErrorCode.FAIL_TO_START_AUDIO, errorMessage);
      break;
    // Same teardown order in all three USB cases: clear the static started flag and usbDevice
    // reference, reset the connection, release the USB device, and only then report the error, so
    // the listener sees the device already released.
    case USB_DEVICE_NOT_FOUND:
      DeviceController.started = false;
      DeviceController.usbDevice = null;
      this.controller.resetConnection();
      this.controller.releaseUsbDevice();
      this.controller.onError(ResultCodes.ErrorCode.USB_DEVICE_NOT_FOUND, errorMessage);
      break;
    case USB_DEVICE_PERMISSION_DENIED:
      DeviceController.started = false;
      DeviceController.usbDevice = null;
      this.controller.resetConnection();
      this.controller.releaseUsbDevice();
      this.controller.onError(ResultCodes.ErrorCode.USB_DEVICE_PERMISSION_DENIED, errorMessage);
      break;
    case USB_NOT_SUPPORTED:
      DeviceController.started = false;
      DeviceController.usbDevice = null;
      this.controller.resetConnection();
      this.controller.releaseUsbDevice();
      this.controller.onError(ResultCodes.ErrorCode.USB_NOT_SUPPORTED, errorMessage); 
      break;
    case HARDWARE_NOT_SUPPORTED:
      this.controller.onError(ResultCodes.ErrorCode.HARDWARE_NOT_SUPPORTED, errorMessage);
      break;
    case TAMPER:
      this.controller.onError(ResultCodes.ErrorCode.TAMPER, errorMessage);
      break;
    case PCI_ERROR:
      this.controller.onError(ResultCodes.ErrorCode.PCI_ERROR, errorMessage);
      break;
    // CMD_NOT_SUPPORT is reported as CMD_NOT_AVAILABLE, so listeners cannot tell these two library
    // codes apart.
    case CMD_NOT_SUPPORT:
      this.controller.onError(ResultCodes.ErrorCode.CMD_NOT_AVAILABLE, errorMessage);
      break;
    default:
      break;
    }
  }

  /**
   * The NFC detection result goes through ResultConverter; the query table is forwarded as
   * received.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.v result, Hashtable<String, Object> queryResult) {
    log("[onReturnNfcDetectCardResult]");
    this.controller.onReturnNfcDetectCardResult(ResultConverter.convert(result), queryResult);
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.w result, String phone) {
    log("[onReturnPhoneNumber]");
  }

  @Override
  public void a(com.bbpos.bbdevice001.f.x result, Hashtable<String, String> decodeData) {
    log("[onReturnPinEntryResult]");
  }
  
  /**
   * The pin entry mode argument is ignored; the controller only learns that PIN entry was
   * requested.
   */
  @Override
  public void a(com.bbpos.bbdevice001.f.y pinEntryMode) {
    log("[onRequestPinEntry]");
    this.controller.onRequestPinEntry();
  }
  
  @Override
  public void a(com.bbpos.bbdevice001.f.z result) {
    log("[onReturnPrintResult]");
  }

  /**
   * A single CAPK record is turned into the controller's type by ResultConverter; the list variant
   * further down uses the same conversion for each element.
   */
  @Override
  public void a(com.bbpos.bbdevice001.j capk) {
    log("[onReturnCAPKDetail]");
    this.controller.onReturnCAPKDetail(ResultConverter.convert(capk));
  }

  /**
   * The online request data string is forwarded unchanged, to be handled by the controller.
   */
  @Override
  public void a(String onlineRequestData) {
    log("[onRequestOnlineProcess]");
    this.controller.onRequestOnlineProcess(onlineRequestData);
  }

  @Override
  public void a(Hashtable<String, String> TLV) {
    log("[onReturnAmount]");
  }

  @Override
  public void a(List<BluetoothDevice> devices) {
    log("[onBTv2DeviceListRefresh]");
  }

  /**
   * The list is cast because the controller method takes an ArrayList; the cast succeeds only when
   * the list the library passes is an ArrayList at runtime. The isAppSelectionNeeded flag is not
   * forwarded.
   */
  @Override
  public void a(List<String> applicationNameList, boolean isAppSelectionNeeded) {
    log("[onRequestSelectApplication]");
    this.controller.onRequestSelectApplication((ArrayList<String>) applicationNameList);
  }

  @Override
  public void a(boolean isOnlineTrasanction) {
    log("[onReturnAmountConfirmResult]");
  }

  @Override
  public void a(boolean success, String balance) {
    log("[onReturnEmvCardBalance]");
    this.controller.onReturnEmvCardBalance(success, balance);
  }
  
  /**
   * Builds the APDU result from the table's "apdu" and "apduLength" entries. A null table gives an
   * empty APDU with length 0, and a missing "apdu" entry becomes an empty string.
   */
  @Override
  public void a(boolean success, Hashtable<String, String> data) {
    log("[onReturnApduResult]");
    if (data == null) {
      this.controller.onReturnApduResult(success, "", 0);
    } else {
      String apdu = data.get("apdu");
      if (apdu == null) {
        apdu = "";
      }
      apdu.length();
      int apduLength = 0;
      // Integer.parseInt throws when "apduLength" is missing (null) or not numeric, and the catch
      // then falls back to the APDU string's own length: {"apdu":"9000"} with no length gives 4.
      try {
        apduLength = Integer.parseInt(data.get("apduLength"));
      } catch(Exception e) {
        apduLength = apdu.length();
      }

      this.controller.onReturnApduResult(success, apdu, apduLength);
    }
  }

  @Override
  public void a(String[] logs) {
    log("[onReturnEmvLoadLog]");
    this.controller.onReturnEmvLoadLog(logs);
  }
  
  @Override
  public void b() {
    log("[onBTv4Disconnected]");
  }

  @Override
  public void b(int percentage) {
  }

  @Override
  public void b(BluetoothDevice device) {
    log("[onBTv4Connected]");
  }

  @Override
  public void b(String message) {
    log("[onRequestVerifyID]");
    this.controller.onRequestVerifyID(message);
  }

  @Override
  public void b(Hashtable<String, String> info) {
    log("[onReturnDeviceInfo]");
    this.controller.onReturnDeviceInfo(info);
  }

  /**
   * Converts each CAPK record in order into a new list, so the controller gets a list of the same
   * size it owns; an empty input forwards an empty list.
   */
  @Override
  public void b(List<com.bbpos.bbdevice001.j> capkList) {
    log("[onReturnCAPKList]");
    List<CapkInfo> list = new ArrayList<CapkInfo>();
    for (int i = 0; i < capkList.size(); i++) {
      list.add(ResultConverter.convert(capkList.get(i)));
    }
    this.controller.onReturnCAPKList(list);
  }

  @Override
  public void b(boolean result) {
    log("[onReturnCancelCheckCardResult]");
    this.controller.onReturnCancelCheckCardResult(result);
  }

  @Override
  public void b(boolean success, String balance) {
    log("[onReturnEmvCardDataResult]");
    this.controller.onReturnEmvCardDataResult(success, balance);
  }

  @Override
  public void b(boolean success, Hashtable<String, String> data) {
    log("[onReturnEncryptDataResult]");
    this.controller.onReturnEncryptDataResult(success, data);
  }

  @Override
  public void b(String[] logs) {
    log("[onReturnEmvTransactionLog]");
    this.controller.onReturnEmvTransactionLog(logs);
  }

  @Override
  public void c() {
    log("[onSerialConnected]");
  }

  @Override
  public void c(String batchData) {
    log("[onReturnBatchData]");
    this.controller.onReturnBatchData(batchData);
  }

  @Override
  public void c(Hashtable<String, String> reports) {
    log("[onReturnEmvReportList]");
    this.controller.onReturnEmvReportList(reports);
  }

  @Override
  public void c(boolean result) {
    log("[onReturnDisableInputAmountResult]");
  }

  @Override
  public void c(boolean success, String cardNumber) {
    log("[onReturnEmvCardNumber]");
    this.controller.onReturnEmvCardNumber(success, cardNumber);
  }

  @Override
  public void c(boolean success, Hashtable<String, String> data) {
    log("[onReturnEncryptPinResult]");
    this.controller.onReturnEncryptPinResult(success, data); 
  } 

  @Override
  public void d() {
    log("[onSerialDisconnected]");
  }

  @Override
  public void d(String capkLocation) {
    log("[onReturnCAPKLocation]");
    this.controller.onReturnCAPKLocation(capkLocation);
  }

  @Override
  public void d(Hashtable<String, String> pinKsnData) {
    log("[onReturnKsn]");
    this.controller.onReturnKsn(pinKsnData);
  }

  @Override
  public void d(boolean result) {
    log("[onReturnEnableBluetoothResult]");
  }

  /**
   * A failed auto-config writes its tlv text to ErrorLog first; both success and failure are then
   * forwarded with the same arguments.
   */
  @Override
  public void d(boolean success, String tlv) {
    log("[onAutoConfigCompleted]");
    if (!success) {
      ErrorLog.log(tlv);
    }
    this.controller.onAutoConfigCompleted(success, tlv);
  }
  
  @Override
  public void d(boolean success, Hashtable<String, String> emvResponseData) {
    this.controller.onReturnEmvResponseData(success, emvResponseData);
  }
  
  /**
   * The flag is set before the controller is notified, so code that runs from onUsbConnected
   * already sees deviceStateChanged as true.
   */
  @Override
  public void e() {
    log("[onUsbConnected]");
    deviceStateChanged = true;
    this.controller.onUsbConnected();
  }

  /**
   * Forwards before logging; because the log hook does nothing, this order has no effect.
   */
  @Override
  public void e(String message) {
    this.controller.onReturnEmvReport(message);
    log("[onReturnEmvReport]");
  }
  
  @Override
  public void e(Hashtable<Integer, String> results) {
    this.controller.onReturnViposBatchExchangeApduResult(results);
    log("[onReturnViposBatchExchangeApduResult]");
  }

  @Override
  public void e(boolean result) {
    log("[onReturnEnableInputAmountResult]");
  }

  @Override
  public void e(boolean success, String nonce) {
  }

  /**
   * Expects a non-null table whose "atrLength" entry parses as an integer; Integer.parseInt throws
   * out of this callback otherwise. Note the controller takes ksn before atr, the reverse of the
   * order the values are read here.
   */
  @Override
  public void e(boolean success, Hashtable<String, String> tlv) {
    log("[onReturnPowerOnIccResult]");
    String atr = tlv.get("atr");
    int atrLength = Integer.parseInt(tlv.get("atrLength"));
    String ksn = tlv.get("ksn");
    this.controller.onReturnPowerOnIccResult(success, ksn, atr, atrLength);
  }

  /**
   * Uses the same teardown sequence as the USB error cases in the error handler: clear started and
   * usbDevice, reset the connection, release the USB device, and notify last.
   */
  @Override
  public void f() {
    log("[onUsbDisconnected]");
    DeviceController.started = false;
    DeviceController.usbDevice = null;
    
    this.controller.resetConnection();
    this.controller.releaseUsbDevice();
    this.controller.onUsbDisconnected();
  }

  @Override
  public void f(String data) {
    log("[onReturnReversalData]");
    this.controller.onReturnReversalData(data);
  }

  /**
   * Empty body, so this table of values is never forwarded.
   */
  @Override
  public void f(Hashtable<String, String> tlv) {
  }

  @Override
  public void f(boolean result) {
    log("[onReturnPowerOffIccResult]");
    this.controller.onReturnPowerOffIccResult(result);
  }

  @Override
  public void f(boolean success, Hashtable<String, String> data) {
    log("[onReturnKeyExchangeResult]");
    this.controller.onReturnKeyExchangeResult(success, data);
  }

  @Override
  public void g() {
    log("[onWaitingReprintOrPrintNext]");
  }

  @Override
  public void g(String apdu) {
    log("[onReturnViposExchangeApduResult]");
    this.controller.onReturnViposExchangeApduResult(apdu);
  }
  
  /**
   * Converted by ResultConverter.convertDataTable before forwarding and not logged, unlike most
   * handlers here.
   */
  @Override
  public void g(Hashtable<String, Object> T) {
    this.controller.onReturnTagData(ResultConverter.convertDataTable(T)); 
  }

  @Override
  public void g(boolean result) {
    log("[onReturnUpdateCAPKResult]");
    this.controller.onReturnUpdateCAPKResult(result);
  }

  @Override
  public void g(boolean success, Hashtable<String, String> data) {
    log("[onReturnInjectSessionKeyResult]");
  }

  @Override
  public void h() {
    log("[onBatchDataDetected]");
    this.controller.onBatchDataDetected();
  }

  @Override
  public void h(String versionInfo) {
  }

  /**
   * The whole per-setting result table is converted in one call by ResultConverter before it is
   * forwarded.
   */
  @Override
  public void h(Hashtable<String, com.bbpos.bbdevice001.f.af> result) {
    this.controller.onReturnTerminalSettingsResult(ResultConverter.convert(result));
  }

  /**
   * The ready flag is passed through as received, so the controller decides what a device that is
   * present but not ready means.
   */
  @Override
  public void h(boolean isDeviceReady) {
    log("[onDeviceHere]");
    this.controller.onDeviceHere(isDeviceReady);
  }

  @Override
  public void h(boolean success, Hashtable<String, Object> emvResponseData) {
  }

  @Override
  public void i() {
    log("[onOnlineProcessDataDetected]");
    this.controller.onOnlineProcessDataDetected();
  }

  @Override
  public void i(String emvpin) {
  }

  @Override
  public void i(boolean result) {
    log("[onReturnDisableInjectMasterKey]");
  }

  @Override
  public void i(boolean success, Hashtable<String, Object> emvResponseData) {
  }

  @Override
  public void j() {
    log("[onReversalDataDetected]");
    this.controller.onReversalDataDetected();
  }

  @Override
  public void j(boolean result) {
    log("[onReturnPanConfirmResult]");
  }

  /**
   * Empty body; neither the success flag nor the settings table reaches the controller.
   */
  @Override
  public void j(boolean success, Hashtable<String, com.bbpos.bbdevice001.f.af> tlvData) {
  }

  @Override
  public void k() {
    log("[onRequestClearDisplay]");
    this.controller.onRequestClearDisplay();
  }

  @Override
  public void k(boolean result) {
    log("[onReturnIntegrityCheckResult]");
    this.controller.onReturnIntegrityCheckResult(result);
  }

  @Override
  public void k(boolean success, Hashtable<String, com.bbpos.bbdevice001.f.af> tlvData) {
  }

  @Override
  public void l() {
    log("[onRequestFinalConfirm]");
    this.controller.onRequestFinalConfirm();
  }

  @Override
  public void l(boolean success) {
  }

  @Override
  public void l(boolean success, Hashtable<String, String> encryptedDataAndKsn) {
    log("[onReturnNfcDataExchangeResult]");
    this.controller.onReturnNfcDataExchangeResult(success, encryptedDataAndKsn);
  }

  @Override
  public void m() {
    log("[onRequestSetAmount]");
    this.controller.onRequestSetAmount();
  }

  @Override
  public void m(boolean success) {
  }

  @Override
  public void n() {
    log("[onRequestTerminalTime]");
    this.controller.onRequestTerminalTime();
  }

  @Override
  public void n(boolean success) {
  }

  @Override
  public void o() {
    log("[onPrintDataCancelled]");
  }

  @Override
  public void o(boolean success) {
  }

  @Override
  public void p() {
    log("[onPrintDataEnd]");
  }

  @Override
  public void q() {
    log("[onNoDeviceDetected]");
    this.controller.onNoDeviceDetected();
  }

  /**
   * Only sets the device-state flag; the controller receives no plug callback from this class.
   */
  @Override
  public void r() {
    log("[onDevicePlugged]");
    deviceStateChanged = true;
  }

  /**
   * Like the plug case, it only sets the flag and does not notify the controller.
   */
  @Override
  public void s() {
    log("[onDeviceUnplugged]");
    deviceStateChanged = true;
  }

  @Override
  public void t() {
    log("[onRequestPanConfirm]");
  }

  /**
   * Session initialization is forwarded with no arguments; errors in a session come through the
   * separate session-error handler above.
   */
  @Override
  public void u() {
    log("[onSessionInitialized]");
    this.controller.onSessionInitialized();
  }

  @Override
  public void v() {
    log("[onPowerDown]");
    this.controller.onPowerDown();
  }

  /**
   * Forwards a status event with no log call; the next method does the same for state events.
   */
  @Override
  public void w() {
    this.controller.onStatusEvent();
  }

  @Override
  public void x() {
    this.controller.onStateEvent();
  }

  /**
   * Empty body, so this event is never forwarded.
   */
  @Override
  public void y() {
  }
  
  /**
   * Forwards an alert event with no arguments and no log call.
   */
  @Override
  public void z() {
    this.controller.onAlertEvent();
  }
}
