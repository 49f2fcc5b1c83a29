/*
 * Turns a single-value source into a Completable that signals only completion or error. Each
 * subscription subscribes a fresh adapter to the source, and that adapter passes the Disposable
 * and any error straight downstream and replaces the success value with onComplete.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public final class CompletableFromSingle<T> extends Completable {

    final SingleSource<T> source;

    public CompletableFromSingle(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new CompletableObserverAdapter<>(observer));
    }

    static final class CompletableObserverAdapter<T> implements SingleObserver<T> {

        final CompletableObserver downstream;

        CompletableObserverAdapter(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // The value is dropped; only the fact that it arrived reaches the observer.
            downstream.onComplete();
        }
    }
}
