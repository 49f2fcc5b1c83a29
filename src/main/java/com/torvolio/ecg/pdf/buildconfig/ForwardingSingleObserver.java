package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Manage a temporary upstream Disposable and forward
 * signals to a downstream observer.
 *
 */
public final class ForwardingSingleObserver<T> implements ObservableEmitter2<T> {

    final ObservableEmitter2<? super T> downstream;

    final AtomicReference<DisposableHandle> container;

    public ForwardingSingleObserver(AtomicReference<DisposableHandle> container, ObservableEmitter2<? super T> downstream) {
        this.container = container;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(DisposableHandle d) {
        // Puts d into the container without disposing the previous entry. If the container is
        // already disposed, d is disposed instead.
        DisposableHelper.replace(container, d);
    }

    @Override
    public void onSuccess(T value) {
        // Success and error signals pass straight to the downstream, unchanged.
        downstream.onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }
}
