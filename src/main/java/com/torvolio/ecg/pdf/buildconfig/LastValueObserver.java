package com.torvolio.ecg.pdf.buildconfig;

/**
 * Keeps the most recent value; an error clears it and releases the latch.
 */
public final class LastValueObserver<T> extends BlockingObserver<T> {

    @Override
    public void onNext(T t) {
        // Each value replaces the previous one. The latch is not released here.
        value = t;
    }

    @Override
    public void onError(Throwable t) {
        value = null;
        this.error = t;
        countDown();
    }
}
