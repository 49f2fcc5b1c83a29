/*
 * Reader wrapper that stops returning characters after maxChars have been read, or after a mark's
 * read-ahead window is used up. Every bulk read goes through the single-character read, so both
 * limits are checked for each character.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;
import java.io.Reader;

public class LimitedReader extends Reader {
    private static final int NO_MARK = -1;

    private final int maxChars;

    private final Reader source;

    private int position = 0;
    private int markPosition = NO_MARK;
    private int markLimit;

    public LimitedReader(Reader source, int maxChars) throws IOException {
        this.source = source;
        this.maxChars = maxChars;
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        // The window is stored relative to the current position. For example, at position 2,
        // mark(10) gives markLimit 8, so reads stop at position 10.
        markLimit = readAheadLimit - position;
        markPosition = position;
        source.mark(readAheadLimit);
    }

    @Override
    public int read() throws IOException {
        if (position >= maxChars) {
            return -1;
        }
        if (markPosition >= 0 && position - markPosition >= markLimit) {
            return -1;
        }
        position++;
        return source.read();
    }

    @Override
    public void reset() throws IOException {
        position = markPosition;
        source.reset();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        int i;

        for (i = 0; i < len; i++) {
            int r = read();
            if (r == -1) {
                // A partial read returns the count so far, and -1 comes back only when nothing was
                // read. For example, with maxChars 3 and len 5, the first call returns 3 and the
                // next returns -1.
                return i == 0 ? -1 : i; 
            }
            cbuf[off + i] = (char) r;
        }
        return len;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
