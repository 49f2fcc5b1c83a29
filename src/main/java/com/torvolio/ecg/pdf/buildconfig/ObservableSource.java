package com.torvolio.ecg.pdf.buildconfig;

public interface ObservableSource<T> {
    /**
     * Observer must be non-null; events for this subscription go to it.
     */
    void subscribe(@NonNullMarker Observer<? super T> observer);
}
