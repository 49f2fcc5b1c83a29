package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Flowable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * Wraps a publisher and exposes it as a flowable.
 *
 * @param <T> the value type
 */
public final class PublisherAdapter<T> extends Flowable<T> {
    final Publisher<? extends T> source;

    public PublisherAdapter(Publisher<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(s);
    }

}
