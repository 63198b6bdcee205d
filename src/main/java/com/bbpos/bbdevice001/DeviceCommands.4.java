/*
 * Builds hex command payloads from caller input, wraps each in an ApduCommand with a command code
 * and two zero parameter bytes, and sends it over the shared CommLink. Most request methods run on
 * a new thread and pass the same guards in the same order. A null link, a controller that is not
 * ready, or an audio link that still fails to connect ends the call early. A registered
 * DeviceController.delegate then either receives the request or gets an unsupported-command error.
 * All link and command state is static, so every instance shares the controller, the link and the
 * last command sent. Bad input is reported through notifyError or notifyTlvError instead of being
 * thrown.
 */
package com.bbpos.bbdevice001;
import java.util.Hashtable;
import java.util.List;

import com.bbpos.bbdevice001.DeviceController.ConnectionType;
import com.bbpos.bbdevice001.DeviceController.ErrorCode;
import com.bbpos.bbdevice001.DeviceController.TlvErrorCode;

/**
 * <p>
 * Builds device commands and sends them over the comm link.
 * <p>
 * Note: This is package protected access (no public modifier specified), so
 * external classes and applications cannot use it. Only for internal use.
 * 
 */
class DeviceCommands {

	///////////////////////////////// VARIABLES /////////////////////////////////

	private static DeviceController controller;
	/**
	 * Every send goes through this link; the methods that check it report COMM_LINK_UNINITIALIZED
	 * when it is null.
	 */
	private static CommLink commLink;
	/**
	 * Every send sets this back to zero just before the command goes out.
	 */
	private static int retryCount;
	
	/**
	 * Each send replaces this command; because it is static, the most recent send from any thread
	 * is the one held here.
	 */
	private static ApduCommand currentCommand;
	
	protected static String infoText = "";
	/**
	 * sendRandomData compares this against two exact version strings, ignoring case.
	 */
	protected static String firmwareVersion = "";
	protected static int stateCode = -1;
	protected static String extraText = "";
	protected static boolean stateFlag = false;
	protected int commandCount = 0;

	/**
	 * Index into commandTags, entryValues and commandNames that sendEntryTriple reads; no method
	 * here advances it.
	 */
	private static int blockCount;
	/**
	 * Position of the next extraValues entry; sendPendingCommand adds one per send and reports
	 * errorMessages once it reaches the array length.
	 */
	private static int chunkCount;
	
	/**
	 * Parallel arrays indexed together by blockCount; each entry is a hex string whose character
	 * count halved gives its byte length.
	 */
	private static String[] commandTags;
	private static String[] entryValues;
	private static String[] commandNames;

	/**
	 * loadTsk fills these four from its params; only the "tsk" value goes into that command's
	 * payload.
	 */
	private static Object pendingInput;
	private static Object pendingOutput;
	private static Object pendingResult;
	private static Object keyBundleData;
	
	private static String[] extraValues;
	/**
	 * Passed to controller.sendErrorMessages when sendPendingCommand has no extraValues entry left
	 * to send.
	 */
	private static Hashtable<Integer, String> errorMessages;
	
	///////////////////////////////// API COMMANDS /////////////////////////////////

