/*
 * Wraps Tink KeyData together with an output prefix type as an immutable TinkKey. Whether the key
 * material counts as secret is worked out once, in the constructor, and then only read.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.tinkkey.TinkKey;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.proto.KeyData;
import com.google.errorprone.annotations.Immutable;

@Immutable
public final class KeyWrapper implements TinkKey {

  private final KeyData keyData;

  private final KeyTemplate.OutputPrefixType outputPrefixType;

  /**
   * Derived from keyData in the constructor; keyData is final, so the flag cannot drift from it.
   */
  private final boolean hasSecretMaterial;

  public KeyWrapper(KeyData keyData, KeyTemplate.OutputPrefixType outputPrefixType) {
    this.hasSecretMaterial = isSecretKeyMaterial(keyData);
    this.keyData = keyData;
    this.outputPrefixType = outputPrefixType;
  }

  // Unknown, symmetric and asymmetric private key material count as secret.
  private static boolean isSecretKeyMaterial(KeyData keyData) {
    // Any other material type, for example ASYMMETRIC_PUBLIC, yields false.
    return keyData.getKeyMaterialType() == KeyData.KeyMaterialType.UNKNOWN_KEYMATERIAL
        || keyData.getKeyMaterialType() == KeyData.KeyMaterialType.SYMMETRIC
        || keyData.getKeyMaterialType() == KeyData.KeyMaterialType.ASYMMETRIC_PRIVATE;
  }

  /**
   * Returns the flag computed at construction; no lookup happens here.
   */
  @Override
  public boolean hasSecret() {
    return hasSecretMaterial;
  }

  /**
   * Always throws UnsupportedOperationException.
   */
  @Override
  public KeyTemplate getKeyTemplate() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the prefix type given to the constructor; no template is kept alongside it.
   */
  public KeyTemplate.OutputPrefixType getOutputPrefixType() {
    return outputPrefixType;
  }

  public KeyData getKeyData() {
    return keyData;
  }
}
