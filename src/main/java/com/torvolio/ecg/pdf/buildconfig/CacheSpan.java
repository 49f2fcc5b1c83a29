package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * A region of cached data. A span backed by a file is cached; a span without a file is a hole.
 */

public class CacheSpan implements Comparable<CacheSpan> {

    /**
     * The cache key.
     */
    public final String key;

    /**
     * The position of the {@link CacheSpan} in the original stream.
     */
    public final long position;

    /**
     * The length of the {@link CacheSpan}, or -1 if it is open ended.
     */
    public final long length;

    /**
     * Whether the {@link CacheSpan} is backed by a file.
     */
    public final boolean isCached;

    /**
     * The file corresponding to this {@link CacheSpan}, or null if it's a hole span.
     */
    @Nullable
    public final File file;
    /**
     * The last touch timestamp.
     */
    public final long lastTouchTimestamp;

    /**
     * Creates a hole CacheSpan.
     *
     * @param key      The cache key.
     * @param position The position of the {@link CacheSpan} in the original stream.
     * @param length   The length of the {@link CacheSpan}, or -1 if it's open ended.
     */
    public CacheSpan(String key, long position, long length) {
        this(key, position, length, /* lastTouchTimestamp= */ -9223372036854775807L, /* file= */ null);
    }

    /**
     * @param key                  The cache key.
     * @param position             The position of the {@link CacheSpan} in the original stream.
     * @param length               The length of the {@link CacheSpan}, or -1 if it's open
     *                             ended.
     * @param lastTouchTimestamp   Specifies when this {@link CacheSpan} was last touched.
     * @param file                 The file corresponding to this {@link CacheSpan}, or null if it's a hole
     *                             CacheSpan.
     */
    public CacheSpan(
            String key,
            long position,
            long length,
            long lastTouchTimestamp,
            @Nullable File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.isCached = file != null;
        this.file = file;
        this.lastTouchTimestamp = lastTouchTimestamp;
    }

    /**
     * @return Whether this span is a hole.
     */
    public boolean isHoleSpan() {
        return !isCached;
    }

    /**
     * @return Whether this span is open ended.
     */
    public boolean isOpenEnded() {
        return length == -1L;
    }

    @Override
    public String toString() {
        return "[" + position + ", " + length + "]";
    }

    @Override
    public int compareTo(CacheSpan another) {
        if (!key.equals(another.key)) {
            // Compare different keys
            return key.compareTo(another.key);
        }
        long startOffsetDiff = position - another.position;
        return startOffsetDiff == 0 ? 0 : ((startOffsetDiff < 0) ? -1 : 1);
    }
}
