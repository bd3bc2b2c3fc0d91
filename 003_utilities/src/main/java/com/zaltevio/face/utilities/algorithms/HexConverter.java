/*
 * Parses hex text pairwise into a byte array.
 */
package com.zaltevio.face.utilities.algorithms;

public class HexConverter {
    /**
     * Turns hex text such as "0a1B" into bytes, two digits per byte.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The pair "ff" parses to 255, which the cast turns into (byte) -1. An odd final digit
            // is ignored, and a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
