package com.bbpos.bbdevice001;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bbdevice001.DeviceController.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

class DeviceCommands {
	private static String[] commandTags;
	private static String[] entryValues;
	private static String[] commandNames;
	private static String[] extraValues;
	private static int blockCount;
	private static int chunkCount;
	private static Hashtable<Integer, String> errorMessages;
	private static List<String> itemList;
	private static Object keyBundleData;
	private static Object pendingInput;
	private static Object pendingOutput;
	private static Object pendingResult;
	private static DeviceController controller;
	private static CommLink commLink;
	private static ApduCommand currentCommand;
	private static ApduCommand pendingCommand;
	private static int retryCount;
	private static int[] commandIds;
	protected static String accountNumber = "";
	protected static int statusCode = -1;
	protected static String firmwareVersion2 = "";
	protected static String keyBundleHeader = "";
	protected static String keyBundleSignature = "";
	protected static boolean initialized = false;
	protected static boolean busy = false;
	protected static boolean busy2 = false;
	protected static boolean cancelled = false;
	private static boolean paused = false;
	private static String deferredAmount = "";
	private static boolean amountSending = false;
	private static boolean batchMode = false;
	protected int commandCount = 0;
	protected List<AidEntry> capkList = null;

	protected void processResponse(ApduCommand command, boolean isCommandCanceled) {
		List<NamedNode> tlvObjList = TlvDecoder.decode(HexUtil.toHex(command.getData()));
		if (tlvObjList == null && !Arrays.equals(command.getCommand(), CommandCode.SET_TSK) && !Arrays.equals(command.getCommand(), CommandCode.SET_TKEK)
				&& !Arrays.equals(command.getCommand(), CommandCode.SET_TCMACK) && !Arrays.equals(command.getCommand(), CommandCode.TCMACK_RESULT)) {
			retryCommand((byte) 12);
			return;
		}
		String errorCodeString = TlvDecoder.find(tlvObjList, "DF822D").value;
		if (errorCodeString != null) {
			if (Arrays.equals(command.getCommand(), CommandCode.CLEAR_DISPLAY)) {
				sendCommand(CommandCode.CLEAR_DISPLAY_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DISPLAY_TEXT)) {
				sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DISPLAY_INDEX)) {
				sendCommand(CommandCode.DISPLAY_INDEX_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.READER_STATE)) {
				sendCommand(CommandCode.READER_STATE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.CHECK_CARD_RESULT)) {
				sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.PIN_ENTRY_RESULT)) {
				sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.OTA_BLOCK)) {
				sendCommand(CommandCode.OTA_BLOCK_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.UPDATE_CHECK)) {
				sendCommand(CommandCode.UPDATE_CHECK_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.PRINTER_RESULT)) {
				sendCommand(CommandCode.PRINTER_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.PROCESS_COMPLETE)) {
				sendCommand(CommandCode.PROCESS_COMPLETE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.ENCRYPT_DATA_RESULT)) {
				sendCommand(CommandCode.ENCRYPT_DATA_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_RESULT)) {
				sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.CONFIRM_RESULT)) {
				sendCommand(CommandCode.CONFIRM_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.TRACK_LIST)) {
				sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.KEYBOARD_TYPE)) {
				sendCommand(CommandCode.KEYBOARD_TYPE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.TRANSACTION_RESULT)) {
				sendCommand(CommandCode.TRANSACTION_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.RESET_NOTICE)) {
				sendCommand(CommandCode.RESET_NOTICE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.AUDIO_CARD_RESULT)) {
				sendCommand(CommandCode.AUDIO_CARD_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.RAW_DATA)) {
				sendCommand(CommandCode.RAW_DATA_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.NUMERIC_ENTRY_RESULT)) {
				sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.WAITING_FOR_CARD)) {
				sendCommand(CommandCode.WAITING_FOR_CARD_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_REQUEST)) {
				sendCommand(CommandCode.AMOUNT_REQUEST_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.TEXT_INPUT)) {
				sendCommand(CommandCode.TEXT_INPUT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_SELECTION)) {
				sendCommand(CommandCode.LIST_SELECTION_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.TEXT_ARRAY)) {
				sendCommand(CommandCode.TEXT_ARRAY_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_ITEMS)) {
				sendCommand(CommandCode.LIST_ITEMS_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.SECONDARY_PIN_RESULT)) {
				sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.PROMPT_NOTICE)) {
				sendCommand(CommandCode.PROMPT_NOTICE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.PROMPT_RESULT)) {
				sendCommand(CommandCode.PROMPT_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_NOTICE)) {
				sendCommand(CommandCode.DEVICE_NOTICE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_ALERT)) {
				sendCommand(CommandCode.DEVICE_ALERT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_READY)) {
				sendCommand(CommandCode.DEVICE_READY_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_STANDBY)) {
				sendCommand(CommandCode.DEVICE_STANDBY_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_WAKEUP)) {
				sendCommand(CommandCode.DEVICE_WAKEUP_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.MENU_SELECTION)) {
				sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.VAS_RESULT)) {
				sendCommand(CommandCode.VAS_RESULT_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_IDLE)) {
				sendCommand(CommandCode.DEVICE_IDLE_ACK, (byte) 0);
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString));
				return;
			}
		}

		if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_INFO)) {
			String productID = TlvDecoder.find(tlvObjList, "D3").value;
			String formatID = TlvDecoder.find(tlvObjList, "D4").value;
			String vendorID = TlvDecoder.find(tlvObjList, "DF25").value;
			String isSupportedTrackString = TlvDecoder.find(tlvObjList, "DF3A").value;
			String isUsbConnectedString = TlvDecoder.find(tlvObjList, "CD").value;
			String hardwareVersion = TlvDecoder.find(tlvObjList, "DF12").value;
			String legacyBootloaderVersion = TlvDecoder.find(tlvObjList, "D5").value;
			String bootloaderVersion = TlvDecoder.find(tlvObjList, "D6").value;
			String firmwareVersionString = TlvDecoder.find(tlvObjList, "D7").value;
			String uidString = TlvDecoder.find(tlvObjList, "D8").value;
			String batteryLevelString = TlvDecoder.find(tlvObjList, "D9").value;
			String batteryLevelDecimalString = TlvDecoder.find(tlvObjList, "DF8239").value;
			String isChargingString = TlvDecoder.find(tlvObjList, "DA").value;
			String isUsbConnectedString2 = TlvDecoder.find(tlvObjList, "DB").value;
			String pinKsn = TlvDecoder.find(tlvObjList, "DF05").value;
			String emvKsn = TlvDecoder.find(tlvObjList, "DF06").value;
			String trackKsn = TlvDecoder.find(tlvObjList, "DF07").value;
			String mskKsn = TlvDecoder.find(tlvObjList, "DF08").value;
			String csnNum = TlvDecoder.find(tlvObjList, "DF31").value;
			String coprocessorBootloaderVersion = TlvDecoder.find(tlvObjList, "DF0F").value;
			String coprocessorVersion = TlvDecoder.find(tlvObjList, "DF10").value;
			String coprocessorPatchVersion = TlvDecoder.find(tlvObjList, "DF11").value;
			String nfcString = TlvDecoder.find(tlvObjList, "DF3F").value;
			String isSupportedTrackString2 = TlvDecoder.find(tlvObjList, "DF40").value;
			String terminalSettingVersion = TlvDecoder.find(tlvObjList, "DF5E").value;
			String deviceSettingVersion = TlvDecoder.find(tlvObjList, "DF5D").value;
			String serialNumber = TlvDecoder.find(tlvObjList, "DF826E").value;
			String modelName = TlvDecoder.find(tlvObjList, "DF8328").value;
			String batteryPercentage = TlvDecoder.find(tlvObjList, "DF8237").value;
			String nfcKsn = TlvDecoder.find(tlvObjList, "DF8349").value;
			String messageKsn = TlvDecoder.find(tlvObjList, "DF834A").value;
			String bID = TlvDecoder.find(tlvObjList, "DF834F").value;
			String publicKeyVersion = TlvDecoder.find(tlvObjList, "DF8363").value;
			String caKeyVersion = TlvDecoder.find(tlvObjList, "DF5F").value;
			String deviceTimestamp = TlvDecoder.find(tlvObjList, "DF8602").value;

			boolean isSupportProductID = (productID != null);
			boolean isSupportFormatID = (formatID != null);
			boolean isSupportVendorID = (vendorID != null);
			boolean isSupportHardwareVersion = (hardwareVersion != null);
			boolean isSupportBootloaderVersion = (bootloaderVersion != null);
			boolean isSupportFirmwareVersion = (firmwareVersionString != null);
			boolean isSupportUid = (uidString != null);
			boolean isSupportBatteryLevel = (batteryLevelString != null);
			boolean isSupportBatteryLevelString = (batteryLevelDecimalString != null);
			boolean isSupportBatteryStatus = (isChargingString != null);
			boolean isSupportPowerSource = (isUsbConnectedString2 != null);
			boolean isSupportPinKsn = (pinKsn != null);
			boolean isSupportEmvKsn = (emvKsn != null);
			boolean isSupportTrackKsn = (trackKsn != null);
			boolean isSupportMskKsn = (mskKsn != null);
			boolean isSupportCsnNum = (csnNum != null);
			boolean isSupportCoprocessorBootloaderVersion = (coprocessorBootloaderVersion != null);
			boolean isSupportCoprocessorVersion = (coprocessorVersion != null);
			boolean isSupportNfc = (nfcString != null);
			boolean isSupportIsSupportedTrack = (isSupportedTrackString2 != null);
			boolean isSupportTerminalSettingVersion = (terminalSettingVersion != null);
			boolean isSupportDeviceSettingVersion = (deviceSettingVersion != null);
			boolean isSupportSerialNumber = (serialNumber != null);
			boolean isSupportModelName = (modelName != null);
			boolean isSupportBatteryPercentage = (batteryPercentage != null);
			boolean isSupportNfcKsn = (nfcKsn != null);
			boolean isSupportMsgKsn = (messageKsn != null);
			boolean isSupportBidKsn = (bID != null);
			boolean isSupportPublicKeyVersion = (publicKeyVersion != null);
			boolean isSupportCaKeyVersion = (caKeyVersion != null);
			boolean isSupportDeviceTimestamp = (deviceTimestamp != null);

			productID = (isSupportProductID) ? productID : "";
			formatID = (isSupportFormatID) ? new String(HexUtil.fromHex(formatID)) : "";
			vendorID = (isSupportVendorID) ? vendorID : "";
			String supportedTrack1 = (isSupportIsSupportedTrack) ? ("" + isSupportedTrackString2.substring(0, 2).equals("01")) : "";
			String supportedTrack2 = (isSupportIsSupportedTrack) ? ("" + isSupportedTrackString2.substring(2, 4).equals("01")) : "";
			String supportedTrack3 = (isSupportIsSupportedTrack) ? ("" + isSupportedTrackString2.substring(4, 6).equals("01")) : "";
			String supportedNfc = (isSupportNfc) ? ("" + nfcString.substring(0, 2).equals("01")) : "";
			bootloaderVersion = isSupportBootloaderVersion ? new String(HexUtil.fromHex(bootloaderVersion)) : "";
			firmwareVersionString = isSupportFirmwareVersion ? new String(HexUtil.fromHex(firmwareVersionString)) : "";

			String isUsbConnectedString3 = isSupportPowerSource ? ("" + isUsbConnectedString2.substring(0, 2).equals("01")) : "";
			String isCharging = isSupportBatteryStatus ? ("" + isChargingString.substring(0, 2).equals("01")) : "";

			batteryLevelDecimalString = isSupportBatteryLevelString ? new String(HexUtil.fromHex(batteryLevelDecimalString)) : "";
			if (batteryLevelDecimalString.equals("")) {
				// raw ADC reading converted to battery voltage
				batteryLevelDecimalString = isSupportBatteryLevel
						? ("" + Math.round(Integer.parseInt(batteryLevelString, 16) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0)
						: "";
			}
			hardwareVersion = isSupportHardwareVersion ? new String(HexUtil.fromHex(hardwareVersion)) : "";
			pinKsn = isSupportPinKsn ? pinKsn : "";
			trackKsn = isSupportTrackKsn ? trackKsn : "";
			emvKsn = isSupportEmvKsn ? emvKsn : "";
			csnNum = isSupportCsnNum ? csnNum : "";
			uidString = isSupportUid ? uidString : "";

			terminalSettingVersion = isSupportTerminalSettingVersion ? new String(HexUtil.fromHex(terminalSettingVersion)) : "";
			deviceSettingVersion = isSupportDeviceSettingVersion ? new String(HexUtil.fromHex(deviceSettingVersion)) : "";
			coprocessorVersion = isSupportCoprocessorVersion ? new String(HexUtil.fromHex(coprocessorVersion)) : "";
			coprocessorBootloaderVersion = isSupportCoprocessorBootloaderVersion ? new String(HexUtil.fromHex(coprocessorBootloaderVersion)) : "";
			serialNumber = isSupportSerialNumber ? new String(HexUtil.hexToText(serialNumber)) : "";
			serialNumber = serialNumber.replaceAll("\\u0000", "");
			modelName = isSupportModelName ? new String(HexUtil.hexToText(modelName)) : "";
			batteryPercentage = isSupportBatteryPercentage ? new String(HexUtil.hexToText(batteryPercentage)) : "";
			mskKsn = isSupportMskKsn ? mskKsn : "";
			nfcKsn = isSupportNfcKsn ? nfcKsn : "";
			messageKsn = isSupportMsgKsn ? messageKsn : "";
			bID = isSupportBidKsn ? new String(HexUtil.hexToText(bID)) : "";
			publicKeyVersion = isSupportPublicKeyVersion ? new String(HexUtil.hexToText(publicKeyVersion)) : "";
			caKeyVersion = isSupportCaKeyVersion ? new String(HexUtil.hexToText(caKeyVersion)) : "";

			// without a reported percentage, derive it from the voltage table
			if (batteryPercentage.equalsIgnoreCase("") && !batteryLevelDecimalString.equals("")) {
				double b = Double.parseDouble(batteryLevelDecimalString);
				int batteryLevel = 0;
				for (int i = 0; i < VOLTAGE_THRESHOLDS.length; i++) {
					if (b > VOLTAGE_THRESHOLDS[i]) {
						batteryLevel = i;
					} else {
						break;
					}
				}
				batteryPercentage = "" + batteryLevel;
			}

			Hashtable<String, String> results = new Hashtable<String, String>();
			if (isSupportProductID) {
				results.put("productID", productID);
				results.put("productId", productID);
			}
			if (isSupportFormatID) {
				results.put("formatID", formatID);
			}
			if (isSupportVendorID) {
				results.put("vendorID", vendorID);
			}
			if (isSupportIsSupportedTrack) {
				results.put("isSupportedTrack1", supportedTrack1);
				results.put("isSupportedTrack2", supportedTrack2);
				results.put("isSupportedTrack3", supportedTrack3);
			}
			if (isSupportNfc) {
				results.put("isSupportedNfc", supportedNfc);
			}
			if (isSupportBatteryLevel || isSupportBatteryLevelString || isSupportBatteryPercentage) {
				results.put("batteryPercentage", batteryPercentage);
			}
			if (isSupportBootloaderVersion) {
				results.put("bootloaderVersion", bootloaderVersion);
			}
			if (isSupportFirmwareVersion) {
				results.put("firmwareVersion", firmwareVersionString);
			}
			if (isSupportPowerSource) {
				results.put("isUsbConnected", isUsbConnectedString3);
			}
			if (isSupportBatteryStatus) {
				results.put("isCharging", isCharging);
			}
			if (isSupportBatteryLevel || isSupportBatteryLevelString) {
				results.put("batteryLevel", batteryLevelDecimalString);
			}
			if (isSupportHardwareVersion) {
				results.put("hardwareVersion", hardwareVersion);
			}
			if (isSupportPinKsn) {
				results.put("pinKsn", pinKsn);
			}
			if (isSupportTrackKsn) {
				results.put("trackKsn", trackKsn);
			}
			if (isSupportEmvKsn) {
				results.put("emvKsn", emvKsn);
			}
			if (isSupportCsnNum) {
				results.put("csn", csnNum);
			}
			if (isSupportUid) {
				results.put("uid", uidString);
			}
			if (isSupportTerminalSettingVersion) {
				results.put("terminalSettingVersion", terminalSettingVersion);
			}
			if (isSupportDeviceSettingVersion) {
				results.put("deviceSettingVersion", deviceSettingVersion);
			}
			if (isSupportCoprocessorVersion) {
				results.put("coprocessorVersion", coprocessorVersion);
			}
			if (isSupportCoprocessorBootloaderVersion) {
				results.put("coprocessorBootloaderVersion", coprocessorBootloaderVersion);
			}
			if (isSupportSerialNumber) {
				results.put("serialNumber", serialNumber);
			}
			if (isSupportModelName) {
				results.put("modelName", modelName);
			}
			if (isSupportMskKsn) {
				results.put("macKsn", mskKsn);
			}
			if (isSupportNfcKsn) {
				results.put("nfcKsn", nfcKsn);
			}
			if (isSupportMsgKsn) {
				results.put("messageKsn", messageKsn);
			}
			if (isSupportBidKsn) {
				results.put("bID", bID);
			}
			if (isSupportPublicKeyVersion) {
				results.put("publicKeyVersion", publicKeyVersion);
			}
			if (isSupportCaKeyVersion) {
				results.put("caKeyVersion", caKeyVersion);
			}
			if (isSupportDeviceTimestamp) {
				results.put("df8602", deviceTimestamp);
			}

			if (initialized) {
				controller.onInitialized(true);
			} else if (busy) {
				try {
					results.put("isNewProtocol", "true");
					BBDeviceOTAController.getInstance(null, null).internalFunction2(results);
				} catch (Throwable t) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else if (cancelled) {
				cancelled = false;
				String firmwareVersion = firmwareVersion2;
				String tsk = HexUtil.randomKey();
				String tkek = HexUtil.randomKey();
				String tcmack = HexUtil.randomKey();
				Hashtable<String, Object> parsedTlvs = new Hashtable<String, Object>();
				parsedTlvs.put("tsk", HexUtil.encryptKey(firmwareVersion, tsk));
				parsedTlvs.put("tkek", HexUtil.encryptKey(firmwareVersion, tkek));
				parsedTlvs.put("tcmack", HexUtil.encryptKey(firmwareVersion, tcmack));
				parsedTlvs.put("keyBundle", HexUtil.buildKeyBundle(keyBundleHeader, keyBundleSignature, tsk, tkek, tcmack));
				loadTsk(parsedTlvs);
			} else {
				controller.onReturnDeviceInfo(results);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CLEAR_DISPLAY)) {
			sendCommand(CommandCode.CLEAR_DISPLAY_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onRequestClearDisplay();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DISPLAY_TEXT)) {
			try {
				DeviceController.DisplayText display;
				switch (Integer.parseInt(TlvDecoder.find(tlvObjList, "DF0D").value, 16)) {
				case 0x01:
					display = DeviceController.DisplayText.AMOUNT;
					break;
				case 0x02:
					display = DeviceController.DisplayText.AMOUNT_OK_OR_NOT;
					break;
				case 0x03:
					display = DeviceController.DisplayText.APPROVED;
					break;
				case 0x04:
					display = DeviceController.DisplayText.CALL_YOUR_BANK;
					break;
				case 0x05:
					display = DeviceController.DisplayText.CANCEL_OR_ENTER;
					break;
				case 0x06:
					display = DeviceController.DisplayText.CARD_ERROR;
					break;
				case 0x07:
					display = DeviceController.DisplayText.DECLINED;
					break;
				case 0x08:
					sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
					return;
				case 0x09:
					if (accountNumber.equals("010000")) {
						sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
						return;
					}
					display = DeviceController.DisplayText.ENTER_PIN;
					break;
				case 0x0A:
					display = DeviceController.DisplayText.INCORRECT_PIN;
					break;
				case 0x0B:
					display = DeviceController.DisplayText.INSERT_CARD;
					break;
				case 0x0C:
					display = DeviceController.DisplayText.NOT_ACCEPTED;
					break;
				case 0x0D:
					display = DeviceController.DisplayText.PIN_OK;
					break;
				case 0x0E:
					display = DeviceController.DisplayText.PLEASE_WAIT;
					break;
				case 0x0F:
					display = DeviceController.DisplayText.PROCESSING_ERROR;
					break;
				case 0x10:
				case 0x24:
				case 0x2F:
					display = DeviceController.DisplayText.REMOVE_CARD;
					break;
				case 0x11:
				case 0x26:
					display = DeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
					break;
				case 0x12:
					display = DeviceController.DisplayText.USE_MAG_STRIPE;
					break;
				case 0x13:
					display = DeviceController.DisplayText.TRY_AGAIN;
					break;
				case 0x14:
					display = DeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
					break;
				case 0x15:
					display = DeviceController.DisplayText.TRANSACTION_TERMINATED;
					break;
				case 0x16:
					display = DeviceController.DisplayText.TRY_ANOTHER_INTERFACE;
					break;
				case 0x17:
					display = DeviceController.DisplayText.ONLINE_REQUIRED;
					break;
				case 0x18:
					display = DeviceController.DisplayText.PROCESSING;
					break;
				case 0x19:
					display = DeviceController.DisplayText.WELCOME;
					break;
				case 0x1A:
				case 0x28:
					display = DeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
					break;
				case 0x1B:
					display = DeviceController.DisplayText.CAPK_LOADING_FAILED;
					break;
				case 0x1F:
					display = DeviceController.DisplayText.LAST_PIN_TRY;
					break;
				case 0x20:
					display = DeviceController.DisplayText.INSERT_OR_TAP_CARD;
					break;
				case 0x21:
					display = DeviceController.DisplayText.SELECT_ACCOUNT;
					break;
				case 0x22:
					display = DeviceController.DisplayText.APPROVED_PLEASE_SIGN;
					break;
				case 0x23:
					display = DeviceController.DisplayText.TAP_CARD_AGAIN;
					break;
				case 0x25:
					display = DeviceController.DisplayText.AUTHORISING;
					break;
				case 0x27:
					display = DeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
					break;
				case 0x2B:
					display = DeviceController.DisplayText.TIMEOUT;
					break;
				case 0x2C:
					display = DeviceController.DisplayText.APPLICATION_EXPIRED;
					break;
				case 0x2D:
					display = DeviceController.DisplayText.FINAL_CONFIRM;
					break;
				case 0x2E:
					display = DeviceController.DisplayText.SHOW_THANK_YOU;
					break;
				case 0x30:
					display = DeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
					break;
				case 0x31:
					display = DeviceController.DisplayText.NOT_ICC_CARD;
					break;
				case 0x32:
					display = DeviceController.DisplayText.CARD_INSERTED;
					break;
				case 0x33:
					display = DeviceController.DisplayText.CARD_REMOVED;
					break;
				case 0x34:
					display = DeviceController.DisplayText.NO_EMV_APPS;
					break;
				default:
					sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onRequestDisplayText(display);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DISPLAY_INDEX)) {
			try {
				int index = Integer.parseInt(TlvDecoder.find(tlvObjList, "DF8226").value, 16);
				sendCommand(CommandCode.DISPLAY_INDEX_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onRequestDisplayIndex(index);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.DISPLAY_INDEX_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.READER_STATE)) {
			try {
				String value = TlvDecoder.find(tlvObjList, "DF837D").value;
				int curState = Integer.parseInt(value.substring(0, 2), 16);
				int curBehavior = Integer.parseInt(value.substring(2, 4), 16);
				DeviceController.ReaderState currentState;
				DeviceController.IndicatorBehavior behavior;

				switch (curState) {
				case 0x00:
					currentState = null;
					break;
				case 0x01:
					currentState = DeviceController.ReaderState.NOT_READY;
					break;
				case 0x02:
					currentState = DeviceController.ReaderState.IDLE;
					break;
				case 0x03:
					currentState = DeviceController.ReaderState.READY_TO_READ;
					break;
				case 0x04:
					currentState = DeviceController.ReaderState.PROCESSING;
					break;
				case 0x05:
					currentState = DeviceController.ReaderState.CARD_READ_SUCCESS;
					break;
				case 0x06:
					currentState = DeviceController.ReaderState.PROCESSING_ERROR_OR_CARD_NOT_REMOVED;
					break;
				default:
					sendCommand(CommandCode.READER_STATE_ACK, (byte) 12);
					return;
				}
				switch (curBehavior) {
				case 0x00:
					behavior = null;
					break;
				case 0x01:
					behavior = DeviceController.IndicatorBehavior.SUCCESS;
					break;
				case 0x02:
					behavior = DeviceController.IndicatorBehavior.ALERT;
					break;
				default:
					sendCommand(CommandCode.READER_STATE_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.READER_STATE_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					if (currentState != null)
						controller.onRequestReaderState(currentState);
					if (behavior != null)
						controller.onRequestIndicatorBehavior(behavior);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.READER_STATE_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CHECK_CARD_START)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			String wipeCardString = TlvDecoder.find(tlvObjList, "DF0E").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (errorCodeString2 == null) {
				if (cancelString != null) {
					try {
						switch (Integer.parseInt(cancelString, 16)) {
						case 0:
							controller.onReturnCancelCheckCardResult(true);
							break;
						case 1:
							controller.onReturnCancelCheckCardResult(false);
							break;
						default:
							controller.onError(ErrorCode.UNKNOWN, "");
							break;
						}
					} catch (Exception ex) {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else if (wipeCardString != null) {
					try {
						DeviceController.CheckCardMode dataMode;
						switch (Integer.parseInt(wipeCardString, 16)) {
						case 0x01:
							dataMode = DeviceController.CheckCardMode.SWIPE;
							break;
						case 0x02:
							dataMode = DeviceController.CheckCardMode.INSERT;
							break;
						case 0x03:
							dataMode = DeviceController.CheckCardMode.SWIPE_OR_INSERT;
							break;
						case 0x04:
							dataMode = DeviceController.CheckCardMode.TAP;
							break;
						case 0x05:
							dataMode = DeviceController.CheckCardMode.SWIPE_OR_TAP;
							break;
						case 0x06:
							dataMode = DeviceController.CheckCardMode.INSERT_OR_TAP;
							break;
						case 0x07:
							dataMode = DeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
							break;
						case 0x09:
							dataMode = DeviceController.CheckCardMode.MANUAL_PAN_ENTRY;
							break;
						default:
							controller.onError(ErrorCode.UNKNOWN, "");
							return;
						}
						controller.onWaitingForCard(dataMode);
					} catch (Exception ex) {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCodeString2));
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CHECK_CARD_RESULT)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			String transactionResultString = TlvDecoder.find(tlvObjList, "DE").value;
			String checkCardResultString = TlvDecoder.find(tlvObjList, "DF50").value;
			String trackEncode = TlvDecoder.find(tlvObjList, "CD").value;
			String maskedPANString = TlvDecoder.find(tlvObjList, "C4").value;
			String PAN = TlvDecoder.find(tlvObjList, "DF03").value;
			String cardHolderName = TlvDecoder.find(tlvObjList, "5F20").value;
			String serviceCode = TlvDecoder.find(tlvObjList, "5F30").value;
			String expiryDate = TlvDecoder.find(tlvObjList, "5F24").value;
			String encTrack1 = TlvDecoder.find(tlvObjList, "D0").value;
			String encTrack2 = TlvDecoder.find(tlvObjList, "D1").value;
			String encTrack3 = TlvDecoder.find(tlvObjList, "D2").value;
			String firstSubsidiaryAccountNumber = TlvDecoder.find(tlvObjList, "DF00").value;
			String secondSubsidiaryAccountNumber = TlvDecoder.find(tlvObjList, "DF01").value;
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String mcrData = TlvDecoder.find(tlvObjList, "DF41").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF07").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			String nfcUid = TlvDecoder.find(tlvObjList, "DF821D").value;
			String data = TlvDecoder.find(tlvObjList, "DF8315").value;
			String transactionPinEntryResultString = TlvDecoder.find(tlvObjList, "DF51").value;
			String checkString = TlvDecoder.find(tlvObjList, "DF0B").value;
			String PANDigitString = TlvDecoder.find(tlvObjList, "5A").value;
			String track1Length = TlvDecoder.find(tlvObjList, "DF8279").value;
			String track2Length = TlvDecoder.find(tlvObjList, "DF827A").value;
			String track3Length = TlvDecoder.find(tlvObjList, "DF827B").value;
			String encTracks = TlvDecoder.find(tlvObjList, "DF8257").value;
			String macString = TlvDecoder.find(tlvObjList, "DF11").value;
			String cardDataMacAlgorithmIdAndMacDOL = TlvDecoder.find(tlvObjList, "DF12").value;
			String trackAfterProcessing = TlvDecoder.find(tlvObjList, "E1").value;
			String serialNumber = TlvDecoder.find(tlvObjList, "DF826E").value;
			String bID = TlvDecoder.find(tlvObjList, "DF834F").value;
			serialNumber = ((serialNumber == null) ? "" : new String(HexUtil.hexToText(serialNumber))).replaceAll("\\u0000", "");
			bID = (bID == null) ? "" : new String(HexUtil.hexToText(bID));
			String posEntryMode = TlvDecoder.find(tlvObjList, "9F39").value;
			String encPAN = TlvDecoder.find(tlvObjList, "C9").value;
			String nfcReaderUid = TlvDecoder.find(tlvObjList, "DF8221").value;
			if (transactionPinEntryResultString != null) {
				DeviceController.PinEntryResult pinEntryResult;
				switch (Integer.parseInt(transactionPinEntryResultString, 16)) {
				case 0x00:
					pinEntryResult = DeviceController.PinEntryResult.ENTERED;
					break;
				case 0x01:
					pinEntryResult = DeviceController.PinEntryResult.CANCEL;
					break;
				case 0x02:
					pinEntryResult = DeviceController.PinEntryResult.TIMEOUT;
					break;
				case 0x03:
					pinEntryResult = DeviceController.PinEntryResult.KEY_ERROR;
					break;
				case 0x04:
					pinEntryResult = DeviceController.PinEntryResult.BYPASS;
					break;
				case 0x05:
					pinEntryResult = DeviceController.PinEntryResult.WRONG_PIN_LENGTH;
					break;
				case 0x06:
					pinEntryResult = DeviceController.PinEntryResult.INCORRECT_PIN;
					break;
				case 0x07:
					// waiting for pin
					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
					controller.onError(ErrorCode.INPUT_INVALID, "");
					return;
				default:
					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
					controller.onError(ErrorCode.UNKNOWN, "Unknown PinEntryResult");
					return;
				}
				if (isCommandCanceled == false) {
					controller.onReturnPinEntryResult(pinEntryResult, new Hashtable<String, String>());
				}
			}

			if (cancelString != null) {
				try {
					boolean cancel = false;
					if (Integer.parseInt(cancelString, 16) == 0) {
						cancel = true;
					} else if (Integer.parseInt(cancelString, 16) == 1) {
						cancel = false;
					} else {
						sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
						return;
					}
					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0, HexUtil.fromHex("DE0100"));
					if (isCommandCanceled == false) {
						controller.onReturnCancelCheckCardResult(cancel);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
				}
			} else if (checkCardResultString != null) {
				try {
					DeviceController.CheckCardResult checkCardResult;
					Hashtable<String, String> parsedTlvs = null;
					switch (Integer.parseInt(checkCardResultString, 16)) {
					case 0x00:
						checkCardResult = DeviceController.CheckCardResult.NO_CARD;
						break;
					case 0x01:
						checkCardResult = DeviceController.CheckCardResult.INSERTED_CARD;
						break;
					case 0x02: {
						checkCardResult = DeviceController.CheckCardResult.MCR;
						if (mcrData != null) {
							TlvParser mcrResultParser = new TlvParser(HexUtil.fromHex(mcrData));
							if (mcrResultParser.crcError) {
								sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
								controller.onError(ErrorCode.CRC_ERROR, "");
								return;
							}
							parsedTlvs = mcrResultParser.getResult();
							if (((String) parsedTlvs.get("formatID")).equals("61")) {
								if (PAN == null || serviceCode == null) {
									sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
									return;
								}
								parsedTlvs.put("maskedPAN", new String(HexUtil.fromHex(PAN)));
								parsedTlvs.put("serviceCode", serviceCode.substring(0, 3));
							}
						}
						if (parsedTlvs == null)
							parsedTlvs = new Hashtable<String, String>();
						String formatID = "";
						if (parsedTlvs.containsKey("formatID"))
							formatID = (String) parsedTlvs.get("formatID");
						parsedTlvs.put("formatID", formatID);

						if (checkString != null) {
							parsedTlvs.put("mac", checkString);
						} else if (!parsedTlvs.containsKey("mac")) {
							parsedTlvs.put("mac", "");
						}
						if (macString != null) {
							parsedTlvs.put("mac", macString);
						} else if (!parsedTlvs.containsKey("mac")) {
							parsedTlvs.put("mac", "");
						}
						if (maskedPANString != null) {
							parsedTlvs.put("maskedPAN", HexUtil.hexToText(maskedPANString));
						} else if (!parsedTlvs.containsKey("maskedPAN")) {
							parsedTlvs.put("maskedPAN", "");
						}
						if (PANDigitString != null) {
							parsedTlvs.put("PAN", HexUtil.hexToText(PANDigitString));
						} else if (!parsedTlvs.containsKey("PAN")) {
							parsedTlvs.put("PAN", "");
						}
						if (PAN != null) {
							if (formatID.equals("61")) {
								parsedTlvs.put("maskedPAN", HexUtil.hexToText(PAN));
							} else
								parsedTlvs.put("PAN", HexUtil.hexToText(PAN));
						} else if (!parsedTlvs.containsKey("PAN")) {
							parsedTlvs.put("PAN", "");
						}
						if (cardHolderName != null) {
							parsedTlvs.put("cardholderName", HexUtil.hexToText(cardHolderName));
						} else if (!parsedTlvs.containsKey("cardholderName")) {
							parsedTlvs.put("cardholderName", "");
						}
						if (serviceCode != null) {
							parsedTlvs.put("serviceCode", serviceCode.length() >= 4 ? serviceCode.substring(0, 3) : serviceCode);
						} else if (!parsedTlvs.containsKey("serviceCode")) {
							parsedTlvs.put("serviceCode", "");
						}
						if (expiryDate != null) {
							parsedTlvs.put("expiryDate", expiryDate);
						} else if (!parsedTlvs.containsKey("expiryDate")) {
							parsedTlvs.put("expiryDate", "");
						}
						if (ksn != null) {
							parsedTlvs.put("ksn", ksn);
						} else if (!parsedTlvs.containsKey("ksn")) {
							parsedTlvs.put("ksn", "");
						}
						if (encTrack1 != null) {
							parsedTlvs.put("encTrack1", encTrack1);
						} else if (!parsedTlvs.containsKey("encTrack1")) {
							parsedTlvs.put("encTrack1", "");
						}
						if (encTrack2 != null) {
							parsedTlvs.put("encTrack2", encTrack2);
						} else if (!parsedTlvs.containsKey("encTrack2")) {
							parsedTlvs.put("encTrack2", "");
						}
						if (encTrack3 != null) {
							parsedTlvs.put("encTrack3", encTrack3);
						} else if (!parsedTlvs.containsKey("encTrack3")) {
							parsedTlvs.put("encTrack3", "");
						}
						if (track1Length != null) {
							parsedTlvs.put("track1Length", "" + Integer.parseInt(track1Length, 16));
						} else if (!parsedTlvs.containsKey("track1Length")) {
							parsedTlvs.put("track1Length", "");
						}
						if (track2Length != null) {
							parsedTlvs.put("track2Length", "" + Integer.parseInt(track2Length, 16));
						} else if (!parsedTlvs.containsKey("track2Length")) {
							parsedTlvs.put("track2Length", "");
						}
						if (track3Length != null) {
							parsedTlvs.put("track3Length", "" + Integer.parseInt(track3Length, 16));
						} else if (!parsedTlvs.containsKey("track3Length")) {
							parsedTlvs.put("track3Length", "");
						}
						if (encTracks != null) {
							parsedTlvs.put("encTracks", encTracks);
						} else if (!parsedTlvs.containsKey("encTracks")) {
							parsedTlvs.put("encTracks", "");
						}
						if (firstSubsidiaryAccountNumber != null) {
							parsedTlvs.put("firstSubsidiaryAccountNumber", HexUtil.hexToText(firstSubsidiaryAccountNumber));
						} else if (!parsedTlvs.containsKey("firstSubsidiaryAccountNumber")) {
							parsedTlvs.put("firstSubsidiaryAccountNumber", "");
						}
						if (secondSubsidiaryAccountNumber != null) {
							parsedTlvs.put("secondSubsidiaryAccountNumber", HexUtil.hexToText(secondSubsidiaryAccountNumber));
						} else if (!parsedTlvs.containsKey("secondSubsidiaryAccountNumber")) {
							parsedTlvs.put("secondSubsidiaryAccountNumber", "");
						}
						if (randomNumber != null) {
							parsedTlvs.put("randomNumber", randomNumber);
						} else if (!parsedTlvs.containsKey("randomNumber")) {
							parsedTlvs.put("randomNumber", "");
						}
						if (cardDataMacAlgorithmIdAndMacDOL != null) {
							parsedTlvs.put("cardDataMacAlgorithmIdAndMacDOL", cardDataMacAlgorithmIdAndMacDOL);
						} else if (!parsedTlvs.containsKey("cardDataMacAlgorithmIdAndMacDOL")) {
							parsedTlvs.put("cardDataMacAlgorithmIdAndMacDOL", "");
						}
						if (trackEncode != null) {
							boolean isEncryptedBCD = ((HexUtil.fromHex(trackEncode)[1] >> 3 & 1) == 1);
							parsedTlvs.put("trackEncoding", isEncryptedBCD ? "BCD" : "ASCII");
						} else if (!parsedTlvs.containsKey("trackEncoding")) {
							parsedTlvs.put("trackEncoding", "");
						}
						if (!parsedTlvs.containsKey("partialTrack")) {
							parsedTlvs.put("partialTrack", "");
						}
						if (!parsedTlvs.containsKey("track1Status")) {
							parsedTlvs.put("track1Status", "");
						}
						if (!parsedTlvs.containsKey("track2Status")) {
							parsedTlvs.put("track2Status", "");
						}
						if (!parsedTlvs.containsKey("track3Status")) {
							parsedTlvs.put("track3Status", "");
						}
						if (!parsedTlvs.containsKey("productType")) {
							parsedTlvs.put("productType", "");
						}
						if (!parsedTlvs.containsKey("finalMessage")) {
							parsedTlvs.put("finalMessage", "");
						}
						if (!parsedTlvs.containsKey("encWorkingKey")) {
							parsedTlvs.put("encWorkingKey", "");
						}
						if (formatID.equals("46") || formatID.equals("55") || formatID.equals("60") || formatID.equals("64") || formatID.equals("65")) {
							if (((String) parsedTlvs.get("track1Length")).equals("0"))
								parsedTlvs.put("encTrack1", "");
							if (((String) parsedTlvs.get("track2Length")).equals("0"))
								parsedTlvs.put("encTrack2", "");
							if (((String) parsedTlvs.get("track3Length")).equals("0"))
								parsedTlvs.put("encTrack3", "");
							if (((String) parsedTlvs.get("expiryDate")).equals("0000"))
								parsedTlvs.put("expiryDate", "");
							if (((String) parsedTlvs.get("serviceCode")).equals("000"))
								parsedTlvs.put("serviceCode", "");
							if (parsedTlvs.containsKey("PANLength") && (Integer.parseInt((String) parsedTlvs.get("PANLength")) == 0)) {
								parsedTlvs.put("PAN", "");
								parsedTlvs.put("maskedPAN", "");
							}
						}
						if (posEntryMode != null) {
							parsedTlvs.put("posEntryMode", posEntryMode);
						} else if (!parsedTlvs.containsKey("posEntryMode")) {
							parsedTlvs.put("posEntryMode", "");
						}
						break;
					}
					case 0x03:
						checkCardResult = DeviceController.CheckCardResult.TAP_CARD_DETECTED;
						if (nfcUid != null && !nfcUid.equalsIgnoreCase("")) {
							parsedTlvs = new Hashtable<String, String>();
							parsedTlvs.put("nfcCardUid", nfcUid);
						}
						break;
					case 0x04: {
						parsedTlvs = new Hashtable<String, String>();
						if (maskedPANString != null) {
							String pan = maskedPANString.replaceAll("f", "X").replaceAll("F", "X");
							while (pan.endsWith("X")) {
								pan = pan.substring(0, pan.length() - 1);
							}
							parsedTlvs.put("maskedPAN", pan);
						} else if (!parsedTlvs.containsKey("maskedPAN")) {
							parsedTlvs.put("maskedPAN", "");
						}
						if (encPAN != null) {
							parsedTlvs.put("encPAN", encPAN);
						} else if (!parsedTlvs.containsKey("encPAN")) {
							parsedTlvs.put("encPAN", "");
						}
						if (expiryDate != null) {
							parsedTlvs.put("expiryDate", expiryDate);
						} else if (!parsedTlvs.containsKey("expiryDate")) {
							parsedTlvs.put("expiryDate", "");
						}
						if (ksn != null) {
							parsedTlvs.put("ksn", ksn);
						} else if (!parsedTlvs.containsKey("ksn")) {
							parsedTlvs.put("ksn", "");
						}
						if (posEntryMode != null) {
							parsedTlvs.put("posEntryMode", posEntryMode);
						} else if (!parsedTlvs.containsKey("posEntryMode")) {
							parsedTlvs.put("posEntryMode", "");
						}
						checkCardResult = DeviceController.CheckCardResult.MANUAL_PAN_ENTRY;
						break;
					}
					case 0xF9:
						checkCardResult = DeviceController.CheckCardResult.KEY_ERROR;
						break;
					case 0xFA:
						String errorMessage = HexUtil.getErrorMessage(errorCodeString2);
						sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
						controller.onError(ErrorCode.INPUT_INVALID, errorMessage);
						return;
					case 0xFC:
						checkCardResult = DeviceController.CheckCardResult.MAG_HEAD_FAIL;
						break;
					case 0xFE:
						checkCardResult = DeviceController.CheckCardResult.BAD_SWIPE;
						break;
					case 0xFF:
						checkCardResult = DeviceController.CheckCardResult.NOT_ICC;
						break;
					default:
						sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
						return;
					}

					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 0);
					if (paused) {
						paused = false;
						String magPan;
						if (checkCardResult == DeviceController.CheckCardResult.MCR) {
							String pan = (String) parsedTlvs.get("PAN");
							String maskedPan = (String) parsedTlvs.get("maskedPAN");
							if (pan != null && !pan.equals(""))
								magPan = pan;
							else if (maskedPan != null && !maskedPan.equals(""))
								magPan = maskedPan;
							else
								magPan = "";
						} else {
							magPan = "";
						}
						if (isCommandCanceled == false) {
							controller.onReturnCheckCardPan(checkCardResult, magPan);
						}
					} else if (isCommandCanceled == false) {
						if (data != null) {
							String dataString = (data == null) ? "" : data;
							if (parsedTlvs == null)
								parsedTlvs = new Hashtable<String, String>();
							parsedTlvs.put("data", "" + dataString);
						}
						if (trackAfterProcessing != null) {
							Hashtable<String, String> smartCardTags = DeviceController.decodeTlv(trackAfterProcessing);
							if (smartCardTags != null) {
								if (parsedTlvs == null)
									parsedTlvs = new Hashtable<String, String>();
								Object[] smartCardKeys = smartCardTags.keySet().toArray();
								Arrays.sort(smartCardKeys);
								for (Object smartCardKey : smartCardKeys) {
									parsedTlvs.put((String) smartCardKey, smartCardTags.get((String) smartCardKey));
								}
							}
						}
						if (parsedTlvs == null)
							parsedTlvs = new Hashtable<String, String>();
						if (!serialNumber.equals(""))
							parsedTlvs.put("serialNumber", serialNumber);
						if (!bID.equals(""))
							parsedTlvs.put("bID", bID);
						controller.onReturnCheckCardResult(checkCardResult, parsedTlvs);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.CHECK_CARD_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.WAITING_FOR_CARD)) {
			String resultString = TlvDecoder.find(tlvObjList, "DF0E").value;
			if (resultString == null) {
				sendCommand(CommandCode.WAITING_FOR_CARD_ACK, (byte) 12);
				return;
			}
			try {
				DeviceController.CheckCardMode dataMode;
				switch (Integer.parseInt(resultString, 16)) {
				case 0x01:
					dataMode = DeviceController.CheckCardMode.SWIPE;
					break;
				case 0x02:
					dataMode = DeviceController.CheckCardMode.INSERT;
					break;
				case 0x03:
					dataMode = DeviceController.CheckCardMode.SWIPE_OR_INSERT;
					break;
				case 0x04:
					dataMode = DeviceController.CheckCardMode.TAP;
					break;
				case 0x05:
					dataMode = DeviceController.CheckCardMode.SWIPE_OR_TAP;
					break;
				case 0x06:
					dataMode = DeviceController.CheckCardMode.INSERT_OR_TAP;
					break;
				case 0x07:
					dataMode = DeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
					break;
				case 0x09:
					dataMode = DeviceController.CheckCardMode.MANUAL_PAN_ENTRY;
					break;
				default:
					sendCommand(CommandCode.WAITING_FOR_CARD_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.WAITING_FOR_CARD_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onWaitingForCard(dataMode);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.WAITING_FOR_CARD_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SET_AMOUNT_START)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			String transactionResultString = TlvDecoder.find(tlvObjList, "DE").value;
			String amountString = TlvDecoder.find(tlvObjList, "DF8205").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (cancelString != null) {
				try {
					boolean cancel = false;
					if (Integer.parseInt(cancelString, 16) == 0) {
						cancel = true;
					} else if (Integer.parseInt(cancelString, 16) == 1) {
						cancel = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (cancel) {
						Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
						controller.onReturnPinEntryResult(DeviceController.PinEntryResult.CANCEL, parsedTlvs);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else if (transactionResultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(transactionResultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(transactionResultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (success == false) {
						if (errorCodeString2 != null) {
							controller.onError(ErrorCode.CMD_NOT_AVAILABLE, HexUtil.getErrorMessage(errorCodeString2));
						} else {
							controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
					} else if (isCommandCanceled == false) {
						DeviceController.KeyboardType keyboardType = DeviceController.KeyboardType.KEYPAD;
						if (amountString != null) {
							if (Integer.parseInt(amountString, 16) == 0)
								keyboardType = DeviceController.KeyboardType.PHONE;
							else
								keyboardType = DeviceController.KeyboardType.KEYPAD;
						}
						controller.onRequestSetAmount(keyboardType);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PIN_ENTRY_RESULT)) {
			String pinEntryResultString = TlvDecoder.find(tlvObjList, "DF51").value;
			String encPinBlock = TlvDecoder.find(tlvObjList, "CE").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvObjList, "DF5C").value;
			if (pinEntryResultString != null) {
				try {
					DeviceController.PinEntryResult pinEntryResult;
					switch (Integer.parseInt(pinEntryResultString, 16)) {
					case 0x00:
						pinEntryResult = DeviceController.PinEntryResult.ENTERED;
						break;
					case 0x01:
						pinEntryResult = DeviceController.PinEntryResult.CANCEL;
						break;
					case 0x02:
						pinEntryResult = DeviceController.PinEntryResult.TIMEOUT;
						break;
					case 0x03:
						pinEntryResult = DeviceController.PinEntryResult.KEY_ERROR;
						break;
					case 0x04:
						pinEntryResult = DeviceController.PinEntryResult.BYPASS;
						break;
					case 0x05:
						pinEntryResult = DeviceController.PinEntryResult.WRONG_PIN_LENGTH;
						break;
					case 0x06:
						pinEntryResult = DeviceController.PinEntryResult.INCORRECT_PIN;
						break;
					case 0x07:
						// waiting for pin
						sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 0);
						controller.onError(ErrorCode.INPUT_INVALID, "");
						return;
					default:
						sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 12);
						return;
					}

					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					encPinBlock = (encPinBlock != null) ? encPinBlock : "";
					ksn = (ksn != null) ? ksn : "";
					randomNumber = (randomNumber != null) ? randomNumber : "";
					encWorkingKey = (encWorkingKey != null) ? encWorkingKey : "";

					parsedTlvs.put("epb", encPinBlock);
					parsedTlvs.put("ksn", ksn);
					parsedTlvs.put("randomNumber", randomNumber);
					parsedTlvs.put("encWorkingKey", encWorkingKey);

					sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false) {
						controller.onReturnPinEntryResult(pinEntryResult, parsedTlvs);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.PIN_ENTRY_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SECONDARY_PIN_RESULT)) {
			String pinEntryResultString = TlvDecoder.find(tlvObjList, "DF51").value;
			String encPinBlock = TlvDecoder.find(tlvObjList, "CE").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvObjList, "DF5C").value;
			if (pinEntryResultString != null) {
				try {
					DeviceController.PinEntryResult pinEntryResult;
					switch (Integer.parseInt(pinEntryResultString, 16)) {
					case 0x00:
						pinEntryResult = DeviceController.PinEntryResult.ENTERED;
						break;
					case 0x01:
						pinEntryResult = DeviceController.PinEntryResult.CANCEL;
						break;
					case 0x02:
						pinEntryResult = DeviceController.PinEntryResult.TIMEOUT;
						break;
					case 0x03:
						pinEntryResult = DeviceController.PinEntryResult.KEY_ERROR;
						break;
					case 0x04:
						pinEntryResult = DeviceController.PinEntryResult.BYPASS;
						break;
					case 0x05:
						pinEntryResult = DeviceController.PinEntryResult.WRONG_PIN_LENGTH;
						break;
					case 0x06:
						pinEntryResult = DeviceController.PinEntryResult.INCORRECT_PIN;
						break;
					case 0x07:
						// waiting for pin
						sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 0);
						controller.onError(ErrorCode.INPUT_INVALID, "");
						return;
					default:
						sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 12);
						return;
					}

					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					encPinBlock = (encPinBlock != null) ? encPinBlock : "";
					ksn = (ksn != null) ? ksn : "";
					randomNumber = (randomNumber != null) ? randomNumber : "";
					encWorkingKey = (encWorkingKey != null) ? encWorkingKey : "";

					parsedTlvs.put("epb", encPinBlock);
					parsedTlvs.put("ksn", ksn);
					parsedTlvs.put("randomNumber", randomNumber);
					parsedTlvs.put("encWorkingKey", encWorkingKey);

					sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false) {
						controller.onReturnPinEntryResult(pinEntryResult, parsedTlvs);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.SECONDARY_PIN_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.APDU_SESSION_START)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String responseData = TlvDecoder.find(tlvObjList, "DF1F").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF06").value;
			try {
				int status = Integer.parseInt(transactionResult, 16);
				if (status != 0) {
					if (status != 1) {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					return;
				}
			} catch (Exception ex) {
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.ENCRYPT_DATA_RESULT)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String responseData = TlvDecoder.find(tlvObjList, "DF1F").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF06").value;
			String mac = TlvDecoder.find(tlvObjList, "DF0B").value;
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			try {
				boolean complete = false;
				if (Integer.parseInt(transactionResult, 16) == 0) {
					complete = true;
				} else if (Integer.parseInt(transactionResult, 16) == 1) {
					complete = false;
				} else {
					sendCommand(CommandCode.ENCRYPT_DATA_RESULT_ACK, (byte) 12);
					return;
				}
				Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
				if (complete) {
					if (responseData != null)
						parsedTlvs.put("encData", responseData);
					if (ksn != null)
						parsedTlvs.put("ksn", ksn);
					if (mac != null)
						parsedTlvs.put("mac", mac);
					if (randomNumber != null)
						parsedTlvs.put("randomNumber", randomNumber);
				}
				if (errorCodeString2 != null)
					parsedTlvs.put("errorMessage", HexUtil.getErrorMessage(errorCodeString2));
				sendCommand(CommandCode.ENCRYPT_DATA_RESULT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnEncryptDataResult(complete, parsedTlvs);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.ENCRYPT_DATA_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PROCESS_COMPLETE)) {
			sendCommand(CommandCode.PROCESS_COMPLETE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onProcessComplete();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SILENT_NOTICE)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.COMMAND_ERROR)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (transactionResult != null) {
				try {
					boolean complete = false;
					if (Integer.parseInt(transactionResult, 16) == 0) {
						complete = true;
					} else if (Integer.parseInt(transactionResult, 16) == 1) {
						complete = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (complete == false) {
						String errorMessage = HexUtil.getErrorMessage(errorCodeString2);
						controller.onError(HexUtil.getErrorCode(errorCodeString2), errorMessage);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_REQUEST)) {
			sendCommand(CommandCode.AMOUNT_REQUEST_ACK, (byte) 0);
			if (deferredAmount.equals("")) {
				amountSending = true;
				if (isCommandCanceled == false) {
					controller.onRequestAmount();
				}
				return;
			}
			retryCount = 0;
			currentCommand = new ApduCommand(CommandCode.SET_AMOUNT_DATA, (byte) 0, (byte) 0, HexUtil.fromHex(deferredAmount));
			deferredAmount = "";
			commLink.send(currentCommand);
		} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_INPUT_RESULT)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			if (transactionResult != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(transactionResult, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(transactionResult, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (!success) {
						controller.onError(ErrorCode.INPUT_INVALID, "");
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TRACK_LIST)) {
			String tracks = TlvDecoder.find(tlvObjList, "DF27").value;
			String tracksSupported = TlvDecoder.find(tlvObjList, "DF3E").value;

			if (tracks != null && tracksSupported != null) {
				byte[] tk = HexUtil.fromHex(tracks);
				List<String> finalTracks = new ArrayList<String>();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// track names are zero-terminated
				for (int i = 0; i < tk.length; i++) {
					if (tk[i] != 0x00) {
						bos.write(tk[i]);
					} else {
						if (bos.size() > 0) {
							finalTracks.add(new String(bos.toByteArray()));
							bos.reset();
						}
					}
				}
				if (finalTracks.size() == 0) {
					sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 12);
					return;
				}
				final boolean enabled;
				try {
					switch (Integer.parseInt(tracksSupported, 16)) {
					case 0:
						enabled = false;
						break;
					case 1:
						enabled = true;
						break;
					default:
						sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 12);
						return;
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnTrackList(finalTracks, enabled);
				}
			} else {
				sendCommand(CommandCode.TRACK_LIST_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TELE_COMMAND_TEXT)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.KEYBOARD_TYPE)) {
			String keyboardType = TlvDecoder.find(tlvObjList, "DF8205").value;
			sendCommand(CommandCode.KEYBOARD_TYPE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				DeviceController.KeyboardType kbType = DeviceController.KeyboardType.PHONE;
				if (keyboardType != null) {
					if (Integer.parseInt(keyboardType, 16) == 0)
						kbType = DeviceController.KeyboardType.PHONE;
					else
						kbType = DeviceController.KeyboardType.KEYPAD;
				}
				controller.onRequestSetAmount(kbType);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SMS_FORWARDING)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.TEXT_INPUT)) {
			String inputText = TlvDecoder.find(tlvObjList, "DF3B").value;
			String confirmText = TlvDecoder.find(tlvObjList, "DF3C").value;
			String addMessage = TlvDecoder.find(tlvObjList, "DF3D").value;

			if (inputText != null) {
				sendCommand(CommandCode.TEXT_INPUT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnTextInput(inputText);
				} else if (Arrays.equals(currentCommand.getCommand(), CommandCode.TEXT_INPUT_REQUEST)) {
					retryCommand((byte) 0);
				}
			} else if (confirmText != null) {
				sendCommand(CommandCode.TEXT_INPUT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnTextConfirm(confirmText);
				}
			} else if (addMessage != null) {
				sendCommand(CommandCode.TEXT_INPUT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnAdditionalText(addMessage);
				}
			} else {
				sendCommand(CommandCode.TEXT_INPUT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TELE_COMMAND_TEXT_EXTRA)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.TRANSACTION_RESULT)) {
			String responseCode = TlvDecoder.find(tlvObjList, "DF2A").value;
			String amount = TlvDecoder.find(tlvObjList, "9F04").value;

			if (responseCode != null) {
				try {
					DeviceController.TransactionResult transactionResult;
					switch (Integer.parseInt(responseCode, 16)) {
					case 0:
						transactionResult = DeviceController.TransactionResult.APPROVED;
						break;
					case 1:
						transactionResult = DeviceController.TransactionResult.TERMINATED;
						break;
					case 2:
						transactionResult = DeviceController.TransactionResult.DECLINED;
						break;
					case 3:
						transactionResult = DeviceController.TransactionResult.CANCELED_OR_TIMEOUT;
						break;
					case 4:
						transactionResult = DeviceController.TransactionResult.CAPK_FAIL;
						break;
					case 5:
						transactionResult = DeviceController.TransactionResult.NOT_ICC;
						break;
					case 6:
						transactionResult = DeviceController.TransactionResult.CARD_BLOCKED;
						break;
					case 7:
						transactionResult = DeviceController.TransactionResult.DEVICE_ERROR;
						break;
					case 8:
						transactionResult = DeviceController.TransactionResult.CARD_NOT_SUPPORTED;
						break;
					case 9:
						transactionResult = DeviceController.TransactionResult.MISSING_MANDATORY_DATA;
						break;
					case 10:
						transactionResult = DeviceController.TransactionResult.NO_EMV_APPS;
						break;
					case 11:
						transactionResult = DeviceController.TransactionResult.INVALID_ICC_DATA;
						break;
					case 12:
						transactionResult = DeviceController.TransactionResult.CONDITION_NOT_SATISFIED;
						break;
					case 13:
						transactionResult = DeviceController.TransactionResult.APPLICATION_BLOCKED;
						break;
					case 14:
						transactionResult = DeviceController.TransactionResult.NOT_ACCEPTED;
						break;
					case 20:
						transactionResult = DeviceController.TransactionResult.ICC_CARD_REMOVED;
						break;
					case 23:
						transactionResult = DeviceController.TransactionResult.CANCELED;
						break;
					case 24:
						transactionResult = DeviceController.TransactionResult.TIMEOUT;
						break;
					default:
						sendCommand(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
						return;
					}
					sendCommand(CommandCode.TRANSACTION_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false) {
						controller.onReturnTransactionResult(transactionResult);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.RESET_NOTICE)) {
			sendCommand(CommandCode.RESET_NOTICE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onDeviceReset();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DISPLAY_TEXT_NOTICE)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.PROMPT_NOTICE)) {
			sendCommand(CommandCode.PROMPT_NOTICE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onPromptNotice();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PROMPT_RESULT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			try {
				boolean enabled = false;
				if (Integer.parseInt(status, 16) == 0) {
					enabled = true;
				} else if (Integer.parseInt(status, 16) == 1) {
					enabled = false;
				} else {
					sendCommand(CommandCode.PROMPT_RESULT_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.PROMPT_RESULT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnPromptResult(enabled);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.PROMPT_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.STOP_AUDIO_RESULT)) {
			String success = TlvDecoder.find(tlvObjList, "DF35").value;
			if (success != null) {
				try {
					int status = Integer.parseInt(success, 16);
					if (status == 0) {
						if (paused) {
							controller.onReturnPanResult(false, "");
						} else {
							controller.onReturnAudioCardResult(false, "");
						}
					} else if (status != 1) {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AUDIO_CARD_RESULT)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DF46").value;
			sendCommand(CommandCode.AUDIO_CARD_RESULT_ACK, (byte) 0);
			if (transactionResult != null && transactionResult.length() > 0) {
				if (paused) {
					try {
						Hashtable<String, String> tlvs = DeviceController.decodeTlv(transactionResult);
						String pan = tlvs.get("5A");
						if (pan == null)
							pan = tlvs.get("C4");
						if (pan == null)
							pan = "";
						pan = pan.replaceAll("f", "X");
						pan = pan.replaceAll("F", "X");
						while (pan.endsWith("X")) {
							pan = pan.substring(0, pan.length() - 1);
						}
						if (isCommandCanceled == false)
							controller.onReturnPanResult(true, pan);
					} catch (Exception ex) {
						if (isCommandCanceled == false)
							controller.onReturnPanResult(false, "");
					}
				} else {
					if (isCommandCanceled == false) {
						controller.onReturnAudioCardResult(true, transactionResult);
					}
				}
			} else {
				if (paused) {
					if (isCommandCanceled == false)
						controller.onReturnPanResult(false, "");
				} else {
					if (isCommandCanceled == false)
						controller.onReturnAudioCardResult(false, (String) null);
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.RAW_DATA)) {
			sendCommand(CommandCode.RAW_DATA_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onReturnRawData(HexUtil.toHex(command.getData()));
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AUDIO_NOTICE)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.KSN_INFO)) {
			String pinKsn = TlvDecoder.find(tlvObjList, "DF05").value;
			String emvKsn = TlvDecoder.find(tlvObjList, "DF06").value;
			String trackKsn = TlvDecoder.find(tlvObjList, "DF07").value;
			String uidKsnString = TlvDecoder.find(tlvObjList, "D8").value;
			String csnKsn = TlvDecoder.find(tlvObjList, "DF31").value;
			if (pinKsn != null && emvKsn != null && trackKsn != null && uidKsnString != null) {
				csnKsn = csnKsn == null ? "" : csnKsn;
				Hashtable<String, String> results = new Hashtable<String, String>();
				results.put("pinKsn", pinKsn);
				results.put("emvKsn", emvKsn);
				results.put("trackKsn", trackKsn);
				results.put("uid", uidKsnString);
				results.put("csn", csnKsn);
				controller.onReturnKsn(results);
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.POWER_ON_ICC)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String ATR_recived = TlvDecoder.find(tlvObjList, "DF13").value;
			String ATR_length_recived = TlvDecoder.find(tlvObjList, "DF42").value;
			String ksn_recived = TlvDecoder.find(tlvObjList, "DF06").value;
			try {
				boolean cardExisted = false;
				if (Integer.parseInt(transactionResult, 16) == 0) {
					cardExisted = true;
				} else if (Integer.parseInt(transactionResult, 16) == 1) {
					cardExisted = false;
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				ATR_recived = (ATR_recived == null) ? "" : ATR_recived;
				ATR_length_recived = (ATR_length_recived == null) ? "0" : ATR_length_recived;
				ksn_recived = (ksn_recived == null) ? "" : ksn_recived;

				Hashtable<String, String> cardResults = new Hashtable<String, String>();
				cardResults.put("atr", ATR_recived);
				cardResults.put("atrLength", "" + Integer.parseInt(ATR_length_recived, 16));
				cardResults.put("ksn", ksn_recived);

				controller.onReturnPowerOnIccResult(cardExisted, cardResults);
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.ICC_STATUS)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			try {
				boolean success = false;
				if (Integer.parseInt(transactionResult, 16) == 0) {
					success = true;
				} else if (Integer.parseInt(transactionResult, 16) == 1) {
					success = false;
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				controller.onReturnIccStatus(success);
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.ICC_APDU)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String apduReturnLength = TlvDecoder.find(tlvObjList, "DF43").value;
			String apduReturn = TlvDecoder.find(tlvObjList, "DF15").value;
			String iccId = TlvDecoder.find(tlvObjList, "DF44").value;
			try {
				boolean apduSuccess = false;
				if (Integer.parseInt(status, 16) == 0) {
					apduSuccess = true;
				} else if (Integer.parseInt(status, 16) == 1) {
					apduSuccess = false;
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				Hashtable<String, String> apduResults = null;
				if (apduSuccess) {
					if (apduReturn == null) {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					apduResults = new Hashtable<String, String>();
					apduResults.put("apdu", apduReturn);
					if (apduReturnLength != null)
						apduResults.put("apduLength", "" + Integer.parseInt(apduReturnLength, 16));
				}
				controller.onReturnApduResult(apduSuccess, apduResults);
			} catch (Exception e) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.READ_TLV)) {
			String error = TlvDecoder.find(tlvObjList, "DF54").value;
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String transactionResultTlvBundle = TlvDecoder.find(tlvObjList, "E0").value;
			String errorTlvBundle = TlvDecoder.find(tlvObjList, "E1").value;
			String transactionSingleTlvString = TlvDecoder.find(tlvObjList, "E3").value;
			String errorSingleTlvString = TlvDecoder.find(tlvObjList, "E4").value;
			if (error != null) {
				try {
					DeviceController.TlvOperationResult getTlvResult;
					switch (Integer.parseInt(error, 16)) {
					case 0:
						getTlvResult = DeviceController.TlvOperationResult.SUCCESS;
						break;
					case 1:
						getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
						break;
					case 2:
						getTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
						break;
					case 3:
						getTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
						break;
					case 5:
						getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
						break;
					case 6:
						getTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					String result = "";
					if (getTlvResult == DeviceController.TlvOperationResult.SUCCESS) {
						for (int i = 0; i < tlvObjList.size(); i++) {
							NamedNode tlvObj = tlvObjList.get(i);
							if (!tlvObj.name.equalsIgnoreCase("DF54") && (result.equals("") || !tlvObj.selected)) {
								result = tlvObj.value;
							}
						}
						if (result.equals("")) {
							controller.onError(ErrorCode.UNKNOWN, "");
							return;
						}
					}
					controller.onReturnReadTlvResult(getTlvResult, result);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else if (transactionResult != null) {
				if (transactionResultTlvBundle != null) {
					Hashtable<String, String> tableA = DeviceController.decodeTlv(transactionResultTlvBundle);
					if (tableA != null) {
						try {
							int status = Integer.parseInt(transactionResult, 16);
							if (status != 0) {
								if (status != 1) {
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}
								Object[] keySet = tableA.keySet().toArray();
								Arrays.sort(keySet);
								if (keySet.length > 0) {
									Object tag = keySet[0];
									try {
										DeviceController.TlvOperationResult getTlvResult;
										switch (Integer.parseInt(tableA.get(tag), 16)) {
										case 0:
											getTlvResult = DeviceController.TlvOperationResult.SUCCESS;
											break;
										case 1:
											getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
											break;
										case 2:
											getTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
											break;
										case 3:
											getTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
											break;
										case 5:
											getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
											break;
										case 6:
											getTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
											break;
										default:
											controller.onError(ErrorCode.UNKNOWN, "");
											return;
										}
										if (controller.configType == DeviceController.ConfigDataType.GPRS && tag.equals("DF8238")) {
											Hashtable<String, Object> results2 = new Hashtable<String, Object>();
											results2.put("gprs", getTlvResult);
											controller.onReturnGprsSettings(false, results2);
											return;
										}
										if (controller.configType == DeviceController.ConfigDataType.WIFI
												&& (tag.equals("DF8209") || tag.equals("DF820A") || tag.equals("DF8214") || tag.equals("DF8212"))) {
											Hashtable<String, Object> results2 = new Hashtable<String, Object>();
											if (tag.equals("DF8209")) {
												results2.put("ssid", getTlvResult);
											} else if (tag.equals("DF820A")) {
												results2.put("password", getTlvResult);
											} else if (tag.equals("DF8214")) {
												results2.put("url", getTlvResult);
											} else if (tag.equals("DF8212")) {
												results2.put("portNumber", getTlvResult);
											}
											controller.onReturnWifiSettings(false, results2);
											return;
										}
										controller.onReturnReadTlvResult(getTlvResult, "");
									} catch (Exception ex) {
										controller.onError(ErrorCode.UNKNOWN, "");
									}
								}
								return;
							}
							Object[] keySet = tableA.keySet().toArray();
							Arrays.sort(keySet);
							if (keySet.length > 0) {
								Object tag = keySet[0];
								if (controller.configType == DeviceController.ConfigDataType.GPRS && tag.equals("DF8238")) {
									Hashtable<String, Object> results2 = new Hashtable<String, Object>();
									String gprsSettingString = tableA.get(tag);
									// length-prefixed fields: operator, apn, username, password
									int operatorEnd = 4 + (Integer.parseInt(gprsSettingString.substring(0, 2), 16) - 1) * 2;
									String operatorString = gprsSettingString.substring(4, operatorEnd);
									int apnStart = operatorEnd + 2;
									int apnEnd = Integer.parseInt(gprsSettingString.substring(operatorEnd, apnStart), 16) * 2 + apnStart;
									String apnString = gprsSettingString.substring(apnStart, apnEnd);
									int usernameStart = apnEnd + 2;
									int usernameEnd = Integer.parseInt(gprsSettingString.substring(apnEnd, usernameStart), 16) * 2 + usernameStart;
									String usernameString = gprsSettingString.substring(usernameStart, usernameEnd);
									int passwordStart = usernameEnd + 2;
									String passwordString = gprsSettingString.substring(passwordStart,
											Integer.parseInt(gprsSettingString.substring(usernameEnd, passwordStart), 16) * 2 + passwordStart);
									results2.put("operator", HexUtil.hexToText(operatorString));
									results2.put("apn", HexUtil.hexToText(apnString));
									results2.put("username", HexUtil.hexToText(usernameString));
									results2.put("password", HexUtil.hexToText(passwordString));
									controller.onReturnGprsSettings(true, results2);
									return;
								}
								if (controller.configType == DeviceController.ConfigDataType.WIFI
										&& (tag.equals("DF8209") || tag.equals("DF820A") || tag.equals("DF8214") || tag.equals("DF8212"))) {
									Hashtable<String, Object> results2 = new Hashtable<String, Object>();
									if (tag.equals("DF8209")) {
										String ssid = tableA.get("DF8209");
										results2.put("ssid", ssid == null ? "" : HexUtil.hexToText(ssid));
									} else if (tag.equals("DF8214")) {
										String url = tableA.get("DF8214");
										results2.put("url", url == null ? "" : HexUtil.hexToText(url));
									} else if (tag.equals("DF8212")) {
										String portNumber = tableA.get("DF8212");
										// port number is stored little-endian
										results2.put("portNumber", portNumber == null ? ""
												: Integer.toString(Integer.parseInt(portNumber.substring(6, 8) + portNumber.substring(4, 6)
														+ portNumber.substring(2, 4) + portNumber.substring(0, 2), 16)));
									} else if (tag.equals("DF820A")) {
										String password = tableA.get("DF820A");
										results2.put("password", password == null ? "" : HexUtil.hexToText(password));
									}
									controller.onReturnWifiSettings(true, results2);
									return;
								}
								controller.onReturnReadTlvResult(DeviceController.TlvOperationResult.SUCCESS, tableA.get(tag));
							}
						} catch (Exception ex) {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else if (errorTlvBundle != null) {
					Hashtable<String, String> tableA = DeviceController.decodeTlv(errorTlvBundle);
					if (tableA != null) {
						try {
							int status = Integer.parseInt(transactionResult, 16);
							Hashtable<String, Object> results = new Hashtable<String, Object>();
							Hashtable<String, Object> results2 = new Hashtable<String, Object>();
							boolean success;
							if (status != 0) {
								if (status != 1) {
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}
								Object[] keySet = tableA.keySet().toArray();
								Arrays.sort(keySet);
								for (Object tag : keySet) {
									try {
										DeviceController.TlvOperationResult getTlvResult;
										switch (Integer.parseInt((String) tableA.get(tag), 16)) {
										case 0:
											getTlvResult = DeviceController.TlvOperationResult.SUCCESS;
											break;
										case 1:
											getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
											break;
										case 2:
											getTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
											break;
										case 3:
											getTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
											break;
										case 5:
											getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
											break;
										case 6:
											getTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
											break;
										default:
											controller.onError(ErrorCode.UNKNOWN, "");
											return;
										}
										if (controller.configType == DeviceController.ConfigDataType.WIFI
												&& (tag.equals("DF8209") || tag.equals("DF820A") || tag.equals("DF8214") || tag.equals("DF8212"))) {
											String key;
											if (tag.equals("DF8209")) {
												key = "ssid";
											} else if (tag.equals("DF8214")) {
												key = "url";
											} else if (tag.equals("DF8212")) {
												key = "portNumber";
											} else if (tag.equals("DF820A")) {
												key = "password";
											} else
												continue;
											results.put(key, getTlvResult);
										} else {
											results2.put((String) tag, getTlvResult);
										}
									} catch (Exception ex) {
										controller.onError(ErrorCode.UNKNOWN, "");
										return;
									}
								}
								success = false;
							} else {
								Object[] keySet = tableA.keySet().toArray();
								Arrays.sort(keySet);
								for (Object tag : keySet) {
									if (controller.configType == DeviceController.ConfigDataType.WIFI
											&& (tag.equals("DF8209") || tag.equals("DF820A") || tag.equals("DF8214") || tag.equals("DF8212"))) {
										if (tag.equals("DF8209")) {
											String ssid = (String) tableA.get("DF8209");
											results.put("ssid", ssid == null ? "" : HexUtil.hexToText(ssid));
										}
										if (tag.equals("DF8214")) {
											String url = (String) tableA.get("DF8214");
											results.put("url", url == null ? "" : HexUtil.hexToText(url));
										}
										if (tag.equals("DF8212")) {
											String portNumber = (String) tableA.get("DF8212");
											results.put("portNumber", portNumber == null ? ""
													: Integer.toString(Integer.parseInt(portNumber.substring(6, 8) + portNumber.substring(4, 6)
															+ portNumber.substring(2, 4) + portNumber.substring(0, 2), 16)));
										}
										if (tag.equals("DF820A")) {
											String password = (String) tableA.get("DF820A");
											results.put("password", password == null ? "" : HexUtil.hexToText(password));
										}
									} else {
										results2.put((String) tag, tableA.get(tag));
									}
								}
								success = true;
							}
							if (controller.configType == DeviceController.ConfigDataType.WIFI) {
								controller.onReturnWifiSettings(success, results);
								return;
							}
							controller.onReturnReadTlvBundleResult(success, results2);
						} catch (Exception ex) {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else if (transactionSingleTlvString != null && errorSingleTlvString != null) {
					Hashtable<String, String> transactionData = DeviceController.decodeTlv(transactionSingleTlvString);
					Hashtable<String, String> errorData = DeviceController.decodeTlv(errorSingleTlvString);
					Hashtable<String, Object> resultData = new Hashtable<String, Object>();

					if (transactionData != null) {
						Object[] keySet = transactionData.keySet().toArray();
						Arrays.sort(keySet);
						for (Object tag : keySet) {
							try {
								String resultTag;
								Object resultValue;
								if (controller.configType == DeviceController.ConfigDataType.AID) {
									resultTag = HexUtil.getAidTagName((String) tag);
									resultValue = transactionData.get(tag);
								} else {
									resultTag = (String) tag;
									resultValue = transactionData.get(tag);
								}
								resultData.put(resultTag, (String) resultValue);
							} catch (Exception ex) {
								controller.onError(ErrorCode.UNKNOWN, "");
								return;
							}
						}
					}
					if (errorData != null) {
						Object[] keySet = errorData.keySet().toArray();
						Arrays.sort(keySet);
						for (Object tag : keySet) {
							try {
								DeviceController.TlvOperationResult getTlvResult;
								switch (Integer.parseInt(errorData.get(tag), 16)) {
								case 0:
									getTlvResult = DeviceController.TlvOperationResult.SUCCESS;
									break;
								case 1:
									getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
									break;
								case 2:
									getTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
									break;
								case 3:
									getTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
									break;
								case 5:
									getTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
									break;
								case 6:
									getTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
									break;
								default:
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}
								resultData.put(((controller.configType == DeviceController.ConfigDataType.AID) ? HexUtil.getAidTagName((String) tag) : (String) tag), getTlvResult);
							} catch (Exception ex) {
								controller.onError(ErrorCode.UNKNOWN, "");
								return;
							}
						}
						if (controller.configType == DeviceController.ConfigDataType.AID) {
							controller.onReturnAidSettings(resultData);
						}
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.WRITE_TLV)) {
			String error = TlvDecoder.find(tlvObjList, "DF55").value;
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String transactionResultTlvBundle = TlvDecoder.find(tlvObjList, "E0").value;
			String errorTlvBundle = TlvDecoder.find(tlvObjList, "E1").value;
			if (error != null) {
				try {
					DeviceController.TlvOperationResult loadTlvResult;
					switch (Integer.parseInt(error, 16)) {
					case 0:
						loadTlvResult = DeviceController.TlvOperationResult.SUCCESS;
						break;
					case 1:
						loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
						break;
					case 2:
						loadTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
						break;
					case 3:
						loadTlvResult = DeviceController.TlvOperationResult.INVALID_TLV_FORMAT;
						break;
					case 4:
						loadTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
						break;
					case 5:
						loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
						break;
					case 6:
						loadTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
						break;
					case 7:
						loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_WRITTEN_CORRECTLY;
						break;
					case 8:
						loadTlvResult = DeviceController.TlvOperationResult.INVALID_VALUE;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnWriteTlvResult(loadTlvResult);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else if (transactionResult != null) {
				if (transactionResultTlvBundle != null) {
					Hashtable<String, String> tableA = DeviceController.decodeTlv(transactionResultTlvBundle);
					if (tableA != null) {
						try {
							boolean success = true;
							int status = Integer.parseInt(transactionResult, 16);
							if (status != 0) {
								if (status != 1) {
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}
								success = false;
							}
							Hashtable<String, DeviceController.TlvOperationResult> loadBundleResults = new Hashtable<String, DeviceController.TlvOperationResult>();
							Object[] keySet = tableA.keySet().toArray();
							Arrays.sort(keySet);
							if (keySet.length > 0) {
								Object tag = keySet[0];
								DeviceController.TlvOperationResult loadTlvResult;
								switch (Integer.parseInt(tableA.get(tag), 16)) {
								case 0:
									loadTlvResult = DeviceController.TlvOperationResult.SUCCESS;
									break;
								case 1:
									loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
									break;
								case 2:
									loadTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
									break;
								case 3:
									loadTlvResult = DeviceController.TlvOperationResult.INVALID_TLV_FORMAT;
									break;
								case 4:
									loadTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
									break;
								case 5:
									loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
									break;
								case 6:
									loadTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
									break;
								case 7:
									loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_WRITTEN_CORRECTLY;
									break;
								case 8:
									loadTlvResult = DeviceController.TlvOperationResult.INVALID_VALUE;
									break;
								default:
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}

								if (controller.configType == DeviceController.ConfigDataType.GPRS && tag.equals("DF8238")) {
									loadBundleResults.put("gprs", loadTlvResult);
									controller.onReturnWriteGprsResult(success, loadBundleResults);
									return;
								} else if (controller.configType == DeviceController.ConfigDataType.WIFI
										&& (tag.equals("DF8209") || tag.equals("DF820A") || tag.equals("DF8214") || tag.equals("DF8212"))) {
									if (tag.equals("DF8209")) {
										loadBundleResults.put("ssid", loadTlvResult);
									} else if (tag.equals("DF820A")) {
										loadBundleResults.put("password", loadTlvResult);
									} else if (tag.equals("DF8214")) {
										loadBundleResults.put("url", loadTlvResult);
									} else if (tag.equals("DF8212")) {
										loadBundleResults.put("portNumber", loadTlvResult);
									}
									controller.onReturnWriteWifiResult(success, loadBundleResults);
									return;
								}
								controller.onReturnWriteTlvResult(loadTlvResult);
							}
						} catch (Exception ex) {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else if (errorTlvBundle != null) {
					Hashtable<String, String> tableA = DeviceController.decodeTlv(errorTlvBundle);
					if (tableA != null) {
						try {
							boolean success = true;
							int status = Integer.parseInt(transactionResult, 16);
							if (status != 0) {
								if (status != 1) {
									controller.onError(ErrorCode.UNKNOWN, "");
									return;
								}
								success = false;
							}
							Hashtable<String, DeviceController.TlvOperationResult> loadBundleResults = new Hashtable<String, DeviceController.TlvOperationResult>();
							Object[] keySet = tableA.keySet().toArray();
							Arrays.sort(keySet);
							for (Object tag : keySet) {
								try {
									DeviceController.TlvOperationResult loadTlvResult;
									switch (Integer.parseInt(tableA.get(tag), 16)) {
									case 0:
										loadTlvResult = DeviceController.TlvOperationResult.SUCCESS;
										break;
									case 1:
										loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_FOUND;
										break;
									case 2:
										loadTlvResult = DeviceController.TlvOperationResult.INVALID_LENGTH;
										break;
									case 3:
										loadTlvResult = DeviceController.TlvOperationResult.INVALID_TLV_FORMAT;
										break;
									case 4:
										loadTlvResult = DeviceController.TlvOperationResult.BOOTLOADER_NOT_SUPPORTED;
										break;
									case 5:
										loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_ALLOWED_TO_ACCESS;
										break;
									case 6:
										loadTlvResult = DeviceController.TlvOperationResult.USER_DEFINED_DATA_NOT_ENALBLED;
										break;
									case 7:
										loadTlvResult = DeviceController.TlvOperationResult.TAG_NOT_WRITTEN_CORRECTLY;
										break;
									case 8:
										loadTlvResult = DeviceController.TlvOperationResult.INVALID_VALUE;
										break;
									default:
										controller.onError(ErrorCode.UNKNOWN, "");
										return;
									}

									String tag2;
									if (controller.configType == DeviceController.ConfigDataType.WIFI
											&& (tableA.containsKey("DF8209") || tableA.containsKey("DF8214") || tableA.containsKey("DF8212") || tableA
													.containsKey("DF820A"))) {
										if (tag.equals("DF8209")) {
											tag2 = "ssid";
										} else if (tag.equals("DF820A")) {
											tag2 = "password";
										} else if (tag.equals("DF8214")) {
											tag2 = "url";
										} else if (tag.equals("DF8212")) {
											tag2 = "portNumber";
										} else
											continue;
									} else {
										tag2 = (controller.configType == DeviceController.ConfigDataType.AID) ? HexUtil.getAidTagName((String) tag) : (String) tag;
									}
									loadBundleResults.put(tag2, loadTlvResult);
								} catch (Exception ex) {
								}
							}
							if (controller.configType == DeviceController.ConfigDataType.WIFI
									&& (tableA.containsKey("DF8209") || tableA.containsKey("DF8214") || tableA.containsKey("DF8212") || tableA
											.containsKey("DF820A"))) {
								controller.onReturnWriteWifiResult(success, loadBundleResults);
							} else if (controller.configType == DeviceController.ConfigDataType.AID) {
								controller.onReturnWriteAidResult(loadBundleResults);
							} else {
								controller.onReturnWriteTlvBundleResult(success, loadBundleResults);
							}
						} catch (Exception ex) {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
					}
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PIN_BLOCK_RESULT)) {
			String transactionResult = TlvDecoder.find(tlvObjList, "DE").value;
			String encPinBlock = TlvDecoder.find(tlvObjList, "CE").value;
			String ksn = TlvDecoder.find(tlvObjList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvObjList, "DF5C").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;

			boolean success;
			if (transactionResult != null) {
				try {
					if (Integer.parseInt(transactionResult, 16) != 0) {
						if (Integer.parseInt(transactionResult, 16) != 1) {
							controller.onError(ErrorCode.UNKNOWN, "");
							return;
						}
						Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
						if (errorCodeString2 != null) {
							parsedTlvs.put("errorMessage", HexUtil.getErrorMessage(errorCodeString2));
						}
						controller.onReturnPinBlockResult(false, parsedTlvs);
						return;
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				success = true;
			} else {
				success = false;
			}
			if (encPinBlock != null) {
				success = true;
			}

			encPinBlock = (encPinBlock != null) ? encPinBlock : "";
			ksn = (ksn != null) ? ksn : "";
			randomNumber = (randomNumber != null) ? randomNumber : "";
			encWorkingKey = (encWorkingKey != null) ? encWorkingKey : "";

			Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
			parsedTlvs.put("epb", encPinBlock);
			parsedTlvs.put("ksn", ksn);
			parsedTlvs.put("randomNumber", randomNumber);
			parsedTlvs.put("encWorkingKey", encWorkingKey);

			if (errorCodeString2 != null) {
				success = false;
				parsedTlvs.put("errorMessage", HexUtil.getErrorMessage(errorCodeString2));
			}
			controller.onReturnPinBlockResult(success, parsedTlvs);
		} else if (Arrays.equals(command.getCommand(), CommandCode.LOOPBACK_TEST)) {
			String data = TlvDecoder.find(tlvObjList, "DF45").value;
			boolean rand;

			if (data == null)
				rand = false;
			else {
				// each echoed byte must equal its index
				byte[] echoed = HexUtil.fromHex(data);
				for (int i = 0; i < echoed.length; i++) {
					if ((echoed[i] & 0xFF) != (i & 0xFF)) {
						DebugLog.onLoopbackResult(false);
						return;
					}
				}
				rand = true;
			}
			DebugLog.onLoopbackResult(rand);
		} else if (Arrays.equals(command.getCommand(), CommandCode.CONFIRM_RESULT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			try {
				boolean responseCode = false;
				if (Integer.parseInt(status, 16) == 0) {
					responseCode = true;
				} else if (Integer.parseInt(status, 16) == 1) {
					responseCode = false;
				} else {
					sendCommand(CommandCode.CONFIRM_RESULT_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.CONFIRM_RESULT_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnConfirmResult(responseCode);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.CONFIRM_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.STATUS_RESULT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			try {
				if (status != null) {
					boolean responseCode = false;
					if (Integer.parseInt(status, 16) == 0) {
						responseCode = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						responseCode = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnStatusResult(responseCode);
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.MENU_SELECTION)) {
			String response = TlvDecoder.find(tlvObjList, "DE").value;
			String timeoutString = TlvDecoder.find(tlvObjList, "DF860E").value;
			String optionString = TlvDecoder.find(tlvObjList, "DF860C").value;
			if (timeoutString == null) {
				sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 12);
				controller.onError(ErrorCode.UNKNOWN, "");
				return;
			}
			try {
				DeviceController.SelectionResult status;
				switch (Integer.parseInt(timeoutString, 16)) {
				case 0:
					if (optionString == null) {
						sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 12);
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 0);
					if (isCommandCanceled == false) {
						controller.onReturnMenuSelection(DeviceController.SelectionResult.SUCCESS, Integer.parseInt(optionString, 16));
					}
					return;
				case 0x01:
					status = DeviceController.SelectionResult.TIMEOUT;
					break;
				case 0x02:
					status = DeviceController.SelectionResult.CANCEL;
					break;
				case 0x03:
					status = DeviceController.SelectionResult.INVALID_SELECTION;
					break;
				default:
					sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 12);
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					controller.onReturnMenuSelection(status, 0);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.MENU_SELECTION_ACK, (byte) 12);
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_STATUS)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String muteStatus = TlvDecoder.find(tlvObjList, "DF35").value;
			try {
				if (muteStatus != null) {
					boolean responseCode = false;
					if (Integer.parseInt(muteStatus, 16) == 0) {
						responseCode = true;
					} else if (Integer.parseInt(muteStatus, 16) == 1) {
						responseCode = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnCancelAmountResult(responseCode);
				} else if (status != null) {
					boolean responseCode = false;
					if (Integer.parseInt(status, 16) == 0) {
						responseCode = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						responseCode = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnAmountStatus(responseCode);
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AMOUNT_RESULT)) {
			String amount = TlvDecoder.find(tlvObjList, "9F02").value;
			String counryCode = TlvDecoder.find(tlvObjList, "9F03").value;
			String currencyCode = TlvDecoder.find(tlvObjList, "5F2A").value;
			String currencyExponent = TlvDecoder.find(tlvObjList, "5F36").value;
			String transactionType = TlvDecoder.find(tlvObjList, "9C").value;
			String responseCode = TlvDecoder.find(tlvObjList, "DF53").value;
			if (responseCode == null) {
				sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
				return;
			}
			try {
				switch (Integer.parseInt(responseCode, 16)) {
				case 0:
					if (amount == null || currencyCode == null || currencyExponent == null) {
						sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
						return;
					}
					int currencyEx = Integer.parseInt(currencyExponent, 16);
					if (currencyEx > 0) {
						amount = amount.substring(0, amount.length() - currencyEx) + "." + amount.substring(amount.length() - currencyEx);
					}
					while (amount.startsWith("0") && amount.startsWith("0.") == false) {
						amount = amount.substring(1);
					}
					Hashtable<String, String> results = new Hashtable<String, String>();
					results.put("amount", amount);
					results.put("currencyCode", currencyCode);
					sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false)
						controller.onReturnAmount(results);
					break;
				case 1:
					sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false)
						controller.onReturnCancelAmountResult(true);
					break;
				case 2:
					sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);
					break;
				default:
					sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
					return;
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
				return;
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.NUMERIC_ENTRY_START)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			try {
				if (cancelString != null) {
					int cancel = Integer.parseInt(cancelString, 16);
					if (cancel == 0) {
						controller.onReturnNumericEntry(DeviceController.NumericEntryResult.CANCEL, "");
						return;
					}
					if (cancel != 1) {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} else {
					if (status == null) {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					int result = Integer.parseInt(status, 16);
					if (result == 0) {
						return;
					}
					if (result != 1) {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				}
				controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.NUMERIC_ENTRY_RESULT)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			String transactionResultString = TlvDecoder.find(tlvObjList, "DF56").value;
			String pinBlockString = TlvDecoder.find(tlvObjList, "DF2D").value;
			try {
				if (cancelString != null) {
					switch (Integer.parseInt(cancelString, 16)) {
					case 0:
						sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 0);
						if (isCommandCanceled == false) {
							controller.onReturnNumericEntry(DeviceController.NumericEntryResult.CANCEL, "");
						}
						return;
					case 1:
						sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 0);
						controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						return;
					default:
						sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 12);
						return;
					}
				} else if (transactionResultString != null) {
					DeviceController.NumericEntryResult pinResult;
					switch (Integer.parseInt(transactionResultString, 16)) {
					case 0x00:
						if (pinBlockString == null) {
							sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 12);
							return;
						}
						byte[] digits = HexUtil.fromHex(pinBlockString);
						String result = "";
						for (int i = 0; i < digits.length; i++) {
							result += (int) digits[i];
						}
						pinResult = DeviceController.NumericEntryResult.ENTERED;
						pinBlockString = result;
						break;
					case 0x01:
						pinResult = DeviceController.NumericEntryResult.TIMEOUT;
						break;
					case 0x02:
						pinResult = DeviceController.NumericEntryResult.WRONG_LENGTH;
						break;
					case 0x03:
						pinResult = DeviceController.NumericEntryResult.CANCEL;
						break;
					case 0x04:
						pinResult = DeviceController.NumericEntryResult.BYPASS;
						break;
					default:
						sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 12);
						return;
					}
					String result = (pinBlockString == null) ? "" : pinBlockString;
					sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 0);
					if (isCommandCanceled == false)
						controller.onReturnNumericEntry(pinResult, result);
				} else {
					sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 12);
				}
			} catch (Exception ex) {
				sendCommand(CommandCode.NUMERIC_ENTRY_RESULT_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CANCEL_RESULT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String cancelledCommand = TlvDecoder.find(tlvObjList, "DF59").value;
			if (status != null && cancelledCommand != null && cancelledCommand.length() == 4) {
				try {
					byte[] command2 = HexUtil.fromHex(cancelledCommand);
					switch (Integer.parseInt(status, 16)) {
					case 0:
						if (Arrays.equals(command2, CommandCode.CANCEL_CHECK_CARD)) {
							controller.onReturnCancelCheckCardResult(true);
						} else if (Arrays.equals(command2, CommandCode.NUMERIC_ENTRY)) {
							controller.onReturnNumericEntry(DeviceController.NumericEntryResult.CANCEL, "");
						} else if (Arrays.equals(command2, CommandCode.PIN_ENTRY)) {
							controller.onReturnPinEntryResult(DeviceController.PinEntryResult.CANCEL, null);
						} else if (Arrays.equals(command2, CommandCode.AMOUNT_ENTRY) || Arrays.equals(command2, CommandCode.SET_AMOUNT_DATA)) {
						} else if (Arrays.equals(command2, CommandCode.SET_AMOUNT_CANCEL)) {
							controller.onReturnCancelAmountResult(true);
						} else if (Arrays.equals(command2, CommandCode.PIN_ENTRY_START)) {
							controller.onReturnPinEntryResult(DeviceController.PinEntryResult.CANCEL, null);
						} else if (Arrays.equals(command2, CommandCode.STOP_CHECK_CARD)) {
							controller.onReturnCancelCheckCardResult(true);
						} else if (Arrays.equals(command2, CommandCode.CANCEL_OPERATION)) {
							controller.onReturnCancelOperationResult(true);
						} else {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					case 1:
						if (Arrays.equals(command2, CommandCode.CANCEL_CHECK_CARD)) {
							controller.onReturnCancelCheckCardResult(false);
						} else if (Arrays.equals(command2, CommandCode.NUMERIC_ENTRY) || Arrays.equals(command2, CommandCode.PIN_ENTRY)
								|| Arrays.equals(command2, CommandCode.AMOUNT_ENTRY) || Arrays.equals(command2, CommandCode.SET_AMOUNT_DATA)) {
							controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						} else if (Arrays.equals(command2, CommandCode.SET_AMOUNT_CANCEL)) {
							controller.onReturnCancelAmountResult(false);
						} else if (Arrays.equals(command2, CommandCode.PIN_ENTRY_START)) {
							controller.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						} else if (Arrays.equals(command2, CommandCode.STOP_CHECK_CARD)) {
							controller.onReturnCancelCheckCardResult(false);
						} else if (Arrays.equals(command2, CommandCode.CANCEL_OPERATION)) {
							controller.onReturnCancelOperationResult(false);
						} else {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						break;
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SMART_CARD_RESPONSE)) {
			String iccID = TlvDecoder.find(tlvObjList, "DF2C").value;
			String fci = TlvDecoder.find(tlvObjList, "DF2E").value;
			if (iccID == null) {
				controller.onError(ErrorCode.UNKNOWN, "");
				return;
			}
			if (!batchMode) {
				controller.onReturnSmartCardResponse(iccID);
				return;
			}
			if (blockCount < commandNames.length) {
				errorMessages.put(commandIds[blockCount], iccID);
				if (++blockCount < commandNames.length)
					sendEntryTriple();
			}
			if (blockCount >= commandNames.length) {
				errorMessages.put(commandIds[blockCount - 1], iccID);
				if (!iccID.endsWith("9000")) {
					controller.onReturnSmartCardBatch(errorMessages);
					return;
				}
				sendPendingCommand();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.OTA_DATA)) {
			String data = HexUtil.toHex(command.getData());
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(false, data);
			} catch (Throwable t) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PRINT_STATUS)) {
			String printerStatusString = TlvDecoder.find(tlvObjList, "DF52").value;
			if (printerStatusString == null)
				return;
			DeviceController.PrinterResult printerStatus;
			switch (Integer.parseInt(printerStatusString, 16)) {
			case 0:
				printerStatus = DeviceController.PrinterResult.SUCCESS;
				break;
			case 1:
				printerStatus = DeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
				break;
			case 2:
				printerStatus = DeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
				break;
			case 3:
				printerStatus = DeviceController.PrinterResult.OVERHEAT;
				break;
			case 4:
				printerStatus = DeviceController.PrinterResult.PRINTER_ERROR;
				break;
			default:
				return;
			}
			if (isCommandCanceled || printerStatus == DeviceController.PrinterResult.SUCCESS)
				return;
			controller.onReturnPrinterResult(printerStatus);
			controller.onPrintDataEnd();
		} else if (Arrays.equals(command.getCommand(), CommandCode.OTA_BLOCK)) {
			String otaData = TlvDecoder.find(tlvObjList, "DF1A").value;
			String otaDatalength = TlvDecoder.find(tlvObjList, "DF1B").value;
			String otaDebugCommand = TlvDecoder.find(tlvObjList, "DF8222").value;
			if (otaDebugCommand != null) {
				int commandNumber = Integer.parseInt(otaDebugCommand, 16);
				if (commandNumber != 0) {
					sendCommand(CommandCode.OTA_BLOCK_ACK, (byte) 0);
					sendDataBlock(commandNumber);
					return;
				}
			}
			if (otaData == null || otaDatalength == null) {
				sendCommand(CommandCode.OTA_BLOCK_ACK, (byte) 12);
				return;
			}
			boolean waitForExecution = !otaData.equalsIgnoreCase("00");
			int index = Integer.parseInt(otaDatalength, 16);
			sendCommand(CommandCode.OTA_BLOCK_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onRequestOtaBlock(index - 1, waitForExecution);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PRINT_NOTICE)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.PRINTER_RESULT)) {
			String printerStatusString = TlvDecoder.find(tlvObjList, "DF52").value;
			if (printerStatusString == null) {
				sendCommand(CommandCode.PRINTER_RESULT_ACK, (byte) 12);
				return;
			}
			DeviceController.PrinterResult printerStatus;
			switch (Integer.parseInt(printerStatusString, 16)) {
			case 0:
				printerStatus = DeviceController.PrinterResult.SUCCESS;
				break;
			case 1:
				printerStatus = DeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
				break;
			case 2:
				printerStatus = DeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
				break;
			case 3:
				printerStatus = DeviceController.PrinterResult.OVERHEAT;
				break;
			case 4:
				printerStatus = DeviceController.PrinterResult.PRINTER_ERROR;
				break;
			default:
				sendCommand(CommandCode.PRINTER_RESULT_ACK, (byte) 12);
				return;
			}
			sendCommand(CommandCode.PRINTER_RESULT_ACK, (byte) 0);
			if (isCommandCanceled)
				return;
			controller.onReturnPrinterResult(printerStatus);
			controller.onPrintDataEnd();
		} else if (Arrays.equals(command.getCommand(), CommandCode.UPDATE_CHECK)) {
			String status = TlvDecoder.find(tlvObjList, "DF8216").value;
			if (status != null) {
				boolean responseCode;
				switch (Integer.parseInt(status, 16)) {
				case 0:
					responseCode = true;
					break;
				case 1:
					responseCode = false;
					break;
				default:
					sendCommand(CommandCode.UPDATE_CHECK_ACK, (byte) 12);
					return;
				}
				sendCommand(CommandCode.UPDATE_CHECK_ACK, (byte) 0);
				if (isCommandCanceled == false) {
					if (responseCode)
						controller.onUpdateAvailable();
					else
						controller.onNoUpdateAvailable();
				}
			} else {
				sendCommand(CommandCode.UPDATE_CHECK_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_SELECTION_START)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			if (cancelString != null) {
				try {
					switch (Integer.parseInt(cancelString, 16)) {
					case 0:
						controller.onReturnListSelection(false, "");
						break;
					case 1:
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_SELECTION)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String newEntry = TlvDecoder.find(tlvObjList, "DF7E").value;
			if (status != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(status, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						success = false;
					} else {
						sendCommand(CommandCode.LIST_SELECTION_ACK, (byte) 12);
						return;
					}
					sendCommand(CommandCode.LIST_SELECTION_ACK, (byte) 0);
					newEntry = (newEntry != null) ? newEntry : "";
					if (isCommandCanceled == false) {
						controller.onReturnListSelection(success, newEntry);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.LIST_SELECTION_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.LIST_SELECTION_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TEXT_ARRAY_START)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			if (cancelString != null) {
				try {
					switch (Integer.parseInt(cancelString, 16)) {
					case 0:
						controller.onReturnTextArray((String[]) null);
						break;
					case 1:
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TEXT_ARRAY)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String newEntry = TlvDecoder.find(tlvObjList, "DF7F").value;
			if (status != null) {
				try {
					int result = Integer.parseInt(status, 16);
					if (result != 0 && result != 1) {
						sendCommand(CommandCode.TEXT_ARRAY_ACK, (byte) 12);
						return;
					}
					sendCommand(CommandCode.TEXT_ARRAY_ACK, (byte) 0);
					newEntry = (newEntry != null) ? newEntry : "";
					// an empty entry ends the list
					if (newEntry.equals("")) {
						String[] list = new String[itemList.size()];
						for (int i = 0; i < itemList.size(); i++)
							list[i] = itemList.get(i);
						if (isCommandCanceled == false)
							controller.onReturnTextArray(list);
					} else {
						itemList.add(newEntry);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.TEXT_ARRAY_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.TEXT_ARRAY_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_ITEMS_START)) {
			String cancelString = TlvDecoder.find(tlvObjList, "DF35").value;
			if (cancelString != null) {
				try {
					switch (Integer.parseInt(cancelString, 16)) {
					case 0:
						controller.onReturnListItems((String[]) null);
						break;
					case 1:
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.LIST_ITEMS)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String newEntry = TlvDecoder.find(tlvObjList, "DF7F").value;
			if (status != null) {
				try {
					int result = Integer.parseInt(status, 16);
					if (result != 0 && result != 1) {
						sendCommand(CommandCode.LIST_ITEMS_ACK, (byte) 12);
						return;
					}
					sendCommand(CommandCode.LIST_ITEMS_ACK, (byte) 0);
					newEntry = (newEntry != null) ? newEntry : "";
					// an empty entry ends the list
					if (newEntry.equals("")) {
						String[] list = new String[itemList.size()];
						for (int i = 0; i < itemList.size(); i++)
							list[i] = itemList.get(i);
						if (isCommandCanceled == false)
							controller.onReturnListItems(list);
					} else {
						itemList.add(newEntry);
					}
				} catch (Exception ex) {
					sendCommand(CommandCode.LIST_ITEMS_ACK, (byte) 12);
				}
			} else {
				sendCommand(CommandCode.LIST_ITEMS_ACK, (byte) 12);
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.EMV_CONFIG)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			if (status != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(status, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					List<AidEntry> aidList;
					if (success) {
						if (commandCount == 1) {
							// first part received, request the second part
							commandCount = 2;
							capkList = HexUtil.toAidList(tlvObjList);
							String request = "DF824A" + HexUtil.encodeLength(1) + "19";
							currentCommand = new ApduCommand(CommandCode.EMV_CONFIG_PART, (byte) 0, (byte) 0, HexUtil.fromHex(request));
							commLink.send(currentCommand);
							return;
						} else if (commandCount == 2) {
							commandCount = 0;
							aidList = HexUtil.toAidList(tlvObjList);
							if (capkList == null) {
								controller.onReturnEmvConfig(aidList);
								return;
							}
							for (int i = 0; i < aidList.size(); i++) {
								AidEntry aidEntry = aidList.get(i);
								boolean exist = false;
								for (int j = 0; j < capkList.size(); j++) {
									if (capkList.get(j).aid.equalsIgnoreCase(aidEntry.aid)) {
										exist = true;
										break;
									}
								}
								if (!exist)
									capkList.add(aidEntry);
							}
							controller.onReturnEmvConfig(capkList);
							return;
						}
						aidList = HexUtil.toAidList(tlvObjList);
						controller.onReturnEmvConfig(aidList);
					} else {
						controller.onReturnEmvConfig((List<AidEntry>) null);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.EMV_APP_SELECTION)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			if (status != null) {
				try {
					boolean accept = false;
					if (Integer.parseInt(status, 16) == 0) {
						accept = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						accept = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					List<AidEntry> aidList = HexUtil.toAidList(tlvObjList);
					if (accept && aidList.size() > 0) {
						controller.onReturnSelectedApp(aidList.get(0));
					} else {
						controller.onReturnSelectedApp((AidEntry) null);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.EMV_TAG_BUNDLE)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String TLVs = TlvDecoder.find(tlvObjList, "DF824A").value;

			if (status != null) {
				try {
					boolean accept = false;
					if (Integer.parseInt(status, 16) == 0) {
						accept = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						accept = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (accept) {
						controller.onReturnEmvTagBundle(TLVs);
					} else {
						controller.onReturnEmvTagBundle("");
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SDK_SUPPORT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String errorCode = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (errorCode != null) {
				controller.onError(ErrorCode.INPUT_INVALID, HexUtil.getErrorMessage(errorCode));
				return;
			}
			if (status != null) {
				try {
					boolean accept = false;
					if (Integer.parseInt(status, 16) == 0) {
						accept = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						accept = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (accept) {
						controller.onReturnSdkSupport(true);
					} else {
						controller.onReturnSdkSupport(false);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.EMV_TAGS)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			if (status != null) {
				try {
					boolean accept = false;
					if (Integer.parseInt(status, 16) == 0) {
						accept = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						accept = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (accept) {
						controller.onReturnEmvTags(HexUtil.toTagTable(tlvObjList));
					} else {
						controller.onReturnEmvTags((Hashtable) null);
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.EMV_TLV_DUMP)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			if (status != null) {
				try {
					boolean accept = false;
					if (Integer.parseInt(status, 16) == 0) {
						accept = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						accept = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (accept) {
						String testString = "";
						for (int i = 0; i < tlvObjList.size(); i++) {
							NamedNode tlvObj = tlvObjList.get(i);
							if (!tlvObj.name.equalsIgnoreCase("DE")) {
								testString += tlvObj.name + tlvObj.displayName + tlvObj.value;
							}
						}
						controller.onReturnEmvTlvDump(testString);
					} else {
						controller.onReturnEmvTlvDump("");
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SET_TSK)) {
			if (command.getData().length == 1 && command.getData()[0] == 0) {
				String inputData = HexUtil.objectToHex(pendingInput, byte[].class);
				inputData = (inputData != null) ? inputData : "";
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.TSK_DATA, (byte) 0, (byte) 0, HexUtil.fromHex(inputData));
				commLink.send(currentCommand);
				return;
			}
			Hashtable<String, String> errorResults = new Hashtable<String, String>();
			errorResults.put("errorMessage", "Failed to set TSK");
			controller.onReturnKeyResult(false, errorResults);
		} else if (Arrays.equals(command.getCommand(), CommandCode.SET_TKEK)) {
			if (command.getData().length == 1 && command.getData()[0] == 0) {
				String inputData = HexUtil.objectToHex(pendingOutput, byte[].class);
				inputData = (inputData != null) ? inputData : "";
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.TKEK_DATA, (byte) 0, (byte) 0, HexUtil.fromHex(inputData));
				commLink.send(currentCommand);
				return;
			}
			Hashtable<String, String> errorResults = new Hashtable<String, String>();
			errorResults.put("errorMessage", "Failed to set TKEK");
			controller.onReturnKeyResult(false, errorResults);
		} else if (Arrays.equals(command.getCommand(), CommandCode.SET_TCMACK)) {
			if (command.getData().length == 1 && command.getData()[0] == 0) {
				String inputData = HexUtil.objectToHex(pendingResult, byte[].class);
				inputData = (inputData != null) ? inputData : "";
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.TCMACK_DATA, (byte) 0, (byte) 0, HexUtil.fromHex(inputData));
				commLink.send(currentCommand);
				return;
			}
			Hashtable<String, String> errorResults = new Hashtable<String, String>();
			errorResults.put("errorMessage", "Failed to set TCMACK");
			controller.onReturnKeyResult(false, errorResults);
		} else if (Arrays.equals(command.getCommand(), CommandCode.TCMACK_RESULT)) {
			if (command.getData().length == 1 && command.getData()[0] == 0) {
				controller.onReturnKeyResult(true, (Hashtable) null);
				return;
			}
			Hashtable<String, String> errorResults = new Hashtable<String, String>();
			errorResults.put("errorMessage", "Failed to set TCMACK");
			controller.onReturnKeyResult(false, errorResults);
		} else if (Arrays.equals(command.getCommand(), CommandCode.KEY_DATA_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			String data = TlvDecoder.find(tlvObjList, "DF827E").value;
			String errorMessage = TlvDecoder.find(tlvObjList, "DF827F").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					data = (data != null) ? data : "";
					errorMessage = (errorMessage != null) ? new String(HexUtil.fromHex(errorMessage)) : "";
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					if (success) {
						parsedTlvs.put("data", "" + data);
					} else {
						parsedTlvs.put("errorMessage", errorMessage);
					}
					controller.onReturnKeyResult(success, parsedTlvs);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.ENCRYPTED_DATA_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			String data = TlvDecoder.find(tlvObjList, "DF827E").value;
			String errorMessage = TlvDecoder.find(tlvObjList, "DF827F").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					data = (data != null) ? data : "";
					errorMessage = (errorMessage != null) ? new String(HexUtil.fromHex(errorMessage)) : "";
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					if (success) {
						parsedTlvs.put("data", "" + data);
					} else {
						parsedTlvs.put("errorMessage", errorMessage);
					}
					controller.onReturnEncryptedDataResult(success, parsedTlvs);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.KEY_STATUS_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			String errorMessage = TlvDecoder.find(tlvObjList, "DF827F").value;
			String errorMessage2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					if (!success) {
						errorMessage = (errorMessage2 != null) ? HexUtil.getErrorMessage(errorMessage2)
								: ((errorMessage != null) ? new String(HexUtil.fromHex(errorMessage)) : "");
						parsedTlvs.put("errorMessage", errorMessage);
					}
					controller.onReturnKeyResult(success, parsedTlvs);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.SETTING_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnSettingResult(success);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CARD_DATA_STATUS)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					controller.onReturnCardDataResult(success, parsedTlvs);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.CARD_DATA_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			String errorMessage = TlvDecoder.find(tlvObjList, "DF827F").value;
			String errorMessage2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			String encData = TlvDecoder.find(tlvObjList, "DF827E").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					if (success) {
						encData = (encData != null) ? encData : "";
						parsedTlvs.put("data", encData);
					} else {
						errorMessage = (errorMessage2 != null) ? HexUtil.getErrorMessage(errorMessage2) : (((errorMessage != null) ? new String(HexUtil.fromHex(errorMessage)) : ""));
						parsedTlvs.put("errorMessage", errorMessage);
					}
					controller.onReturnCardDataResult(success, parsedTlvs);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.STOP_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnStopResult(success);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.NFC_START_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnNfcStartResult(success);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.RETRANSMIT_REQUEST)) {
			if (DebugLog.loopbackRunning) {
				DebugLog.onLoopbackResult(false);
				return;
			}
			ApduCommand lastCommand = currentCommand;
			if (lastCommand != null && lastCommand.getCommand()[1] % 2 == 0) {
				commLink.send(currentCommand);
				return;
			}
			controller.onCommandComplete();
		} else if (Arrays.equals(command.getCommand(), CommandCode.NFC_KEY_INFO)) {
			String randomNumber = TlvDecoder.find(tlvObjList, "CA").value;
			String nfcKsn = TlvDecoder.find(tlvObjList, "DF70").value;
			try {
				Hashtable<String, String> returnedTLVs = new Hashtable<String, String>();
				randomNumber = (randomNumber != null) ? randomNumber : "";
				nfcKsn = (nfcKsn != null) ? nfcKsn : "";
				returnedTLVs.put("randomNumber", randomNumber);
				returnedTLVs.put("ksn", nfcKsn);
				controller.onReturnNfcKeyInfo(returnedTLVs);
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.NFC_STOP_RESULT)) {
			String resultString = TlvDecoder.find(tlvObjList, "DE").value;
			if (resultString != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(resultString, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(resultString, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnNfcStopResult(success);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PROTOCOL_VERSION)) {
			String version = TlvDecoder.find(tlvObjList, "DF8329").value;
			if (version != null) {
				controller.onReturnProtocolVersion(version);
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.AUTH_CLEAR_BUFFER) || Arrays.equals(command.getCommand(), CommandCode.AUTH_RESET_BUFFER)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.NDEF_RECORD)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String readData = TlvDecoder.find(tlvObjList, "DF8359").value;
			String errorMessage = TlvDecoder.find(tlvObjList, "DF822D").value;
			readData = (readData != null) ? readData : "";
			try {
				boolean success = false;
				if (Integer.parseInt(status, 16) == 0) {
					success = true;
				} else if (Integer.parseInt(status, 16) == 1) {
					success = false;
				} else {
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				if (success) {
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					parsedTlvs.put("ndefRecord", "" + readData);
					controller.onReturnNdefRecord(success, parsedTlvs);
				} else {
					Hashtable<String, String> parsedTlvs = new Hashtable<String, String>();
					parsedTlvs.put("errorMessage", HexUtil.getErrorMessage(errorMessage));
					controller.onReturnNdefRecord(success, parsedTlvs);
				}
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.NFC_DETECT)) {
			sendCommand(CommandCode.NFC_DETECT_ACK, (byte) 0);
			String detectResultString = TlvDecoder.find(tlvObjList, "DF835A").value;
			String nfcTagInfo = TlvDecoder.find(tlvObjList, "DF8357").value;
			String nfcCardUid = TlvDecoder.find(tlvObjList, "DF821D").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			detectResultString = (detectResultString != null) ? detectResultString : "";
			nfcTagInfo = (nfcTagInfo != null) ? nfcTagInfo : "";
			nfcCardUid = (nfcCardUid != null) ? nfcCardUid : "";
			try {
				DeviceController.NfcDetectCardResult detectResult;
				switch (Integer.parseInt(detectResultString, 16)) {
				case 0:
					detectResult = DeviceController.NfcDetectCardResult.WAITING_FOR_CARD;
					break;
				case 1:
					detectResult = DeviceController.NfcDetectCardResult.CARD_DETECTED;
					break;
				case 2:
					detectResult = DeviceController.NfcDetectCardResult.WAITING_CARD_REMOVAL;
					break;
				case 3:
					detectResult = DeviceController.NfcDetectCardResult.CARD_REMOVED;
					break;
				case 4:
					detectResult = DeviceController.NfcDetectCardResult.TIMEOUT;
					break;
				case 5:
					detectResult = DeviceController.NfcDetectCardResult.CARD_NOT_SUPPORTED;
					break;
				case 6:
					detectResult = DeviceController.NfcDetectCardResult.MULTIPLE_CARD_DETECTED;
					break;
				default:
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				Hashtable<String, Object> results = new Hashtable<String, Object>();
				results.put("nfcTagInfo", nfcTagInfo);
				results.put("nfcCardUID", nfcCardUid);
				if (errorCodeString2 != null && !errorCodeString2.equals("")) {
					results.put("errorMessage", HexUtil.getErrorMessage(errorCodeString2));
				}
				controller.onReturnNfcDetectResult(detectResult, results);
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.VENDOR_TOKEN)) {
			String vendorToken = TlvDecoder.find(tlvObjList, "DF826F").value;
			if (vendorToken != null) {
				String decrypted = CipherUtil.decrypt(vendorToken.substring(0, vendorToken.length() - 6), CipherUtil.toKey(controller.getVendorId()));
				String checkValue = CipherUtil.encrypt("<TOKEN_CHECK_VALUE>", CipherUtil.toKey(decrypted));
				String sessionKey = CipherUtil.encrypt(HexUtil.xorHex(decrypted, "<SESSION_KEY_MASK>"), CipherUtil.toKey(controller.getVendorId()));
				// the token carries the first three bytes of its own check value
				if (checkValue.substring(0, 6).equalsIgnoreCase(vendorToken.substring(16, 22))) {
					controller.setSessionKey(sessionKey);
					controller.onSessionReady();
					return;
				}
				controller.onSessionError(DeviceController.SessionError.SessionError_InvalidVendorToken, "");
			} else {
				controller.onSessionError(DeviceController.SessionError.SessionError_FirmwareNotSupported, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.TAMPER_STATUS)) {
			String tamperMode = TlvDecoder.find(tlvObjList, "DF8270").value;
			String tamperStatus = TlvDecoder.find(tlvObjList, "DF8271").value;
			String tamperTime = TlvDecoder.find(tlvObjList, "DF8272").value;
			String tamperInfo = "Tamper Mode : " + tamperMode + ", Tamper Status : " + tamperStatus + ", Tamper Time : " + tamperTime;
			controller.onError(ErrorCode.TAMPER, tamperInfo);
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_NOTICE)) {
			sendCommand(CommandCode.DEVICE_NOTICE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onDeviceNotice();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_ALERT)) {
			sendCommand(CommandCode.DEVICE_ALERT_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onDeviceAlert();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_READY)) {
			sendCommand(CommandCode.DEVICE_READY_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onCommandComplete();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_STANDBY)) {
			sendCommand(CommandCode.DEVICE_STANDBY_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onDeviceStandby();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DECRYPT_AND_AUTHENTICATE)) {
		} else if (Arrays.equals(command.getCommand(), CommandCode.MODE_CHECK)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (status != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(status, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (success == false && errorCodeString2 != null) {
						controller.onError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, HexUtil.getErrorMessage(errorCodeString2));
					}
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_WAKEUP)) {
			sendCommand(CommandCode.DEVICE_WAKEUP_ACK, (byte) 0);
			controller.onDeviceWakeUp();
		} else if (Arrays.equals(command.getCommand(), CommandCode.MODE_CHANGE_RESULT)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			String errorCodeString2 = TlvDecoder.find(tlvObjList, "DF822D").value;
			if (status != null) {
				try {
					boolean success = false;
					if (Integer.parseInt(status, 16) == 0) {
						success = true;
					} else if (Integer.parseInt(status, 16) == 1) {
						success = false;
					} else {
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (success == false && errorCodeString2 != null) {
						controller.onReturnModeChangeResult(success, HexUtil.getErrorMessage(errorCodeString2));
						return;
					}
					controller.onReturnModeChangeResult(success, "");
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.VAS_RESULT)) {
			sendCommand(CommandCode.VAS_RESULT_ACK, (byte) 0);
			String resultString = TlvDecoder.find(tlvObjList, "DF8619").value;
			String mobileTokenStatus = TlvDecoder.find(tlvObjList, "9F2A").value;
			String vasData = TlvDecoder.find(tlvObjList, "9F27").value;
			String merchantID = TlvDecoder.find(tlvObjList, "DF8611").value;

			resultString = (resultString != null) ? resultString : "";
			mobileTokenStatus = (mobileTokenStatus != null) ? mobileTokenStatus : "";
			vasData = (vasData != null) ? vasData : "";
			merchantID = (merchantID != null) ? merchantID : "";

			try {
				DeviceController.VasResult vasResult;
				switch (Integer.parseInt(resultString, 16)) {
				case 0:
					vasResult = DeviceController.VasResult.SUCCESS;
					break;
				case 1:
					vasResult = DeviceController.VasResult.VAS_DATA_NOT_FOUND;
					break;
				case 2:
					vasResult = DeviceController.VasResult.VAS_DATA_NOT_ACTIVATED;
					break;
				case 3:
					vasResult = DeviceController.VasResult.USER_INTERVENTION_REQUIRED;
					break;
				case 4:
					vasResult = DeviceController.VasResult.INCORRECT_COMMAND_DATA;
					break;
				case 5:
					vasResult = DeviceController.VasResult.NON_VAS_CARD_DETECTED;
					break;
				default:
					controller.onError(ErrorCode.UNKNOWN, "");
					return;
				}
				Hashtable<String, Object> results = new Hashtable<String, Object>();
				results.put("mobileToken", mobileTokenStatus);
				results.put("vasData", vasData);
				results.put("merchantID", merchantID);
				controller.onReturnVasResult(vasResult, results);
			} catch (Exception ex) {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.DEVICE_IDLE)) {
			sendCommand(CommandCode.DEVICE_IDLE_ACK, (byte) 0);
			if (isCommandCanceled == false) {
				controller.onDeviceIdle();
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.HARDWARE_TEST_INFO)) {
			String hardwareTestName = TlvDecoder.find(tlvObjList, "DF8231").value;
			String returnData = TlvDecoder.find(tlvObjList, "DF8232").value;
			String clearTestResult = TlvDecoder.find(tlvObjList, "DF8234").value;
			if (hardwareTestName != null) {
				try {
					DeviceController.HardwareTest hardwareTestNameResult = DeviceController.HardwareTest.TEST_UID;
					switch (Integer.parseInt(hardwareTestName, 16)) {
					case 0:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_UID;
						break;
					case 1:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_BUZZER;
						break;
					case 2:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_KEYPAD;
						break;
					case 3:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_LCD;
						break;
					case 4:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_ICC;
						break;
					case 5:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_MAGHEAD;
						break;
					case 6:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_LED;
						break;
					case 7:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_EXTFLASH;
						break;
					case 8:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_NFC;
						break;
					case 9:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_BLUETOOTH;
						break;
					case 10:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_TAMPER;
						break;
					case 11:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_SAMCARD;
						break;
					case 12:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_GPIO;
						break;
					case 13:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_NFC_CARRIER;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					if (clearTestResult != null) {
						try {
							if (Integer.parseInt(clearTestResult, 16) == 0) {
								controller.onReturnHardwareTestCleared(hardwareTestNameResult, true);
							} else {
								controller.onReturnHardwareTestCleared(hardwareTestNameResult, false);
							}
						} catch (Exception ex) {
							controller.onError(ErrorCode.UNKNOWN, "");
						}
						return;
					}
					returnData = (returnData != null) ? returnData : "";
					controller.onReturnHardwareTestData(hardwareTestNameResult, returnData);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.HARDWARE_TEST_RESULT)) {
			String hardwareTestName = TlvDecoder.find(tlvObjList, "DF8231").value;
			String testResult = TlvDecoder.find(tlvObjList, "DF8233").value;
			String returnData = TlvDecoder.find(tlvObjList, "DF8232").value;
			if (hardwareTestName != null && testResult != null) {
				try {
					DeviceController.HardwareTest hardwareTestNameResult = DeviceController.HardwareTest.TEST_UID;
					DeviceController.HardwareTestResult testStatus = DeviceController.HardwareTestResult.SUCCESS;
					int testTemp = Integer.parseInt(hardwareTestName, 16);
					switch (testTemp) {
					case 0:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_UID;
						break;
					case 1:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_BUZZER;
						break;
					case 2:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_KEYPAD;
						break;
					case 3:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_LCD;
						break;
					case 4:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_ICC;
						break;
					case 5:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_MAGHEAD;
						break;
					case 6:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_LED;
						break;
					case 7:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_EXTFLASH;
						break;
					case 8:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_NFC;
						break;
					case 9:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_BLUETOOTH;
						break;
					case 10:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_TAMPER;
						break;
					case 11:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_SAMCARD;
						break;
					case 12:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_GPIO;
						break;
					case 13:
						hardwareTestNameResult = DeviceController.HardwareTest.TEST_NFC_CARRIER;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					testTemp = Integer.parseInt(testResult, 16);
					switch (testTemp) {
					case 0x00:
						testStatus = DeviceController.HardwareTestResult.SUCCESS;
						break;
					case 0x01:
						testStatus = DeviceController.HardwareTestResult.FAIL;
						break;
					case 0x02:
						testStatus = DeviceController.HardwareTestResult.CANCEL;
						break;
					case 0x03:
						testStatus = DeviceController.HardwareTestResult.TIMEOUT;
						break;
					case 0x04:
						testStatus = DeviceController.HardwareTestResult.NOT_DEFINE;
						break;
					case 0x05:
						testStatus = DeviceController.HardwareTestResult.INVESTIGATE;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					sendCommand(CommandCode.HARDWARE_TEST_RESULT_ACK, (byte) 0);
					returnData = (returnData != null) ? returnData : "";

					if (isCommandCanceled == false)
						controller.onReturnHardwareTestResult(hardwareTestNameResult, testStatus, returnData);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.PROGRESS)) {
			String result = TlvDecoder.find(tlvObjList, "DF73").value;
			if (result != null) {
				try {
					int percentage = Integer.parseInt(result, 16);
					controller.onReturnProgress(percentage);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else if (Arrays.equals(command.getCommand(), CommandCode.FEATURE_STATUS)) {
			String status = TlvDecoder.find(tlvObjList, "DE").value;
			if (status != null) {
				try {
					boolean enabled = false;
					switch (Integer.parseInt(status, 16)) {
					case 0:
						enabled = true;
						break;
					case 1:
						enabled = false;
						break;
					default:
						controller.onError(ErrorCode.UNKNOWN, "");
						return;
					}
					controller.onReturnFeatureStatus(enabled);
				} catch (Exception ex) {
					controller.onError(ErrorCode.UNKNOWN, "");
				}
			} else {
				controller.onError(ErrorCode.UNKNOWN, "");
			}
		} else {
			controller.onError(ErrorCode.UNKNOWN, "API receive unknown command, maybe API is too old to support new firmware command, please try to update API");
		}
	}
}
