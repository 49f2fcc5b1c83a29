/*
 * Wraps one zzpj value, taken from ResultBuilder.barcodeResultOf when the holder is built, and
 * returns it unchanged from a getter marked nullable and tagged as field 1.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzpj;

public final class BarcodeResultHolder {

  private final zzpj barcodeResult;

  BarcodeResultHolder(ResultBuilder resultBuilder, BuilderArgs optionalModuleUtils) {
    this.barcodeResult = ResultBuilder.barcodeResultOf(resultBuilder);
  }
  @Nullable
  @FieldTag(tag = 1)
  public final zzpj getBarcodeResult() {
    return barcodeResult;
  }
}
