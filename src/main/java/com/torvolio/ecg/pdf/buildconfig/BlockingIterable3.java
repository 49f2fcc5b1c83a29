package com.torvolio.ecg.pdf.buildconfig;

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
        Observable3.wrap(this.source).materialize().subscribe(subscriber);
        return subscriber;
    }

    static final class BlockingIterator<T> extends DisposableObserver3<Notification3<T>> implements Iterator<T> {
        Notification3<T> current;
        final Semaphore semaphore = new Semaphore(0);
        final AtomicReference<Notification3<T>> pending = new AtomicReference<>();

        BlockingIterator() {
        }

        public void onNext(Notification3<T> t) {
            if (this.pending.getAndSet(t) == null) {
                this.semaphore.release();
            }
        }

        public boolean hasNext() {
            Notification3<T> current2 = this.current;
            if (current2 != null && current2.isOnError()) {
                throw ExceptionHelper.wrapOrThrow(this.current.getError());
            } else if (this.current == null) {
                try {
                    BlockingHelper.verifyNonBlocking();
                    this.semaphore.acquire();
                } catch (InterruptedException ex) {
                    dispose();
                    this.current = Notification3.error(ex);
                    throw ExceptionHelper.wrapOrThrow(ex);
                }
                Notification3<T> andSet = this.pending.getAndSet(null);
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
            RxPlugins2.onError(e);
        }

        public void onComplete() {
        }

        public void remove() {
            throw new UnsupportedOperationException("Read-only iterator.");
        }
    }
}
