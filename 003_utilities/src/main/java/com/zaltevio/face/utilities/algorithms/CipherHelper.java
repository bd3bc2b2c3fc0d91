/*
 * Single AES decryption helper built on the JCA Cipher, with the IV carried at the front of data.
 */
package com.zaltevio.face.utilities.algorithms;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
    /**
     * Decrypts data = IV (16 bytes) || AES/CBC/PKCS5Padding ciphertext with the 16-byte key.
     */
    public static byte[] decryptAES128CBC(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes become the IV; data shorter than 16 bytes makes IvParameterSpec throw
        // IllegalArgumentException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(data, 0, 16));
        // Decrypts every byte after the IV; invalid padding after decryption throws
        // BadPaddingException, which is a GeneralSecurityException.
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
