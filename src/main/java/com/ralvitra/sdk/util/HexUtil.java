/*
 * Converts a byte array to lowercase hex, two characters per byte. An empty array gives "".
 */
package com.ralvitra.sdk.util;

public class HexUtil {

    /**
     * 字节转为小写十六进制字符串, 每字节两位
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Shifting a negative byte sign-extends it, so the mask is needed. For byte 0xA5
            // (-91), >> 4 gives -6, and & 0x0F turns that into 10, written 'a'. The low nibble is
            // 5, so the result is "a5".
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }
}
