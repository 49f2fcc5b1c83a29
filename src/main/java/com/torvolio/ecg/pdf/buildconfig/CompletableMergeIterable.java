/*
 * Merges an iterable of completable sources into one observer. It subscribes to each source as the
 * iterator yields it, then ends with completion or an error. A single CompositeDisposable is
 * handed to the observer before iteration, and every inner observer gets that set, a shared error
 * holder and a shared work counter.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.internal.util.AtomicThrowable;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public final class CompletableMergeIterable extends CompletableBase {
    final Iterable<? extends CompletableSource> sources;

    public CompletableMergeIterable(Iterable<? extends CompletableSource> sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(CompletableObserver2 observer) {
        final CompositeDisposable set = new CompositeDisposable();
        observer.onSubscribe(set);

        Iterator<? extends CompletableSource> iterator;

        try {
            iterator = ObjectHelper.requireNonNull(sources.iterator(), "The source iterator returned is null");
        } catch (Throwable t) {
            RxErrorHandler.throwIfFatal(t);
            observer.onError(t);
            return;
        }

        // The counter starts at 1 for the subscribing loop itself, so the terminal signal below
        // cannot fire until the loop stops and gives up that count. Each subscribed source adds
        // one.
        final AtomicInteger wip = new AtomicInteger(1);
        final AtomicThrowable error = new AtomicThrowable();

        for (;;) {
            // Disposal is checked before and after each iterator call, so no new source is
            // subscribed once the observer has disposed the set.
            if (set.isDisposed()) {
                return;
            }

            boolean b;
            try {
                b = iterator.hasNext();
            } catch (Throwable e) {
                RxErrorHandler.throwIfFatal(e);
                // Failures from the iterator are stored rather than signalled at once, so they
                // leave through the same terminal path as inner errors.
                error.addThrowable(e);
                break;
            }

            if (!b) {
                break;
            }

            if (set.isDisposed()) {
                return;
            }

            CompletableSource next;

            try {
                next = ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null CompletableSource");
            } catch (Throwable e) {
                RxErrorHandler.throwIfFatal(e);
                error.addThrowable(e);
                break;
            }

            if (set.isDisposed()) {
                return;
            }

            wip.getAndIncrement();

            next.subscribe(new CompletableMerge.InnerObserver(observer, set, error, wip));
        }

        // The terminal event is sent here only when the count reaches zero: the stored error if
        // there is one, otherwise completion.
        if (wip.decrementAndGet() == 0) {
            Throwable ex = error.terminate();
            if (ex == null) {
                observer.onComplete();
            } else {
                observer.onError(ex);
            }
        }
    }
}
