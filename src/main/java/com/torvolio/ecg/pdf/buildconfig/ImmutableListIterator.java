/*
 * ListIterator base on which add and set always throw UnsupportedOperationException; both are
 * final, so subclasses cannot enable them, and deprecated so calls are flagged at compile time.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ListIterator;

public abstract class ImmutableListIterator extends UnmodifiableIterator implements ListIterator {

    protected ImmutableListIterator() {}

    @Deprecated
    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
