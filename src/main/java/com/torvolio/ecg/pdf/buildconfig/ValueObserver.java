/*
 * Callback interface receiving stream values, an error, or a completion notice.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.annotations.NonNull;

public interface ValueObserver<T> {
    void onComplete();

    void onError(@NonNull Throwable error);

    void onNext(@NonNull T value);
}
