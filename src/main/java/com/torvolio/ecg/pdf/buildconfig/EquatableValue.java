package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

/** Value type whose equality operations are not supported; both always throw. */
public final class EquatableValue {

  /**
   * Equality is unsupported, so instances cannot serve as hash keys or be compared with equals.
   */
  @Override
  public final boolean equals(@Nullable Object otherObject) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }
}
