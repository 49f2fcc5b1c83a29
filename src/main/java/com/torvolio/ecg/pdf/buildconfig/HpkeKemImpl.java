package com.torvolio.ecg.pdf.buildconfig;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;
import java.util.Arrays;

@Immutable
final class HpkeKemImpl implements w62 {
  private final b52 hkdf;

  HpkeKemImpl(b52 hkdf) {
    this.hkdf = hkdf;
  }

  /**
   * Returns the HPKE KEM ID of this KEM.
   *
   * @return the KEM ID.
   * @throws GeneralSecurityException when the KEM ID can't be determined from the HKDF
   */
  @Override
  public byte[] b() throws GeneralSecurityException {
    // Only the HKDF whose id equals l72.f is accepted, and it maps to KEM id l72.b.
    if (!Arrays.equals(hkdf.a(), l72.f)) {
      throw new GeneralSecurityException("Could not determine HPKE KEM ID");
    }
    return l72.b;
  }

  /**
   * Computes a secret from the ciphertext and the recipient's key.
   *
   * @param encapsulated The encapsulated key.
   * @param recipientKey The private key of the recipient.
   * @return The secret shared between recipient and sender.
   * @throws GeneralSecurityException when something goes wrong
   */
  @Override
  public byte[] c(byte[] encapsulated, z62 recipientKey) throws GeneralSecurityException {
    byte[] dhSharedSecret =
        n26.a(recipientKey.b().d(), encapsulated);
    // The encapsulated key stands in as the sender's public key, so this matches encapsulate.
    return deriveKemSharedSecret(dhSharedSecret, encapsulated, recipientKey.a().d());
  }

  /**
   * The sender key must come before the recipient key, because both sides must build the same
   * kemContext.
   */
  private byte[] deriveKemSharedSecret(
      byte[] ecdhssBytes, byte[] senderPublicKeyBytes, byte[] recipientPublicKeyBytes)
      throws GeneralSecurityException {
    byte[] kemContext = lw.d(senderPublicKeyBytes, recipientPublicKeyBytes);
    // The label strings and their order must match on both sides, or the secrets differ.
    byte[] shared_secret_label = l72.c(l72.b);
    return hkdf.b(
        null, ecdhssBytes, "eae_prk", kemContext, "shared_secret", shared_secret_label, hkdf.g());
  }

  /**
   * Creates a new secret together with its encapsulation for the recipient.
   *
   * @param publicKeyBytes The public key of the recipient.
   * @return An encapsulation of a new secret which any Recipient with access to its private key can
   *     recreate.
   * @throws GeneralSecurityException when something goes wrong
   */
  @Override
  public x62 a(byte[] publicKeyBytes) throws GeneralSecurityException {
    // A new sender private key for each call.
    return encapsulate(publicKeyBytes, n26.b());
  }

  /**
   * Takes the sender key as a parameter, so it can be called with a fixed key.
   */
  x62 encapsulate(byte[] publicKeyBytes, byte[] senderPrivate) throws GeneralSecurityException {
    byte[] dhSharedSecret = n26.a(senderPrivate, publicKeyBytes);
    byte[] e = n26.c(senderPrivate);
    byte[] sharedSecret =
        deriveKemSharedSecret(dhSharedSecret, e, publicKeyBytes);
    return new x62(sharedSecret, e);
  }
}
