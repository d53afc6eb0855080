/* Stand-in for the platform's com.talbero.xpscache.util.HexString, which is not in this tree. */
package com.talbero.xpscache.util;

/**
 * Hexadecimal text of byte buffers.
 */
public class HexString {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexString() {
    }

    /** Two lower case hex digits per byte. */
    public static String bufferToHex(byte[] inBuffer) {
        StringBuilder hex = new StringBuilder(inBuffer.length * 2);
        for (byte b : inBuffer) {
            hex.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return hex.toString();
    }
}
