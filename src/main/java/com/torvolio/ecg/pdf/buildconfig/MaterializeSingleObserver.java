/*
 * Turns the terminal signal of a Single, Maybe or Completable source into a Notification that is
 * delivered through downstream onSuccess. As a result, errors and completion arrive as values, and
 * the downstream never receives onError. The observer passes itself to the downstream as the
 * Disposable and forwards dispose and isDisposed to the upstream.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class MaterializeSingleObserver<T> implements SingleObserver<T>, MaybeObserver<T>, CompletableObserver, Disposable {

    final SingleObserver<? super Notification<T>> downstream;

    Disposable upstream;

    public MaterializeSingleObserver(SingleObserver<? super Notification<T>> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // validate rejects a second subscription and disposes the new Disposable, so the
        // downstream sees onSubscribe only once.
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public void dispose() {
        // upstream is null until onSubscribe runs, so this call needs a subscription first.
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onComplete() {
        // Completion of a Maybe or Completable becomes an OnComplete notification rather than an
        // empty signal.
        downstream.onSuccess(Notification.createOnComplete());
    }

    @Override
    public void onError(Throwable e) {
        // The error is wrapped as a value, which ends the downstream Single successfully.
        downstream.onSuccess(Notification.createOnError(e));
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(Notification.createOnNext(value));
    }
}
