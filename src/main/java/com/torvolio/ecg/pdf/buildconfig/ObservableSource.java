/*
 * Single-method contract for anything an RxJava 3 observer can subscribe to.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;

public interface ObservableSource<T> {
    void subscribe(@NonNull Observer<? super T> observer);
}
