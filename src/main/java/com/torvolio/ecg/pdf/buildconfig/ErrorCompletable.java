package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

public final class ErrorCompletable extends CompletableBase {

    final Callable<? extends Throwable> errorSupplier;

    public ErrorCompletable(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    protected void subscribeActual(CompletableObserver2 observer) {
        Throwable error;
        try {
            error = ObjectHelper.requireNonNull(errorSupplier.call(), "The error returned is null");
        } catch (Throwable ex) {
            error = ex;
            RxErrorHandler.throwIfFatal(error);
        }

        EmptyDisposable.error(error, observer);
    }

}
