/*
 * Wraps the JDK Cipher for AES in CBC mode with PKCS5 padding. A new Cipher is created on each
 * call, so calls share no state. Failures, such as a bad key or IV length or wrong padding on
 * decrypt, surface as exceptions to the caller.
 */
package com.ralvitra.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128, CBC模式, PKCS5填充; 密钥和向量各16字节
 */
final class AesCipher {

    static byte[] encrypt(byte[] clear, byte[] key, byte[] iv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, clear, key, iv);
    }

    static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Padding always adds 1 to 16 bytes, so encrypting 20 bytes yields 32, and encrypting
        // exactly 16 bytes also yields 32.
        return cipher.doFinal(data);
    }
}
