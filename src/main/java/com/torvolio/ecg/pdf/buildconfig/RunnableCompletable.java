package com.torvolio.ecg.pdf.buildconfig;

import java.util.concurrent.Callable;

/**
 * Runs the action once per subscriber. Callable use calls it directly.
 */
public final class RunnableCompletable<T> extends o13<T> implements Callable<T> {

    final a2 action;

    public RunnableCompletable(a2 action) {
        this.action = action;
    }

    @Override
    protected void q1(ErrorObserver<? super T> observer) {
        // The observer gets the disposable before the action runs, so it can cancel first.
        cx0 d = io.reactivex.disposables.Disposables.b();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            try {
                action.run();
            } catch (Throwable e) {
                ub1.b(e);
                if (!d.isDisposed()) {
                    observer.onError(e);
                } else {
                    // Once disposed, the observer gets nothing and the error goes to RxPlugins2
                    // instead.
                    RxPlugins2.Y(e);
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
        action.run();
        // Always null.
        return null;
    }
}
