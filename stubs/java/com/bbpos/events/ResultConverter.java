/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the converter from the reader's enums
 * and records (f, j) to those of its events layer. Each value maps to the constant of the same name; a value with no
 * such constant, or null, gives null. CAPK records carry no field the project's files name, and tag values are
 * passed on as they are.
 */
package com.bbpos.events;

import com.bbpos.bbdevice001.f;
import com.bbpos.bbdevice001.j;

import java.util.Hashtable;
import java.util.Map;

class ResultConverter {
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

    static ResultCodes.SessionError convert(f.ae value) {
        return byName(value, ResultCodes.SessionError.class);
    }

    static ResultCodes.TerminalSettingStatus convert(f.af value) {
        return byName(value, ResultCodes.TerminalSettingStatus.class);
    }

    static ResultCodes.EmvResult convert(f.ai value) {
        return byName(value, ResultCodes.EmvResult.class);
    }

    static ResultCodes.CheckCardMode convert(f.e value) {
        return byName(value, ResultCodes.CheckCardMode.class);
    }

    static ResultCodes.NfcDetectCardResult convert(f.v value) {
        return byName(value, ResultCodes.NfcDetectCardResult.class);
    }

    static CapkInfo convert(j capk) {
        return capk == null ? null : new CapkInfo();
    }

    static Hashtable<String, ResultCodes.TerminalSettingStatus> convert(Hashtable<String, f.af> table) {
        if (table == null) {
            return null;
        }
        Hashtable<String, ResultCodes.TerminalSettingStatus> result = new Hashtable<String, ResultCodes.TerminalSettingStatus>();
        for (Map.Entry<String, f.af> entry : table.entrySet()) {
            ResultCodes.TerminalSettingStatus status = convert(entry.getValue());
            if (status != null) {
                result.put(entry.getKey(), status);
            }
        }
        return result;
    }

    static Hashtable<String, Object> convertDataTable(Hashtable<String, Object> table) {
        return table == null ? null : new Hashtable<String, Object>(table);
    }
}
