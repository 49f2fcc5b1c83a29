package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/** Sets a result or an error in a {@link TaskCompletionSource}. */
@KeepForSdk
public class TaskUtils {

  /**
   * Sets a task source's result or error if applicable based on the result code of {@link Status}.
   *
   * @param status The {@link Status} to determine whether sets a result or an error.
   * @param result The result to be set.
   * @param taskSource The {@link TaskCompletionSource} to set a result or an error.
   */
  @KeepForSdk
  public static <ResultT> void setResultOrError(
      @NonNull Status status, @Nullable ResultT result, @NonNull TaskCompletionSource<ResultT> taskSource) {
    // A successful Status completes the source with result, which may be null. Any other Status
    // becomes the exception built by ApiExceptionUtil.fromStatus.
    if (status.isSuccess()) {
      taskSource.setResult(result);
    } else {
      taskSource.setException(ApiExceptionUtil.fromStatus(status));
    }
  }

  /**
   * Sets a task source's result or error if applicable based on the result code of {@link Status}.
   *
   * @param status The {@link Status} to determine whether sets a result or an error.
   * @param result The result to be set.
   * @param taskSource The {@link TaskCompletionSource} to set a result or an error.
   * @return Whether the result or error was set.
   */
  @KeepForSdk
  public static <ResultT> boolean trySetResultOrError(
      @NonNull Status status, @Nullable ResultT result, @NonNull TaskCompletionSource<ResultT> taskSource) {
    // Use this variant when the source may already be completed. The returned boolean tells
    // whether this call set the outcome.
    if (status.isSuccess()) {
      return taskSource.trySetResult(result);
    }
    return taskSource.trySetException(ApiExceptionUtil.fromStatus(status));
  }

  /**
   * Sets void task source result or error if applicable based on the result code of {@link Status}.
   *
   * @param status The {@link Status} to determine whether sets a result or an error.
   * @param taskSource The {@link TaskCompletionSource} to set a result or an error.
   */
  @KeepForSdk
  public static void setVoidResultOrError(
      @NonNull Status status, @NonNull TaskCompletionSource<Void> taskSource) {
    // Void sources receive a null result on success.
    setResultOrError(status, null, taskSource);
  }

  /**
   * Returns a {@link Task} with type corresponding to void.
   */
  @Deprecated
  @NonNull
  @KeepForSdk
  public static Task<Void> toVoidTask(@NonNull Task<Boolean> task) {
    return task.continueWith(new ToVoidContinuation());
  }
}
