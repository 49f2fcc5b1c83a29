package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.util.Objects;

public final class ScanSeedObservable<T, R> extends Single<R> {

    final SingleSource2<T> source;

    final Supplier<R> seedSupplier;

    final Accumulator<R, ? super T, R> reducer;

    public ScanSeedObservable(SingleSource2<T> source, Supplier<R> seedSupplier, Accumulator<R, ? super T, R> reducer) {
        this.source = source;
        this.seedSupplier = seedSupplier;
        this.reducer = reducer;
    }

    /**
     * A new seed is requested for each subscription. If the supplier throws or returns null, the
     * error goes to the observer, and the source is never subscribed.
     */
    @Override
    protected void subscribeActual(SingleObserver<? super R> observer) {
        R seed;

        try {
            seed = Objects.requireNonNull(seedSupplier.get(), "The seedSupplier returned a null value");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, observer);
            return;
        }

        source.subscribe(new ReduceSeedSingle.ScanSeedObserver<>(observer, reducer, seed));
    }

}
