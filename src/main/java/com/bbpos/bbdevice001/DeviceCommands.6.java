/*
 * Builds hex TLV command frames for a card-reading device and hands them to a shared link for
 * sending. Most operations run their checks and the send on a new background thread. sendAmount
 * instead validates on the caller's thread and starts a thread only when it sends at once. Before
 * sending, each operation checks that the link exists and that the controller reports a
 * connection; most then try one reconnect on an idle audio link and either pass the work to
 * DeviceController.deviceHandler when one is set or wrap the TLV data in an ApduCommand for
 * commLink.send. The controller, link, pending command, retry counter and deferred amount are
 * static, so every instance and thread shares them. An amount that sendAmount holds back on an
 * audio link is folded into the frame of the next startTransaction.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice001.DeviceController.ConnectionType;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Holds no connection of its own; every operation works through the static controller and
 * commLink, and results and errors go back through controller callbacks rather than return values,
 * except for sendAmount's boolean.
 */
class DeviceCommands {

    /**
     * Shared by all instances; the background threads below use it to report errors and the
     * not-connected state.
     */
    private static DeviceController controller;
    /**
     * Transport for every frame; each operation checks it for null first and reports
     * COMM_LINK_UNINITIALIZED instead of sending.
     */
    private static CommLink commLink;
    /**
     * The command most recently given to commLink.send; each operation replaces it just before
     * sending, so only the latest command is kept here.
     */
    private static ApduCommand currentCommand;
    /**
     * Reset to zero just before each new command is sent, so any retry counting starts fresh for
     * that command.
     */
    private static int retryCount;
    protected int commandCount = 0;

    protected static String lastError = "";
    protected static String lastResponse = "";
    protected static boolean transactionActive = false;
    /**
     * Cleared by startTransaction just before it starts the link for a new transaction.
     */
    private static boolean paused = false;

    /**
     * Amount TLV hex that sendAmount holds when it does not send at once; empty means nothing is
     * pending. startTransaction appends it only when its own parameters carry no amount, and
     * empties it whenever the start frame gets an amount, so a held amount is sent at most once.
     */
    private static String deferredAmount = "";
    /**
     * When true, sendAmount sends at once even on an audio link; the sending thread clears it
     * again.
     */
    private static boolean amountSending = false;

    /**
     * Checks that the hex holds exactly one allowed TLV and sends it in an E0 container as a
     * SEND_TLV command; the work runs on a new thread, so the caller returns at once and learns of
     * failures only through controller.reportError.
     */
    protected void sendTlvHex(final String hexMessage) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (commLink == null) {
                    controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                // A link object can exist while the controller reports no connection; in that case
                // nothing is sent and the caller is told through notifyNotConnected.
                if (!controller.isConnected()) {
                    controller.notifyNotConnected();
                    return;
                }
                // An idle audio link gets one connect attempt; the second check rereads
                // deviceHandler, so if a handler appears during connect the call falls through to
                // the handler path, and if neither is available it returns without reporting
                // anything.
                if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && commLink.connected == false && DeviceController.deviceHandler == null) {
                    commLink.connect();
                    if (commLink.connected == false && DeviceController.deviceHandler == null) {
                        return;
                    }
                }

                // With a handler installed, the raw hex goes straight to it, and none of the
                // format, tag or length checks below apply.
                if(DeviceController.deviceHandler != null) {
                    DeviceController.deviceHandler.sendTlv(hexMessage);
                    return;
                }

