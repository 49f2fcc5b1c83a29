package com.torvolio.ecg.pdf.buildconfig;

/**
 * Hands each subscriber straight to the wrapped source and adds no behaviour.
 */
public final class SourceObservable<T> extends AbstractObservable<T> {
    final ObservableSource<T> source;

    public SourceObservable(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(observer);
    }
}
