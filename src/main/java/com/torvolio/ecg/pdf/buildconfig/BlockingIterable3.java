/*
 * Turns an Observable into a blocking Iterable. Each iterator() call makes a new BlockingIterator
 * and subscribes it to the materialized source, so values, the error and completion all arrive as
 * Notification objects through onNext. The observer thread stores the newest notification in a
 * shared slot and releases a semaphore permit. The consumer thread blocks in hasNext on that
 * semaphore, then takes the slot. Only the newest notification is kept, so values that arrive
 * faster than they are consumed replace one another.
 */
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

    public BlockingIterable3(ObservableSource<T> source) {
        this.source = source;
    }

    public Iterator<T> iterator() {
        BlockingIterator<T> subscriber = new BlockingIterator<>();
        // materialize turns onError and onComplete into notifications, so hasNext sees them in
        // order with the values instead of through onError.
        Observable.wrap(this.source).materialize().subscribe(subscriber);
        return subscriber;
    }

    static final class BlockingIterator<T> extends DisposableObserver<Notification<T>> implements Iterator<T> {
        Notification<T> current;
        final Semaphore semaphore = new Semaphore(0);
        /**
         * A permit is released only when this slot goes from empty to filled, so one acquire
         * matches one take even when several notifications overwrite each other in between.
         */
        final AtomicReference<Notification<T>> pending = new AtomicReference<>();

        BlockingIterator() {
        }

        public void onNext(Notification<T> t) {
            if (this.pending.getAndSet(t) == null) {
                this.semaphore.release();
            }
        }

        public boolean hasNext() {
            Notification<T> currentNotification = this.current;
            // Once an error has been taken, every later hasNext throws it again rather than
            // blocking.
            if (currentNotification != null && currentNotification.isOnError()) {
                throw ExceptionHelper.wrapOrThrow(this.current.getError());
            } else if (this.current == null) {
                try {
                    // Lets RxJava reject this blocking wait on threads it treats as non-blocking.
                    BlockingHelper.verifyNonBlocking();
                    this.semaphore.acquire();
                } catch (InterruptedException ex) {
                    // On interrupt the subscription is cancelled and the error is stored in
                    // current, so later calls rethrow it instead of waiting forever.
                    dispose();
                    this.current = Notification.createOnError(ex);
                    throw ExceptionHelper.wrapOrThrow(ex);
                }
                Notification<T> pendingNotification = this.pending.getAndSet(null);
                this.current = pendingNotification;
                if (pendingNotification.isOnError()) {
                    throw ExceptionHelper.wrapOrThrow(pendingNotification.getError());
                }
            }
            // A completion notification gives false here and stays in current, so repeated hasNext
            // calls keep returning false.
            return this.current.isOnNext();
        }

        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            T value = this.current.getValue();
            // Clearing current makes the next hasNext block for a fresh notification.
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
