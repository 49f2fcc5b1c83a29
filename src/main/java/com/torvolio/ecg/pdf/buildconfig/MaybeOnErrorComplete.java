/*
 * Maybe that subscribes to the source through RxJava's OnErrorCompleteMultiObserver, which turns
 * errors the predicate accepts into completion and passes values and other errors through.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.functions.Predicate;

public final class MaybeOnErrorComplete<T>
    extends Maybe<T> {

    final MaybeSource<T> source;
    final Predicate<? super Throwable> predicate;

    public MaybeOnErrorComplete(MaybeSource<T> source, Predicate<? super Throwable> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        // A new observer is created per subscription, so the predicate is applied separately to
        // each.
        source.subscribe(new io.reactivex.rxjava3.internal.operators.maybe.MaybeOnErrorComplete.OnErrorCompleteMultiObserver<>(observer, predicate));
    }

}
