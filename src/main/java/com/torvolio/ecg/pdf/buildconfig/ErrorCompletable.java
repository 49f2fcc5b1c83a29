/*
 * Completable that, on each subscribe, asks the supplier for a Throwable and immediately signals
 * it through onError, passing an empty disposable first.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

public final class ErrorCompletable extends Completable {

    final Callable<? extends Throwable> errorSupplier;

    public ErrorCompletable(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        Throwable error;
        // A null from the supplier becomes a NullPointerException, and a supplier that throws has
        // its own exception delivered instead. Fatal errors are rethrown by throwIfFatal rather
        // than signalled.
        try {
            error = ObjectHelper.requireNonNull(errorSupplier.call(), "The error returned is null");
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }

        EmptyDisposable.error(error, observer);
    }

}
