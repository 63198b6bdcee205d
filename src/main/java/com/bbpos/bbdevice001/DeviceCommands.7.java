/*
 * Builds terminal commands from caller settings and sends them to the card reader, each on its own
 * new thread so the caller never waits. Every method runs the same guard first: no link reports
 * COMM_LINK_UNINITIALIZED, a non-idle controller gets onDeviceBusy, and an audio link that is not
 * ready is prepared once, returning with no callback if it is still not ready. If a delegate is
 * set, some commands are forwarded to it and the rest are refused with CMD_NOT_SUPPORT. Otherwise
 * the settings are packed as hex TLV text and wrapped in an ApduCommand with P1 and P2 of zero.
 * That command is stored in the static command field, retryCount is reset, and the command is
 * passed to commLink.send.
 */
package com.bbpos.bbdevice001;
import java.util.Hashtable;
import java.util.List;

class DeviceCommands {
	private static String[] additionalParameter;
	private static DeviceController controller;
	private static CommLink commLink;
	/**
	 * The last APDU built by any caller; being static, it is shared by all instances and replaced
	 * on each send.
	 */
	private static ApduCommand command;
	/**
	 * Set to zero just before each new command is built here.
	 */
	private static int retryCount;
	protected static String errorMessage = "";
	/**
	 * Cleared by both EMV tag set loads once their command has been sent.
	 */
	protected static boolean initialized = false;
	/**
	 * loadPartialEmvTagSet sets this before sending, while loadEmvTagSet clears it after sending.
	 */
	protected static boolean busy = false;
	protected static boolean secondBusy = false;
	private static boolean paused = false;
	/**
	 * Set by queryConnectionType: 1 on a USB link, 0 otherwise.
	 */
	protected int sequenceNumber = 0;
	/**
	 * Cleared by queryConnectionType before each query is sent.
	 */
	protected List<AIDSet> aidList = null;

