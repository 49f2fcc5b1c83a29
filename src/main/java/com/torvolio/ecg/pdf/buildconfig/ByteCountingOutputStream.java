/*
 * Output stream that discards everything written and only counts bytes, so getByteCount reports
 * how much a writer would have produced.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import java.io.OutputStream;

final class ByteCountingOutputStream extends OutputStream {

    private long byteCount = 0L;

    @Override
    public final void write(byte[] b) {
        byteCount += b.length;
    }

    @Override
    public final void write(@NonNull byte[] b, int off, int len) {
        // Same argument checks as the OutputStream contract; the (off + len) < 0 test catches int
        // overflow when off and len are both large.
        if (off < 0 || off > b.length || len < 0 || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        byteCount += len;
    }

    final long getByteCount() {
        return byteCount;
    }

    @Override
    public final void write(int b) {
        byteCount += 1L;
    }
}
