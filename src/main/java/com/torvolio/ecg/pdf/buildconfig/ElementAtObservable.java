package com.torvolio.ecg.pdf.buildconfig;

/**
 * Subscribes to the source with an observer that picks the item at the given index.
 *
 * @param <T>
 *            the value type of the items emitted by the source
 */
public final class ElementAtObservable<T> extends Maybe<T> {

	final ObservableSource<T> source;

	final long index;

	/**
	 * Each subscription subscribes to source again; picking the item at index is left to
	 * ElementAtObserver.
	 */
	public ElementAtObservable(ObservableSource<T> source, long index) {
		this.source = source;
		this.index = index;
	}

	@Override
	protected void subscribeActual(MaybeObserver<? super T> observer) {
		source.subscribe(new ObservableElementAt.ElementAtObserver<>(observer, index));
	}


}
