/*
 * Turns an RxJava 2 observable into a Single that succeeds with the last item emitted before
 * completion. If no item came, it succeeds with the default instead, and with neither it fails
 * with NoSuchElementException. The observer keeps only the latest item, forwards errors at once,
 * and serves as the downstream's disposable.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;

public final class SingleFromMaybeWithDefault<T> extends Single<T> {
    final ObservableSource<T> source;
    final T defaultValue;

    public SingleFromMaybeWithDefault(ObservableSource<T> observableSource, T t) {
        this.source = observableSource;
        this.defaultValue = t;
    }
    @Override
    protected void subscribeActual(SingleObserver<? super T> singleObserver) {
        this.source.subscribe(new DefaultValueObserver<>(singleObserver, this.defaultValue));
    }

    static final class DefaultValueObserver<T> implements Observer<T>, Disposable {
        Disposable upstream;
        T value;
        final SingleObserver<? super T> downstream;
        final T defaultItem;
        DefaultValueObserver(SingleObserver<? super T> singleObserver, T t) {
            this.downstream = singleObserver;
            this.defaultItem = t;
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }
        @Override
        public void onComplete() {
            // The upstream is marked disposed before any terminal signal, so isDisposed already
            // reports true when the downstream is notified.
            this.upstream = DisposableHelper.DISPOSED;
            T current = this.value;
            if (current != null) {
                // The held item is cleared before success is signalled, so the observer no longer
                // references it.
                this.value = null;
                this.downstream.onSuccess(current);
                return;
            }
            T fallback = this.defaultItem;
            // With a null default, a source that completes without items ends in
            // NoSuchElementException.
            if (fallback != null) {
                this.downstream.onSuccess(fallback);
            } else {
                this.downstream.onError(new NoSuchElementException());
            }
        }
        @Override
        public void onError(Throwable error) {
            this.upstream = DisposableHelper.DISPOSED;
            this.value = null;
            this.downstream.onError(error);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate refuses a second subscription while one is already set, so
            // downstream.onSubscribe runs only once.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return this.upstream == DisposableHelper.DISPOSED;
        }

        @Override
        public void onNext(T t) {
            // Each item overwrites the previous one: for example, items 1, 2 and 3 followed by
            // completion yield 3.
            this.value = t;
        }
    }
}
