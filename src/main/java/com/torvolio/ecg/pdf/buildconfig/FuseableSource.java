package com.torvolio.ecg.pdf.buildconfig;

public interface FuseableSource<T, U> {
    int requestFusion(int i);

    boolean isCancelled();

    boolean isDisposed();

    boolean isEmpty();

    Throwable getError();

    void subscribeActual(Observer3<? super U> observer, T t);
}
