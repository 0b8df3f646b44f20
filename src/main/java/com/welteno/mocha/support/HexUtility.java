/*
 * Renders bytes as hex text, the whole-array form delegating to the ranged one.
 */
package com.welteno.mocha.support;

/**
 * Lowercase hex, two digits a byte.
 */
public class HexUtility {

    /**
     * Null gives null.
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        StringBuilder hex = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            // The mask drops the sign bits the shift copies in; byte 0xA5 gives "a" then "5".
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return hex.toString();
    }
}
