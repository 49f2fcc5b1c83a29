/*
 * Wraps a Single so a callback sees each outcome before the downstream does. DoOnEventObserver
 * forwards onSubscribe unchanged and hands onEvent (value, null) on success or (null, error) on
 * error before passing the outcome on. If the callback fails on success, the downstream gets the
 * callback's error instead; if it fails on error, both errors are joined in a CompositeException.
 * Each subscribe creates a new observer on the source.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;

public final class SingleDoOnEvent<T> extends Single<T> {
    final BiConsumer<? super T, ? super Throwable> onEvent;
    final SingleSource<T> source;

    final class DoOnEventObserver implements SingleObserver<T> {
        private final SingleObserver<? super T> downstream;

        DoOnEventObserver(SingleObserver<? super T> singleObserver) {
            this.downstream = singleObserver;
        }

        @Override
        public void onError(Throwable error) {
            try {
                // If the callback also fails, both errors reach the downstream together; fatal
                // errors are rethrown instead.
                SingleDoOnEvent.this.onEvent.accept(null, error);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                error = new CompositeException(error, ex);
            }
            this.downstream.onError(error);
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                SingleDoOnEvent.this.onEvent.accept(value, null);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // When the callback fails, the value is not delivered; the downstream gets onError
                // only, never both.
                this.downstream.onError(ex);
                return;
            }
            this.downstream.onSuccess(value);
        }
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> singleObserver) {
        this.source.subscribe(new DoOnEventObserver(singleObserver));
    }

    public SingleDoOnEvent(SingleSource<T> singleSource, BiConsumer<? super T, ? super Throwable> biConsumer) {
        this.source = singleSource;
        this.onEvent = biConsumer;
    }
}
