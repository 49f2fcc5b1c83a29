/*
 * Turns a Reactive Streams Publisher into an RxJava Completable that reports only how the source
 * ends. Each subscription to the Completable attaches a fresh CancellableSubscriber to the source.
 * That subscriber requests every item, drops each value, and forwards only onError or onComplete
 * downstream. The same object is handed downstream as its Disposable, so disposing it cancels the
 * upstream Subscription and stores the CANCELLED sentinel that isDisposed checks.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import org.reactivestreams.Publisher;
import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class PublisherToFlowable<T> extends Completable {
    final Publisher<T> source;

    public PublisherToFlowable(Publisher<T> publisher) {
        this.source = publisher;
    }

    @Override // com.torvolio.ecg.pdf.buildconfig.CompletableBase
    protected void subscribeActual(CompletableObserver observer) {
        // Every downstream observer gets its own upstream subscription to source.
        this.source.subscribe(new CancellableSubscriber<>(observer));
    }

    static final class CancellableSubscriber<T> implements FlowableSubscriber<T>, Disposable {
        final CompletableObserver downstream;
        Subscription subscription;

        CancellableSubscriber(CompletableObserver observer) {
            this.downstream = observer;
        }

        @Override // com.torvolio.ecg.pdf.buildconfig.Disposable
        public void dispose() {
            this.subscription.cancel();
            // Storing the sentinel after cancelling is what makes isDisposed report true.
            this.subscription = SubscriptionHelper.CANCELLED;
        }

        @Override // com.torvolio.ecg.pdf.buildconfig.FlowableSubscriber
        public void onSubscribe(Subscription reactiveSubscription) {
            // validate accepts the Subscription only when none is held yet; a second one is
            // cancelled and reported, so the first upstream stays in place.
            if (SubscriptionHelper.validate(this.subscription, reactiveSubscription)) {
                this.subscription = reactiveSubscription;
                // Downstream receives its Disposable before any demand is signalled, so it can
                // dispose before the source starts emitting.
                this.downstream.onSubscribe(this);
                // Demand is unbounded because the values are discarded anyway.
                reactiveSubscription.request(Long.MAX_VALUE);
            }
        }

        @Override // com.torvolio.ecg.pdf.buildconfig.Disposable
        public boolean isDisposed() {
            return this.subscription == SubscriptionHelper.CANCELLED;
        }

        /**
         * Values are ignored; only the terminal signal matters to a Completable.
         */
        @Override // com.torvolio.ecg.pdf.buildconfig.FlowableSubscriber
        public void onNext(T value) {
        }

        @Override // com.torvolio.ecg.pdf.buildconfig.FlowableSubscriber
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override // com.torvolio.ecg.pdf.buildconfig.FlowableSubscriber
        public void onComplete() {
            this.downstream.onComplete();
        }
    }
}
