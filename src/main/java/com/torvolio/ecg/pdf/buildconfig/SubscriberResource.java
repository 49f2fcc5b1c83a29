/*
 * Base class for a Flowable subscriber that also acts as a Disposable. It accepts exactly one
 * upstream Subscription and buffers any requests made before that subscription arrives. Cancelling
 * the upstream also disposes the attached resources. onSubscribe first forwards any buffered
 * request and then calls onStart, which by default asks for an unbounded amount.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.util.EndConsumerHelper;
import io.reactivex.internal.functions.ObjectHelper;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SubscriberResource<T> implements FlowableSubscriber<T>, Disposable {
    /**
     * Holds null until the subscription arrives, and SubscriptionHelper.CANCELLED once disposed.
     */
    private final AtomicReference<Subscription> upstream = new AtomicReference<>();
    /**
     * Resources here are disposed together with the upstream cancellation.
     */
    private final ListCompositeDisposable resources = new ListCompositeDisposable();
    /**
     * Collects amounts requested before onSubscribe, so they are not lost.
     */
    private final AtomicLong requested = new AtomicLong();

    protected void onStart() {
        // Long.MAX_VALUE asks for an unbounded number of items.
        this.requestMore(9223372036854775807L);
    }

    protected final void requestMore(long requesting) {
        // If the upstream is already set, the request goes straight to it. Otherwise it is added
        // to requested until onSubscribe forwards it.
        SubscriptionHelper.deferredRequest(this.upstream, this.requested, requesting);
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        // setOnce accepts only the first subscription. A second one is cancelled and reported, and
        // onStart is not called again.
        if (EndConsumerHelper.setOnce(this.upstream, subscription, this.getClass())) {
            // Clearing the counter makes sure buffered requests are forwarded only once.
            long r = this.requested.getAndSet(0L);
            if (r != 0L) {
                subscription.request(r);
            }

            this.onStart();
        }

    }

    public final void addResource(Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        this.resources.add(resource);
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public final void dispose() {
        // Only the call that actually moves the upstream to cancelled disposes the resources, so a
        // repeated dispose does nothing more.
        if (SubscriptionHelper.cancel(this.upstream)) {
            this.resources.dispose();
        }

    }
}
