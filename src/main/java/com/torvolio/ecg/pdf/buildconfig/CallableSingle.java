package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Callable;

public final class CallableSingle<T> extends ReactiveSingle<T> implements Callable<T> {
    final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(ValueObserver<? super T> observer) {
        T t;
        DeferredScalarDisposable deferredScalarDisposable = new DeferredScalarDisposable(observer);
        // onSubscribe comes first so the observer can dispose before the callable runs, in which
        // case it never runs.
        observer.onSubscribe(deferredScalarDisposable);
        if (deferredScalarDisposable.isDisposed()) {
            return;
        }
        try {
            // A null result fails the same way as a thrown error.
            t = (T) ObjectHelper.requireNonNull(this.callable.call(), "Callable returned null");
        } catch (Throwable th) {
            // Fatal errors are rethrown. Others go to the global handler instead once the observer
            // has disposed.
            RxErrorHandler.throwIfFatal(th);
            if (!deferredScalarDisposable.isDisposed()) {
                observer.onError(th);
                return;
            } else {
                RxPlugins2.onError(th);
                return;
            }
        }
        deferredScalarDisposable.complete(t);
    }

    @Override // java.util.concurrent.Callable
    public T call() throws Exception {
        return (T) ObjectHelper.requireNonNull(this.callable.call(), "The callable returned a null value");
    }
}
