/*
 * A JsonElement subtype for which every instance counts as equal, with one shared instance exposed
 * for reuse.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.gson.JsonElement;

public final class DefaultSingleton extends JsonElement {

    /**
     * An instance of this class.
     */
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();

    @Deprecated()
    public DefaultSingleton() {
    }

    /**
     * @return the shared instance
     */
    @Override
    public DefaultSingleton deepCopy() {
        // Copying returns the shared instance rather than a new object.
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal, and hashCode is derived from the class alone to match that.
        return this == obj || obj instanceof DefaultSingleton;
    }

    @Override
    public int hashCode() {
        return DefaultSingleton.class.hashCode();
    }
}
