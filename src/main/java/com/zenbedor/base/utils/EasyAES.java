/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. The constructor hashes a passphrase into a key (SHA-256 for keySize 256, MD5
 * otherwise) and turns an optional IV string into a 16-byte IV with MD5. It then creates one
 * Cipher, which every encrypt and decrypt call re-initializes before use. encryptString and
 * decryptString build a fresh instance from Akey with the defaults on each call.
 */
package com.zenbedor.base.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EasyAES {

    private static final String Akey = "YOUR_AES_KEY";

    //加密/解密算法/工作模式/填充方式 
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Shared by every instance built without an iv string, so equal plaintexts under the same key
     * give equal ciphertexts.
     */
    private static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[16]);

    private Key key;
    private IvParameterSpec iv;

    private Cipher cipher;

    public EasyAES(String key) {
        this(key, 128);
    }

    public EasyAES(String key, int keySize) {
        this(key, keySize, null);
    }

    public EasyAES(String key, int keySize, String iv) {
        // Key length follows the digest: 32 bytes from SHA-256 give AES-256 and 16 bytes from MD5
        // give AES-128, so any keySize other than 256, such as 192, still yields a 128-bit key.
        if (keySize == 256) {
            this.key = new SecretKeySpec(getHash("SHA-256", key), ALGORITHM);
        } else {
            this.key = new SecretKeySpec(getHash("MD5", key), ALGORITHM);
        }

        if (iv != null)
            this.iv = new IvParameterSpec(getHash("MD5", iv));
        else
            this.iv = DEFAULT_IV;

        init();
    }

    /**
     * Any failure, including an unsupported algorithm name, is rethrown as a RuntimeException that
     * keeps only the original message.
     */
    private static byte[] getHash(String algorithm, String data) {
        try {
            return getHash(algorithm, data.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] getHash(String algorithm, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void init() {
        try {
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String data) {
        try {
            return encrypt(data.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] data) {
        try {
            // The single Cipher is re-initialized on every call, so calls may alternate between
            // encrypt and decrypt, but one instance must not be used from two threads at once.
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Base64.DEFAULT inserts line breaks and a trailing newline. For example, 5 bytes pad
            // to one 16-byte block and encode to 24 characters, while exactly 16 bytes gain a full
            // padding block and encode to 44.
            return new String(Base64.encode(cipher.doFinal(data), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String data) {
        try {
            return decrypt(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] data) {
        try {
            // Ciphertext that doesn't decrypt to valid padding under this key and IV fails here
            // and is rethrown as a RuntimeException.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptString(String val) {
        EasyAES easyAes = new EasyAES(Akey);
        return easyAes.encrypt(val);
    }

    public static String decryptString(String encrypted_str) {
        // Returns null instead of throwing when decoding or decryption fails.
        String result_str = null;
        EasyAES easyAes = new EasyAES(Akey);
        try {
            result_str = easyAes.decrypt(encrypted_str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result_str;
    }
}
