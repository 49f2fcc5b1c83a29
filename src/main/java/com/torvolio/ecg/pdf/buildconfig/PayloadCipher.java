package com.torvolio.ecg.pdf.buildconfig;

/**
 * Turns a payload into the bytes written to a characteristic (e.g. encrypts it).
 */
public interface PayloadCipher {
    byte[] encrypt(BleQuery query, byte[] input);
}
