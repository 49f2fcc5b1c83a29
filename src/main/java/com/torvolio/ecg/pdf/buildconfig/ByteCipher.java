/*
 * Encrypts and decrypts byte arrays with AES-GCM under a 128-bit key that is generated on first
 * use and stored Base64-encoded in the preferences. The output of encrypt is the 12-byte IV
 * followed by the ciphertext and tag, which is the layout decrypt reads back.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地秘钥文件的加密与解密（AES-GCM）。The key is made once per installation and kept in the
 * app's preferences. Returns null when the bytes can't be encrypted or decrypted.
 */
public class ByteCipher {
    private static final String KEY_NAME = "byteCipherKey";
    private static final int IV_LENGTH = 12;

    public static byte[] encrypt(Context context, byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for each call, as GCM needs an IV that is never reused under the
            // same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // For example, 10 plain bytes give 12 + 10 + 16 = 38 bytes.
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (Exception e) {
            AppLogger.e("ByteCipher", "encrypt", e.getMessage());
            return null;
        }
    }

    public static byte[] decrypt(Context context, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV and the rest, tag included, is decrypted; a wrong tag
            // or a too-short array throws, and the caller gets null.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            AppLogger.e("ByteCipher", "decrypt", e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized so that two first calls can't each create and store a different key.
     */
    private static synchronized SecretKeySpec key(Context context) {
        String stored = (String) PreferenceStore.get(context, KEY_NAME, "");
        if (stored.isEmpty()) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            PreferenceStore.put(context, KEY_NAME, stored);
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
