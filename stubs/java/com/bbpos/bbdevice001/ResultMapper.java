/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the mapper from the public controller's
 * enums (BBDeviceController) to the library's own. Each value maps to the constant of the same name; a value with no
 * such constant, or null, gives null.
 */
package com.bbpos.bbdevice001;

import com.bbpos.bbdevice.BBDeviceController;

class ResultMapper {
    private static <T extends Enum<T>> T byName(Enum<?> value, Class<T> type) {
        if (value == null) {
            return null;
        }
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equals(value.name())) {
                return constant;
            }
        }
        return null;
    }

    static DeviceController.PinEntrySource toPinEntrySource(BBDeviceController.PinEntrySource value) {
        return byName(value, DeviceController.PinEntrySource.class);
    }

    static DeviceController.DisplayText toDisplayText(BBDeviceController.DisplayText value) {
        return byName(value, DeviceController.DisplayText.class);
    }

    static DeviceController.CheckCardMode toCheckCardMode(BBDeviceController.CheckCardMode value) {
        return byName(value, DeviceController.CheckCardMode.class);
    }

    static DeviceController.CheckCardResult toCheckCardResult(BBDeviceController.CheckCardResult value) {
        return byName(value, DeviceController.CheckCardResult.class);
    }

    static DeviceController.BatteryLevel toBatteryStatus(BBDeviceController.BatteryStatus value) {
        return byName(value, DeviceController.BatteryLevel.class);
    }

    static DeviceController.PinEntryResult toPinEntryResult(BBDeviceController.PinEntryResult value) {
        return byName(value, DeviceController.PinEntryResult.class);
    }

    static DeviceController.PhoneEntryResult toPhoneEntryResult(BBDeviceController.PhoneEntryResult value) {
        return byName(value, DeviceController.PhoneEntryResult.class);
    }

    static DeviceController.TransactionResult toTransactionResult(BBDeviceController.TransactionResult value) {
        return byName(value, DeviceController.TransactionResult.class);
    }

    static DeviceController.ErrorCode toError(BBDeviceController.Error value) {
        return byName(value, DeviceController.ErrorCode.class);
    }

    static DeviceController.TerminalSettingStatus toTerminalSettingStatus(BBDeviceController.TerminalSettingStatus value) {
        return byName(value, DeviceController.TerminalSettingStatus.class);
    }

    static DeviceController.PrintResult toPrintResult(BBDeviceController.PrintResult value) {
        return byName(value, DeviceController.PrintResult.class);
    }
}
