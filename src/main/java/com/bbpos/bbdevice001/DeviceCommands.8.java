/*
 * Sends configuration and control commands to an attached device and encodes their input as hex
 * tag-length-value data. Most methods start a new thread and return at once. Each such thread
 * first runs the same gate: the link must exist and be connected, and an audio link that is not
 * ready is waited on. Then the thread either hands the call to DeviceController.delegate when one
 * is set, or rejects it with CMD_NOT_SUPPORT, or validates the input and sends through commLink.
 * Errors go out through controller.reportError rather than exceptions, and the link, command and
 * tag-table state are static, so they are shared by every instance and thread.
 */
package com.bbpos.bbdevice001;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The static fields are written from the worker threads started below, so commands issued close
 * together all share currentCommand, retryCount and the tag-table arrays.
 */
class DeviceCommands {

	protected static int currentState = -1;
	protected static String lastError = "";
	protected static boolean initialized = false;
	protected static boolean busy = false;
	/**
	 * In the shown code only abort sets this, just before it sends the ABORT command.
	 */
	private static boolean paused = false;

	private static CommLink commLink;

	/**
	 * Set back to 0 before each new command is stored in currentCommand, so every send starts with
	 * a fresh count.
	 */
	private static int retryCount;
	/**
	 * Each sending method replaces currentCommand with the command it is about to send, so this
	 * holds the most recent one.
	 */
	private static ApduCommand currentCommand, pendingCommand;
	private static DeviceController controller;

	/**
	 * Set to true by loadTagTable only after sendEntryTriple has been called for a newly loaded
	 * table.
	 */
	private static boolean initialized2 = false;
	/**
	 * The table arrays are filled by loadTagTable in ascending key order and share one index, so
	 * index i in each refers to the same table entry; extraValues holds the extra strings of a
	 * type "15" entry.
	 */
	private static String[] entryValues, extraValues;
	private static String[] commandNames;
	private static String[] commandTags;
	private static int[] commandIds;
	/**
	 * Both counters are reset to 0 each time a new tag table is loaded, before the first entries
	 * are sent.
	 */
	private static int blockCount, chunkCount;
	/**
	 * Replaced with an empty table on every successful loadTagTable call.
	 */
	private static Hashtable<Integer, String> errorMessages;

	protected int commandCount = 0;

