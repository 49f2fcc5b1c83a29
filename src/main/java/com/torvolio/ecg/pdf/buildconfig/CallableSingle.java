/*
 * Observable that runs the wrapped Callable when subscribed, emits its one value and completes,
 * and also implements Callable so the same value can be pulled directly. A null result becomes a
 * NullPointerException in both paths.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Callable;

public final class CallableSingle<T> extends Observable<T> implements Callable<T> {
    final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        T value;
        DeferredScalarDisposable deferredScalarDisposable = new DeferredScalarDisposable(observer);
        // onSubscribe comes first so the observer can dispose before any work; a disposed observer
        // means the callable is never run.
        observer.onSubscribe(deferredScalarDisposable);
        if (deferredScalarDisposable.isDisposed()) {
            return;
        }
        try {
            value = ObjectHelper.requireNonNull(this.callable.call(), "Callable returned null");
        } catch (Throwable error) {
            // Fatal errors are rethrown; others go to the observer, or to the global RxJavaPlugins
            // handler once disposed, so no error is dropped.
            Exceptions.throwIfFatal(error);
            if (!deferredScalarDisposable.isDisposed()) {
                observer.onError(error);
                return;
            } else {
                RxJavaPlugins.onError(error);
                return;
            }
        }
        deferredScalarDisposable.complete(value);
    }

    @Override // java.util.concurrent.Callable
    public T call() throws Exception {
        return (T) ObjectHelper.requireNonNull(this.callable.call(), "The callable returned a null value");
    }
}
