/*
 * Wraps a Single so that an Action runs just before the success or error signal is passed
 * downstream. An error from the action is never swallowed: on the error path it is combined with
 * the original error, and on the success path it replaces the value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;

public final class SingleDoOnTerminate<T> extends Single<T> {

    final SingleSource<T> source;

    final Action onTerminate;

    public SingleDoOnTerminate(SingleSource<T> source, Action onTerminate) {
        this.source = source;
        this.onTerminate = onTerminate;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new TerminateObserver(observer));
    }

    final class TerminateObserver implements SingleObserver<T> {

        final SingleObserver<? super T> downstream;

        TerminateObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onError(Throwable e) {
            try {
                onTerminate.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Both errors are delivered together as one CompositeException, the original
                // first.
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);
        }

        @Override
        public void onSuccess(T value) {
            try {
                onTerminate.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // The value is dropped and the downstream sees the action's error instead.
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The Disposable is passed through unchanged, so disposing does not run onTerminate.
            downstream.onSubscribe(d);
        }
    }
}
