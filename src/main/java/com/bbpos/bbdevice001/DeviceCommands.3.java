/*
 * Builds device commands from caller parameters, checks them, sends them over one static comm
 * link, and reads the framed replies. Each request method starts its own thread and runs the same
 * guard sequence: no comm link, then the controller refusing a new command, then an audio link
 * with no device that a detection attempt cannot find. If DeviceController.activeHandler is set,
 * most requests are passed to it; otherwise the method builds hex TLV data, resets retryCount,
 * stores the command in currentCommand and sends it. handleResponse checks frame length and
 * checksum, tracks battery warnings, moves the answered command into pendingCommand, and routes
 * the status to processResponse, retryCommand or controller.onError. All fields except
 * commandCount are static, so every instance and every worker thread shares them.
 */
package com.bbpos.bbdevice001;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Sends APDU commands to the device and handles its responses.
 */
class DeviceCommands {
    /**
     * Device controller instance
     */
    private static DeviceController controller;

    /**
     * Static link shared by every instance; each threaded sender checks it for null before
     * anything else and reports COMM_LINK_UNINITIALIZED if it is missing.
     */
    private static CommLink commLink;
    /**
     * Reset to 0 by every sender that builds a fresh command, so a new request does not inherit
     * the retry count of the previous one; sendData and sendCommand leave it unchanged.
     */
    private static int retryCount = 0;
    /**
     * The command last sent and still awaiting a reply. handleResponse clears it for any
     * non-notification reply unless told to keep it, clearCurrentCommand clears it, and
     * setVendorToken sets it to null because the token is not sent as a stored command.
     */
    private static ApduCommand currentCommand;
    /**
     * Set by handleResponse to a copy of the answered command's code only, with both parameter
     * bytes zero and no data, just before currentCommand is cleared.
     */
    private static ApduCommand pendingCommand;

    protected static String accountNumber = "";
    protected static int currentState = -1;
    protected static String lastError = "";

    /**
     * Holds the array passed to sendData; only the reference is stored, so later changes to the
     * caller's array are visible to the block sender.
     */
    private static byte[] dataBuffer;

    // set once a low battery warning has been reported, cleared when the battery is fine again
    protected static boolean busy2 = false;
    /**
     * Cleared by the table form of sendStatusUpdate just before it sends CHECK_CARD.
     */
    private static boolean paused = false;

    /**
     * The only non-static field, so each instance keeps its own count while all other state is
     * shared.
     */
    protected int commandCount = 0;

    /**
     * Sends the CAPK location command
     * <p/>
     *
     * @param capkLocation CAPK location in HEX
     */
    protected void sendStatusUpdate(final String capkLocation) {
        // The work runs on a new thread so the caller returns at once and results arrive only
        // through controller callbacks. Because each call has its own thread, two quick calls can
        // both write the static currentCommand and the later write wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The guard order matters: the comm link must exist before canSendCommand or
                // getConnectionType can be asked. A refused command gets onCommandRejected rather
                // than an error.
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                // With an active handler present, the raw location string goes to it unchecked;
                // the hex and location checks below apply only to the direct path.
                if (DeviceController.activeHandler != null) {
                    DeviceController.activeHandler.sendStatusUpdate(capkLocation);
                } else {
                    // The string is checked as hex first so the byte count taken below from its
                    // length is meaningful.
                    if (!HexUtil.isHexString(capkLocation)) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                        return;
                    }
                    // isValidCapkLocation takes a table, so the single location is wrapped under
                    // the key "location" just for this check.
                    Hashtable<String, String> capkLocationTable = new Hashtable<String, String>();
                    capkLocationTable.put("location", capkLocation);
                    if (!HexUtil.isValidCapkLocation(capkLocationTable)) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid CAPK location");
                        return;
                    }
                    String data = capkLocation;
                    // The length field counts bytes, so the hex character count is halved: a
                    // location of "0A0B" has 4 characters and gives encodeLength(2), which is
                    // placed between the tag DF824A and the value.
                    data = "DF824A" + HexUtil.encodeLength(data.length() / 2) + data;

