package com.obvera.mh.util;

/**
 * CRC-8/MAXIM (Dallas 1-Wire) over the frame bytes from the type byte on: polynomial 0x31 taken
 * bit-reversed (0x8C), initial value 0, no final xor.
 */
public final class CRC8 {

    public static byte calcCheck(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
