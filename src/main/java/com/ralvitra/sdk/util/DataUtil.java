/*
 * Byte, string and JSON helpers: reading big-endian fields, MD5 hashing, hex logging, building
 * framed packets, and AES encryption keyed from a 32-character string. buildPacket is the main
 * path. It puts a two-byte sequence number in front of the payload and encrypts that body with
 * encrypt. It then writes a seven-byte header holding the command, params length, checksum and
 * encrypted length, followed by the plain params and the ciphertext. buildFrame builds the same
 * header for unencrypted data. Failures in hashing, JSON and cipher calls are caught and come back
 * as null.
 */
package com.ralvitra.sdk.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DataUtil {

    private static final String TAG = DataUtil.class.getSimpleName();

    /**
     * Reads two bytes at startPos as a big-endian unsigned value, so {0x01, 0x02} gives 258.
     * startPos + 1 must be inside the array.
     */
    public static int readUint16(byte[] data, int startPos) {
        return ((data[startPos + 0] & 0xff) << 8) + (data[startPos + 1] & 0xff);
    }

    public static String formatTime(long millis, String format) {
        // Formats with the locale from SdkManager, so month and day names follow that locale.
        return new SimpleDateFormat(format, SdkManager.getInstance().getLocale()).format(new Date(millis));
    }

    public static String fileMd5(File file) {
        // Stays null when the path is missing, is a directory, or cannot be read.
        String ret = null;
        if (file.exists() && file.isFile()) {
            byte[] buffer = new byte[1024];
            int len;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                try {
                    // Reads the file in 1024-byte chunks, so the whole file is never held in
                    // memory at once.
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }

                // BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints
                // only 31 hex digits. The loop below pads it back to 32.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                ret = bigInt.toString(16);
                int length = 32 - ret.length();
                while (length > 0) {
                    ret = "0" + ret;
                    length--;
                }
            } catch (Exception e) {
                // unreadable file: no checksum
            }
        }

        return ret;
    }

    /**
     * Cuts at the first ".png", or else at the first ".jpg", wherever it occurs, so "a.png.bak"
     * gives "a". A name whose first dot is at index 0, such as ".png", comes back unchanged, as
     * does a name with any other extension.
     */
    public static String trimImageExtension(String fileName) {
        String ret = fileName;
        if (fileName == null) {
            ret = null;
        } else {
            if (fileName.indexOf(".") > 0) {
                if (fileName.contains(".png")) {
                    ret = fileName.substring(0, fileName.indexOf(".png"));
                } else if (fileName.contains(".jpg")) {
                    ret = fileName.substring(0, fileName.indexOf(".jpg"));
                }
            }
        }

        return ret;
    }

    /**
     * encode a text with MD5 algorithm
     *
     * @param text   the text to be encoded
     * @param length the value of length can be 16/32. If the length is other, the
     *               text will not be encoded.
     * @return the encoded text
     */
    public static String md5Hex(String text, int length) {
        // Hashes the string's bytes in the platform default charset. Returns null for a length
        // other than 16 or 32, or if hashing fails.
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            byte[] b = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Maps the signed byte to 0..255 and pads values under 16 with a zero, so each
                // byte gives exactly two hex digits.
                if (i < 0) i += 256;
                if (i < 16) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            if (length == 16) {
                // The 16-character form is the middle of the 32-character hex string, characters 8
                // to 23.
                ret = buf.toString().substring(8, 24);
            } else if (length == 32) {
                ret = buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String buildJson(String[] keys, Object[] objects) {
        String ret = null;

        // Keys and values pair by index, and unequal lengths return null without building
        // anything. Null values are skipped, so their keys are missing from the JSON rather than
        // present with a null value.
        if (keys.length == objects.length) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (int index = 0; index < keys.length; index++) {
                    if (objects[index] != null) {
                        jsonObject.put(keys[index], objects[index]);
                    }
                }
                ret = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static void logBytes(byte[] data) {
        if (data != null) {
            StringBuilder rawDataString = new StringBuilder("");
            String hexString;
            for (int index = 0; index < data.length; index++) {
                // Each byte prints as two upper-case hex digits followed by a space, so {0x0A,
                // 0xFF} logs "0A FF ".
                hexString = Integer.toHexString((data[index]) & 0xFF);
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                rawDataString.append(hexString.toUpperCase() + " ");
            }
            Log.i(TAG, rawDataString.toString());
        }
    }

    /**
     * Returns null if encryption fails, which includes an aesKey that is not 32 characters long.
     * Only the low 16 bits of seqNum are sent.
     */
    public static byte[] buildPacket(byte cmd, int seqNum, byte[] data, byte[] params, String aesKey) {
        byte[] packet = null;
        int lParam = params != null ? params.length : 0;
        int lData = data != null ? data.length : 0;

        byte[] header = new byte[7];
        header[0] = (byte) 0xaa; // Sync start
        header[1] = (byte) 0xbb; // Sync end
        header[2] = cmd; // command
        header[3] = (byte) lParam; // params length

        byte[] body = new byte[lData + 2];
        // Stores the sequence number big-endian in the first two body bytes, so 258 gives 0x01
        // then 0x02. The number is encrypted together with the payload.
        body[0] = (byte) ((seqNum >> 8) & 0xff);
        body[1] = (byte) (seqNum & 0xff);
        if (data != null) {
            System.arraycopy(data, 0, body, 2, lData);
        }
        byte[] encrypted = encrypt(body, aesKey);
        if (encrypted == null) {
            return null;
        }

        // The length field holds the ciphertext length, split big-endian over header bytes 5 and
        // 6.
        int lenPkg = encrypted.length;
        header[5] = (byte) ((lenPkg >> 8) & 0xff);
        header[6] = (byte) (lenPkg & 0xff);
        // checksum用于计算参数以及序列号+APP数据+包的长度
        int checksum = (header[5] & 0xff) + (header[6] & 0xff);
        if (params != null) {
            for (int index = 0; index < params.length; index++) {
                checksum += params[index] & 0xff;
            }
        }

        // The checksum adds up the plain body, not the ciphertext, and only its low 8 bits are
        // stored.
        for (int index = 0; index < body.length; index++) {
            checksum += body[index] & 0xff;
        }
        // check sum
        header[4] = (byte) (checksum & 0xff);

        // Packet layout: seven header bytes, then the params unencrypted, then the ciphertext.
        packet = new byte[header.length + lParam + encrypted.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        if (params != null) {
            System.arraycopy(params, 0, packet, header.length, lParam);
        }
        System.arraycopy(encrypted, 0, packet, header.length + lParam, encrypted.length);
        return packet;
    }

    /**
     * Unlike buildPacket, the data goes out unencrypted and without a sequence number. Its length
     * goes in header[3] and bytes 5 and 6 stay zero, so the checksum is just the sum of the data
     * bytes modulo 256.
     */
    public static byte[] buildFrame(byte cmd, byte[] data) {
        byte[] frame = null;
        int lData = data != null ? data.length : 0;

        byte[] header = new byte[7];
        header[0] = (byte) 0xaa; // Sync start
        header[1] = (byte) 0xbb; // Sync end
        header[2] = cmd; // command
        header[3] = (byte) lData; // data length
        header[5] = 0x00; // data length
        header[6] = 0x00; // data length

        int checksum = (header[5] & 0xff) + (header[6] & 0xff);
        if ((data != null) && (data.length > 0)) {
            for (int index = 0; index < data.length; index++) {
                checksum += data[index] & 0xff;
            }
        }
        // check sum
        header[4] = (byte) (checksum & 0xff);

        frame = new byte[header.length + lData];
        System.arraycopy(header, 0, frame, 0, header.length);
        if (data != null) {
            System.arraycopy(data, 0, frame, header.length, lData);
        }
        return frame;
    }

    /**
     * @param plainData 解密内容
     * @return
     */
    public static byte[] encrypt(byte[] plainData, String aesKey) {
        // Splits the 32-character key: the first 16 characters become the AES key and the last 16
        // the IV, both as bytes in the default charset. Any other key length, or null input, logs
        // an error and returns null, as does a cipher failure.
        byte[] ret = null;

        if (plainData != null && aesKey != null && aesKey.length() == 32) {
            try {
                byte[] key = aesKey.substring(0, 16).getBytes();
                byte[] iv = aesKey.substring(16).getBytes();
                ret = AesCipher.encrypt(plainData, key, iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "加密输入信息有误.");
        }

        return ret;
    }

    /**
     * @param encryptedData 加密内容
     * @return
     */
    public static byte[] decrypt(byte[] encryptedData, String aesKey) {
        // Uses the same key and IV split as encrypt to reverse it. Returns null on bad input or
        // cipher failure.
        byte[] ret = null;

        if (encryptedData != null && aesKey != null && aesKey.length() == 32) {
            try {
                byte[] key = aesKey.substring(0, 16).getBytes();
                byte[] iv = aesKey.substring(16).getBytes();
                ret = AesCipher.decrypt(encryptedData, key, iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "解密输入信息有误.");
        }

        return ret;
    }

    /**
     * @param plainData 解密内容
     * @return
     */
    public static String encryptToHex(byte[] plainData, String aesKey) {
        // Unlike encrypt, both the key and the IV come from the last 16 characters of aesKey, so
        // the output differs from encrypt for the same key. The ciphertext is returned as a hex
        // string.
        String ret = null;

        if (plainData != null && aesKey != null && aesKey.length() == 32) {
            try {
                byte[] key = aesKey.substring(16, 32).getBytes();
                byte[] iv = aesKey.substring(16, 32).getBytes();
                byte[] encrypted = AesCipher.encrypt(plainData, key, iv);
                ret = HexUtil.toHexString(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "加密输入信息有误.");
        }

        return ret;
    }
}
