package com.torvolio.ecg.pdf.buildconfig;

/**
 * An IntProvider that always gives the same value.
 */
public final class FixedIntProvider implements IntProvider {
    public final int value;

    public FixedIntProvider(final int value) {
        this.value = value;
    }

    @Override
    public int get() {
        return value;
    }
}
