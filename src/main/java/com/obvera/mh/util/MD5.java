package com.obvera.mh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Incremental MD5. The constructor already initialises, so md5Update can follow at once.
 */
public class MD5 {

    private MessageDigest mDigest;
    private byte[] mFinalBytes;

    public MD5() {
        md5Init();
    }

    public void md5Init() {
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        mFinalBytes = null;
    }

    public void md5Update(byte[] buf, int len) {
        mDigest.update(buf, 0, len);
    }

    /**
     * 16 bytes. The digest is taken once; later calls return the same bytes until md5Init.
     */
    public byte[] getFinalBytes() {
        if (mFinalBytes == null) {
            mFinalBytes = mDigest.digest();
        }
        return mFinalBytes;
    }

    /**
     * 32 upper-case hex digits.
     */
    public String getFinalStr() {
        StringBuilder sb = new StringBuilder();
        for (byte b : getFinalBytes()) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
