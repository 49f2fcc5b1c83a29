/*
 * Abstract ListIterator base whose add and set always throw UnsupportedOperationException.
 * Navigation and reading of elements are left to subclasses and BaseIterator.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ListIterator;

public abstract class ReadOnlyListIterator extends BaseIterator implements ListIterator {
    protected ReadOnlyListIterator() {
    }

    @Override
    @Deprecated
    public final void add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(Object object) {
        throw new UnsupportedOperationException();
    }
}
