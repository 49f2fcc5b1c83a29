/*
 * Groups the two defaults from TestDefaultValues into a single array for test code.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting
final class TestDefaults {
  static final TestDefault[] defaults = new TestDefault[] {
      TestDefaultValues.primaryDefault,
      TestDefaultValues.secondaryDefault,
  };
}
