package com.torvolio.ecg.pdf.buildconfig;

import java.io.Writer;

/**
 * Implementation of a Writer which does nothing.
 */
public class NullWriter extends Writer {

    /** A singleton. */
    public static final NullWriter INSTANCE = new NullWriter();

    /**
     * Every method is a no-op, so the shared INSTANCE stays usable even after close.
     */
    @Override
    public Writer append(final char c) {
        // Returns this for chaining; arguments, including null or out-of-range indices, are never
        // read.
        return this;
    }

    @Override
    public Writer append(final CharSequence csq) {
        return this;
    }

    @Override
    public Writer append(final CharSequence csq, final int start, final int end) {
        return this;
    }

    @Override
    public void write(final String str) {
        // do nothing
    }

    @Override
    public void write(final String str, final int off, final int len) {
        // do nothing
    }

    @Override
    public void write(final char[] cbuf) {
        // do nothing
    }

    @Override
    public void write(final int c) {
        // do nothing
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        // do nothing
    }

    @Override
    public void flush() {
        // do nothing
    }

    @Override
    public void close() {
        // do nothing
    }

}
