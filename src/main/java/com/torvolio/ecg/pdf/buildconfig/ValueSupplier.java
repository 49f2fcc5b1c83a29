package com.torvolio.ecg.pdf.buildconfig;

/**
 * Supplies a value.
 */
public interface ValueSupplier<T> {
    /**
     * Returns the supplied value; the interface fixes no nullability.
     */
    T get();
}
