package com.torvolio.ecg.pdf.buildconfig;

/**
 * A function from {@code TInput} to {@code TResult} that may throw {@code TException}.
 */
public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {
  /**
   * TException may be a checked type, which callers must then catch or declare.
   */
  TResult apply(TInput input) throws TException;
}
