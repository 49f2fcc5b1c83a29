/*
 * Callback surface for a producer of one value: it signals success or error, tryOnError returns a
 * boolean outcome, and setDisposable or setCancellable attach a resource.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.annotations.Nullable;
import io.reactivex.rxjava3.functions.Cancellable;

public interface Emitter<T> {
    void onSuccess(@NonNull T t);
    void onError(@NonNull  Throwable error);
    boolean tryOnError(@NonNull Throwable error);
    boolean isDisposed();
    void setDisposable(@Nullable io.reactivex.rxjava3.disposables.Disposable d);
    void setCancellable(@Nullable Cancellable c);
}
