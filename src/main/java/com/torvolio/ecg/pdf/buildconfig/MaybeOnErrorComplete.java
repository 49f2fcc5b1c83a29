package com.torvolio.ecg.pdf.buildconfig;

public final class MaybeOnErrorComplete<T>
    extends Maybe<T> {

    final AbstractFlowable<T> source;
    final Predicate<? super Throwable> predicate;

    public MaybeOnErrorComplete(AbstractFlowable<T> source, Predicate<? super Throwable> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        // Each subscribe wraps the observer together with predicate in a new a_2, which is what
        // subscribes to source.
        source.subscribe(new io.reactivex.rxjava3.internal.operators.maybe.m.a_2<>(observer, predicate));
    }

}
