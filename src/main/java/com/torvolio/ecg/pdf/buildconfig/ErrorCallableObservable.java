/*
 * A Maybe that never emits a value. Each subscriber first gets an already-disposed Disposable,
 * then an error produced freshly by the supplied Callable. A null return becomes a
 * NullPointerException through requireNonNull. A thrown exception is delivered as the error,
 * unless throwIfFatal rethrows it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import java.util.concurrent.Callable;

public final class ErrorCallableObservable<T> extends Maybe<T> {
    final Callable<? extends Throwable> errorSupplier;

    public ErrorCallableObservable(Callable<? extends Throwable> callable) {
        this.errorSupplier = callable;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> errorObserver) {
        Throwable error;
        errorObserver.onSubscribe(io.reactivex.disposables.Disposables.disposed());
        try {
            error = ObjectHelper.requireNonNull(this.errorSupplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable thrown) {
            error = thrown;
            Exceptions.throwIfFatal(error);
        }
        errorObserver.onError(error);
    }
}
