/*
 * Wraps an iText RandomAccessSource and passes both get methods and length straight to it, so
 * reads return exactly the delegate's bytes. Because close does nothing, closing this wrapper does
 * not end the delegate's lifetime; whoever created the delegate must close it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.io.RandomAccessSource;
import java.io.IOException;

public class ForwardingReader implements RandomAccessSource {
    private final RandomAccessSource delegate;

    public ForwardingReader(RandomAccessSource delegate) {
        this.delegate = delegate;
    }
    @Override
    public int get(long pos, byte[] buffer, int offset, int length) throws IOException {
        return this.delegate.get(pos, buffer, offset, length);
    }

    // the wrapped source is left open
    @Override
    public void close() throws IOException {

    }


    @Override
    public int get(long pos) throws IOException {
        return this.delegate.get(pos);
    }

    @Override
    public long length() {
        return this.delegate.length();
    }

}
