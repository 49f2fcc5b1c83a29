/*
 * Contract for encrypting plaintext alongside separately supplied associated data.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.security.GeneralSecurityException;

public interface AeadCipher {
    byte[] encrypt(final byte[] plaintext, final byte[] associatedData) throws GeneralSecurityException;
}
