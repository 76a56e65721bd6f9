package com.obvera.mh.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The byte rules BleManager's frames rest on.
 */
public class BleFrameRulesTest {

    // CRC over the bytes from the type on, as BleManager computes it for byte 2 of a frame.
    private static byte crcOf(int... frame) {
        byte[] body = new byte[frame.length - 3];
        for (int i = 3; i < frame.length; i++) {
            body[i - 3] = (byte) frame[i];
        }
        return CRC8.calcCheck(body, body.length);
    }

    @Test
    public void crcMatchesTheFramesWrittenOutInBleManager() {
        assertEquals((byte) 0x5E, crcOf(0xFA, 0x02, 0x5E, 0x01));          // heartbeat
        assertEquals((byte) 0xCF, crcOf(0xFA, 0x03, 0xCF, 0x02, 0x01));    // start monitor
        assertEquals((byte) 0x0B, crcOf(0xFA, 0x03, 0x0B, 0x03, 0x01));    // get flash info
    }

    @Test
    public void lengthsAreUnsignedAndTimestampsBigEndian() {
        assertEquals(200, MUtil.byteToInt((byte) 200));
        // BleManager passes the device's little-endian bytes reversed.
        assertEquals(0x5F5E1000, MUtil.byteArrayToInt(new byte[]{0x5F, 0x5E, 0x10, 0x00}));
        assertEquals(0xFFEE, MUtil.byteArrayToInt(new byte[]{0, 0, (byte) 0xFF, (byte) 0xEE}));
    }

    @Test
    public void md5StringMatchesTheUpperCasedHexOfItsBytes() {
        MD5 md5 = new MD5();
        md5.md5Update("abc".getBytes(), 3);
        assertEquals("900150983CD24FB0D6963F7D28E17F72", md5.getFinalStr());
        assertEquals(md5.getFinalStr(), MUtil.bytesToHexString(md5.getFinalBytes()).toUpperCase());
    }
}
