/*
 * Emits the element at a zero-based index of a Flowable as a Maybe, or completes empty if the
 * source ends first. subscribeActual wraps each observer in a subscriber that requests everything,
 * counts onNext calls, and on reaching the index cancels upstream and delivers that item. The
 * subscriber also serves as the observer's Disposable, and fuseToFlowable returns the Flowable
 * form built with no default item.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Maybe;
import io.reactivex.internal.fuseable.FuseToFlowable;
import io.reactivex.Flowable;
import io.reactivex.MaybeObserver;
import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Subscription;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.operators.flowable.FlowableElementAt;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class ElementAtSingle<T> extends Maybe<T> implements FuseToFlowable<T> {

    final long index;

    final Flowable<T> source;

    public ElementAtSingle(Flowable<T> source, long index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public Flowable<T> fuseToFlowable() {
        return RxJavaPlugins.onAssembly(new FlowableElementAt<>(source, index, null, false));
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new ElementAtSubscriber<T>(observer, index));
    }

    static final class ElementAtSubscriber<T> implements FlowableSubscriber<T>, Disposable {

        final long index;

        final MaybeObserver<? super T> downstream;

        Subscription upstream;

        /**
         * Items seen so far that were not the target; only onNext advances it.
         */
        long count;

        /**
         * Set once a terminal signal has gone downstream, after which items are ignored and a late
         * error goes to the global RxJavaPlugins handler.
         */
        boolean done;

        ElementAtSubscriber(MaybeObserver<? super T> actual, long index) {
            this.downstream = actual;
            this.index = index;
        }

        @Override
        public void dispose() {
            // Swapping in CANCELLED is what isDisposed checks.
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
                // Requests without bound because every item up to the index must pass through;
                // none are stored.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            long c = count;
            // With index 2 and items a, b, c, the count is 0, 1, 2 at each arrival, so c is
            // emitted and a and b are dropped.
            if (c == index) {
                done = true;
                // Upstream is cancelled before onSuccess so no further items reach this
                // subscriber.
                upstream.cancel();
                upstream = SubscriptionHelper.CANCELLED;
                downstream.onSuccess(t);
                return;
            }
            count = c + 1;
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            upstream = SubscriptionHelper.CANCELLED;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // Reaching completion before the index means the Maybe ends empty.
            upstream = SubscriptionHelper.CANCELLED;
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }
    }
}
