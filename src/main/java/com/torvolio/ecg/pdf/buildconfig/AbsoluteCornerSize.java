/*
 * Supplies a corner size that is a fixed float, returned unchanged whatever bounds are passed, so
 * the radius never scales with the shape. Two instances are equal when their stored floats compare
 * equal with ==.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * An absolute {@link CornerSize} implementation.
 */
public final class AbsoluteCornerSize implements CornerSize {

    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbsoluteCornerSize)) return false;

        AbsoluteCornerSize other = (AbsoluteCornerSize) o;
        return size == other.size;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(size)});
    }

    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        return size;
    }

    public float getSize() {
        return size;
    }
}
