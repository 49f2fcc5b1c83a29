/*
 * Emits one fixed value to each subscriber through a ScalarSubscription, which delivers it and
 * completes once a request arrives; as a ScalarCallable it also hands out the value directly
 * through call.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Flowable;
import io.reactivex.internal.fuseable.ScalarCallable;
import org.reactivestreams.Subscriber;
import io.reactivex.internal.subscriptions.ScalarSubscription;

public final class JustPublisher<T> extends Flowable<T> implements ScalarCallable<T> {

    private final T value;

    public JustPublisher(T item) {
        this.value = item;
    }

    @Override
    public T call() {
        return value;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        s.onSubscribe(new ScalarSubscription<>(s, value));
    }
}
