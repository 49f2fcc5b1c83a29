/*
 * Declares a final class with no fields whose only members override equals and hashCode.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

public final class ValueHolder {

    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
