/*
 * Overrides equals and hashCode so that each call throws a NullPointerException, since both throw
 * null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

public final class ValueHolder2 {
    @Override
    public final boolean equals(@Nullable Object other) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
