/*
 * Final class that declares final overrides of equals and hashCode and nothing else.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

public final class OpaqueValue {

  @Override
  public final boolean equals(@Nullable Object obj) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }

}
