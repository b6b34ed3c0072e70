/*
 * Converts between an int and two unsigned big-endian bytes.
 */
package com.valmedex.client.util;

/**
 * The frame's 2-byte length fields: unsigned, big-endian (network order).
 */
public class BytesConverter {

    /**
     * Throws IllegalArgumentException for values outside 0..65535, which two bytes cannot hold.
     */
    public static byte[] ushortToBytes(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException("not an unsigned short: " + value);
        }
        // >>> 8 takes the high byte and the cast keeps the low one: 258 gives {1, 2}.
        return new byte[] { (byte) (value >>> 8), (byte) value };
    }

    /**
     * The two bytes at offset as 0..65535.
     */
    public static int bytesToUshort(byte[] bytes, int offset) {
        // & 0xFF stops sign extension: {0x01, 0xFF} gives 256 + 255 = 511, not 256 - 1.
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }
}
