/*
 * Wraps a DES key built from a string and encrypts or decrypts UTF-8 text to and from Base64,
 * using ECB mode and PKCS5 padding. getInstance is the only way to get an instance. Each encrypt
 * or decrypt call creates its own Cipher, so an instance holds nothing but the key.
 */
package com.autonavi.user.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（ECB, PKCS5 填充），密文为 Base64 文本。空串或 null 加解密均得空串。
 */
public class DES {
    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey mKey;

    private DES(SecretKey key) {
        mKey = key;
    }

    /**
     * @param key 密钥，取其 UTF-8 编码的前 8 字节
     * @throws InvalidKeyException 密钥不足 8 字节
     */
    public static DES getInstance(String key) throws InvalidKeyException {
        try {
            // DESKeySpec takes the first 8 bytes of the UTF-8 key, so a three-character Chinese
            // key (9 bytes) passes, while a shorter key throws InvalidKeyException.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            return new DES(SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec));
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        // A new Cipher is made on every call because a Cipher keeps state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String cipherText) throws GeneralSecurityException {
        if (cipherText == null || cipherText.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // Malformed Base64 throws IllegalArgumentException from the decoder, while a wrong key or
        // damaged ciphertext usually fails the padding check in doFinal.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
}
