package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Notification;
import io.reactivex.internal.util.BlockingHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingIterable3<T> implements Iterable<T> {
    final ObservableSource<T> source;

    public BlockingIterable3(ObservableSource<T> source2) {
        this.source = source2;
    }

    public Iterator<T> iterator() {
        BlockingIterator<T> subscriber = new BlockingIterator<>();
        Observable.wrap(this.source).materialize().subscribe(subscriber);
        return subscriber;
    }

    static final class BlockingIterator<T> extends DisposableObserver<Notification<T>> implements Iterator<T> {
        Notification<T> current;
        final Semaphore semaphore = new Semaphore(0);
        final AtomicReference<Notification<T>> pending = new AtomicReference<>();

        BlockingIterator() {
        }

        public void onNext(Notification<T> t) {
            if (this.pending.getAndSet(t) == null) {
                this.semaphore.release();
            }
        }

        public boolean hasNext() {
            Notification<T> current2 = this.current;
            if (current2 != null && current2.isOnError()) {
                throw ExceptionHelper.wrapOrThrow(this.current.getError());
            } else if (this.current == null) {
                try {
                    BlockingHelper.verifyNonBlocking();
                    this.semaphore.acquire();
                } catch (InterruptedException ex) {
                    dispose();
                    this.current = Notification.createOnError(ex);
                    throw ExceptionHelper.wrapOrThrow(ex);
                }
                Notification<T> andSet = this.pending.getAndSet(null);
                this.current = andSet;
                if (andSet.isOnError()) {
                    throw ExceptionHelper.wrapOrThrow(andSet.getError());
                }
            }
            return this.current.isOnNext();
        }

        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            T value = this.current.getValue();
            this.current = null;
            return value;
        }

        public void onError(Throwable e) {
            RxJavaPlugins.onError(e);
        }

        public void onComplete() {
        }

        public void remove() {
            throw new UnsupportedOperationException("Read-only iterator.");
        }
    }
}
