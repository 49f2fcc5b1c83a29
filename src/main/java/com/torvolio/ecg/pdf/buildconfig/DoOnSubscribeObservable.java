/*
 * Wraps a Single so that one callback sees the upstream Disposable before the downstream observer
 * is subscribed, and a second callback runs when the subscription is disposed. subscribeActual
 * wraps each downstream observer in DoOnSubscribeObserver, which keeps the upstream handle. It
 * uses DisposableHelper.DISPOSED as a terminal marker, so success, error and dispose each take
 * effect at most once. If the subscribe callback fails, the upstream is disposed and the error is
 * reported downstream instead of a normal subscription.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

public final class DoOnSubscribeObservable<T> extends Single<T> {
    final Single<T> source;
    final Action onDispose;
    final Consumer<? super Disposable> onSubscribe;

    static final class DoOnSubscribeObserver<T> implements SingleObserver<T>, Disposable {
        Disposable upstream;
        final SingleObserver<? super T> downstream;
        final Action onDisposeAction;
        final Consumer<? super Disposable> onSubscribeAction;

        DoOnSubscribeObserver(SingleObserver<? super T> singleObserver, Consumer<? super Disposable> consumerAction, Action actionRunnable) {
            this.downstream = singleObserver;
            this.onSubscribeAction = consumerAction;
            this.onDisposeAction = actionRunnable;
        }

        @Override
        public void dispose() {
            Disposable d = this.upstream;
            // DISPOSED is swapped in before the dispose callback runs. A second dispose, or a
            // dispose after success or error, therefore does nothing. If the callback throws, the
            // error goes to RxJavaPlugins.onError and the upstream is still disposed.
            if (d != DisposableHelper.DISPOSED) {
                this.upstream = DisposableHelper.DISPOSED;
                try {
                    this.onDisposeAction.run();
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    RxJavaPlugins.onError(th);
                }
                d.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onError(@NonNull Throwable th) {
            // An error that arrives after success, error or dispose goes to the global
            // RxJavaPlugins handler, because the downstream must not receive a second terminal
            // signal.
            if (this.upstream != DisposableHelper.DISPOSED) {
                this.upstream = DisposableHelper.DISPOSED;
                this.downstream.onError(th);
            } else {
                RxJavaPlugins.onError(th);
            }
        }

        @Override
        public void onSuccess(@NonNull T t) {
            // A success that arrives after termination is dropped silently.
            if (this.upstream != DisposableHelper.DISPOSED) {
                this.upstream = DisposableHelper.DISPOSED;
                this.downstream.onSuccess(t);
            }
        }

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            try {
                this.onSubscribeAction.accept(disposable);
            } catch (Throwable th) {
                Exceptions.throwIfFatal(th);
                disposable.dispose();
                this.upstream = DisposableHelper.DISPOSED;
                EmptyDisposable.error(th, this.downstream);
                return;
            }
            // validate refuses a second onSubscribe while upstream is already set and disposes the
            // new handle, so the downstream is subscribed only once.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }
    }

    public DoOnSubscribeObservable(Single<T> abstractFlowable, Consumer<? super Disposable> consumerAction, Action actionRunnable) {
        this.source = abstractFlowable;
        this.onSubscribe = consumerAction;
        this.onDispose = actionRunnable;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> singleObserver) {
        this.source.subscribe(new DoOnSubscribeObserver<>(singleObserver, this.onSubscribe, this.onDispose));
    }
}
