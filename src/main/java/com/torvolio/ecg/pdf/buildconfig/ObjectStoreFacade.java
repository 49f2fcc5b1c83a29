/*
 * Deprecated static entry points that all work on one FileStore created when the class loads;
 * writes go by File or by String key, with or without a Serializer.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.File;

@Deprecated
public class ObjectStoreFacade {

    /* package */ static final FileStore store = new FileStore();

    /**
     * Only clear takes the class lock; the other methods call the store without it, so they are
     * not held off by a running clear.
     */
    @Deprecated
    public static synchronized void clear() {
        store.clear();
    }

    public static FileStore getStore() {
        return store;
    }

    @Deprecated
    public static int getCount() {
        return store.getCount();
    }

    @Deprecated
    public static void writeFile(final File file ,final Object value) {
        store.write(file, value);
    }

    @Deprecated
    public static void writeFileWith(final File file ,final Object value, final Serializer serializer) {
        store.write(file, value, serializer);
    }

    @Deprecated
    public static void writeKey(final String key ,final Object value) {
        store.write(key, value);
    }

    @Deprecated
    public static void writeKeyWith(final String key ,final Object value, final Serializer serializer) {
        store.write(key, value, serializer);
    }
}
