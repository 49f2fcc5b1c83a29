/*
 * Exposes a Future as an Observable that emits its single result or its error. On subscribe it
 * hands the observer a DeferredScalarDisposable, then blocks the subscribing thread on Future.get,
 * bounded by the timeout only when a unit is set, and completes with the value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Signals the success item or error of a Future.
 *
 * @param <T> the value type
 */
public final class FutureSource<T> extends Observable<T> {

    final Future<? extends T> future;
    final long timeout;
    final TimeUnit unit;

    public FutureSource(Future<? extends T> future, long timeout, TimeUnit unit) {
        this.future = future;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        DeferredScalarDisposable ds = new DeferredScalarDisposable<T>(observer);
        observer.onSubscribe(ds);
        // If the observer disposed inside onSubscribe, the future is never queried.
        if (!ds.isDisposed()) {
            T v;
            try {
                TimeUnit u = unit;
                // A null unit means an unbounded wait; a null result becomes a
                // NullPointerException delivered through onError.
                v = ObjectHelper.requireNonNull(u != null ? future.get(timeout, u) : future.get(), "Future returned null");
            } catch (Throwable ex) {
                // Fatal errors are rethrown; other failures, a timeout included, go to onError
                // unless the observer disposed meanwhile.
                Exceptions.throwIfFatal(ex);
                if (!ds.isDisposed()) {
                    observer.onError(ex);
                }
                return;
            }
            ds.complete(v);
        }
    }
}
