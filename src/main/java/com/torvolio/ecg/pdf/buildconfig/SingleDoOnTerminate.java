package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecg.pdf.buildconfig.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;

/**
 * Runs onTerminate before downstream sees success or error.
 */
public final class SingleDoOnTerminate<T> extends h15<T> {

    final b45<T> source;

    final ActionRunnable onTerminate;

    public SingleDoOnTerminate(b45<T> source, ActionRunnable onTerminate) {
        this.source = source;
        this.onTerminate = onTerminate;
    }

    @Override
    protected void M1(final n35<? super T> observer) {
        source.d(new TerminateObserver(observer));
    }

    final class TerminateObserver implements n35<T> {

        final n35<? super T> downstream;

        TerminateObserver(n35<? super T> observer) {
            this.downstream = observer;
        }

        /**
         * If onTerminate throws, downstream gets a CompositeException holding both the original
         * and the new error.
         */
        @Override
        public void onError(Throwable e) {
            try {
                onTerminate.run();
            } catch (Throwable ex) {
                tb1.b(ex);
                e = new CompositeException(e, ex);
            }

            downstream.onError(e);
        }

        /**
         * If onTerminate throws, the value is dropped and downstream gets only that error.
         */
        @Override
        public void onSuccess(T value) {
            try {
                onTerminate.run();
            } catch (Throwable ex) {
                tb1.b(ex);
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }
    }
}
