/*
 * Walks a DataBuffer item by item as a read-only Iterator. The cursor starts one slot before the
 * first item, and next() advances it before reading. The buffer size is asked for again on each
 * hasNext call.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.internal.Preconditions;
import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 基于数据缓冲区的Iterator<br/>
 *
 */
@KeepForSdk
public class DataBufferIterator<T> implements Iterator<T> {
    /**
     * 数据缓冲区
     */
    @NonNull
    protected final DataBuffer buffer;
    /**
     * 当前位置
     */
    protected int position;

    /**
     * @param dataBuffer 数据缓冲区
     */
    public DataBufferIterator(@NonNull DataBuffer dataBuffer) {
        // The null check fails at construction, not later on the first hasNext call.
        this.buffer = Preconditions.checkNotNull(dataBuffer);
        // Preset the position to just before the first item
        this.position = -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasNext() {
        // With a count of 3, the positions -1, 0 and 1 report another item and position 2 does
        // not. An empty buffer gives -1 < -1, which is false.
        return this.position < (this.buffer.getCount() - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public T next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException("Cannot advance the iterator beyond " + this.position);
        }
        // The pre-increment moves from -1 to index 0 on the first call. The item is cast unchecked
        // to T.
        return (T) this.buffer.get(++this.position);
    }

    /**
     * Not supported in {@code DataBufferIterator}s
     */
    @Override
    public final void remove() {
        // Removal is always rejected, because the buffer is only read.
        throw new UnsupportedOperationException("Cannot remove elements from a DataBufferIterator");
    }
}
