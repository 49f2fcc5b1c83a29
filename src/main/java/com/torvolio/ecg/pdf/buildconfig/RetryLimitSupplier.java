/*
 * Supplies the fixed value 1000 on every get call.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class RetryLimitSupplier implements IntProvider {

  @Override
  public final int get() {
    return 1000;
  }
}