	protected void sendTransactionAmount(final String amount) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				// With an audio link and no delegate, one connect attempt is made; if linkReady is
				// still false afterwards the request is dropped without any error callback.
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				// This command has no delegate equivalent, so a registered delegate gets
				// CMD_NOT_SUPPORT.
				if (DeviceController.delegate != null) {
					controller.notifyError(ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}
				
				// check amount
				if (!HexUtil.isHex(amount)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				
				// The amount is forced to exactly 8 hex characters (4 bytes): "1234567890" keeps
				// its last eight, "34567890", and "12345" is left-padded to "00012345".
				String filteredAmount = amount;
				if (filteredAmount.length() > 8) {
					filteredAmount = filteredAmount.substring(filteredAmount.length() - 8);
				}
				while (filteredAmount.length() < 8) {
					filteredAmount = "0" + filteredAmount;
				}
				// The amount TLV is followed by a DF0A tag list to read back; that list is 64 hex
				// characters, so 32 bytes, the length passed to lengthHex.
				String data = "DF837C";
				data += HexUtil.lengthHex(filteredAmount.length() / 2);
				data += filteredAmount;
				String dataInPacket = data;
				dataInPacket += "DF0A";
				dataInPacket += HexUtil.lengthHex(32);
				dataInPacket += "9F069F099F1BDF8120DF8121DF8122979F49DF24DF26DF23DF20DF21DF22DF25";
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.GET_TAG_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(dataInPacket));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Builds an ENCRYPT_DATA payload from optional map entries; with a delegate, only the "data"
	 * entry is used, as a transaction amount.
	 */
	protected void encryptData(final Hashtable<String, Object> params) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				// Through the delegate, a missing "data" entry or one that is not a String (the
				// cast exception is caught) falls through to INPUT_INVALID.
				if (DeviceController.delegate != null) {
					if (params.containsKey("data")) {
						try {
							DeviceController.delegate.setTransactionAmount((String)params.get("data"));
							return;
						} catch (Exception exception) {}
					}
					controller.notifyError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				String data = "";
				// The payload always begins with a DF39 TLV holding the maximum length for the
				// current connection type; optional fields follow in a fixed order, and any helper
				// that returns null aborts with INPUT_INVALID.
				data += HexUtil.toTlv(CommLink.maxLengths.get(commLink.connectionType()), "DF39");
				Object tmp;
				
				tmp = params.get("data");
				if (tmp != null) {
					String str1 = HexUtil.toTlv(tmp, "DF1E");
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				tmp = params.get("randomNumber");
				if (tmp != null) {
					String str1 = HexUtil.toTlv(tmp, "CA");
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				tmp = params.get("encryptionMethod");
				Object tmpEncKeySrc = params.get("encryptionKeySource");
				Object encPadMethod = params.get("encryptionPaddingMethod");
				Object macLength = params.get("macLength");
				// The four encryption settings are encoded together: if any one is present,
				// encryptionTlv receives all four, with the missing ones as null.
				if (tmp != null || tmpEncKeySrc != null || encPadMethod != null || macLength != null) {
					String str1 = HexUtil.encryptionTlv(tmp, tmpEncKeySrc, encPadMethod, macLength);
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				Object tmpEncWorkKey = params.get("encWorkingKey");
				Object tmpKcvOfWorkKey = params.get("kcvOfWorkingKey");
				// The check value is included only together with a working key; "kcvOfWorkingKey"
				// on its own is ignored.
				if (tmpEncWorkKey != null) {
					String str1 = HexUtil.workingKeyTlv(tmpEncWorkKey, tmpKcvOfWorkKey);
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				tmp = params.get("keyUsage");
				if (tmp != null) {
					String str1 = HexUtil.toTlv(tmp, "DF5A");
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				tmp = params.get("initialVector");
				if (tmp != null) {
					String str1 = HexUtil.toTlv(tmp, "DF1D");
					if (str1 != null) {
						data += str1;
					} else {
						controller.notifyError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.ENCRYPT_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Runs on the caller's thread; it returns false when the controller is not ready and true once
	 * the link-test command has been handed to the link.
	 */
	protected boolean sendRandomData() {
		if (!controller.isReady()) {
			controller.handleNotReady();
			return false;
		}
		
		String data = "";
		data += HexUtil.toTlv(CommLink.maxLengths.get(commLink.connectionType()), "DF39");
		// Filler size is the link maximum minus 10 minus the DF39 TLV's byte count; for a 100-byte
		// maximum and a 4-byte DF39 TLV this gives 86 bytes.
		int dataLength = CommLink.maxLengths.get(commLink.connectionType()) - 10 - (data.length()/2);
		byte[] bytes = new byte[dataLength];
		// Filler bytes count upward and wrap through i & 0xff, so byte 256 is 0 again.
		for (int i=0; i<dataLength; i++) {
			bytes[i] = (byte)(i&0xff);
		}
		data += HexUtil.toTlv(bytes, "DF45");
		
		// For these two firmware versions, linkReady is cleared first, so the next audio request
		// with no delegate will try commLink.connect() again.
		if (firmwareVersion.equalsIgnoreCase("9.00.13.21") || firmwareVersion.equalsIgnoreCase("9.00.12.20")) {
			commLink.linkReady = false;
		}
		
		retryCount = 0;
		currentCommand = new ApduCommand(CommandCode.LINK_TEST, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
		commLink.send(currentCommand);
		
		return true;
	}
	
	/**
	 * Runs on the caller's thread and sends one tag/value/name triple from index blockCount as
	 * three TLVs; a 6-character tag such as "DF8120" is given length 3.
	 */
	protected void sendEntryTriple() {
		
		if (commLink == null) {
			controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controller.isReady()) {
			controller.handleNotReady();
			return;
		}
		
		String tag = commandTags[blockCount];
		String value = entryValues[blockCount];
		String name = commandNames[blockCount];
		
		String tlv = "DF2E";
		tlv += HexUtil.lengthHex(tag.length()/2);
		tlv += tag;
		
		tlv += "DF4F";
		tlv += HexUtil.lengthHex(value.length()/2);
		tlv += value;
		
		tlv += "DF2B";
		tlv += HexUtil.lengthHex(name.length()/2);
		tlv += name;
		
		retryCount = 0;
		currentCommand = new ApduCommand(CommandCode.SEND_ENTRY_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
		commLink.send(currentCommand);
		
	}
	
	/**
	 * Reads one allowed tag from the device; with a delegate, the raw string goes to
	 * sendSixByteKey with no validation.
	 */
	protected void requestDataTag(final String tag) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					DeviceController.delegate.sendSixByteKey(tag);
					return;
				}
				
				// check tag
				if (!HexUtil.isHex(tag)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				
				// Exactly one tag must parse: zero parsed tags is a TLV format error, and more
				// than one gives "Multiple Tags".
				List<String> tagList = HexUtil.parseTags(tag);
				if (tagList.size() > 1) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Multiple Tags");
					return;
				} else if (tagList.size() == 0) {
					controller.notifyTlvError(TlvErrorCode.INVALID_TLV_FORMAT, "");
					return;
				}
				
				// The numeric form is needed for the range test below: "DF8410" (0xDF8410) passes,
				// while "DF8480" lies just past 0xDF847F and is rejected. Comparisons with the
				// listed tags ignore case.
				int intTag = 0;
				try {
					intTag = Integer.parseInt(tag, 16);
				} catch (Exception e) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "");
				}
				// listed tags and the range DF8400..DF847F may be read
				if (!tag.equalsIgnoreCase("9F01") &&
						!tag.equalsIgnoreCase("9F1A") &&
						!tag.equalsIgnoreCase("5F2A") &&
						!tag.equalsIgnoreCase("5F36") &&
						!tag.equalsIgnoreCase("9F4E") &&
						!tag.equalsIgnoreCase("9F16") &&
						!tag.equalsIgnoreCase("9F1C") &&
						!tag.equalsIgnoreCase("DF8238") &&
						!tag.equalsIgnoreCase("DF8272") &&
						!tag.equalsIgnoreCase("DF8273") &&
						!tag.equalsIgnoreCase("DF8274") &&
						!tag.equalsIgnoreCase("DF8275") &&
						!tag.equalsIgnoreCase("DF8276") &&
						!tag.equalsIgnoreCase("DF8277") &&
						!tag.equalsIgnoreCase("9F33") &&
						!tag.equalsIgnoreCase("9F35") &&
						!tag.equalsIgnoreCase("DF8367") &&
						!tag.equalsIgnoreCase("DF8370") &&
						!tag.equalsIgnoreCase("DF837B") &&
						!tag.equalsIgnoreCase("DFDF02") &&
						!tag.equalsIgnoreCase("DFDF05") &&
						!tag.equalsIgnoreCase("DFDF45") &&
						!tag.equalsIgnoreCase("DFDF46") &&
						!(intTag >= 0xdf8400 && intTag <= 0xdf847f)
					) {
					controller.notifyTlvError(TlvErrorCode.TAG_NOT_ALLOWED_TO_ACCESS, "");
					return;
				}
				
				// The single tag is wrapped in DF0A with its byte length, so "9F1A" gives length
				// 2.
				String data = "DF0A";
				data += HexUtil.lengthHex(tag.length()/2);
				data += tag;
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.GET_TAG_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Encodes PIN-related map entries as TLVs in the order DF28, DF03, CA, DF8254, DF8255, DF8256;
	 * a delegate receives the whole map through setAmountInput.
	 */
	protected void sendPinData(final Hashtable<String, Object> params) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					DeviceController.delegate.setAmountInput(params);
					return;
				}
				
				String data = "";
				// Any exception raised while encoding is turned into INPUT_INVALID. A null map
				// skips every field and sends an empty PIN_DATA payload.
				try {
					Object tmp;
					if (params != null) {
						tmp = params.get("pin");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "DF28");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						tmp = params.get("pan");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "DF03");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						tmp = params.get("randomNumber");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "CA");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						tmp = params.get("encPinKey");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "DF8254");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						tmp = params.get("encDataKey");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "DF8255");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						tmp = params.get("encMacKey");
						if (tmp != null) {
							String str1 = HexUtil.toTlv(tmp, "DF8256");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
					}
				} catch (Exception e) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.PIN_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Runs on the caller's thread and sends one extraValues entry per call as a DF2B TLV; with
	 * three entries, calls one to three send indexes 0, 1 and 2, and the fourth call reports
	 * errorMessages.
	 */
	protected void sendPendingCommand() {
		// The end-of-list check comes before the link checks, so running out of entries is
		// reported even when the link is null.
		if (extraValues == null || chunkCount >= extraValues.length) {
			controller.sendErrorMessages(errorMessages);
			return;
		}
		
		if (commLink == null) {
			controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!controller.isReady()) {
			controller.handleNotReady();
			return;
		}
		
		String value = extraValues[chunkCount];
		
		String tlv = "DF2B";
		tlv += HexUtil.lengthHex(value.length()/2);
		tlv += value;
		
		// The index advances before the send, so the next call moves on to the following entry.
		chunkCount++;
		
		retryCount = 0;
		currentCommand = new ApduCommand(CommandCode.SEND_ENTRY_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(tlv));
		commLink.send(currentCommand);
		
	}
	
	/**
	 * Sends the caller's hex string as the value of a DF0A TLV in a GET_TAG_DATA command, with no
	 * check on the individual tags; a delegate gets CMD_NOT_SUPPORT.
	 */
	protected void sendDataPacket(final String data) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					controller.notifyError(ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}
				
				// check data
				if (!HexUtil.isHex(data)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				
				String txnData = "DF0A";
				txnData += HexUtil.lengthHex(data.length()/2);
				txnData += data;
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.GET_TAG_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(txnData));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Requests a public key selected by "rid" (sent as DF824B) and "index" (sent as 9F22); with a
	 * delegate, the map goes to checkCard instead.
	 */
	protected void getPublicKey(final Hashtable<String, String> params) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					DeviceController.delegate.checkCard(params);
					return;
				}
				
				// The whole map must pass isValidParams before any field is encoded; a failure is
				// reported as "Invalid input".
				if (!HexUtil.isValidParams(params)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid input");
					return;
				}
				
				String data = "";
				try {
					Object temp;
					if (params != null) {
						temp = params.get("rid");
						if (temp != null) {
							String str1 = HexUtil.toTlv(temp, "DF824B");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
						
						temp = params.get("index");
						if (temp != null) {
							String str1 = HexUtil.toTlv(temp, "9F22");
							if (str1 != null) {
								data += str1;
							} else {
								controller.notifyError(ErrorCode.INPUT_INVALID, "");
								return;
							}
						}
					}
				} catch (Exception e) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.GET_PUBLIC_KEY, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * With a delegate, resetConnection is called instead of sending anything to the device.
	 */
	protected void clearPinBuffer() {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					DeviceController.delegate.resetConnection();
					return;
				}
				
				// The payload is a DF28 tag with a zero length and no value bytes.
				String data = "DF28";
				data += HexUtil.lengthHex(0);
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.CLEAR_PIN, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Sends caller hex data as a DF3B TLV; a delegate receives the unmodified argument, which may
	 * be null.
	 */
	protected void sendResponseData(final String data) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					DeviceController.delegate.sendDataPacket(data);
					return;
				}
				
				// A null argument is treated as empty; empty data skips the hex check and goes out
				// as DF3B with length zero.
				String filteredData = data;
				if (filteredData == null) {
					filteredData = "";
				}
				
				if (!filteredData.equals("") && !HexUtil.isHex(filteredData)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				
				String dataInPacket = "DF3B";
				dataInPacket += HexUtil.lengthHex(filteredData.length()/2);
				dataInPacket += filteredData;
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.SEND_RESPONSE_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(dataInPacket));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	/**
	 * Only the "tsk" value is sent; "tkek", "tcmack" and "keyBundle" are held in static fields and
	 * are not part of this command.
	 */
	protected void loadTsk(final Hashtable<String, Object> params) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					controller.notifyError(ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}
				
				Object tmpTsk = null;
				pendingInput = params.get("tsk");
				// A null conversion result leaves dataToSend empty, so LOAD_TSK then goes out with
				// an empty payload.
				tmpTsk = HexUtil.toHexString(pendingInput, byte[].class);
				String dataToSend = "";
				if (tmpTsk != null) {
					dataToSend = (String)tmpTsk;
				}
				pendingOutput = params.get("tkek");
				pendingResult = params.get("tcmack");
				keyBundleData = params.get("keyBundle");
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.LOAD_TSK, (byte) 0, (byte) 0, HexUtil.hexToBytes(dataToSend));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
	protected void resetConnection() {
		// A delegate is reset through resetTerminal instead of stopping the link.
		if (DeviceController.delegate != null) {
			DeviceController.delegate.resetTerminal();
			return;
		}
		
		// Without a delegate, the link is stopped; the log is flushed only when debug logging is on.
		commLink.stop();
		if (DebugLog.enabled) {
			DebugLog.flush();
		}
	}
	
	/**
	 * Sends a fixed 12-hex-character (6-byte) prefix followed by the caller's hex data as a
	 * LOAD_KEYS command; a delegate gets CMD_NOT_SUPPORT.
	 */
	protected void loadKeys(final String data) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (commLink == null) {
					controller.notifyError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				}
				if (!controller.isReady()) {
					controller.handleNotReady();
					return;
				}
				
				if (commLink.connectionType() == ConnectionType.AUDIO) {
					if (!commLink.linkReady && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.linkReady && DeviceController.delegate == null) {
							return;
						}
					}
				}
				
				if (DeviceController.delegate != null) {
					controller.notifyError(ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}
				
				// Null or empty data sends only the prefix; no length field is computed for the
				// appended data.
				String filteredData = data;
				if (filteredData == null) {
					filteredData = "";
				}
				
				if (!filteredData.equals("") && !HexUtil.isHex(filteredData)) {
					controller.notifyError(ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				
				String dataInPacket = "";
				dataInPacket += "DD0400000000";
				dataInPacket += filteredData;
				
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.LOAD_KEYS, (byte) 0, (byte) 0, HexUtil.hexToBytes(dataInPacket));
				commLink.send(currentCommand);
				
			}
		})).start();
	}
	
}
