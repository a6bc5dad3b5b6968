/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex, two characters per
 * byte.
 */
package com.bellatro.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具类
 */
public final class MD5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 计算MD5摘要
     * 
     * @param data 数据
     * @return 32位小写十六进制文本
     */
    public static final String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask after the shift removes sign extension: byte 0xAB is -85, (-85 >> 4) &
                // 0x0f is 10 giving 'a', and -85 & 0x0f is 11 giving 'b'.
                chars[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
