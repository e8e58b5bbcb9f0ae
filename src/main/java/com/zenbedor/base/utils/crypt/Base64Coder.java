/*
 * Base64 helpers over android.util.Base64. encodeString XORs the text's bytes with a repeating key
 * before it encodes them as one unwrapped line. decode is plain Base64 and does not undo the XOR.
 */
package com.zenbedor.base.utils.crypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编解码
 */
public final class Base64Coder {

    private Base64Coder() {
    }

    /**
     * The text's bytes in the charset, XORed with the key's bytes (repeated as needed), as Base64
     * on one line. The receiver reverses it with decode and the same XOR.
     */
    public static String encodeString(String data, String charset, String key) {
        Charset cs = Charset.forName(charset);
        byte[] bytes = data.getBytes(cs);
        byte[] keyBytes = key.getBytes(cs);
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats through i % keyBytes.length, e.g. a 3-byte key XORs bytes 0, 3, 6…
            // with its first byte; XOR with the same key again gives the original bytes back.
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Plain Base64; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String s) {
        // DEFAULT accepts input with line breaks, such as wrapped output.
        return Base64.decode(s, Base64.DEFAULT);
    }
}
