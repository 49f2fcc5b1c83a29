/*
 * Final class whose equals and hashCode overrides each throw rather than return.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

public final class PlaceholderKey {

    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
