package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the BLE library's native security library (libnativeOmsec, which can't be had):
 * the calls OHQCustomPairing makes, in plain Java. A session holds a 16-byte key: the stored
 * long-term key, or one agreed from the two random values of a pairing (SHA-256 of the phone's
 * and the device's randoms). Challenges are AES blocks under that key; payloads are encrypted and
 * decrypted with AES/CTR under it. A handle of 0 is no session.
 */
public final class Omsec {
    public static final int MAX_COMMAND_SIZE = 16;
    public static final int MAX_DATA_SIZE = 240;
    public static final int PACKET_HEADER_SIZE = 4;

    private static final class Session {
        byte[] key;
        byte[] phoneRandom;
        byte[] challenge;
    }

    private static final ConcurrentHashMap<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Omsec() {
    }

    public static long initialize(final byte[] ltk) {
        final Session s = new Session();
        s.key = ltk == null ? null : Arrays.copyOf(ltk, 16);
        final long handle = NEXT.getAndIncrement();
        SESSIONS.put(handle, s);
        return handle;
    }

    public static void shutdown(final long handle) {
        SESSIONS.remove(handle);
    }

    /** The phone's random value (16 bytes). */
    public static byte[] getPairingReq(final long handle) {
        final Session s = SESSIONS.get(handle);
        if (s == null) {
            return null;
        }
        s.phoneRandom = new byte[16];
        RANDOM.nextBytes(s.phoneRandom);
        return s.phoneRandom.clone();
    }

    /**
     * With the device's random value (after a pairing request) the session key is agreed; without
     * one the stored key is used. Returns the phone's nonce for the encryption start.
     */
    public static byte[] getStartEncReq(final long handle, final byte[] deviceRandom) {
        final Session s = SESSIONS.get(handle);
        if (s == null) {
            return null;
        }
        if (deviceRandom != null) {
            if (s.phoneRandom == null) {
                return null;
            }
            try {
                final MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(s.phoneRandom);
                sha.update(deviceRandom);
                s.key = Arrays.copyOf(sha.digest(), 16);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }
        if (s.key == null) {
            return null;
        }
        final byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    /** Encrypts the device's nonce as the challenge answer and keeps it for the check. */
    public static byte[] getChallengeReq(final long handle, final byte[] deviceNonce) {
        final Session s = SESSIONS.get(handle);
        if (s == null || s.key == null || deviceNonce == null) {
            return null;
        }
        s.challenge = block(s.key, deviceNonce);
        return s.challenge;
    }

    /** The session key, once the device's reply proves it holds it (the same block back). */
    public static byte[] getLtk(final long handle, final byte[] reply) {
        final Session s = SESSIONS.get(handle);
        if (s == null || s.key == null || s.challenge == null || reply == null) {
            return null;
        }
        return Arrays.equals(Arrays.copyOf(reply, s.challenge.length), s.challenge) ? s.key.clone() : null;
    }

    public static byte[] aesEncrypt(final long handle, final byte[] data) {
        return ctr(handle, data, Cipher.ENCRYPT_MODE);
    }

    public static byte[] aesDecrypt(final long handle, final byte[] data) {
        return ctr(handle, data, Cipher.DECRYPT_MODE);
    }

    private static byte[] ctr(final long handle, final byte[] data, final int mode) {
        final Session s = SESSIONS.get(handle);
        if (s == null || s.key == null || data == null) {
            return data;
        }
        try {
            final Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(mode, new SecretKeySpec(s.key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] block(final byte[] key, final byte[] input) {
        try {
            final Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return c.doFinal(Arrays.copyOf(input, 16));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
