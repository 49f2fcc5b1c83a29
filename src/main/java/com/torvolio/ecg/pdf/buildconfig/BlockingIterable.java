/*
 * Lets a caller read the latest value a Flowable has emitted through an ordinary Iterator, without
 * waiting for new items. Each iterator() call subscribes a fresh subscriber. That subscriber keeps
 * only the most recent notification: the initial value at first, then each item, error or
 * completion. The iterator reads that notification on demand. hasNext turns false once completion
 * is stored. next rethrows a stored error or returns the latest value, so repeated calls may
 * return the same value many times.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DefaultSubscriber;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 迭代时总是返回数据源最近一次发出的值
 */
public final class BlockingIterable<T> implements Iterable<T> {

    final Flowable<T> source;

    final T initialValue;

    /**
     * 初始化同步迭代器
     */
    public BlockingIterable(Flowable<T> source, T initialValue) {
        this.source = source;
        this.initialValue = initialValue;
    }

    @Override
    public Iterator<T> iterator() {
        // Every iterator has its own subscription and snapshot, so two iterators over the same
        // source do not share state.
        BlockingIterable.IterableSubscriber<T> subscriber = new BlockingIterable.IterableSubscriber<T>(initialValue);
        source.subscribe(subscriber);
        return subscriber.createIterator();
    }

    static final class IterableSubscriber<T> extends DefaultSubscriber<T> {

        /**
         * Volatile so the iterating thread sees what the emitting thread last wrote. It holds a
         * NotificationLite-encoded value, error or completion marker, never a raw null slot.
         */
        volatile Object last;

        IterableSubscriber(T object) {
            this.last = NotificationLite.next(object);
        }

        public BlockingIterable.IterableSubscriber<T>.SubscriberIterator createIterator() {
            return new SubscriberIterator();
        }

        @Override
        public void onComplete() {
            last = NotificationLite.complete();
        }

        @Override
        public void onError(Throwable t) {
            last = NotificationLite.error(t);
        }

        @Override
        public void onNext(T t) {
            last = NotificationLite.next(t);
        }

        final class SubscriberIterator implements Iterator<T> {
            private Object buf;

            SubscriberIterator() {
            }

            @Override
            public boolean hasNext() {
                // The snapshot is cached in buf so that the following next returns exactly the
                // notification hasNext just checked, even if the source emits in between.
                Object o = buf = last;
                return !NotificationLite.isComplete(o);
            }

            @Override
            public T next() {
                try {
                    Object o;
                    // When next is called without a preceding hasNext, buf is empty and the
                    // current notification is read directly.
                    if ((o = buf) == null) {
                        o = buf = last;
                    }

                    if (NotificationLite.isComplete(buf)) {
                        throw new NoSuchElementException();
                    } else if (NotificationLite.isError(o)) {
                        // An error snapshot makes next throw rather than return. Checked
                        // exceptions are wrapped so they can leave a method that declares none.
                        throw ExceptionHelper.wrapOrThrow(NotificationLite.getError(o));
                    } else {
                        return NotificationLite.getValue(o);
                    }
                } finally {
                    // Clearing buf forces the next call to take a fresh snapshot instead of
                    // reusing a stale one.
                    buf = null;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Read only iterator");
            }
        }
    }
}
