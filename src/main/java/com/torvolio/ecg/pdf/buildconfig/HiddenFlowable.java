/*
 * Turns a Flowable into a Completable that drops every item and passes on only completion or
 * error. Each subscriber requests all items at once, hands itself to the observer as its
 * Disposable, and sets upstream to CANCELLED when a terminal signal arrives, so isDisposed then
 * reads true. fuseToFlowable returns the matching ignore-elements Flowable.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.fuseable.FuseToFlowable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import org.reactivestreams.Subscription;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

public final class HiddenFlowable<T> extends Completable implements FuseToFlowable<T> {

    final Flowable<T> source;

    public HiddenFlowable(Flowable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(final CompletableObserver co) {
        source.subscribe(new HiddenSubscriber<>(co));
    }

    @Override
    public Flowable<T> fuseToFlowable() {
        return RxJavaPlugins.onAssembly(new io.reactivex.rxjava3.internal.operators.flowable.FlowableIgnoreElements<T>(this.source));
    }

    static final class HiddenSubscriber<T> implements FlowableSubscriber<T>, io.reactivex.rxjava3.disposables.Disposable {

        final CompletableObserver downstream;

        Subscription upstream;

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
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Unbounded demand lets the source run to its end, since items are never kept.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
        }

        @Override
        public void onError(Throwable t) {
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