	/**
	 * Sends the mobile network (APN) settings to the device.
	 *
	 * @param apnSettings
	 *            Network settings. All of these keys are required:
	 *
	 *            <table border="1">
	 *            <tr>
	 *            <td><b>Key</b></td>
	 *            <td><b>Description</b></td>
	 *            </tr>
	 *            <tr>
	 *            <td>operator</td>
	 *            <td>The mobile operator, 1 to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>apn</td>
	 *            <td>Access Point Name, 1 to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>username</td>
	 *            <td>Username, up to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>password</td>
	 *            <td>Password, up to 63 characters</td>
	 *            </tr>
	 *            </table>
	 */
	protected void setApnConfig(final Hashtable<String, String> apnSettings) {
		(new Thread(new Runnable() {
			// The checks below run in a fixed order: missing link, then disconnected device, then
			// an audio link that is not ready yet. Only the audio case waits; if the link is still
			// not ready afterwards and no delegate has appeared, the call ends without reporting
			// anything.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				// With a delegate present, APN configuration is not forwarded; it is reported as
				// unsupported.
				if (DeviceController.delegate != null) {
					controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}

				// All four keys must be present. Hashtable allows no null values, so the get calls
				// below always return a string once these checks pass.
				if (!apnSettings.containsKey("operator")) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
							"Missing key \"operator\"");
					return;
				} else if (!apnSettings.containsKey("apn")) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
							"Missing key \"apn\"");
					return;
				} else if (!apnSettings.containsKey("username")) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
							"Missing key \"username\"");
					return;
				} else if (!apnSettings.containsKey("password")) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
							"Missing key \"password\"");
					return;
				}

				String operator = apnSettings.get("operator");
				// The operator and apn must be 1 to 63 characters. username and password are only
				// checked against the upper limit, so empty strings are allowed for them and
				// encode as a zero length byte.
				if (operator.length() <= 0) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"operator\". Length should be larger than 0 and smaller than 64");
					return;
				} else if (operator.length() >= 64) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"operator\". Length should be larger than 0 and smaller than 64");
					return;
				}

				String apn = apnSettings.get("apn");
				if (apn.length() <= 0) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"apn\". Length should be larger than 0 and smaller than 64");
					return;
				} else if (apn.length() >= 64) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"apn\". Length should be larger than 0 and smaller than 64");
					return;
				}

				String username = apnSettings.get("username");
				if (username.length() >= 64) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"username\". Length should be smaller than 64");
					return;
				}

				String password = apnSettings.get("password");
				if (password.length() >= 64) {
					controller
							.reportError(DeviceController.ErrorCode.INPUT_INVALID,
									"Invalid length \"password\". Length should be smaller than 64");
					return;
				}
				// The first length byte counts the operator plus the "01" byte that follows it,
				// because both sit in one length-prefixed field. Example: operator "AB", apn "X",
				// empty username and password give the bytes 03 01 41 42 01 58 00 00. Each length
				// fits in one byte because the checks above cap every string at 63 characters.
				String encodedValue = HexUtil.byteToHex((byte) (operator.length() + 1))
						+ "01";
				encodedValue += HexUtil.stringToHex(operator);
				encodedValue += HexUtil.byteToHex((byte) apn.length());
				encodedValue += HexUtil.stringToHex(apn);
				encodedValue += HexUtil.byteToHex((byte) username.length());
				encodedValue += HexUtil.stringToHex(username);
				encodedValue += HexUtil.byteToHex((byte) password.length());
				encodedValue += HexUtil.stringToHex(password);
				// The length is taken from the hex string as characters / 2, which gives the byte
				// count of the body; the 8-byte body in the example above gets DF8238 plus the
				// encoded 8 in front.
				encodedValue = "DF8238" + HexUtil.intToHex(encodedValue.length() / 2)
						+ encodedValue;
				// the DF8238 entry is followed by an E0 template holding it again
				encodedValue += "E0" + HexUtil.intToHex(encodedValue.length() / 2)
						+ encodedValue;

				// The command is sent with P1 and P2 set to 0 and the encoded tags as its data.
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.SET_APN_CONFIG, (byte) 0,
						(byte) 0, HexUtil.hexToBytes(encodedValue));
				commLink.send(currentCommand);
			}
		})).start();
	}

	/**
	 * Aborts the current process on the device.
	 */
	protected void abort() {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				// A delegate takes over the abort, and the local paused flag is then left
				// unchanged.
				if (DeviceController.delegate != null) {
					DeviceController.delegate.abort();
					return;
				}

				paused = true;
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.ABORT, (byte) 0,
						(byte) 0, null);
				commLink.send(currentCommand);
			}
		})).start();
	}

	/**
	 * Sends the WiFi and server settings to the device. At least one of the
	 * keys has to be given.
	 *
	 * @param wifiSettings
	 *            Network settings. The keys include:
	 *
	 *            <table border="1">
	 *            <tr>
	 *            <td><b>Key</b></td>
	 *            <td><b>Description</b></td>
	 *            </tr>
	 *            <tr>
	 *            <td>ssid</td>
	 *            <td>SSID, 1 to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>password</td>
	 *            <td>WiFi password, up to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>url</td>
	 *            <td>Server URL, 1 to 63 characters</td>
	 *            </tr>
	 *            <tr>
	 *            <td>portNumber</td>
	 *            <td>Port number, 0 to 65535</td>
	 *            </tr>
	 *            </table>
	 */
	protected void setWifiConfig(final Hashtable<String, String> wifiSettings) {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}
				// WiFi configuration, like APN configuration, is reported as unsupported when a
				// delegate is set.
				if (DeviceController.delegate != null) {
					controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}

				// Each key is optional. Present keys are appended in the fixed order ssid
				// (DF8209), password (DF820A), url (DF8214), portNumber (DF8212), whatever order
				// the Hashtable holds them in.
				String encodedValue = "";
				if (wifiSettings.containsKey("ssid")) {
					String ssid = wifiSettings.get("ssid");
					// ssid and url must be 1 to 63 characters. password must be below 64
					// characters and may be empty.
					if (ssid.length() <= 0) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"ssid\". Length should be larger than 0 and smaller than 64");
						return;
					} else if (ssid.length() >= 64) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"ssid\". Length should be larger than 0 and smaller than 64");
						return;
					}
					String encodedSsid = HexUtil.stringToHex(wifiSettings.get("ssid"));
					encodedValue = "DF8209"
							+ HexUtil.intToHex(encodedSsid.length() / 2)
							+ encodedSsid;
				}
				if (wifiSettings.containsKey("password")) {
					String password = wifiSettings.get("password");
					if (password.length() < 0) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"password\". Length should be larger than or equal to 0 and smaller than 64");
						return;
					} else if (password.length() >= 64) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"password\". Length should be larger than or equal to 0 and smaller than 64");
						return;
					}
					String encodedPassword = HexUtil.stringToHex(wifiSettings
							.get("password"));
					encodedValue += "DF820A"
							+ HexUtil.intToHex(encodedPassword.length() / 2)
							+ encodedPassword;
				}
				if (wifiSettings.containsKey("url")) {
					String url = wifiSettings.get("url");
					if (url.length() <= 0) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"url\". Length should be larger than 0 and smaller than 64");
						return;
					} else if (url.length() >= 64) {
						controller
								.reportError(DeviceController.ErrorCode.INPUT_INVALID,
										"Invalid length \"url\". Length should be larger than 0 and smaller than 64");
						return;
					}
					String encodedUrl = HexUtil.stringToHex(wifiSettings.get("url"));
					encodedValue += "DF8214"
							+ HexUtil.intToHex(encodedUrl.length() / 2) + encodedUrl;
				}
				// The port string must parse as a decimal int in 0..65535. A string that does not
				// parse is caught below and reported as "Invalid \"portNumber\"".
				if (wifiSettings.containsKey("portNumber")) {
					String portNumberStr = wifiSettings.get("portNumber");
					try {
						int portNumber = Integer.parseInt(portNumberStr);
						if (portNumber < 0) {
							controller
									.reportError(DeviceController.ErrorCode.INPUT_INVALID,
											"Invalid length \"portNumber\". Port number should be larger than or equal to 0 and smaller than 65536");
							return;
						} else if (portNumber >= 65536) {
							controller
									.reportError(DeviceController.ErrorCode.INPUT_INVALID,
											"Invalid length \"portNumber\". Port number should be larger than or equal to 0 and smaller than 65536");
							return;
						}
						// port number in little-endian byte order
						byte[] bytes = ByteBuffer.allocate(4)
								.putInt(portNumber).array();
						// ByteBuffer writes the int big-endian, so the four bytes are read back
						// from last to first. Example: 8080 is 0x00001F90, which is stored as 00
						// 00 1F 90 and sent as 90 1F 00 00, a 4-byte value.
						String encodedPortNumber = HexUtil.byteToHex(bytes[3])
								+ HexUtil.byteToHex(bytes[2]) + HexUtil.byteToHex(bytes[1])
								+ HexUtil.byteToHex(bytes[0]);
						encodedValue += "DF8212"
								+ HexUtil.intToHex(encodedPortNumber.length() / 2)
								+ encodedPortNumber;

					} catch (Exception e) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
								"Invalid \"portNumber\"");
						return;
					}

				}
				// An empty result means none of the four keys was present, which is reported as
				// invalid input with no message.
				if (encodedValue.equalsIgnoreCase("")) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
					return;
				}
				// Unlike the other setters, the tags are passed to sendTlvQuery instead of being
				// wrapped in an ApduCommand here.
				sendTlvQuery(encodedValue);
			}
		})).start();
	}

	/**
	 * Resets the device.
	 */
	protected void resetDevice() {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				// A delegate performs the reset itself, and nothing is sent on commLink.
				if (DeviceController.delegate != null) {
					DeviceController.delegate.resetDevice();
					return;
				}

				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.RESET, (byte) 0,
						(byte) 0, null);
				commLink.send(currentCommand);
			}
		})).start();
	}

	/**
	 * Loads a table of tag commands and starts sending its entries.
	 *
	 * @param tagCommand
	 *            Entries keyed by number, sent in ascending key order. Each
	 *            value holds at least three strings: a 2-character type, a
	 *            14-character value and a third field. Only entries of type
	 *            "15" may hold more than three strings; the extra ones are
	 *            kept as well.
	 */
	protected void loadTagTable(final Hashtable<Integer, String[]> tagCommand) {
		// Uses the same connection gate as setApnConfig. The table is validated in full before any
		// shared state is changed, so a rejected table leaves the previously loaded arrays in
		// place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				// With a delegate present the table is passed on without validation.
				if (DeviceController.delegate != null) {
					DeviceController.delegate.loadTagTable(tagCommand);
					return;
				}

				if (tagCommand == null || tagCommand.size() == 0) {
					controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
					return;
				}

				List<String> firstList = new ArrayList<String>();
				List<String> secondList = new ArrayList<String>();
				List<String> thirdtList = new ArrayList<String>();

				// Integer keys sort numerically, so entries are checked and stored in ascending
				// key order. For example, keys 3, 1, 2 are processed as 1, 2, 3.
				Object[] commands = tagCommand.keySet().toArray();
				Arrays.sort(commands);

				for (int i = 0; i < commands.length; i++) {
					String[] commandArray = tagCommand.get(commands[i]);
					// Every entry needs at least three strings. Entries whose type is not "15"
					// must have exactly three.
					if (commandArray == null || commandArray.length < 3) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					} else if (!commandArray[0].equalsIgnoreCase("15")
							&& commandArray.length != 3) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					// Every string in the entry, including the extra ones, must be non-null and
					// non-empty. This runs before the length checks, so the calls to length()
					// below cannot fail on null.
					for (int j = 0; j < commandArray.length; j++) {
						if (commandArray[j] == null
								|| commandArray[j].length() == 0) {
							controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}

					// The type must be 2 characters and the second field 14 characters; the third
					// field must pass HexUtil.isValidField.
					if (commandArray[0].length() != 2) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					if (commandArray[1].length() != 14) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}
					if (!HexUtil.isValidField(commandArray[2])) {
						controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
						return;
					}

					firstList.add(commandArray[0]);
					secondList.add(commandArray[1]);
					thirdtList.add(commandArray[2]);

					// For a type "15" entry, extraValues is allocated again with length minus 3
					// slots, so after the loop it holds the extra strings of the last type "15"
					// entry processed. An entry of exactly three strings yields an empty array.
					if (commandArray[0].equalsIgnoreCase("15")) {
						extraValues = new String[commandArray.length - 3];
						for (int j = 0; j < extraValues.length; j++) {
							if (!HexUtil.isValidField(commandArray[j + 3])) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							extraValues[j] = commandArray[j + 3];
						}
					}
				}

				// Both counters are reset before sending starts, so sending begins with the first
				// entry of the new table.
				blockCount = 0;
				chunkCount = 0;

				// commandIds receives the sorted keys, in the same order as the three lists, which
				// keeps the parallel arrays aligned by index.
				commandIds = new int[thirdtList.size()];
				for (int i = 0; i < commands.length; i++) {
					commandIds[i] = (Integer) commands[i];
				}
				commandTags = new String[firstList.size()];
				for (int i = 0; i < firstList.size(); i++) {
					commandTags[i] = firstList.get(i);
				}
				entryValues = new String[secondList.size()];
				for (int i = 0; i < secondList.size(); i++) {
					entryValues[i] = secondList.get(i);
				}
				commandNames = new String[thirdtList.size()];
				for (int i = 0; i < thirdtList.size(); i++) {
					commandNames[i] = thirdtList.get(i);
				}
				errorMessages = new Hashtable<Integer, String>();

				// Sending starts before initialized2 is set, so that flag reads false while
				// sendEntryTriple runs on this thread.
				sendEntryTriple();
				initialized2 = true;
			}
		}).start();
	}

	/**
	 * Sends the default list of tags to the device.
	 */
	protected void initTags() {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}
				if (DeviceController.delegate != null) {
					DeviceController.delegate.initTags();
					return;
				}

				// Tags are concatenated as hex. The list below totals 24 bytes: 8 one-byte tags
				// and 8 two-byte tags.
				String tagsByte = "";

				tagsByte += "D3";

				tagsByte += "DF12";
				tagsByte += "D7";
				tagsByte += "D8";
				tagsByte += "D9";
				tagsByte += "DA";
				tagsByte += "DB";

				tagsByte += "DF05";
				tagsByte += "DF06";
				tagsByte += "DF07";

				tagsByte += "DF31";
				tagsByte += "DF3F";
				tagsByte += "DF40";
				tagsByte += "DF10";
				tagsByte += "DF0F";

				// Wraps the list in a DF0A entry. Its length is the hex length / 2; with the list
				// above that is 48 / 2 = 24.
				tagsByte = "DF0A" + HexUtil.intToHex(tagsByte.length() / 2) + tagsByte;
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.INIT_TAGS, (byte) 0,
						(byte) 0, HexUtil.hexToBytes(tagsByte));
				commLink.send(currentCommand);
				// Both flags are set right after the command goes to the link, without waiting for
				// the device's reply.
				initialized = true;
				busy = false;
			}
		})).start();
	}

	/**
	 * Sets the LED configuration.
	 *
	 * @param ledConfig
	 *            LED settings. The Hashtable keys include:
	 *
	 *            <table border="1">
	 *            <tr>
	 *            <td><b>Key</b></td>
	 *            <td><b>Description</b></td>
	 *            </tr>
	 *            <tr>
	 *            <td>duration</td>
	 *            <td>Required</td>
	 *            </tr>
	 *            <tr>
	 *            <td>ledIndex&lt;n&gt;</td>
	 *            <td>A Hashtable for LED n (counted from 1) with the keys
	 *            "mode" (required), "flashOnInterval" and
	 *            "flashOffInterval". At least one is required.</td>
	 *            </tr>
	 *            </table>
	 */
	protected void setLedConfig(final Hashtable<String, Object> ledConfig) {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}

				if (DeviceController.delegate != null) {
					controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
					return;
				}

				// When ledConfig is null, no tags are encoded, and the SET_LED command is sent
				// with the data built from this empty string.
				String encodedValue = "";

				if (ledConfig != null) {
					// The labeled block lets an exception while the duration is encoded skip the
					// LED entries and still send whatever was encoded before it.
					encoding: {
						try {
							// A duration key whose value cannot be encoded (encodeTlv returns
							// null) is reported as invalid input and nothing is sent.
							if (!ledConfig.containsKey("duration")) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
							Object obj = ledConfig.get("duration");
							if (obj != null) {
								String encodedLedIntervalDuration = HexUtil
										.encodeTlv(obj, "DF8616");
								if (encodedLedIntervalDuration == null) {
									controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
									return;
								}
								encodedValue += encodedLedIntervalDuration;
							}
						} catch (Exception e) {
							// a duration that cannot be encoded skips the LED entries
							break encoding;
						}
						try {
							// Keys are sorted as strings, so "ledIndex10" comes before
							// "ledIndex2". Keys that do not start with "ledIndex" are skipped
							// here.
							Object[] ledIndices = ledConfig.keySet().toArray();
							Arrays.sort(ledIndices);
							int count = 0;
							for (int i = 0; i < ledIndices.length; i++) {
								String ledIndexKey = (String) ledIndices[i];
								if (ledIndexKey.startsWith("ledIndex")) {
									count++;
									Hashtable<String, Object> oneLedConfig = (Hashtable<String, Object>) ledConfig
											.get(ledIndexKey);
									if (!oneLedConfig.containsKey("mode")) {
										controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
										return;
									}
									// The number after "ledIndex" is counted from 1 but encoded
									// from 0. For example, "ledIndex3" gives the index 2 in
									// DF8614. A suffix that is not a number throws, which the
									// catch below absorbs.
									String ledIndexStr = ledIndexKey
											.substring("ledIndex".length());
									Integer ledIndexInt = Integer.parseInt(ledIndexStr) - 1;
									String encodedLed = "";
									if (ledIndexInt != null) {
										String encodedLedIndex = HexUtil
												.encodeTlv(ledIndexInt, "DF8614");
										if (encodedLedIndex == null) {
											controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
													"");
											return;
										}
										encodedLed += encodedLedIndex;
									}
									// Per LED, the index, mode, flash-on and flash-off values are
									// appended in that order. Only the values that are present are
									// encoded, and any value encodeTlv rejects ends the call with
									// INPUT_INVALID.
									Object mode = oneLedConfig.get("mode");
									if (mode != null) {
										String encodedMode = HexUtil.encodeTlv(mode,
												"DF8615");
										if (encodedMode == null) {
											controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
													"");
											return;
										}
										encodedLed += encodedMode;
									}

									Object flashOnInterval = oneLedConfig
											.get("flashOnInterval");
									if (flashOnInterval != null) {
										String encodedFlashOnInterval = HexUtil.encodeTlv(
												flashOnInterval, "DF8617");
										if (encodedFlashOnInterval == null) {
											controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
													"");
											return;
										}
										encodedLed += encodedFlashOnInterval;
									}

									Object flashOffInterval = oneLedConfig
											.get("flashOffInterval");
									if (flashOffInterval != null) {
										String encodedFlashOffInterval = HexUtil
												.encodeTlv(flashOffInterval, "DF8618");
										if (encodedFlashOffInterval == null) {
											controller.reportError(DeviceController.ErrorCode.INPUT_INVALID,
													"");
											return;
										}
										encodedLed += encodedFlashOffInterval;
									}
									// Each LED's tags are grouped in their own E5 template whose
									// length is the byte count of that LED's encoded tags.
									encodedValue += "E5"
											+ HexUtil.intToHex(encodedLed.length() / 2)
											+ encodedLed;
								}
							}
							// At least one ledIndex key is required; a duration alone is rejected.
							if (count == 0) {
								controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
								return;
							}
						} catch (Exception e) {
							// the LED entries encoded so far are still sent
						}
					}
				}
				// Reached after normal encoding and after either exception path, so a partly
				// encoded configuration is still sent.
				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.SET_LED, (byte) 0,
						(byte) 0, HexUtil.hexToBytes(encodedValue));
				commLink.send(currentCommand);
			}
		})).start();
	}

	/**
	 * Shuts down the device.
	 */
	protected void requestPowerOff() {
		// Uses the same connection gate as setApnConfig; with a delegate set, the delegate powers
		// the device off instead.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}
				if (DeviceController.delegate != null) {
					DeviceController.delegate.requestPowerOff();
					return;
				}

				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.POWER_OFF, (byte) 0,
						(byte) 0, null);
				commLink.send(currentCommand);
			}
		}).start();
	}

	/**
	 * Sends the device into standby.
	 */
	protected void enterStandby() {
		(new Thread(new Runnable() {
			// Uses the same connection gate as setApnConfig; with a delegate set, the delegate
			// handles standby instead.
			@Override
			public void run() {
				if (commLink == null) {
					controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
					return;
				} else if (!controller.isConnected()) {
					controller.reportNotConnected();
					return;
				} else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO
						&& (!commLink.ready && DeviceController.delegate == null)) {
					commLink.waitForReady();
					if (!commLink.ready && DeviceController.delegate == null) {
						return;
					}
				}
				if (DeviceController.delegate != null) {
					DeviceController.delegate.enterStandby();
					return;
				}

				retryCount = 0;
				currentCommand = new ApduCommand(CommandCode.STANDBY, (byte) 0,
						(byte) 0, null);
				commLink.send(currentCommand);
			}
		})).start();
	}

	/**
	 * Enables debug logging.
	 */
	protected void enableLogging() {
		// The delegate is called on the caller's thread and does not return early, so local debug
		// logging is turned on in both cases.
		if (DeviceController.delegate != null) {
			DeviceController.delegate.enableLogging();
		}

		(new Thread(new Runnable() {
			@Override
			public void run() {
				DebugLog.setEnabled(true);
			}
		})).start();
	}

	/**
	 * Requests tag DF8238 from the device.
	 */
	protected void setApnPrefix() {
		// Reads back the DF8238 tag, which is the tag setApnConfig writes.
		requestDataTag("DF8238");
	}
}
