/*
 * Maybe that runs a Callable on each subscription and turns its outcome into one signal: a
 * non-null result becomes onSuccess, a null result onComplete, and a thrown exception onError.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import java.util.concurrent.Callable;

public final class MaybeFromCallable<T>
        extends Maybe<T>
        implements Supplier<T> {

    final Callable<? extends T> callable;

    public MaybeFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        io.reactivex.rxjava3.disposables.Disposable d = io.reactivex.rxjava3.disposables.Disposable.empty();
        observer.onSubscribe(d);
        // If the observer disposed inside onSubscribe, the callable never runs.
        if (d.isDisposed()) {
            return;
        }
        T v;
        try {
            v = callable.call();
        } catch (Throwable e) {
            // Fatal errors are rethrown here instead of being delivered.
            Exceptions.throwIfFatal(e);
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                // A disposed observer must receive nothing more, so the error goes to the global
                // RxJava handler rather than being lost.
                RxJavaPlugins.onError(e);
            }
            return;
        }
        if (!d.isDisposed()) {
            if (v == null) {
                observer.onComplete();
            } else {
                observer.onSuccess(v);
            }
        }
    }

    @Override
    public T get() throws Exception {
        // Calls the callable directly, so a null result is returned as null and exceptions reach
        // the caller.
        return callable.call();
    }
}
