/*
 * Declares fusion, cancellation, disposal, emptiness and error queries, plus a subscribeActual
 * that also takes a value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Observer;

public interface FuseableSource<T, U> {
    int requestFusion(int i);

    boolean isCancelled();

    boolean isDisposed();

    boolean isEmpty();

    Throwable getError();

    void subscribeActual(Observer<? super U> observer, T t);
}
