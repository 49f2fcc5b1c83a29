/*
 * Exposes a Flowable as an Iterable that hands back the most recent signal instead of queuing
 * items. Each iterator() call subscribes a fresh LatestSubscriber seeded with initialValue. The
 * subscriber overwrites one volatile slot on every onNext, onComplete or onError, and the iterator
 * reads that slot without waiting. Repeated next calls can therefore return the same value, and
 * can skip values emitted in between.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DefaultSubscriber;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BlockingIterable4<T> implements Iterable<T> {

    final Flowable<T> source;
    final T initialValue;

    public BlockingIterable4(Flowable<T> source, T initialValue) {
        this.source = source;
        this.initialValue = initialValue;
    }

    @Override
    public Iterator<T> iterator() {
        BlockingIterable4.LatestSubscriber<T> lio = new BlockingIterable4.LatestSubscriber<>(initialValue);
        source.subscribe(lio);
        return lio.newIterator();
    }

    static final class LatestSubscriber<T> extends DefaultSubscriber<T> {

        /**
         * Holds a NotificationLite encoding of the latest signal; it is written on the emitting
         * thread and read by the iterator, hence volatile.
         */
        volatile Object value;

        LatestSubscriber(T value) {
            this.value = NotificationLite.next(value);
        }

        @Override
        public void onComplete() {
            value = NotificationLite.complete();
        }

        @Override
        public void onError(Throwable e) {
            value = NotificationLite.error(e);
        }

        @Override
        public void onNext(T t) {
            value = NotificationLite.next(t);
        }

        public BlockingIterable4.LatestSubscriber<T>.ValueIterator newIterator() {
            return new ValueIterator();
        }

        final class ValueIterator implements Iterator<T> {

            private Object current;

            @Override
            public boolean hasNext() {
                // Snapshots the slot so next reports exactly what hasNext saw; an error still
                // answers true, so next then throws it.
                current = value;
                return !NotificationLite.isComplete(current);
            }

            @Override
            public T next() {
                T result;
                try {
                    // Without a prior hasNext, the live slot is read instead.
                    if (current == null) {
                        current = value;
                    }

                    if (NotificationLite.isComplete(current)) {
                        throw new NoSuchElementException();
                    }

                    if (NotificationLite.isError(current)) {
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(current));
                    }

                    result = NotificationLite.getValue(current);
                } finally {
                    // Clearing the snapshot makes every later next read the slot again unless
                    // hasNext runs first.
                    current = null;
                }

                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }
    }
}
