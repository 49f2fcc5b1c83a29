/*
 * Turns a Flowable into an iterable that yields the most recent signal rather than a queue of
 * items. Each iterator() call subscribes a fresh subscriber seeded with the initial value, and
 * every signal overwrites that subscriber's single volatile slot. The iterator reads from the
 * slot: hasNext takes a snapshot and reports false once completion has been stored. next returns
 * the snapshot's value or rethrows a stored error, then clears the snapshot. Because the slot is
 * overwritten, values can repeat between signals or be skipped when several arrive between reads.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.subscribers.DefaultSubscriber;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BlockingIterable2<T> implements Iterable<T> {
    final Flowable<T> source;
    final T initialValue;
    public BlockingIterable2(Flowable<T> flowable, T t) {
        this.source = flowable;
        this.initialValue = t;
    }

    @Override
    public Iterator<T> iterator() {
        LatestValueSubscriber latestValueSubscriber = new LatestValueSubscriber(this.initialValue);
        this.source.subscribe(latestValueSubscriber);
        return latestValueSubscriber.createIterator();
    }
    static final class LatestValueSubscriber<T> extends DefaultSubscriber<T> {
        /**
         * Holds one NotificationLite-encoded signal (a value, completion or error). It starts as
         * the initial value, so a read before any emission returns that value.
         */
        volatile Object latest;
        LatestValueSubscriber(T value) {
            this.latest = NotificationLite.next(value);
        }

        public final class BlockingValueIterator implements Iterator<T> {
            private Object value;

            @Override
            public boolean hasNext() {
                Object snapshot = LatestValueSubscriber.this.latest;
                this.value = snapshot;
                return !NotificationLite.isComplete(snapshot);
            }

            @Override
            public T next() {
                try {
                    // A null snapshot means hasNext was not called since the last next, so the
                    // current slot is read directly.
                    if (this.value == null) {
                        this.value = LatestValueSubscriber.this.latest;
                    }
                    if (NotificationLite.isComplete(this.value)) {
                        throw new NoSuchElementException();
                    } else if (!NotificationLite.isError(this.value)) {
                        return NotificationLite.getValue(this.value);
                    } else {
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(this.value));
                    }
                } finally {
                    // Clearing in finally, even after a throw, forces the following call to take a
                    // fresh snapshot instead of reusing a consumed one.
                    this.value = null;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }

        public LatestValueSubscriber<T>.BlockingValueIterator createIterator() {
            return new BlockingValueIterator();
        }
        @Override
        public void onComplete() {
            this.latest = NotificationLite.complete();
        }
        @Override
        public void onError(Throwable e) {
            this.latest = NotificationLite.error(e);
        }
        @Override
        public void onNext(T t) {
            this.latest = NotificationLite.next(t);
        }
    }
}
