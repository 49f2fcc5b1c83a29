package com.torvolio.ecg.pdf.buildconfig;

/**
 * Wraps a publisher and exposes it as a flowable.
 *
 * @param <T> the value type
 */
public final class PublisherAdapter<T> extends BaseFlowable<T> {
    final ReactivePublisher<? extends T> source;

    public PublisherAdapter(ReactivePublisher<? extends T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(ReactiveSubscriber<? super T> s) {
        source.subscribe(s);
    }

}
