/*
 * Hashes text with MD5 over its UTF-8 bytes and turns the 16-byte digest into 32 lowercase hex
 * characters, two per byte, from a lookup table.
 */
package com.britelin.zhujiang.utils.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Utils {

    private static final char[] HEX_DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * 32 位小写 MD5（按 UTF-8 编码计算）
     */
    public static String toSmall32(String text) {
        // Null is hashed as the empty string, so null and "" give the same result.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are signed, so the shift is masked: byte -1 (0xFF) >> 4 is still -1, and &
                // 0x0f makes it 15, giving 'f'.
                chars[i * 2] = HEX_DIGITS_LOWER[(bytes[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX_DIGITS_LOWER[bytes[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // MD5 是 Java 平台必须提供的算法
            throw new IllegalStateException(e);
        }
    }
}
