/*
 * Function that wraps a downstream MaybeObserver in an upstream observer, placing a custom step
 * between a Maybe source and its subscriber.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.annotations.NonNull;

@FunctionalInterface
public interface Operator<Downstream, Upstream> {
    @NonNull
    MaybeObserver<? super Upstream> apply(@NonNull MaybeObserver<? super Downstream> observer) throws Throwable;
}