                // Rejects text that isValidHex refuses before parsing, so TlvDecoder only ever
                // sees hex.
                if (!HexUtil.isValidHex(hexMessage)) {
                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                    return;
                }
                // Keys are tag hex strings and values are value hex at two characters per byte,
                // which is why each length check below compares against twice the byte count named
                // in its message.
                Hashtable<String, String> tlvTags = TlvDecoder.parse(hexMessage);
                // Exactly one tag is accepted: several report INPUT_INVALID with a message, and an
                // empty parse result reports INVALID_TLV_FORMAT.
                if (tlvTags.size() > 1) {
                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Multiple TLV");
                    return;
                }
                else if (tlvTags.size() == 0) {
                    controller.reportError(DeviceController.TlvErrorCode.INVALID_TLV_FORMAT);
                    return;
                }
                else {
                    // After the size checks there is exactly one key, so the sorted loop runs once
                    // and that single tag decides whether the frame is sent.
                    Object[] tags = tlvTags.keySet().toArray();
                    Arrays.sort(tags);
                    for (Object objTag : tags) {
                        String tag = (String) objTag;
                        int intTag = 0;
                        // The numeric form is used only for the range test further down; a tag
                        // that is not hex leaves intTag at 0, which is outside that range, so such
                        // a tag ends in the not-allowed branch.
                        try {
                            intTag = Integer.parseInt(tag, 16);
                        }
                        catch (Exception e) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                        }

                        // Tags allowed by name; only some get a length check below, and the rest,
                        // such as 9F4E, DF8238, DF8272 or DFDF02, pass with a value of any length.
                        if (tag.equalsIgnoreCase("9F01") ||
                                tag.equalsIgnoreCase("9F1A") ||
                                tag.equalsIgnoreCase("5F2A") ||
                                tag.equalsIgnoreCase("5F36") ||
                                tag.equalsIgnoreCase("9F4E") ||
                                tag.equalsIgnoreCase("9F16") ||
                                tag.equalsIgnoreCase("9F1C") ||
                                tag.equalsIgnoreCase("DF8238") ||
                                tag.equalsIgnoreCase("DF8272") ||
                                tag.equalsIgnoreCase("DF8273") ||
                                tag.equalsIgnoreCase("DF8274") ||
                                tag.equalsIgnoreCase("DF8275") ||
                                tag.equalsIgnoreCase("DF8276") ||
                                tag.equalsIgnoreCase("DF8277") ||
                                tag.equalsIgnoreCase("DF8367") ||
                                tag.equalsIgnoreCase("DF8370") ||
                                tag.equalsIgnoreCase("DF837B")
                                || tag.equalsIgnoreCase("DFDF02")
                                || tag.equalsIgnoreCase("DFDF05")
                                || tag.equalsIgnoreCase("DFDF45")
                                || tag.equalsIgnoreCase("DFDF46")) {

                            // Value hex is compared in characters, so for example 9F01 must be 12
                            // characters to carry the 6 bytes its error message names.
                            String value = tlvTags.get(tag);

                            if (tag.equalsIgnoreCase("9F01")) {
                                if (value.length() != 12) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 9F01 is not equal to 6");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("9F1A")) {
                                // 9F1A and 5F2A both need 4 hex characters, that is 2 bytes; any
                                // other length reports INPUT_INVALID and nothing is sent.
                                if (value.length() != 4) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 9F1A is not equal to 2");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("5F2A")) {
                                if (value.length() != 4) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 5F2A is not equal to 2");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("5F36")) {
                                if (value.length() != 2) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 5F36 is not equal to 1");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("9F4E")) {
                                // 9F4E has no fixed length
                            }
                            else if (tag.equalsIgnoreCase("9F16")) {
                                // 9F16 needs 30 hex characters (15 bytes) and 9F1C needs 16 (8
                                // bytes).
                                if (value.length() != 30) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 9F16 is not equal to 15");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("9F1C")) {
                                if (value.length() != 16) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of 9F1C is not equal to 8");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("DF8367")) {
                                if (value.length() != 2) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of DF8367 is not equal to 1");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("DF8370")) {
                                // DF8370 accepts two sizes: 2 characters for 1 byte or 8 for 4
                                // bytes; a 4-character value, for example, is rejected.
                                if (value.length() != 2 && value.length() != 8) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of DF8370 is not equal to 1 or 4");
                                    return;
                                }
                            }
                            else if (tag.equalsIgnoreCase("DF837B")) {
                                if (value.length() != 2) {
                                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "The length of DF837B is not equal to 1");
                                    return;
                                }
                            }
                        }
                        else if (intTag >= 0x00DF8400 && intTag <= 0x00DF847F) {
                            // tags in this range are always allowed
                        }
                        else {
                            // Reports the tag as not accessible and returns before any frame is
                            // built.
                            controller.reportError(DeviceController.TlvErrorCode.TAG_NOT_ALLOWED_TO_ACCESS);
                            return;
                        }
                    }
                }

                // Wraps the caller's original hex, not the parsed form, in an E0 container whose
                // length field is the byte count; a TLV of 9F1A, length 02 and a 4-character value
                // is 10 characters, giving length 5.
                String tlvString = "E0" + HexUtil.toHex(hexMessage.length()/2) + hexMessage;
                // The new command gets a fresh retry count before it becomes currentCommand and is
                // sent.
                retryCount = 0;
                currentCommand = new ApduCommand(CommandCode.SEND_TLV, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(tlvString));
                commLink.send(currentCommand);
            }
        });
        thread.start();
    }

    /**
     * Checks an amount request on the caller's thread, then either sends it at once as
     * TRANSACTION_DATA on a new thread or keeps it in deferredAmount for the next
     * startTransaction. Returns false after reporting an error. Returns true once the data is
     * accepted, which happens before any send completes.
     */
    protected boolean sendAmount(Hashtable<String, Object> parameters) {
        if (commLink == null) {
            this.controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return false;
        }
        if (!controller.isConnected()) {
            controller.notifyNotConnected();
            return false;
        }

        String amountData;
        try {
            Object objAmount = parameters.get("amount");
            Object objCashbackAmount = parameters.get("cashbackAmount");
            // At least one of amount or cashbackAmount is required; either one alone is passed on
            // to buildAmount together with the optional currency code and transaction type.
            if (objAmount == null && objCashbackAmount == null) {
                controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                return false;
            }
            Object objCurrencyCode = parameters.get("currencyCode");
            Object objTransactionType = parameters.get("transactionType");
            // A one-element array lets buildAmount give a reason along with its null result.
            int[] error = new int[1];

            String transactionAmensData = HexUtil.buildAmount(objAmount, objCashbackAmount, objCurrencyCode, objTransactionType,  error);
            // A null result with error[0] set to 1 means cashback was refused; any other null
            // counts as invalid input.
            if (transactionAmensData == null && error[0] == 1) {
                controller.reportError(DeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                return false;
            }
            else if (transactionAmensData == null) {
                controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                return false;
            }

            amountData = "" + transactionAmensData;

            // Optional currency characters are appended as a DF32 tag after the amount data, and a
            // failed encoding rejects the whole request.
            Object objCurrencyCharacters = parameters.get("currencyCharacters");
            if (objCurrencyCharacters != null) {
                String currencyCharactersTagHex = HexUtil.encodeTag(objCurrencyCharacters, "DF32");
                if (currencyCharactersTagHex == null) {
                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return false;
                }
                amountData += currencyCharactersTagHex;
            }
        }
        catch (Exception e) {
            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
            return false;
        }
        // A non-audio link always sends now. An audio link sends now only when amountSending is
        // true; otherwise the data waits in deferredAmount, replacing any amount held earlier.
        if (amountSending || commLink.getConnectionType() != DeviceController.ConnectionType.AUDIO) {
            // The anonymous Runnable can only capture a final local, so the built string is copied
            // here.
            final String transactionData = amountData;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (commLink == null)  {
                        controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    }
                    if (!controller.isConnected()) {
                        controller.notifyNotConnected();
                    }
                    retryCount = 0;
                    currentCommand = new ApduCommand(CommandCode.TRANSACTION_DATA, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(transactionData));
                    // Cleared before sending, so a later sendAmount on an audio link is held back
                    // again unless amountSending is set anew.
                    amountSending = false;
                    commLink.send(currentCommand);
                }
            });
            thread.start();
        }
        else {
            deferredAmount = amountData;
        }
        // True means the data was accepted for sending or held back, not that the device answered.
        return true;
    }

    /**
     * Sends, on a new thread, a DF59 tag whose value is the command hex of TRANSACTION_DATA as a
     * SEND_DF59 command; when a handler is installed, the handler's own sendTerminalInfo is called
     * instead.
     */
    protected void sendTerminalInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (commLink == null) {
                    controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!controller.isConnected()) {
                    controller.notifyNotConnected();
                    return;
                }
                // Same single audio reconnect attempt as in sendTlvHex, with a silent return if
                // the link is still down and no handler appeared.
                if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && commLink.connected == false && DeviceController.deviceHandler == null) {
                    commLink.connect();
                    if (commLink.connected == false && DeviceController.deviceHandler == null) {
                        return;
                    }
                }

                if (DeviceController.deviceHandler != null) {
                    DeviceController.deviceHandler.sendTerminalInfo();
                    return;
                }

                String capabilityString = HexUtil.commandHex(CommandCode.TRANSACTION_DATA);
                // The DF59 length field is the byte count of the value; a 4-character command hex,
                // for example, gives a length of 2.
                String terminalString = "DF59" + HexUtil.toHex(capabilityString.length() / 2) + capabilityString;

                retryCount = 0;
                // The frame replaces currentCommand with a reset retry count, so it takes the
                // place of any command sent earlier.
                currentCommand = new ApduCommand(CommandCode.SEND_DF59, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(terminalString));
                commLink.send(currentCommand);
            }
        });
        thread.start();
    }

    /**
     * Sends caller-supplied TLV hex as SEND_TLV on a new thread, without the tag list or length
     * rules of sendTlvHex; a handler-managed device gets CMD_NOT_SUPPORT instead.
     */
    protected void sendTlvQuery(String hexMessage) {

        // Final copy so the Runnable can capture the argument.
        final String tlvMessage = hexMessage;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!controller.isConnected()) {
                    controller.notifyNotConnected();
                    return;
                }
                if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && commLink.connected == false && DeviceController.deviceHandler == null) {
                    commLink.connect();
                    if (commLink.connected == false && DeviceController.deviceHandler == null) {
                        return;
                    }
                }
                // Unlike sendTlvHex, this query has no handler path, so it is refused when a
                // handler is installed.
                if(DeviceController.deviceHandler != null) {
                    controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                    return;
                }
                if (!HexUtil.isValidHex(tlvMessage)) {
                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "Invalid HEX string");
                    return;
                }
                // The parsed table is used only to count tags; the frame itself carries the
                // caller's original hex.
                Hashtable<String, String> tlvTags = TlvDecoder.parse(tlvMessage);

                // E1 is used when more than one tag was parsed, and E0 otherwise, including when
                // the parse result is empty; the length is the byte count of the raw hex, so 20
                // characters give 10.
                String tlvString = (tlvTags.size() > 1 ? "E1" : "E0") + HexUtil.toHex(tlvMessage.length()/2) + tlvMessage;

                retryCount = 0;
                currentCommand = new ApduCommand(CommandCode.SEND_TLV, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(tlvString));
                commLink.send(currentCommand);
            }
        });
        thread.start();
    }

    /**
     * Starts a transaction on a new thread. With a handler installed, enum options are converted
     * with ParamFormatter and the whole table is passed on. Otherwise, each listed parameter that
     * is present is encoded as its own tag and appended in a fixed order after a DF39 tag for the
     * connection type, and the result is sent as START_TRANSACTION.
     */
    protected void startTransaction(final Hashtable<String, Object> parameters) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!controller.isConnected()) {
                    controller.notifyNotConnected();
                    return;
                }
                if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && commLink.connected == false && DeviceController.deviceHandler == null) {
                    commLink.connect();
                    if (commLink.connected == false && DeviceController.deviceHandler == null) {
                        return;
                    }
                }

                if (DeviceController.deviceHandler != null) {

                    // Changes the caller's table in place, replacing the enum objects with their
                    // formatted values before passing it on; a value of the wrong type throws
                    // ClassCastException, which is reported as INPUT_INVALID.
                    try {
                        Object objEmvOption = parameters.get("emvOption");
                        if (objEmvOption != null)
                            parameters.put("emvOption", ParamFormatter.format((DeviceController.EmvOption) objEmvOption));

                        Object objCheckCardMode = parameters.get("checkCardMode");
                        if (objCheckCardMode != null)
                            parameters.put("checkCardMode", ParamFormatter.format((DeviceController.CheckCardMode) objCheckCardMode));

                        Object objTransactionType = parameters.get("transactionType");
                        if (objTransactionType != null)
                            parameters.put("transactionType", ParamFormatter.format((DeviceController.TransactionType) objTransactionType));

                        DeviceController.deviceHandler.startTransaction(parameters);
                    } catch (Exception e) {
                        controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    }

                    // The handler path ends here, so paused, commLink.start and currentCommand are
                    // left untouched.
                    return;
                }

                final ConnectionType connectionType = commLink.getConnectionType();

                String udKeyTagHex = "";

                // The frame always opens with DF39 carrying the tagMap entry for the current
                // connection type, ahead of any caller parameters.
                udKeyTagHex += HexUtil.encodeTag(CommLink.tagMap.get(connectionType), "DF39");
                try {
                    // All keys are read up front. Each one present is encoded in the order below,
                    // and the first that encodeTag cannot encode reports INPUT_INVALID and stops
                    // the transaction before anything is sent or started.
                    final Object objEmvOption = parameters.get("emvOption");
                    final Object objOrderID = parameters.get("orderID");
                    final Object objRandomNumber = parameters.get("randomNumber");
                    final Object objCheckCardMode = parameters.get("checkCardMode");
                    final Object objCheckCardTimeout = parameters.get("checkCardTimeout");
                    final Object objPinEntryTimeout = parameters.get("pinEntryTimeout");
                    final Object objSelectApplicationTimeout = parameters.get("selectApplicationTimeout");
                    final Object objSetAmountTimeout = parameters.get("setAmountTimeout");
                    final Object objOnlineProcessTimeout = parameters.get("onlineProcessTimeout");
                    final Object objfinalConfirmTimeout = parameters.get("finalConfirmTimeout");
                    final Object objAmount = parameters.get("amount");
                    final Object objCurrencyCode = parameters.get("currencyCode");
                    final Object objTransactionType = parameters.get("transactionType");
                    final Object objCashbackAmount = parameters.get("cashbackAmount");
                    final Object objEpbRandomNumber = parameters.get("epbRandomNumber");
                    final Object objTerminalTime = parameters.get("terminalTime");
                    final Object objCurrencyCharacters = parameters.get("currencyCharacters");
                    final Object objEnableDisplayText = parameters.get("enableDisplayText");
                    final Object objEncOnlineMessageTags = parameters.get("encOnlineMessageTags");
                    final Object objEncBatchDataTags = parameters.get("encBatchDataTags");
                    final Object objEncReversalDataTags = parameters.get("encReversalDataTags");
                    final Object objEncPinKey = parameters.get("encPinKey");
                    final Object objEncDataKey = parameters.get("encDataKey");
                    final Object objEncMacKey = parameters.get("encMacKey");
                    final Object objData = parameters.get("data");
                    final Object objAgnosInitTransactionParameter = parameters.get("agnosInitTransactionParameter");
                    final Object objDisableQuickChip = parameters.get("disableQuickChip");

                    if (objEmvOption != null) {
                        String emvOptionTagHex = HexUtil.encodeTag(objEmvOption, "DF20");
                        if (emvOptionTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += emvOptionTagHex;
                    }
                    if (objOrderID != null) {
                        String orderIDTagHex = HexUtil.encodeTag(objOrderID, "DF21");
                        if (orderIDTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += orderIDTagHex;
                    }
                    if (objRandomNumber != null) {
                        String randomNumberTagHex = HexUtil.encodeTag(objRandomNumber, "CA");
                        if (randomNumberTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += randomNumberTagHex;
                    }
                    if(objEpbRandomNumber != null) {
                        String epbRandomNumberTagHex = HexUtil.encodeTag(objEpbRandomNumber, "DF8321");
                        if(epbRandomNumberTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += epbRandomNumberTagHex;
                    }
                    if (objCheckCardMode != null) {
                        String checkCardModeTagHex = HexUtil.encodeTag(objCheckCardMode, "DF0E");
                        if (checkCardModeTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += checkCardModeTagHex;
                    }
                    if (objCheckCardTimeout != null) {
                        String checkCardTimeoutTagHex = HexUtil.encodeTag(objCheckCardTimeout, "DF60");
                        if (checkCardTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += checkCardTimeoutTagHex;
                    }
                    if (objPinEntryTimeout != null) {
                        String pinEntryTimeoutTagHex = HexUtil.encodeTag(objPinEntryTimeout, "DF61");
                        if (pinEntryTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += pinEntryTimeoutTagHex;
                    }
                    if (objSelectApplicationTimeout != null) {
                        String selectApplicationTimeoutTagHex = HexUtil.encodeTag(objSelectApplicationTimeout, "DF64");
                        if (selectApplicationTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += selectApplicationTimeoutTagHex;
                    }
                    if (objSetAmountTimeout != null) {
                        String setAmountTimeoutTagHex = HexUtil.encodeTag(objSetAmountTimeout, "DF65");
                        if (setAmountTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += setAmountTimeoutTagHex;
                    }
                    if (objOnlineProcessTimeout != null) {
                        String onlineProcessTimeoutTagHex = HexUtil.encodeTag(objOnlineProcessTimeout, "DF67");
                        if (onlineProcessTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += onlineProcessTimeoutTagHex;
                    }
                    if (objfinalConfirmTimeout != null) {
                        String finalConfirmTimeoutTagHex = HexUtil.encodeTag(objfinalConfirmTimeout, "DF68");
                        if (finalConfirmTimeoutTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += finalConfirmTimeoutTagHex;
                    }
                    // An amount or cashback in the parameters takes precedence and discards any
                    // held amount. Only when both are absent is a pending amount from sendAmount
                    // appended. Both paths empty deferredAmount, so a held amount never goes out
                    // twice.
                    if (objAmount != null || objCashbackAmount != null) {
                        int[] error = new int[1];
                        String transactionAmensData = HexUtil.buildAmount(objAmount, objCashbackAmount, objCurrencyCode, objTransactionType, error);
                        // Same buildAmount error rules as in sendAmount: error[0] of 1 means
                        // cashback was refused, and any other null is invalid input.
                        if (transactionAmensData == null && error[0] == 1) {
                            controller.reportError(DeviceController.ErrorCode.CASHBACK_NOT_SUPPORTED, "Cashback not supported");
                            return;
                        }
                        else if (transactionAmensData == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += transactionAmensData;
                        deferredAmount = "";
                    } else if (deferredAmount != null && !deferredAmount.equals("")) {
                        udKeyTagHex += deferredAmount;
                        deferredAmount = "";
                    }
                    if (objTerminalTime != null) {
                        String terminalTimeTagHex = HexUtil.encodeTag(objTerminalTime, "DF04");
                        if (terminalTimeTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += terminalTimeTagHex;
                    }
                    if (objCurrencyCharacters != null) {
                        String currencyCharactersTagHex = HexUtil.encodeTag(objCurrencyCharacters, "DF32");
                        if (currencyCharactersTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += currencyCharactersTagHex;
                    }
                    if(objEnableDisplayText != null) {
                        String enableDisplayTextHex = HexUtil.encodeTag(objEnableDisplayText, "DF22");
                        if (enableDisplayTextHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += enableDisplayTextHex;
                    }

                    //action with keys

                    if(objEncOnlineMessageTags != null) {
                        String encOnlineMessageTagsTagHex = HexUtil.encodeTag(objEncOnlineMessageTags, "DFDF02");
                        if (encOnlineMessageTagsTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex+=encOnlineMessageTagsTagHex;
                    }

                    if(objEncBatchDataTags != null) {
                        String encBatchDataTagHex = HexUtil.encodeTag(objEncBatchDataTags, "DFDF45");
                        if (encBatchDataTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=encBatchDataTagHex;
                    }

                    if(objEncReversalDataTags != null) {
                        String encReversalDataTagHex = HexUtil.encodeTag(objEncReversalDataTags, "DFDF46");
                        if (encReversalDataTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=encReversalDataTagHex;
                    }

                    if(objEncPinKey != null) {
                        String encPinKeyTagHex = HexUtil.encodeTag(objEncPinKey, "DF8254");
                        if (encPinKeyTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=encPinKeyTagHex;
                    }
                    if(objEncDataKey != null) {
                        String encDataKeyTagHex = HexUtil.encodeTag(objEncDataKey, "DF8255");
                        if (encDataKeyTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=encDataKeyTagHex;
                    }

                    if(objEncMacKey!= null) {
                        String encMacKeyHex = HexUtil.encodeTag(objEncMacKey, "DF8256");
                        if (encMacKeyHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=encMacKeyHex;
                    }


                    if(objData != null) {
                        String dataHex = HexUtil.encodeTag(objData, "DF8314");
                        if (dataHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=dataHex;
                    }

                    if(objAgnosInitTransactionParameter!= null) {
                        String agnosInitTransactionParameterHex = HexUtil.encodeTag(objAgnosInitTransactionParameter, "DF825B");
                        if (agnosInitTransactionParameterHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }

                        udKeyTagHex+=agnosInitTransactionParameterHex;
                    }

                    if (objDisableQuickChip != null) {
                        String disableQuickChipTagHex = HexUtil.encodeTag(objDisableQuickChip, "DF8356");
                        if (disableQuickChipTagHex == null) {
                            controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        udKeyTagHex += disableQuickChipTagHex;
                    }

                } catch (Exception e) {
                    controller.reportError(DeviceController.ErrorCode.INPUT_INVALID, "");
                    return;
                }

                final String udkTagHex = udKeyTagHex;
                // A new transaction always starts unpaused.
                paused = false;
                // The link is started only after every parameter has been encoded, so a rejected
                // parameter never starts it, and it is started before the start command is queued.
                commLink.start();
                // The start command gets a fresh retry count and replaces currentCommand.
                retryCount = 0;
                currentCommand = new ApduCommand(CommandCode.START_TRANSACTION, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(udkTagHex));
                commLink.send(currentCommand);
            }
        });

        thread.start();
    }

    /**
     * Uses the same DF59 wrapping as sendTerminalInfo but carries the command hex of
     * TERMINAL_INFO, on a new thread; unlike that method, it is refused with CMD_NOT_SUPPORT when
     * a handler is installed.
     */
    protected void sendStatusQuery() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (commLink == null) {
                    controller.reportError(DeviceController.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                    return;
                }
                if (!controller.isConnected()) {
                    controller.notifyNotConnected();
                    return;
                }
                // Same single audio reconnect attempt as the other operations, with a silent
                // return if the link stays down.
                if (commLink.getConnectionType() == DeviceController.ConnectionType.AUDIO && commLink.connected == false && DeviceController.deviceHandler == null) {
                    commLink.connect();
                    if (commLink.connected == false && DeviceController.deviceHandler == null) {
                        return;
                    }
                }

                if(DeviceController.deviceHandler != null) {
                    controller.reportError(DeviceController.ErrorCode.CMD_NOT_SUPPORT, "");
                    return;
                }

                String capabilityString = HexUtil.commandHex(CommandCode.TERMINAL_INFO);
                // Length field is the byte count of the command hex, computed as half its
                // character count.
                String deviceInfoString = "DF59" + HexUtil.toHex(capabilityString.length()/2) + capabilityString;
                retryCount = 0;
                currentCommand = new ApduCommand(CommandCode.SEND_DF59, (byte) 0x00, (byte) 0x00, HexUtil.toBytes(deviceInfoString));
                commLink.send(currentCommand);
            }
        });
        thread.start();
    }

}
