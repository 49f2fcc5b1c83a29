package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

/**
 * Wraps an ObservableSource2 and forwards its completion and error events to an Observer2.
 */
public final class SourceObservable2<T> extends Observable2<T> implements HasSource2 {

    final ObservableSource2 source;

    public SourceObservable2(ObservableSource2 source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new ForwardingObserver<>(observer));
    }

    @Override
    public ObservableSource2 source() {
        return source;
    }

    /**
     * Forwards only terminal events. It hands itself downstream so disposal from below reaches
     * upstream.
     */
    public static final class ForwardingObserver<T> extends AbstractObserver2<T> implements CompletableObserver {

        final Observer2<? super T> downstream;

        Disposable upstream;

        public ForwardingObserver(Observer2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public void onComplete() {
            // Marked disposed before forwarding, so isDisposed is already true when downstream
            // reacts.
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
            // validate rejects a second subscription: it disposes d and reports the error instead
            // of replacing upstream.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
