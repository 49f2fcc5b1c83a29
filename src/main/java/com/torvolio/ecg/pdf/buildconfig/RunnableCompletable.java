/*
 * A Maybe that runs an Action when subscribed and signals onComplete, or onError if the action
 * throws; it never emits a value. It also implements Callable, so the action can be run directly.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Maybe;
import io.reactivex.functions.Action;
import io.reactivex.disposables.Disposable;
import io.reactivex.MaybeObserver;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.Callable;

public final class RunnableCompletable<T> extends Maybe<T> implements Callable<T> {

    final Action action;

    public RunnableCompletable(Action action) {
        this.action = action;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable d = io.reactivex.disposables.Disposables.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            try {
                action.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // A disposed observer gets no error; the throwable goes to the global
                // RxJavaPlugins handler instead.
                if (!d.isDisposed()) {
                    observer.onError(e);
                } else {
                    RxJavaPlugins.onError(e);
                }
                return;
            }
            if (!d.isDisposed()) {
                observer.onComplete();
            }
        }
    }

    @Override
    public T call() throws Exception {
        // Runs the action on the caller's thread and returns null; exceptions reach the caller.
        action.run();
        return null;
    }
}
