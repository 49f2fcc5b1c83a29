/*
 * Base for remote model descriptors that stores one optional name, compares instances by exact
 * runtime class plus name, and prints that name in toString.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base class to represent where and how model is stored on the remote cloud.
 */
public abstract class RemoteModelSource {

    @Nullable
    private final String modelName;

    @KeepForSdk
    protected RemoteModelSource(@Nullable String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the model name of this {@code RemoteModelSource}.
     */
    @Nullable
    public final String getModelName() {
        return modelName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        }
        // Requiring the same runtime class keeps equals symmetric, so a subclass instance never
        // equals a base or sibling instance with the same name.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        RemoteModelSource that = (RemoteModelSource) o;
        return Objects2.equal(this.modelName, that.modelName);
    }

    @Override
    public int hashCode() {
        return Objects2.hashCode(modelName);
    }

    @NonNull
    @Override
    public String toString() {
        // The printed key is firebaseModelName, not modelName.
        ToStringHelper helper = ToStringHelpers.create("RemoteModelSource");
        helper.add("firebaseModelName", this.modelName);
        return helper.toString();
    }
}
