/*
 * Turns a Maybe into a Single that always succeeds with a Notification. Through the library's
 * MaterializeSingleObserver, a value becomes an onNext notification, empty completion an
 * onComplete one, and an error an onError one.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.annotations.Experimental;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.internal.operators.mixed.MaterializeSingleObserver;

@Experimental
public final class MaterializeObservable<T> extends Single<Notification<T>> {
    final Maybe<T> source;

    public MaterializeObservable(Maybe<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super Notification<T>> observer) {
        this.source.subscribe(new MaterializeSingleObserver<>(observer));
    }
}
