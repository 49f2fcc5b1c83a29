/*
 * Observable that, on each subscription, asks its callable for a throwable and signals it to the
 * observer as an immediate error, with no items.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

public final class CallableErrorSource<T> extends Observable<T> {
    final Callable<? extends Throwable> errorSupplier;
    public CallableErrorSource(Callable<? extends Throwable> callable) {
        this.errorSupplier = callable;
    }
    @Override
    public void subscribeActual(Observer<? super T> observer) {
        Throwable error;
        // A null return becomes a NullPointerException error. A throwable raised by the callable
        // itself is signalled instead, unless it is fatal, in which case it is rethrown.
        try {
            error = ObjectHelper.requireNonNull(this.errorSupplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable e) {
            error = e;
            Exceptions.throwIfFatal(error);
        }
        EmptyDisposable.error(error, observer);
    }
}
