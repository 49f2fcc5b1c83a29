package com.torvolio.ecg.pdf.buildconfig;

/**
 * Turns a SingleSource into a Completable. Errors and the subscription pass through unchanged, and
 * a success becomes onComplete.
 */
public final class CompletableFromSingle<T> extends CompletableBase {

    final SingleSource<T> source;

    public CompletableFromSingle(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver2 observer) {
        source.subscribe(new CompletableObserverAdapter<>(observer));
    }

    static final class CompletableObserverAdapter<T> implements ObservableEmitter2<T> {

        final CompletableObserver2 downstream;

        CompletableObserverAdapter(CompletableObserver2 downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // The success value is dropped, because a Completable carries no value.
            downstream.onComplete();
        }
    }
}