                    // A new command starts with a fresh retry count and becomes currentCommand so
                    // handleResponse can match and clear it.
                    retryCount = 0;
                    currentCommand = new ApduCommand(CommandCode.CAPK_BY_LOCATION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Starts checking for a card with the settings in the table
     * <p/>
     *
     * @param configTable check card settings, may be null
     */
    protected void sendStatusUpdate(final Hashtable<String, Object> configTable) {
        // Same threaded guard sequence as the CAPK form; a null table is allowed only on the
        // direct path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    try {
                        // On the handler path the mode enum in the caller's own table is replaced
                        // by its command value before the table is passed on. A value of another
                        // type raises ClassCastException and a null table raises
                        // NullPointerException; both are caught below and reported as
                        // INPUT_INVALID.
                        DeviceController.CheckCardMode checkCardMode = (DeviceController.CheckCardMode)configTable.get("checkCardMode");
                        if (checkCardMode != null) {
                            configTable.put("checkCardMode", CheckCardModes.toCommandValue(checkCardMode));
                        }
                        DeviceController.activeHandler.sendStatusUpdate(configTable);
                    } catch (Exception e) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    }
                } else {
                    // The data always begins with a DF39 element whose value is the prefix
                    // registered for the current connection type, so even a null table sends a
                    // non-empty CHECK_CARD.
                    String data = "" + HexUtil.toTlv(CommLink.tagPrefixes.get(commLink.getConnectionType()), "DF39");
                    // A null table skips every optional element and sends only the DF39 element.
                    if (configTable != null) {
                        try {
                            Object obj;

                            // Each key is optional and is appended in this fixed order. If toTlv
                            // cannot encode a value it returns null, and the method reports
                            // INPUT_INVALID and sends nothing, even when earlier elements were
                            // built.
                            obj = configTable.get("checkCardMode");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF0E");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            // The timeout goes under DF60 and the order ID under DF21.
                            obj = configTable.get("checkCardTimeout");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF60");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID,"");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            obj = configTable.get("orderID");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF21");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            // The random number uses the short tag CA, unlike the three-byte tags
                            // of the key values that follow.
                            obj = configTable.get("randomNumber");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "CA");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            // The three key values go under DF8254, DF8255 and DF8256, in that
                            // order.
                            obj = configTable.get("encPinKey");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF8254");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            obj = configTable.get("encDataKey");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF8255");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            obj = configTable.get("encMacKey");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF8256");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            // The amount goes under 9F02 and free-form data under DF8314, the last
                            // element appended.
                            obj = configTable.get("amount");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "9F02");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            obj = configTable.get("data");
                            if (obj != null) {
                                String str = HexUtil.toTlv(obj, "DF8314");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading or encoding the table, such as a value
                            // of a type toTlv rejects by throwing, is reported as INPUT_INVALID
                            // and nothing is sent.
                            controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                    }
                    // paused is cleared only once the data has been fully built, so a rejected
                    // table leaves it unchanged.
                    paused = false;
                    retryCount = 0;
                    currentCommand = new ApduCommand(CommandCode.CHECK_CARD, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Sends the option command with tag DE
     * <p/>
     *
     * @param state true is sent as 00, false as 01
     */
    protected void setOption(final boolean state) {
        // Same threaded guard sequence; on the handler path the boolean goes through unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    DeviceController.activeHandler.setOption(state);
                } else {
                    String data;
                    // The mapping is inverted relative to the boolean: true becomes byte 00 and
                    // false becomes 01.
                    if (state) {
                        data = "00";
                    } else {
                        data = "01";
                    }
                    // The value is always one byte here, so the length passed to encodeLength is
                    // 1.
                    data = "DE" + HexUtil.encodeLength(data.length() / 2) + data;

                    retryCount = 0;
                    currentCommand = new ApduCommand(CommandCode.SET_OPTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Sends the option command with tag DE, optionally followed by TLV data under tag DF3B
     * <p/>
     *
     * @param state true is sent as 00, false as 01
     * @param configJson TLV data in HEX, may be empty
     */
    protected void setOption(final boolean state, final String configJson) {
        // Same guard sequence; the handler receives both arguments unchanged and unchecked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    DeviceController.activeHandler.setOption(state, configJson);
                } else {
                    String data;
                    if (state) {
                        data = "00";
                    } else {
                        data = "01";
                    }
                    // The DE element is built first, so any DF3B block always follows it.
                    data = "DE" + HexUtil.encodeLength(data.length() / 2) + data;

                    String sessionData = configJson;
                    // The hex check runs before the empty check, so the config must pass
                    // isHexString even when it will not be appended.
                    if (!HexUtil.isHexString(sessionData)) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                        return;
                    } else {
                        // An empty or null config that passes the hex check adds no DF3B block. A
                        // non-empty one must parse into at least one TLV element, or onTlvError is
                        // raised and nothing is sent.
                        if (sessionData != null && !sessionData.equals("")) {
                            if (TlvDecoder.parseTlvList(sessionData).size() == 0) {
                                controller.onTlvError(DeviceController.TlvErrorCode.INVALID_TLV_FORMAT);
                                return;
                            } else {
                                // The whole TLV list is wrapped as the single value of DF3B: a
                                // config of "9F0201AA" is 8 hex characters, so encodeLength(4)
                                // sits between DF3B and it.
                                data += "DF3B" + HexUtil.encodeLength(sessionData.length() / 2) + sessionData;
                            }
                        }
                    }

                    retryCount = 0;
                    currentCommand = new ApduCommand(CommandCode.SET_OPTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Stores the data and starts sending it from the first block
     * <p/>
     *
     * @param data data to be sent to the device
     */
    protected void sendData(final byte[] data) {
        // Same threaded guard sequence, but an active handler cannot take block data and gets
        // CMD_NOT_SUPPORT instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    controller.onError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                } else {
                    dataBuffer = data;

                    // Sending starts at block 0. Unlike the other senders, retryCount and
                    // currentCommand are not touched here.
                    sendDataBlock(0);
                }
            }
        }).start();
    }

    /**
     * Send a command to the device
     * <p/>
     *
     * @param byteCommand command bytes
     * @param mgc  parameter byte of the command
     */
    protected void sendCommand(byte[] byteCommand, byte mgc) {
        // Convenience form that sends the command with no data.
        sendCommand(byteCommand, mgc, null);
    }

    /**
     * Send a command to the device
     * <p/>
     *
     * @param payload command bytes
     * @param mgc  parameter byte of the command
     * @param newSessionValue command data, may be null
     */
    protected void sendCommand(byte[] payload, byte mgc, byte[] newSessionValue) {
        // Runs on the caller's thread with none of the guards the threaded senders use, and the
        // command is not recorded in currentCommand, so handleResponse has nothing to move into
        // pendingCommand for it.
        ApduCommand command = new ApduCommand(payload, (byte)0, mgc, newSessionValue);
        commLink.send(command);
    }

    /**
     * Handles a response frame received from the device
     * <p/>
     *
     * @param response byte array received from device
     * @param keepCurrentCommand if true, the current command is not cleared
     */
    protected void handleResponse(byte[] response, boolean keepCurrentCommand) {
        // Frames of 5 bytes or fewer skip all parsing and end in retryCommand(0x0f), the same
        // path as a length or checksum failure.
        if (response.length > 5) {
            // Bytes 3 and 4 hold the data length, high byte first: 0x01 and 0x02 give (1 << 8) | 2
            // = 258. Masking with 0x0FF stops negative bytes from being sign-extended.
            int dataLen = ((response[3] & 0x0FF) << 8) | (response[4] & 0x0FF);
            // A full frame is 5 header bytes, then dataLen data bytes, then 1 checksum byte, so
            // dataLen 258 needs at least 264 bytes. Trailing bytes beyond that are ignored.
            if (response.length >= dataLen + 6) {
                int unescapedPartLen = 5 + dataLen;
                byte[] unescapedPart = new byte[unescapedPartLen];
                // Only the header and data are copied for checksumming. For dataLen 258 this is
                // bytes 0 to 262, and the checksum is then read from byte 263.
                System.arraycopy(response, 0, unescapedPart, 0, unescapedPartLen);
                if (Checksum.calculate(unescapedPart) == response[unescapedPartLen]) {
                    ApduCommand apduResp = new ApduCommand(response);
                    // Notification frames leave currentCommand untouched, so a notification
                    // arriving while a command is outstanding does not drop the command still
                    // waiting for its own reply.
                    if (!Arrays.equals(apduResp.getCommand(), CommandCode.NOTIFICATION)) {
                        if (!keepCurrentCommand) {
                            if (currentCommand != null) {
                                // The answered command is kept only by its command code, with zero
                                // parameters and no data, and is copied before currentCommand is
                                // cleared.
                                pendingCommand = new ApduCommand(currentCommand.getCommand(), (byte)0, (byte)0, null);
                            }
                            currentCommand = null;
                        }
                    }
                    // A battery status of 0x01 fires onBatteryLow(LOW) only once. The busy2 flag
                    // stays set until a frame arrives with a status other than 0x01 or 0x02.
                    if (apduResp.getBatteryStatus() == 0x01) {
                        if (!busy2) {
                            controller.onBatteryLow(DeviceController.BatteryLevel.LOW);
                            busy2 = true;
                        }
                    }
                    else if (apduResp.getBatteryStatus() == 0x02) {
                        // On a critically low battery only these six reply types go on to normal
                        // status handling. Any other reply ends here after the callback, with
                        // currentCommand already cleared and no processResponse or error callback.
                        if (Arrays.equals(apduResp.getCommand(), CommandCode.GET_DEVICE_INFO) || Arrays.equals(apduResp.getCommand(), CommandCode.NOTIFICATION) || Arrays.equals(apduResp.getCommand(), CommandCode.POWER_DOWN) || Arrays.equals(apduResp.getCommand(), CommandCode.RESET_DEVICE) ||
                                Arrays.equals(apduResp.getCommand(), CommandCode.FIRMWARE_UPDATE_INIT) || Arrays.equals(apduResp.getCommand(), CommandCode.FIRMWARE_UPDATE_DATA)) {
                            // these commands still run on a critically low battery
                        } else {
                            controller.onBatteryLow(DeviceController.BatteryLevel.CRITICALLY_LOW);
                            return;
                        }
                    }
                    else {
                        // Only a normal battery status resets busy2; status 0x02 leaves it as it
                        // was.
                        busy2 = false;
                    }

                    // Status 0x00 is success and goes to processResponse. Status 0x0f from the
                    // device retries with argument 0x00, unlike the local frame-failure retry at
                    // the end, which passes 0x0f.
                    if (apduResp.getStatus() == 0x00) {
                        processResponse(apduResp, keepCurrentCommand);
                        return;
                    } else if (apduResp.getStatus() == 0x0f) {
                        retryCommand((byte)0x00);
                        return;
                    } else {
                        // Nonzero statuses other than 0x0f map to error codes here. 0x0D maps to
                        // CMD_NOT_SUPPORT, 0x0C to INPUT_INVALID, 0x0B to DEVICE_BUSY and 0x09 to
                        // HARDWARE_NOT_SUPPORTED.
                        byte errorCode = apduResp.getStatus();
                        String errorMessage = "";
                        DeviceController.ErrorCode commMgrErrorCode;
                        if (errorCode == 0x0D) {
                            commMgrErrorCode = DeviceController.ErrorCode.CMD_NOT_SUPPORT;
                        } else if (apduResp.getStatus() == 0x0C) {
                            commMgrErrorCode = DeviceController.ErrorCode.INPUT_INVALID;
                        } else if (apduResp.getStatus() == 0x0B) {
                            // For a busy status the reply data may carry a DF59 element naming
                            // what the device is busy with; without data the error message stays
                            // empty.
                            byte[] responseData = apduResp.getData();
                            if (responseData != null && responseData.length > 0) {
                                // tag DF59 holds the command the device is busy with
                                String tagCurrentCommand = TlvDecoder.findTag(TlvDecoder.parseTlv(HexUtil.bytesToHex(responseData)), "DF59").value;
                                if (tagCurrentCommand != null) {
                                    // The hex value is compared byte by byte with known command
                                    // codes to pick the name shown in the message.
                                    final byte[] commandBytes = HexUtil.hexToBytes(tagCurrentCommand);
                                    String commandString = "";
                                    if (Arrays.equals(commandBytes, CommandCode.CHECK_CARD)) {
                                        commandString = "checkCard";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.START_PIN_ENTRY)) {
                                        commandString = "startPinEntry";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.ENCRYPT_DATA_WITH_SETTINGS)) {
                                        commandString = "encryptDataWithSettings";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.ENABLE_ACCOUNT_SELECTION)) {
                                        commandString = "enableAccountSelection";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.ENABLE_INPUT_AMOUNT)) {
                                        commandString = "enableInputAmount";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.SET_AMOUNT)) {
                                        commandString = "setAmount";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.START_GET_PHONE_NUMBER)) {
                                        commandString = "startGetPhoneNumber";
                                    }
                                    else if (tagCurrentCommand.equalsIgnoreCase("820E")) {
                                        commandString = "onRequestEnablePinEntry";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.REQUEST_SET_AMOUNT)) {
                                        commandString = "onRequestSetAmount";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.WAITING_FOR_CARD)) {
                                        commandString = "onWaitingForCard";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.REQUEST_SELECT_APPLICATION)) {
                                        commandString = "onRequestSelectApplication";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.REQUEST_PIN_ENTRY)) {
                                        commandString = "onRequestPinEntry";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.REQUEST_FINAL_CONFIRM)) {
                                        commandString = "onRequestFinalConfirm";
                                    }
                                    else if (Arrays.equals(commandBytes, CommandCode.REQUEST_ONLINE_PROCESS)) {
                                        commandString = "onRequestOnlineProcess";
                                    }
                                    // An unrecognised DF59 value still produces the message, with
                                    // nothing after the colon.
                                    errorMessage = "Device busy with command or waiting for callback: " + commandString;
                                }
                            }
                            commMgrErrorCode = DeviceController.ErrorCode.DEVICE_BUSY;
                        } else if (apduResp.getStatus() == 0x09) {
                            commMgrErrorCode = DeviceController.ErrorCode.HARDWARE_NOT_SUPPORTED;
                        } else {
                            // Any nonzero status not handled above returns with no callback, so
                            // the caller hears nothing for it.
                            return;
                        }
                        controller.onError(commMgrErrorCode, errorMessage);
                        return;
                    }
                }
            }
        }

        // Reached for frames of 5 bytes or fewer, frames shorter than their declared length, and
        // checksum mismatches. All three retry with argument 0x0f.
        retryCommand((byte)0x0f);
    }

    /**
     * Returns the connection type of the comm link, or NONE when there is no comm link.
     */
    protected DeviceController.ConnectionType getMode() {
        // The static field is read once into a local, so the null check and the getConnectionType
        // call use the same reference even if another thread changes the field in between.
        CommLink commLink = DeviceCommands.commLink;
        if (commLink != null) {
            return commLink.getConnectionType();
        } else {
            return DeviceController.ConnectionType.NONE;
        }
    }

    /**
     * Set timeout, sent under tag DF24
     * <p/>
     *
     * @param timeout timeout value
     */
    protected void setTimeout(final int timeout) {
        // Same threaded guard sequence; the handler receives the integer unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    DeviceController.activeHandler.setTimeout(timeout);
                } else {
                    String data;
                    // The integer is turned into hex by HexUtil, and its byte count then comes
                    // from halving that string's length.
                    data = HexUtil.toHex(timeout, Integer.class);
                    data = "DF24" + HexUtil.encodeLength(data.length() / 2) + data;
                    retryCount = 0;
                    // Uses SET_TIMEOUT, a different command code from the one used by the
                    // hex-string form.
                    currentCommand = new ApduCommand(CommandCode.SET_TIMEOUT, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Set timeout, sent under tag DF24
     * <p/>
     *
     * @param timeout timeout value in HEX
     */
    protected void setTimeout(final String timeout) {
        // Same guard sequence; on the handler path the string goes on without the hex check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    DeviceController.activeHandler.setTimeout(timeout);
                } else {
                    // The string must be valid hex, since its length is halved to get the byte
                    // count for DF24.
                    if (!HexUtil.isHexString(timeout)) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                        return;
                    }
                    String data = timeout;
                    data = "DF24" + HexUtil.encodeLength(data.length() / 2) + data;

                    retryCount = 0;
                    // Sent as SET_TIMEOUT_HEX, unlike the integer form, with the caller's hex used
                    // as the DF24 value as given.
                    currentCommand = new ApduCommand(CommandCode.SET_TIMEOUT_HEX, (byte)0, (byte)0, HexUtil.hexToBytes(data));
                    commLink.send(currentCommand);
                }
            }
        }).start();
    }

    /**
     * Enables account selection
     * <p/>
     *
     * @param timeoutTable number of account types and selection timeout, both required
     */
    protected void setTimeout(final Hashtable<String, Object> timeoutTable) {
        // Same threaded guard sequence, but an active handler gets CMD_NOT_SUPPORT. The table
        // sends an ENABLE_ACCOUNT_SELECTION command, not a timeout command.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    controller.onError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                } else {
                    // Both keys are required, and the key is spelled exactly
                    // "numberOfAccounTypes". Its DF860D element comes first and the
                    // selectionTimeout DF860B element follows.
                    Object obj = timeoutTable.get("numberOfAccounTypes");
                    if (obj != null) {
                        String str = HexUtil.toTlv(obj, "DF860D");
                        if (str == null) {
                            controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        } else {
                            String data;
                            data = "" + str;
                            obj = timeoutTable.get("selectionTimeout");
                            if (obj != null) {
                                str = HexUtil.toTlv(obj, "DF860B");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            } else {
                                // A missing selection timeout is reported as INPUT_INVALID even
                                // though the first element was built, and nothing is sent.
                                controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            retryCount = 0;
                            currentCommand = new ApduCommand(CommandCode.ENABLE_ACCOUNT_SELECTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                            commLink.send(currentCommand);
                        }
                    } else {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Clear saved current command
     */
    protected void clearCurrentCommand() {
        // Unlike handleResponse, this does not copy the command into pendingCommand first.
        currentCommand = null;
    }

    /**
     * Set vendor token
     * <p/>
     *
     * @param token Vendor Token in HEX
     */
    protected void setVendorToken(final String token) {
        // Same threaded guard sequence, but an active handler gets CMD_NOT_SUPPORT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    controller.onError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                } else {
                    // The null, empty and hex checks run in that order, each with its own message.
                    // Null must be tested first so the later string calls are not made on null.
                    if (token == null) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Vendor Token is null");
                    }
                    else if (token.equalsIgnoreCase("")) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Vendor Token is empty");
                    }
                    else if (!HexUtil.isHexString(token)) {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                    }
                    else {
                        retryCount = 0;
                        // The token goes through commLink.sendVendorToken rather than as a stored
                        // ApduCommand, so currentCommand is emptied to leave no earlier command
                        // for a later reply to be matched against.
                        currentCommand = null;
                        commLink.sendVendorToken(token);
                    }
                }
            }
        }).start();
    }

    /**
     * Enables amount input
     * <p/>
     *
     * @param table currency code (required), currency characters and timeout
     */
    protected void setAmountInput(final Hashtable<String, Object> table) {
        // Same threaded guard sequence, but an active handler gets CMD_NOT_SUPPORT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.onError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                else if (!controller.canSendCommand()) {
                    controller.onCommandRejected();
                    return;
                }
                else if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && !commLink.deviceConnected && DeviceController.activeHandler == null) {
                    commLink.detectDevice();
                    if (commLink.deviceConnected || DeviceController.activeHandler != null) {
                        // audio device is connected
                    } else {
                        return;
                    }
                }
                if (DeviceController.activeHandler != null) {
                    controller.onError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                } else {
                    Object obj;
                    String str;
                    String data = "";
                    // Currency characters are optional and, when present, are placed first under
                    // DF32, before the currency code.
                    obj = table.get("currencyCharacters");
                    if (obj != null) {
                        str = HexUtil.toTlv(obj, "DF32");
                        if (str == null) {
                            controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        } else {
                            data += str;
                        }
                    }
                    // The currency code under 5F2A is required. Without it INPUT_INVALID is
                    // reported even if the DF32 element was built, and nothing is sent.
                    obj = table.get("currencyCode");
                    if (obj != null) {
                        str = HexUtil.toTlv(obj, "5F2A");
                        if (str == null) {
                            controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        } else {
                            data += str;
                            // The timeout under DF65 is optional and is only looked at once a
                            // currency code is present.
                            obj = table.get("setAmountTimeout");
                            if (obj != null) {
                                str = HexUtil.toTlv(obj, "DF65");
                                if (str == null) {
                                    controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                                    return;
                                } else {
                                    data += str;
                                }
                            }
                            retryCount = 0;
                            // Sent as ENABLE_INPUT_AMOUNT with the elements in the order DF32,
                            // 5F2A, DF65.
                            currentCommand = new ApduCommand(CommandCode.ENABLE_INPUT_AMOUNT, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
                            commLink.send(currentCommand);
                        }
                    } else {
                        controller.onError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                }
            }
        }).start();
    }

}
