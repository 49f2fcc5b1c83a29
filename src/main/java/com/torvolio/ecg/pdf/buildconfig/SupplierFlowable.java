/*
 * Wraps a Supplier as a Flowable that calls it once per subscriber at subscription time, then
 * emits the value and completes, or signals what the supplier threw. A null value is turned into a
 * NullPointerException and signalled the same way, and get() runs the same call synchronously.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Supplier;
import org.reactivestreams.Subscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.subscriptions.DeferredScalarSubscription;

import java.util.Objects;

/**
 * Invokes the given supplier and emits its value or calls onError if it throws an exception.
 *
 * @param <T> the value type
 */
public final class SupplierFlowable<T> extends Flowable<T> implements Supplier<T> {
    final Supplier<? extends T> supplier;

    public SupplierFlowable(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // The subscription is handed out before the supplier runs, and it holds the value until
        // the subscriber requests one.
        DeferredScalarSubscription<T> deferredScalarSubscription = new DeferredScalarSubscription<T>(s);
        s.onSubscribe(deferredScalarSubscription);

        T value;

        try {
            value = supplier.get();
            Objects.requireNonNull(value, "The supplier returned a null value");
        } catch (Throwable ex) {
            // Fatal errors are rethrown. Other errors go to the subscriber, or to the global
            // RxJavaPlugins handler if the subscriber has already cancelled.
            Exceptions.throwIfFatal(ex);
            if (deferredScalarSubscription.isCancelled()) {
                RxJavaPlugins.onError(ex);
            } else {
                s.onError(ex);
            }
            return;
        }

        deferredScalarSubscription.complete(value);
    }

    @Override
    public T get() throws Throwable {
        T value = supplier.get();
        Objects.requireNonNull(value, "The supplier returned a null value");
        return value;
    }
}
