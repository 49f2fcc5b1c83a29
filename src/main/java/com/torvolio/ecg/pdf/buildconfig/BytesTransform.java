package com.torvolio.ecg.pdf.buildconfig;

import java.security.GeneralSecurityException;

/**
 * A single-method interface, so it can be implemented by a lambda.
 */
public interface BytesTransform {

  /**
   * Performs a transformation over an array of bytes.
   *
   * @param bytes the input bytes.
   * @param params extra parameters used in transforming bytes into the output
   * @return The transformed bytes.
   * @throws GeneralSecurityException when the transformation fails.
   */
  byte[] transform(final byte[] bytes, final byte[] params) throws GeneralSecurityException;
}
