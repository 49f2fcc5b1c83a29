package com.torvolio.ecg.pdf.buildconfig;

@Experimental
public final class MaterializeObservable<T> extends AbstractSingleSource<Notification3<T>> {
    final AbstractObservable<T> source;

    public MaterializeObservable(AbstractObservable<T> abstractObservable) {
        this.source = abstractObservable;
    }

    @Override
    protected void subscribeActual(ObservableEmitter2<? super Notification3<T>> observableEmitter2) {
        this.source.subscribe(new MaterializeObserver<>(observableEmitter2));
    }
}
