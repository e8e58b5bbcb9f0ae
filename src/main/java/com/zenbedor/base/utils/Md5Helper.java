/*
 * Hashes a string's UTF-8 bytes with MessageDigest MD5 and writes the 16-byte digest as 32
 * lower-case hex digits, two per byte.
 */
package com.zenbedor.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class Md5Helper {

    private Md5Helper() {
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String toMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The high nibble comes first; the & 0xf is needed because a byte sign-extends
                // when shifted, e.g. byte 0xff >> 4 is -1, and & 0xf makes it 15, giving "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