	/**
	 * Optional map keys become TLVs in a fixed order set by this code, not by the map. Absent keys
	 * are skipped. A value that toTlv cannot encode, or any exception, reports INPUT_INVALID and
	 * sends nothing.
	 */
	protected void setNfcConfig(final Hashtable<String, Object> configMap) {
		// Work runs on a new thread, so failures arrive as controller callbacks, never as
		// exceptions to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				// With a delegate present, this command has no forwarding target and is refused.
				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				// Holds concatenated TLVs as hex text, later turned into the APDU data bytes.
				String values = "";
				try {
					Object object = null;
					if ((object = configMap.get("nfcCardDetectionTimeout")) != null) {
						String temp = HexUtil.toTlv(object, "DF60");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("nfcOperationMode")) != null) {
						String temp = HexUtil.toTlv(object, "DF8361");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("terminalMode")) != null) {
						String temp = HexUtil.toTlv(object, "DF8610");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("vasFilter")) != null) {
						String temp = HexUtil.toTlv(object, "DF8613");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("merchantID")) != null) {
						// each merchant ID is prefixed with its one-byte index and wrapped in DF8611; all of them go into E6
						String temp = "";
						// A value that is not a String[] throws ClassCastException, and a null
						// element throws when compared. Both land in the catch below as
						// INPUT_INVALID.
						String[] strings = ((String[]) object);
						// The 200 cap keeps the index prefix within one byte, at most C8 for i =
						// 199.
						for (int i = 0; i < strings.length && i < 200; i++) {
							// Empty entries are skipped but keep their slot, so index numbers stay
							// tied to array positions. For ["", "x"], only index 02 is sent.
							if (strings[i].equalsIgnoreCase("")) {
								continue;
							}
							// For i = 0 the value starts with "01", followed by the hex of the
							// string, and the whole is wrapped as a DF8611 TLV.
							String temp2 = HexUtil.toTlv((Object) (String.format("%02X", (i + 1)) + HexUtil.toHex(strings[i])), "DF8611");
							if (temp2 == null) {
								controller.onError(DeviceController.Error.INPUT_INVALID, "");
								return;
							}
							temp += temp2;
						}
						// The length counts bytes, which is hex characters over two. For example,
						// 40 hex characters of entries encode a length of 20. E6 is still
						// appended, wrapping an empty value, when every entry was empty.
						values += "E6" + HexUtil.encodeLength((temp.length() / 2)) + temp;
					}
					if ((object = configMap.get("merchantURL")) != null) {
						String temp = HexUtil.toTlv(object, "DF8612");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
				} catch (Exception e) {
					controller.onError(DeviceController.Error.INPUT_INVALID, "");
					return;
				}

				// Reset before the new command replaces the shared one.
				retryCount = 0;
				command = new ApduCommand(CommandCode.SET_NFC_CONFIG, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * Sends the fixed CommandCode.DF59_VALUE bytes as a single DF59 TLV, with no caller input.
	 */
	protected void sendDf59() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				String values = HexUtil.bytesToHex(CommandCode.DF59_VALUE);
				// A 16-byte value gives 32 hex characters, so encodeLength(16) goes between the
				// tag and the value.
				values = "DF59" + HexUtil.encodeLength((values.length() / 2)) + values;
				retryCount = 0;
				command = new ApduCommand(CommandCode.SEND_DF59, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * Same flow as setNfcConfig with three optional keys: DF61, CA and DF03. Any toTlv failure or
	 * exception stops the send with INPUT_INVALID.
	 */
	protected void setPinEntryConfig(final Hashtable<String, Object> configMap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				String values = "";
				try {
					Object object = null;
					if ((object = configMap.get("pinEntryTimeout")) != null) {
						String temp = HexUtil.toTlv(object, "DF61");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("randomNumber")) != null) {
						String temp = HexUtil.toTlv(object, "CA");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("pan")) != null) {
						String temp = HexUtil.toTlv(object, "DF03");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
				} catch (Exception e) {
					controller.onError(DeviceController.Error.INPUT_INVALID, "");
					return;
				}

				retryCount = 0;
				command = new ApduCommand(CommandCode.SET_PIN_ENTRY_CONFIG, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * This command is forwarded to a delegate when one exists, rather than refused.
	 */
	protected void queryConnectionType() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					DeviceController.delegate.queryConnectionType();
					return;
				}

				retryCount = 0;
				// On USB, the query carries one TLV DF824A with the one-byte value 00. Other links
				// send no data. Both branches reset aidList.
				if (getMode() == DeviceController.ConnectionType.USB) {
					sequenceNumber = 1;
					aidList = null;
					String values = "DF824A" + HexUtil.encodeLength(1) + "00";
					command = new ApduCommand(CommandCode.QUERY_CONNECTION_TYPE, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				} else {
					sequenceNumber = 0;
					aidList = null;
					command = new ApduCommand(CommandCode.QUERY_CONNECTION_TYPE, (byte) 0x00, (byte) 0x00, null);
				}
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * Packs the optional receipt count (DF19) and reprint timeout (DF62). With neither key
	 * present, the data is empty hex text.
	 */
	protected void setReceiptConfig(final Hashtable<String, Object> configMap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				String values = "";
				try {
					Object object = null;
					if ((object = configMap.get("numOfReceipt")) != null) {
						String temp = HexUtil.toTlv(object, "DF19");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
					if ((object = configMap.get("reprintTimeout")) != null) {
						String temp = HexUtil.toTlv(object, "DF62");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
				} catch (Exception e) {
					controller.onError(DeviceController.Error.INPUT_INVALID, "");
					return;
				}

				retryCount = 0;
				command = new ApduCommand(CommandCode.SET_RECEIPT_CONFIG, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * Sends a fixed list of tag names, not values, wrapped in a DF0A TLV. A delegate receives its
	 * own loadEmvTagSet call instead.
	 */
	protected void loadEmvTagSet() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					DeviceController.delegate.loadEmvTagSet();
					return;
				}

				// list of tags, wrapped in a DF0A TLV
				String values = "";
				values += "D3";
				values += "DF12";
				values += "D7";
				values += "D6";
				values += "D8";
				values += "D9";
				values += "DF8239";
				values += "DA";
				values += "DB";
				values += "DF05";
				values += "DF06";
				values += "DF07";
				values += "DF31";
				values += "DF3F";
				values += "DF40";
				values += "D4";
				values += "DF5D";
				values += "DF5E";
				values += "DF25";
				values += "DF10";
				values += "DF0F";
				values += "DF826E";
				values += "DF8328";
				values += "DF8237";
				values += "DF08";
				values += "DF8349";
				values += "DF834A";
				values += "DF834F";
				values += "DF8363";
				values += "DF5F";

				// The list totals 120 hex characters, so the DF0A length is 60 bytes. Adding or
				// removing a tag changes this automatically.
				String valuesHeader = "DF0A";
				valuesHeader += HexUtil.encodeLength((values.length() / 2));
				values = valuesHeader + values;

				retryCount = 0;
				command = new ApduCommand(CommandCode.LOAD_EMV_TAG_SET, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);

				// Both flags are cleared after send returns, not when the reader answers.
				initialized = false;
				busy = false;
			}
		}).start();
	}

	/**
	 * Sends only nfcCardRemovalTimeout, encoded under DF60, the same tag setNfcConfig uses for the
	 * detection timeout. The command code is what tells the two apart.
	 */
	protected void setNfcRemovalTimeout(final Hashtable<String, Object> configMap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				String values = "";
				try {
					Object object = null;
					// An absent key is not an error here, so the command then goes out with empty
					// data.
					if ((object = configMap.get("nfcCardRemovalTimeout")) != null) {
						String temp = HexUtil.toTlv(object, "DF60");
						if (temp == null) {
							controller.onError(DeviceController.Error.INPUT_INVALID, "");
							return;
						}
						values += temp;
					}
				} catch (Exception e) {
					controller.onError(DeviceController.Error.INPUT_INVALID, "");
					return;
				}

				retryCount = 0;
				command = new ApduCommand(CommandCode.SET_NFC_REMOVAL_TIMEOUT, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);
			}
		}).start();
	}

	/**
	 * Sends the same tag list as loadEmvTagSet without DF8363 and DF5F, with DF08 moved after
	 * DF834A. A delegate still gets the full loadEmvTagSet call.
	 */
	protected void loadPartialEmvTagSet() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					DeviceController.delegate.loadEmvTagSet();
					return;
				}

				// list of tags, wrapped in a DF0A TLV
				String values = "";
				values += "D3";
				values += "DF12";
				values += "D7";
				values += "D6";
				values += "D8";
				values += "D9";
				values += "DF8239";
				values += "DA";
				values += "DB";
				values += "DF05";
				values += "DF06";
				values += "DF07";
				values += "DF31";
				values += "DF3F";
				values += "DF40";
				values += "D4";
				values += "DF5D";
				values += "DF5E";
				values += "DF25";
				values += "DF10";
				values += "DF0F";
				values += "DF826E";
				values += "DF8328";
				values += "DF8237";
				values += "DF8349";
				values += "DF834A";
				values += "DF08";
				values += "DF834F";
				// This list totals 110 hex characters, so the DF0A length is 55 bytes.
				String valuesHeader = "DF0A";
				valuesHeader += HexUtil.encodeLength((values.length() / 2));
				values = valuesHeader + values;

				retryCount = 0;
				// Unlike the full load, busy is raised before sending. initialized is cleared
				// after.
				busy = true;
				command = new ApduCommand(CommandCode.LOAD_EMV_TAG_SET, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(values));
				commLink.send(command);

				initialized = false;
			}
		}).start();
	}

	/**
	 * Values are expected as ready hex text and are wrapped directly, not through toTlv, with
	 * length = characters / 2. The result goes to sendTlvQuery instead of a command built here, so
	 * retryCount and command are not touched in this method.
	 */
	protected void setEmvAppParams(final Hashtable<String, String> ht) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.onError(DeviceController.Error.CMD_NOT_SUPPORT, "");
					return;
				}

				String values = "";
				if (ht.containsKey("appIndex")) {
					// keep the last 8 digits, left-padded with zeros
					String s = ht.get("appIndex");
					if (s.length() > 8) {
						s = s.substring(s.length() - 8);
					}
					while (s.length() < 8) {
						s = "0" + s;
					}
					values += "DF837C" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("aid")) {
					String s = ht.get("aid");
					// An empty aid is replaced by 32 F characters, so 9F06 gets a length of 16
					// bytes.
					if (s == null || s.equalsIgnoreCase("")) {
						s = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
					}
					// For example, a 14-character aid gives encodeLength(7).
					values += "9F06" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("appVersion")) {
					String s = ht.get("appVersion");
					values += "9F09" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("terminalFloorLimit")) {
					String s = ht.get("terminalFloorLimit");
					values += "9F1B" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactTACDefault")) {
					String s = ht.get("contactTACDefault");
					values += "DF8120" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactTACDenial")) {
					String s = ht.get("contactTACDenial");
					values += "DF8121" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactTACOnline")) {
					String s = ht.get("contactTACOnline");
					values += "DF8122" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("defaultTDOL")) {
					String s = ht.get("defaultTDOL");
					values += "97" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("defaultDDOL")) {
					String s = ht.get("defaultDDOL");
					values += "9F49" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessTransactionLimit")) {
					String s = ht.get("contactlessTransactionLimit");
					values += "DF24" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessCVMRequiredLimit")) {
					String s = ht.get("contactlessCVMRequiredLimit");
					values += "DF26" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessFloorLimit")) {
					String s = ht.get("contactlessFloorLimit");
					values += "DF23" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessTACDefault")) {
					String s = ht.get("contactlessTACDefault");
					values += "DF20" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessTACDenial")) {
					String s = ht.get("contactlessTACDenial");
					values += "DF21" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessTACOnline")) {
					String s = ht.get("contactlessTACOnline");
					values += "DF22" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				if (ht.containsKey("contactlessTransactionLimitODCV")) {
					String s = ht.get("contactlessTransactionLimitODCV");
					values += "DF25" + HexUtil.encodeLength((s.length() / 2)) + s;
				}
				// Unlike the other setters, an empty parameter set is rejected with INPUT_INVALID
				// instead of being sent.
				if (values.equalsIgnoreCase("")) {
					controller.onError(DeviceController.Error.INPUT_INVALID, "");
					return;
				}

				sendTlvQuery(values);
			}
		}).start();
	}

	/**
	 * Forwarded to a delegate when one exists. Otherwise it clears paused and sends RESET_TERMINAL
	 * with no data.
	 */
	protected void resetTerminal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.onError(DeviceController.Error.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isIdle()) {
					controller.onDeviceBusy();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.ready && DeviceController.delegate == null) {
					commLink.prepare();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					DeviceController.delegate.resetTerminal();
					return;
				}

				// paused is cleared before the reset command is sent.
				paused = false;
				retryCount = 0;
				command = new ApduCommand(CommandCode.RESET_TERMINAL, (byte) 0x00, (byte) 0x00, null);
				commLink.send(command);
			}
		}).start();
	}
}
