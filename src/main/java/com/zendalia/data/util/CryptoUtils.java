/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, under a key derived from a device id
 * string. encrypt hashes a fixed prefix plus the id with MD5 and takes half of the hex digest as
 * the key. It then encrypts with a fixed IV string through aesEncrypt and passes the cipher bytes
 * to TextEncoder.encode. aesDecrypt reverses aesEncrypt when given the same IV and key strings.
 */
package com.zendalia.data.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    /**
     * The digits are uppercase, so md5Hex output uses A to F.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private CryptoUtils() {
    }

    /**
     * Returns the 32-character uppercase hex form of the MD5 of the string's bytes in the platform
     * default charset. The loop exits through the return once every byte of the 16-byte digest is
     * written.
     */
    private static String md5Hex(String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(s.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder(
                2 * bytes.length);
        for (int i = 0;; i++) {
            if (i >= bytes.length) {
                String result = builder.toString();
                return result;
            }
            // The mask promotes the byte to int and keeps its high nibble, so negative bytes still
            // index 0 to 15. Example: byte 0xAB (-85) gives 0xA0 >>> 4 = 10, which is 'A', then
            // 0xB, which is 'B'.
            String highDigit = String
                    .valueOf(HEX_DIGITS[((0xF0 & bytes[i]) >>> 4)]);
            builder.append(highDigit);
            builder.append(HEX_DIGITS[(0xF & bytes[i])]);
        }
    }

    public static String encrypt(String phoneIdStr, String content)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The same phoneIdStr always gives the same key, and a different one gives a different
        // key.
        String key = "SALT_PLACEHOLDER" + phoneIdStr;
        String keySHA1 = md5Hex(key);
        // the AES key is the second half of the MD5 hex string
        keySHA1 = keySHA1.substring(keySHA1.length() / 2);
        // The key shrinks from 32 hex characters to 16, which are 16 ASCII bytes and so an AES-128
        // key. The IV string must also give 16 bytes, as CBC requires.
        byte[] encrycryContent = aesEncrypt("2011121211143000", keySHA1,
                content.getBytes());
        return TextEncoder.encode(encrycryContent);
    }

    /**
     * Encrypts data in one doFinal. The key bytes must be a valid AES length (16, 24 or 32) and
     * the IV bytes must number 16, or init throws. Output is the input length rounded up to the
     * next multiple of 16: 20 bytes give 32, and 16 give 32.
     */
    public static byte[] aesEncrypt(String iv, String key,
            byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(
                key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(
                iv.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

    /**
     * Inverse of aesEncrypt with the same IV and key strings. A wrong key or corrupted input
     * usually throws BadPaddingException, and content that is not a multiple of 16 bytes throws
     * IllegalBlockSizeException.
     */
    public static byte[] aesDecrypt(String iv, String key,
            byte[] content) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(
                key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(
                iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        return cipher.doFinal(content);
    }
}
