/*
 * Builds device commands as hex TLV payloads and sends them over the shared static comm link.
 * Every command method except showMessage runs on a new thread and follows the same path. It
 * reports COMM_LINK_UNINITIALIZED when the link is null, or asks the controller to reconnect when
 * it is not ready. It tries one connect for an unconnected audio link, then either hands the
 * request to DeviceController.delegate or encodes its inputs, resets retryCount, stores the
 * command in currentCommand and sends it. Several methods wrap another command's code under DF59
 * inside a WRAPPED_COMMAND.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice001.DeviceController.ConnectionType;
import com.bbpos.bbdevice001.DeviceController.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Pattern;

class DeviceCommands {
	/**
	 * Shared by every command thread; used to report errors, check readiness and trigger
	 * reconnects.
	 */
	private static DeviceController controller;
	/**
	 * Checked for null first in every threaded command; a null link ends the request with
	 * COMM_LINK_UNINITIALIZED and nothing is sent.
	 */
	private static CommLink commLink;

	protected static String lastError = "";

	protected static boolean initialized = false;

	protected static boolean busy2 = false;

	protected int commandCount = 0;

	/**
	 * Holds the most recently built command; each method overwrites it just before sending, from
	 * its own thread, with no locking.
	 */
	private static ApduCommand currentCommand;

	/**
	 * Only read here by sendSamInit, which checks whether its command code is REQUEST_PIN to
	 * choose which code to wrap.
	 */
	private static ApduCommand pendingCommand;

	/**
	 * Set to 0 before every new command is stored and sent, so each command starts with a fresh
	 * retry count.
	 */
	private static int retryCount = 0;

	/**
	 * Picks the command from which keys are present. If index, encSK and kcv all exist, it sends
	 * LOAD_SESSION_KEY built from DF47, DF4A and DF4B. Otherwise it sends LOAD_WORK_KEYS built
	 * from whichever of encDataKey, encPinKey, encMacKey and data are present. A null TLV result
	 * or any exception aborts with INPUT_INVALID before anything is sent.
	 */
	protected void loadKeys(final Hashtable<String, String> ksn) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					// A request made while the controller is not ready is dropped after the
					// reconnect call, not queued, so the caller has to issue it again.
					controller.reconnect();
				} else {
					// Only an audio link is connected on demand here; if that single attempt fails
					// and no delegate is set, the method returns without reporting any error.
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					// With a delegate in place, key loading is refused with CMD_NOT_SUPPORT
					// instead of being forwarded.
					if (DeviceController.delegate != null) {
						controller.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
						return;
					}
					String apduHex = "";
					// Because a Hashtable cannot hold null values, a present key always has a
					// non-null value, so the three get checks inside this branch always pass.
					if (ksn.containsKey("index") && ksn.containsKey("encSK") && ksn.containsKey("kcv")) {
						try {
							if (ksn != null) {
								if (ksn.get("index") != null) {
									// TLVs are appended in the fixed order DF47, DF4A, DF4B,
									// whatever order the table holds them in.
									String ksnHex = HexUtil.encodeTlv(ksn.get("index"), "DF47");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
								if (ksn.get("encSK") != null) {
									String ksnHex = HexUtil.encodeTlv(ksn.get("encSK"), "DF4A");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
								if (ksn.get("kcv") != null) {
									String ksnHex = HexUtil.encodeTlv(ksn.get("kcv"), "DF4B");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
							}
						} catch (Exception e) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						}
						retryCount = 0;
						currentCommand = new ApduCommand(CommandCode.LOAD_SESSION_KEY, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					} else {
						try {
							if (ksn != null) {
								if (ksn.get("encDataKey") != null) {
									// Work-key TLVs are appended in the order DF8255, DF8254,
									// DF8256, DF827D, which follows the code rather than tag
									// number.
									String ksnHex = HexUtil.encodeTlv(ksn.get("encDataKey"), "DF8255");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
								if (ksn.get("encPinKey") != null) {
									String ksnHex = HexUtil.encodeTlv(ksn.get("encPinKey"), "DF8254");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
								if (ksn.get("encMacKey") != null) {
									String ksnHex = HexUtil.encodeTlv(ksn.get("encMacKey"), "DF8256");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
								if (ksn.get("data") != null) {
									String ksnHex = HexUtil.encodeTlv(ksn.get("data"), "DF827D");
									if (ksnHex == null) {
										controller.reportError(ErrorCode.INPUT_INVALID, "");
										return;
									} else {
										apduHex += ksnHex;
									}
								}
							}
						} catch (Exception e) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						}
						retryCount = 0;
						currentCommand = new ApduCommand(CommandCode.LOAD_WORK_KEYS, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					}
					// One send serves both branches, after currentCommand has been replaced and
					// retryCount cleared.
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Asks the device for a key check by sending WRAPPED_COMMAND with KEY_CHECK inside DF59; with
	 * a delegate it calls performKeyCheck instead.
	 */
	protected void sendKeyCheck() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.performKeyCheck();
						return;
					}
					// The DF59 tag carries the code of the targeted command
					String innerApduHex = HexUtil.bytesToHex(CommandCode.KEY_CHECK);
					// The length passed to encodeLength is in bytes: a two-byte command code gives
					// four hex characters, so 4 / 2 = 2.
					String apduHex = "DF59" + HexUtil.encodeLength(innerApduHex.length() / 2) + innerApduHex;
					retryCount = 0;
					// The outer command's only data is the single DF59 TLV built above.
					currentCommand = new ApduCommand(CommandCode.WRAPPED_COMMAND, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Sends a PIN as SEND_PIN with the digits under DF28; a delegate receives the PIN through
	 * requestTag without validation.
	 */
	protected void sendPin(final String PIN) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.requestTag(PIN);
						return;
					}
					// Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0-9, so the PIN must
					// be 4 to 12 ASCII digits. A null or bad PIN reports INPUT_INVALID and then
					// starts sendSamInit on another thread.
					if (PIN == null || !Pattern.matches("\\d{4,12}", PIN)) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");

						sendSamInit();
						return;
					}
					// One byte per digit
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch = 0;
					for (int i = 0; i < PIN.length(); i += 1) {
						// parseInt cannot fail here because the pattern above already limited
						// every character to 0-9.
						ch = Integer.parseInt(PIN.substring(i, i + 1));
						baos.write(ch);
					}
					String hexData = HexUtil.bytesToHex(baos.toByteArray());
					// Example: PIN "1234" becomes bytes 01 02 03 04, hex "01020304", four bytes,
					// so the payload is DF28, then encodeLength(4), then "01020304".
					String apduHex = "DF28" + HexUtil.encodeLength(hexData.length() / 2) + hexData;
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.SEND_PIN, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Builds NFC_OPERATION from whichever NDEF and Mifare/DesFire options are set in configTable,
	 * each under its own tag. The order follows the code, not tag number: DF8508 goes before
	 * DF8500.
	 */
	protected void mifareOperation(final Hashtable<String, Object> configTable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						controller.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
						return;
					}
					String apduHex = "";
					// A null configTable throws on the first get inside this try, so it is
					// reported as INPUT_INVALID rather than escaping the thread.
					try {
						if (configTable.get("readNdefRecord") != null) {
							String ndefRecord = HexUtil.encodeTlv(configTable.get("readNdefRecord"), "DF8358");
							if (ndefRecord == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += ndefRecord;
							}
						}
						if (configTable.get("writeNdefRecord") != null) {
							String ndefRecord = HexUtil.encodeTlv(configTable.get("writeNdefRecord"), "DF8359");
							if (ndefRecord == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += ndefRecord;
							}
						}
						if (configTable.get("mifareCardAuthType") != null) {
							String mifareCardType = HexUtil.encodeTlv(configTable.get("mifareCardAuthType"), "DF8508");
							if (mifareCardType == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareCardType;
							}
						}
						if (configTable.get("mifareCardKey") != null) {
							String mifareCardKey = HexUtil.encodeTlv(configTable.get("mifareCardKey"), "DF8500");
							if (mifareCardKey == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareCardKey;
							}
						}
						if (configTable.get("mifareCardKeyNumber") != null) {
							String mifareCardKeyNumber = HexUtil.encodeTlv(configTable.get("mifareCardKeyNumber"), "DF8502");
							if (mifareCardKeyNumber == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareCardKeyNumber;
							}
						}
						if (configTable.get("mifareCardBlockNumber") != null) {
							String mifareCardBlockNumber = HexUtil.encodeTlv(configTable.get("mifareCardBlockNumber"), "DF8501");
							if (mifareCardBlockNumber == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareCardBlockNumber;
							}
						}
						if (configTable.get("mifareDesFireCardAID") != null) {
							String mifareDesFireCardAID = HexUtil.encodeTlv(configTable.get("mifareDesFireCardAID"), "DF8503");
							if (mifareDesFireCardAID == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardAID;
							}
						}
						if (configTable.get("mifareDesFireCardFID") != null) {
							String mifareDesFireCardFID = HexUtil.encodeTlv(configTable.get("mifareDesFireCardFID"), "DF8504");
							if (mifareDesFireCardFID == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardFID;
							}
						}
						if (configTable.get("mifareDesFireCardFileOffset") != null) {
							String mifareDesFireCardFileOffset = HexUtil.encodeTlv(configTable.get("mifareDesFireCardFileOffset"), "DF8505");
							if (mifareDesFireCardFileOffset == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardFileOffset;
							}
						}
						if (configTable.get("mifareDesFireCardDataLength") != null) {
							String mifareDesFireCardDataLength = HexUtil.encodeTlv(configTable.get("mifareDesFireCardDataLength"), "DF8506");
							if (mifareDesFireCardDataLength == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardDataLength;
							}
						}
						if (configTable.get("mifareDesFireCardCommand") != null) {
							String mifareDesFireCardCommand = HexUtil.encodeTlv(configTable.get("mifareDesFireCardCommand"), "DF8509");
							if (mifareDesFireCardCommand == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardCommand;
							}
						}
						if (configTable.get("mifareDesFireCardCommandData") != null) {
							String mifareDesFireCardCommandData = HexUtil.encodeTlv(configTable.get("mifareDesFireCardCommandData"), "DF850A");
							if (mifareDesFireCardCommandData == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += mifareDesFireCardCommandData;
							}
						}
					} catch (Exception e) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					retryCount = 0;
					// If no option is set, the command is still sent with an empty payload.
					currentCommand = new ApduCommand(CommandCode.NFC_OPERATION, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));

					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Same DF59 wrapping as sendKeyCheck, but with the KEY_INFO code; delegates are refused with
	 * CMD_NOT_SUPPORT.
	 */
	protected void sendKeyInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						controller.reportError(ErrorCode.CMD_NOT_SUPPORT, "");
						return;
					}
					String innerApduHex = HexUtil.bytesToHex(CommandCode.KEY_INFO);
					String apduHex = "DF59" + HexUtil.encodeLength(innerApduHex.length() / 2) + innerApduHex;
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.WRAPPED_COMMAND, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Sends a six-byte key as SIX_BYTE_KEY under DF04; with a delegate, keyData goes to
	 * sendResponse with no length check.
	 */
	protected void sendSixByteKey(final String keyData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.sendResponse(keyData);
						return;
					}
					String apduHex = "";
					// The key must be exactly 12 characters, giving six two-digit pairs.
					if (keyData.length() != 12) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					try {
						// Each pair of decimal digits becomes one byte
						byte[] byteData = new byte[keyData.length() / 2];
						for (int i = 0; i < keyData.length() - 1; i += 2) {
							// Pairs are parsed as decimal, not hex: "010203040506" gives 01 02 03
							// 04 05 06, and a pair "99" gives 0x63. A non-numeric pair throws
							// NumberFormatException, which is reported as INPUT_INVALID.
							byteData[i / 2] = (byte) (Integer.parseInt(keyData.substring(i, i + 2)) & 0xff);
						}
						apduHex = HexUtil.bytesToHex(byteData);
					} catch (Exception e) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					String innerApduHex = apduHex;
					// Six bytes give twelve hex characters, so encodeLength receives 6.
					apduHex = "DF04" + HexUtil.encodeLength(innerApduHex.length() / 2) + innerApduHex;
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.SIX_BYTE_KEY, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Sends SELECT_SAM_SLOT with samCardSlotNumber under DF8354. A null table or a missing slot
	 * number sends the command with an empty payload instead of an error.
	 */
	protected void selectSamSlot(final Hashtable<String, Object> selectSlot) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.sendKeyInfo();
						return;
					}
					String apduHex = "";
					try {
						if (selectSlot != null) {
							if (selectSlot.get("samCardSlotNumber") != null) {
								String ksnHex = HexUtil.encodeTlv(selectSlot.get("samCardSlotNumber"), "DF8354");
								if (ksnHex == null) {
									controller.reportError(ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									apduHex += ksnHex;
								}
							}
						}
					} catch (Exception e) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.SELECT_SAM_SLOT, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Called by clients and also by sendPin after rejecting a PIN. Each call starts its own thread
	 * and sends a WRAPPED_COMMAND.
	 */
	protected void sendSamInit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.sendKeyCheck();
						return;
					}
					String innerApduHex;
					// Arrays.equals compares the byte contents of the command codes. REQUEST_PIN
					// is wrapped only when the pending command carries that code; every other
					// case, including no pending command, wraps SEND_PIN.
					if (pendingCommand != null && Arrays.equals(pendingCommand.getCommandCode(), CommandCode.REQUEST_PIN)) {
						innerApduHex = HexUtil.bytesToHex(CommandCode.REQUEST_PIN);
					} else {
						innerApduHex = HexUtil.bytesToHex(CommandCode.SEND_PIN);
					}
					String apduHex = "DF59" + HexUtil.encodeLength(innerApduHex.length() / 2) + innerApduHex;
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.WRAPPED_COMMAND, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread with no link checks. While DebugLog.busy is set it reports
	 * DEVICE_BUSY; otherwise it forwards to the delegate when one exists and always logs the
	 * message.
	 */
	protected void showMessage(String message) {
		if (DebugLog.busy) {
			controller.reportError(ErrorCode.DEVICE_BUSY, "");
		} else {
			if (DeviceController.delegate != null) {
				DeviceController.delegate.showMessage(message);
			}
			DebugLog.log(message);
		}
	}

	/**
	 * Passes a raw APDU either to the delegate or, on the direct path, inside SEND_APDU with the
	 * APDU under DF14 and an optional length under DF43.
	 */
	protected void sendApdu(final Hashtable<String, Object> apduTable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						try {
							String apdu = (String) apduTable.get("apdu");
							// Concatenating with "" lets apduLength be an Integer or a numeric
							// String. A missing value becomes "null", fails to parse, and is
							// reported as INPUT_INVALID.
							int apduLength = Integer.parseInt(apduTable.get("apduLength") + "");
							DeviceController.delegate.exchangeApdu(apdu, apduLength);
						} catch (Exception e) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
						}
						return;
					}
					String apduHex = "";
					try {
						// On the direct path the APDU is required, but apduLength may be left out,
						// in which case DF43 is simply not appended.
						if (apduTable.get("apdu") == null) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						}
						String apduHex1 = HexUtil.encodeTlv(apduTable.get("apdu"), "DF14");
						if (apduHex1 == null) {
							controller.reportError(ErrorCode.INPUT_INVALID, "");
							return;
						} else {
							apduHex += apduHex1;
						}
						if (apduTable.get("apduLength") != null) {
							String apduHex2 = HexUtil.encodeTlv(apduTable.get("apduLength"), "DF43");
							if (apduHex2 == null) {
								controller.reportError(ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								apduHex += apduHex2;
							}
						}
					} catch (Exception e) {
						controller.reportError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.SEND_APDU, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

	/**
	 * Requests the version by wrapping the VERSION code under DF59 in a WRAPPED_COMMAND, built the
	 * same way as the key check and key info requests.
	 */
	protected void getVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!controller.isReady()) {
					controller.reconnect();
				} else {
					if (commLink.getConnectionType() == ConnectionType.AUDIO && !commLink.connected && DeviceController.delegate == null) {
						commLink.connect();
						if (!commLink.connected && DeviceController.delegate == null) {
							return;
						}
					}
					if (DeviceController.delegate != null) {
						DeviceController.delegate.clearPinBuffer();
						return;
					}
					String innerApduHex = HexUtil.bytesToHex(CommandCode.VERSION);
					String apduHex = "DF59" + HexUtil.encodeLength(innerApduHex.length() / 2) + innerApduHex;
					retryCount = 0;
					currentCommand = new ApduCommand(CommandCode.WRAPPED_COMMAND, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(apduHex));
					commLink.send(currentCommand);
				}
			}
		}).start();
	}

}
