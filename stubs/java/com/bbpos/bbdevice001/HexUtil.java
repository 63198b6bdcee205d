/*
 * Stand-in for a type of the card reader maker's library that nobody holds: its hex and TLV helpers
 * (HexUtil). Hex strings are upper case; TLV lengths follow the BER rules of EMV (one byte up
 * to 127, then 81 or 82 and the length); the CAPK checksum is the SHA-1 that EMV defines over RID, index, modulus
 * and exponent.
 */
package com.bbpos.bbdevice001;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * A byte[] gives two digits a byte; an Integer gives its value in as few whole bytes as it needs.
     */
    static String toHex(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == byte[].class) {
            byte[] bytes = (byte[]) value;
            char[] chars = new char[2 * bytes.length];
            for (int i = 0; i < bytes.length; ++i) {
                chars[2 * i] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
                chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
            }
            return new String(chars);
        }
        if (type == Integer.class) {
            String hex = Integer.toHexString((Integer) value).toUpperCase();
            return hex.length() % 2 == 0 ? hex : "0" + hex;
        }
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    static String encodeLength(int length) {
        if (length < 0x80) {
            return toHex(new byte[] {(byte) length}, byte[].class);
        }
        if (length <= 0xFF) {
            return "81" + toHex(new byte[] {(byte) length}, byte[].class);
        }
        return "82" + toHex(new byte[] {(byte) (length >> 8), (byte) length}, byte[].class);
    }

    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static boolean isHex(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ++i) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value is a hex string of whole bytes; anything else gives null.
     */
    static String toTlv(Object value, String tag) {
        String hex = value == null ? null : value.toString();
        if (!isHex(hex) || hex.length() % 2 != 0) {
            return null;
        }
        return tag + encodeLength(hex.length() / 2) + hex.toUpperCase();
    }

    /**
     * RID, index, modulus, exponent and checksum must be there, each a hex string of whole bytes; location and
     * size, when given, too.
     */
    static boolean isCapkValid(AidEntry entry) {
        if (entry == null) {
            return false;
        }
        String[] required = {entry.rid, entry.index, entry.modulus, entry.exponent, entry.checksum};
        for (String field : required) {
            if (toTlv(field, "") == null) {
                return false;
            }
        }
        return (entry.location == null || toTlv(entry.location, "") != null)
                && (entry.size == null || toTlv(entry.size, "") != null);
    }

    static String computeCapkChecksum(AidEntry entry) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(hexToBytes(entry.rid));
            sha1.update(hexToBytes(entry.index));
            sha1.update(hexToBytes(entry.modulus));
            sha1.update(hexToBytes(entry.exponent));
            return toHex(sha1.digest(), byte[].class);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
