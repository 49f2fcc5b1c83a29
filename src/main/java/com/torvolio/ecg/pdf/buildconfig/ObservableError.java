/*
 * A Maybe that never emits a value: each subscriber gets an already-disposed Disposable and then
 * one error, produced by calling the supplier again for that subscription.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

public final class ObservableError<T> extends Maybe<T> {
    final Supplier<? extends Throwable> errorSupplier;

    public ObservableError(Supplier<? extends Throwable> supplier) {
        this.errorSupplier = supplier;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> maybeObserver) {
        // onSubscribe comes first, as the observer protocol requires; the disposable is already
        // disposed because there is nothing to cancel.
        maybeObserver.onSubscribe(Disposable.disposed());
        Throwable error;
        try {
            // A null from the supplier becomes a NullPointerException with this message. A
            // non-fatal throwable from the supplier is delivered as the error, while fatal ones
            // such as VirtualMachineError are rethrown by throwIfFatal.
            error = ExceptionHelper.nullCheck(errorSupplier.get(), "Supplier returned a null Throwable.");
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }
        maybeObserver.onError(error);
    }
}
