package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

/**
 * Discards every element and relays only termination to a CompletableObserver.
 */
public final class HiddenFlowable<T> extends FlowableBase3 implements FlowableOperator3<T> {

    final BaseFlowable<T> source;

    public HiddenFlowable(BaseFlowable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final CompletableObserver co) {
        source.subscribe(new HiddenSubscriber<>(co));
    }

    @Override
    public BaseFlowable<T> toFlowable() {
        return RxPlugins.onAssembly(new io.reactivex.rxjava3.internal.operators.flowable.FlowableIgnoreElements<T>(this.source));
    }

    static final class HiddenSubscriber<T> implements FlowableSubscriber3<T>, com.torvolio.ecg.pdf.buildconfig.Disposable {

        final CompletableObserver downstream;

        ReactiveSubscription upstream;

        HiddenSubscriber(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onSubscribe(ReactiveSubscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Demand is unbounded because nothing is buffered, and each element is dropped on
                // arrival.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
        }

        @Override
        public void onError(Throwable t) {
            // Setting CANCELLED on termination makes isDisposed report true afterwards.
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onComplete();
        }
    }
}
