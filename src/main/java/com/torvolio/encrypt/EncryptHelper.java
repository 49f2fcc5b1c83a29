package com.torvolio.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes ECG samples in the app's encrypted data format, which DecryptHelper reads back:
 * the magic "ECGE", a 16-byte IV, then, AES/CTR-encrypted, the sampling rate, the counts of source
 * samples, filtered samples (-1: the same list as the source) and R peaks, and the values
 * themselves (big-endian floats and ints).
 */
public class EncryptHelper {

    public static final byte[] MAGIC = {'E', 'C', 'G', 'E'};

    /** One list of samples, read back as both the source and the filtered data. */
    public static byte[] encryptData(List<Float> datas, int sampleRate) {
        return encode(datas, null, Collections.<Integer>emptyList(), sampleRate);
    }

    public static byte[] encryptData(List<Float> sourceDatas, List<Float> filterDatas, int sampleRate) {
        return encode(sourceDatas, filterDatas, Collections.<Integer>emptyList(), sampleRate);
    }

    public static byte[] encryptData(List<Float> filterDatas, List<Float> sourceDatas, List<Integer> peaks, int sampleRate) {
        return encode(sourceDatas, filterDatas, peaks, sampleRate);
    }

    private static byte[] encode(List<Float> source, List<Float> filter, List<Integer> peaks, int sampleRate) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(plain);
            out.writeInt(sampleRate);
            out.writeInt(source.size());
            out.writeInt(filter == null ? -1 : filter.size());
            out.writeInt(peaks == null ? 0 : peaks.size());
            for (Float f : source) {
                out.writeFloat(f);
            }
            if (filter != null) {
                for (Float f : filter) {
                    out.writeFloat(f);
                }
            }
            if (peaks != null) {
                for (Integer p : peaks) {
                    out.writeInt(p);
                }
            }
            out.flush();
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            res.write(MAGIC);
            res.write(iv);
            res.write(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.toByteArray()));
            return res.toByteArray();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("com.torvolio.encrypt".getBytes());
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
