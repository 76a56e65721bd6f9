/*
 * Rebuilds with the JDK's AES/CBC/PKCS5Padding cipher the body that DataUtil.buildPacket should
 * emit. It then checks the frame field by field: magic, type, params length, checksum, body
 * length, body. Finally it checks that DataUtil.decrypt turns the body back into the plaintext.
 */
package com.ralvitra.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The TCP frame rule every SDK connection rests on: header, checksum and the AES/CBC/PKCS5 body. */
public class DataUtilFrameTest {

    @Test
    public void frameBodyIsAesCbcOfSeqAndDataAndDecryptsBack() throws Exception {
        // The 32-character key is split in two: the first 16 characters are the AES-128 key and
        // the last 16 the CBC IV.
        String key = "0123456789abcdefFEDCBA9876543210";
        byte[] params = {1, 0, 16};
        byte[] data = {5, 6, 7};
        byte[] frame = DataUtil.buildPacket((byte) 0x09, 0x0102, data, params, key);

        // The plaintext is the sequence 0x0102 as two big-endian bytes (1, 2), followed by the
        // data bytes 5, 6, 7.
        byte[] plain = {1, 2, 5, 6, 7};
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"),
                new IvParameterSpec(key.substring(16).getBytes()));
        byte[] body = cipher.doFinal(plain);

        // Five plaintext bytes pad to one 16-byte block. The 7 header bytes and 3 params bytes
        // come before it, so the body starts at offset 10.
        assertEquals(7 + 3 + 16, frame.length);
        // AA BB opens the frame, then the type 0x09, then the params length 3.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x09, 3}, Arrays.copyOf(frame, 4));
        // The checksum sums the body length bytes (0, 16), the params (1, 0, 16) and the plaintext
        // rather than the ciphertext (1, 2, 5, 6, 7). That gives 16 + 17 + 21 = 54, kept modulo
        // 256.
        assertEquals((0 + 16 + 1 + 0 + 16 + 1 + 2 + 5 + 6 + 7) & 0xFF, frame[4] & 0xFF);
        // Bytes 5 and 6 hold the encrypted body length, 16, ahead of the params at bytes 7 to 9.
        assertEquals(16, DataUtil.readUint16(frame, 5));
        assertArrayEquals(body, Arrays.copyOfRange(frame, 10, frame.length));
        assertArrayEquals(plain, DataUtil.decrypt(body, key));
    }
}
