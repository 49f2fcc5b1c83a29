package com.torvolio.ecg.pdf.buildconfig;

/**
 * Maps a downstream observer to the observer subscribed upstream. It may throw any Throwable.
 */
@FunctionalInterface
public interface Operator<Downstream, Upstream> {
    @NonNull2
    MaybeObserver<? super Upstream> apply(@NonNull2 MaybeObserver<? super Downstream> observer) throws Throwable;
}
