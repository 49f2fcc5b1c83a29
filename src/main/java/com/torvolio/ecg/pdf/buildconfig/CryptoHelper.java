package com.torvolio.ecg.pdf.buildconfig;

/**
 * Basic methods for encrypting/decrypting.
 */
public final class CryptoHelper {

  private static DeterministicCipher deterministicCipher;
  private static AeadCipher aeadCipher;

  static {
    deterministicCipher = DeterministicCipher.getInstance();
    aeadCipher = new AeadCipher();
  }

  /**
   * Encrypt bytes.
   * @param aad additional data
   * @param plaintext inputted data
   * @return encrypted data
   */
  public static byte[] encryptSimple(byte[] aad, byte[] plaintext){
    // Takes aad first but passes it second. No key is involved on this path.
    return DeterministicCipher.encrypt(plaintext, aad);
  }

  /**
   * Encrypt bytes with a key.
   * @param aad addition data
   * @param key inputted key
   * @param plaintext inputted data
   * @return encrypted data
   */
  public static byte[] encryptAead(byte[] aad, byte[] key, byte[] plaintext){
    // Encryption and decryption share the same process call and differ only in the final argument,
    // 1 here and 2 in decryptAead.
    return AeadCipher.process(key, plaintext, aad, 1);
  }

  /**
   * Decrypt bytes with a key.
   * @param aad addition data
   * @param key inputted key
   * @param ciphertext inputted encrypted data
   * @return decrypted data
   */
  public static byte[] decryptAead(byte[] aad, byte[] key, byte[] ciphertext){
    return AeadCipher.process(key, ciphertext, aad, 2);
  }

}
