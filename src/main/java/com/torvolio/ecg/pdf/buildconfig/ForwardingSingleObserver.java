/*
 * Forwards success and error signals from a Single source to a downstream observer. The upstream
 * Disposable is stored in a container supplied by the caller, so the caller can dispose it through
 * that shared reference.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Manage a temporary upstream Disposable and forward
 * signals to a downstream observer.
 *
 */
public final class ForwardingSingleObserver<T> implements SingleObserver<T> {

    final SingleObserver<? super T> downstream;

    /**
     * The caller owns this container; onSubscribe writes the upstream Disposable into it.
     */
    final AtomicReference<Disposable> container;

    public ForwardingSingleObserver(AtomicReference<Disposable> container, SingleObserver<? super T> downstream) {
        this.container = container;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // replace swaps in the new Disposable without disposing the one it displaces. If the
        // container is already disposed, the new one is disposed at once.
        DisposableHelper.replace(container, d);
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }
}
