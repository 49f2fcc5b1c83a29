package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

public class ForwardingReader implements ByteSource {
    private final ByteSource delegate;

    public ForwardingReader(ByteSource delegate) {
        this.delegate = delegate;
    }
    @Override
    public int readBytes(long pos, byte[] buffer, int offset, int length) throws IOException {
        return this.delegate.readBytes(pos, buffer, offset, length);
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
