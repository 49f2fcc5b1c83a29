package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractDisposableObserver<T> implements Observer<T>, Disposable {

    /**
     * The Disposable representing the upstream subscription.
     */
    final AtomicReference<Disposable> disposableRef = new AtomicReference<>();

    /**
     * Tries to set the upstream subscription.
     *
     * @param disposable the disposable representing the subscription
     */
    @Override
    public final void onSubscribe(@NonNull Disposable disposable) {
        if (EndConsumerHelper.setOnce(this.disposableRef, disposable, getClass())) {
            onStart();
        }
    }

    /**
     * Called once the single upstream Disposable is set via onSubscribe.
     */
    protected void onStart() {

    }

    /**
     * Cancels the upstream's disposable.
     */
    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposableRef);
    }

    @Override
    public final boolean isDisposed() {
        return disposableRef.get() == DisposableHelper.DISPOSED;
    }
}
