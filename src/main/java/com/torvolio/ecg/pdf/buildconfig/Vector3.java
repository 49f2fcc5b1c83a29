/*
 * Abstract three-float vector with getters; create builds a Vector3Impl from the given
 * coordinates.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

public abstract class Vector3 {

    @NonNull
    public static Vector3 create(float x, float y, float z) {
        return new Vector3Impl(x, y, z);
    }

    public abstract float getX();

    public abstract float getY();

    public abstract float getZ();
}
