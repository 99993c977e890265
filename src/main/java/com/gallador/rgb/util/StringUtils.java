package com.gallador.rgb.util;

/**
 * Hex and bit strings for byte data.
 */
public class StringUtils {

    /**
     * Two upper-case hex digits a byte, separated by spaces, e.g. "FA 01 0C".
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : inBytArr) {
            // Without & 0xff a negative byte would print as eight digits, e.g. -6 as FFFFFFFA
            // instead of FA.
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    /**
     * Reads hex digits without spaces ("FA010C" or a MAC with its colons removed), two a byte.
     */
    public static byte[] HexToByteArr(String inHex) {
        // An odd length drops the last digit; a non-hex pair throws NumberFormatException.
        byte[] result = new byte[inHex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(inHex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * The byte as eight '0'/'1' characters, most significant bit first.
     */
    public static String binary2(byte b) {
        // The 0x100 bit forces nine digits so leading zeros survive; substring(1) removes it.
        return Integer.toBinaryString((b & 0xff) | 0x100).substring(1);
    }
}
