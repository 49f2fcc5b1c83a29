/*
 * Returns the executor a caller passes, or, when the caller passes null, one taken from the
 * fallback supplier given at construction.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

@ExportedAnnotation
public class ExecutorResolver {

  private final ExecutorSupplier fallbackSupplier;

  public ExecutorResolver(@NonNull ExecutorSupplier fallbackSupplier) {
    this.fallbackSupplier = fallbackSupplier;
  }

  @NonNull
  @ExportedAnnotation
  public Executor getExecutorOrDefault(@Nullable Executor executor) {
    if (executor != null) {
      return executor;
    } else {
      // get() is called again for each null argument, and its result is cast, so a non-Executor
      // value fails here with ClassCastException.
      return (Executor) fallbackSupplier.get();
    }
  }
}
