/*
 * Decrypts an API answer: it derives the AES key from a hash of a fixed secret, reads the IV from
 * the first 16 bytes and decrypts the rest into a UTF-8 string. The input is the byte array that
 * DensityUtils.extractData returns.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API's response encryption: AES-128/CBC/PKCS5Padding, the 16-byte IV first, the key taken
 * from the SHA-256 of the protocol's secret.
 */
public class Crypto {
    private static final String SECRET = "carnow-api-v1";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decrypt(byte[] data) throws Exception {
        // SHA-256 yields 32 bytes, and copyOf keeps the first 16 as an AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(UTF8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        // Data shorter than 16 bytes fails in IvParameterSpec; a wrong key or bad padding throws
        // from doFinal.
        return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
    }
}
