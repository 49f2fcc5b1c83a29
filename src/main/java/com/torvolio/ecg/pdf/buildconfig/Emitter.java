package com.torvolio.ecg.pdf.buildconfig;

/**
 * onSuccess and both error methods take non-null arguments. Both setters accept null.
 */
public interface Emitter<T> {
    void onSuccess(@NonNull2 T t);
    void onError(@NonNull2  Throwable error);
    boolean tryOnError(@NonNull2 Throwable error);
    boolean isDisposed();
    void setDisposable(@Nullable2 io.reactivex.rxjava3.disposables.Disposable d);
    void setCancellable(@Nullable2 Cancellable c);
}
