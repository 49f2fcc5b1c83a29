/*
 * Turns a CompletableSource into an Observable that never emits items. Each subscription
 * subscribes the source with a new ForwardingObserver, which relays onComplete and onError to the
 * downstream Observer and is itself handed downstream as its Disposable. source exposes the
 * wrapped CompletableSource through HasUpstreamCompletableSource.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamCompletableSource;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.internal.fuseable.AbstractEmptyQueueFuseable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

/**
 * Wraps an ObservableSource2 and forwards its completion and error events to an Observer2.
 */
public final class SourceObservable2<T> extends Observable<T> implements HasUpstreamCompletableSource {

    final CompletableSource source;

    public SourceObservable2(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new ForwardingObserver<>(observer));
    }

    @Override
    public CompletableSource source() {
        return source;
    }

    /**
     * Extending AbstractEmptyQueueFuseable makes any fused downstream see a queue that is always
     * empty; after a terminal event or dispose, upstream holds the DISPOSED marker.
     */
    public static final class ForwardingObserver<T> extends AbstractEmptyQueueFuseable<T> implements CompletableObserver {

        final Observer<? super T> downstream;

        Disposable upstream;

        public ForwardingObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts d only while upstream is still null; a second Disposable is
            // disposed and reported as a protocol error, so downstream receives onSubscribe at
            // most once.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                // Downstream gets this wrapper, so its dispose and isDisposed calls reach the
                // upstream through the methods above.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
