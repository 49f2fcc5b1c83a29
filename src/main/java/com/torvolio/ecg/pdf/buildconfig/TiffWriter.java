/*
 * Writes a big-endian TIFF header and a single image file directory, plus LZW compression of image
 * data. Entries are collected with addEntry in a TreeMap keyed by tag, so writeTo emits them in
 * ascending tag order regardless of insertion order. Values of up to 4 bytes are written inside
 * their 12-byte directory entry; longer ones are written after the directory at offsets computed
 * in the same pass, padded to even lengths. writeTo does not write pixel data; strip data and its
 * offsets are left to the caller.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.pdf.codec.LZWCompressor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeMap;

public class TiffWriter {
    private TreeMap<Integer, IfdEntry> entries = new TreeMap<>();

    public static void writeCompressed(OutputStream out,
                                       int predictor, byte[] image, int height, int samplesPerPixel,
                                       int rowBytes) throws IOException {
        // LZW stream with an 8-bit code size and the TIFF flag set; nothing is complete until
        // flush below.
        LZWCompressor cs = new LZWCompressor(out, 8, true);
        // Predictor 2 stores each row as horizontal differences
        boolean subtract = (predictor == 2);
        if (!subtract) {
            // Without predictor 2 the whole array is compressed in one call, so height and
            // rowBytes are ignored.
            cs.compress(image, 0, image.length);
        } else {
            byte[] buffer = subtract ? new byte[rowBytes] : null;
            int imageOffset = 0;
            // Each row is copied first so the caller's image is not changed; height * rowBytes
            // must not exceed image.length or arraycopy throws.
            for (int row = 0; row < height; row++) {
                System.arraycopy(image, imageOffset, buffer, 0, rowBytes);
                imageOffset += rowBytes;
                if (subtract) {
                    // Runs right to left so each byte is reduced by its still-original left
                    // neighbour; with one sample per pixel, a row 10 12 15 becomes 10 2 3, while
                    // the first pixel's samples stay as they are.
                    for (int col = rowBytes - 1; col >= samplesPerPixel; --col)
                        buffer[col] = (byte) (buffer[col] - buffer[col - samplesPerPixel]);
                }
                cs.compress(buffer, 0, rowBytes);
            }
        }
        // Emits the codes still held by the compressor; without it the stream would be cut short.
        cs.flush();
    }

    /**
     * Most significant byte first, matching the MM byte order written by writeTo; 258 is written
     * as 00 00 01 02.
     */
    public static void writeInt(int value, OutputStream out) throws IOException {
        out.write((value >> 24) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    public static void writeShort(int value, OutputStream out) throws IOException {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    public void writeTo(OutputStream out) throws IOException {
        // MM marks big-endian order and 42 is the TIFF identifier.
        out.write('M');
        out.write('M');
        out.write(0);
        out.write(42);

        // Offset of the directory, which starts right after the 8-byte header.
        writeInt(8, out);

        writeShort(entries.size(), out);
        // Out-of-line values start after the directory; with 3 entries the directory is 2 + 36 + 4
        // = 42 bytes, so the first long value lands at 50.
        int offset = 8 + getIfdLength();
        for (IfdEntry entry : entries.values()) {
            int length = entry.getPaddedLength();
            // Matches writeEntry's check, since a length of 4 or less pads to at most 4; a 5-byte
            // value pads to 6 and moves the next offset by 6.
            if (length > 4) {
                entry.setDataOffset(offset);
                offset += length;
            }
            entry.writeEntry(out);
        }
        // A next-directory offset of zero means this is the only directory.
        writeInt(0, out);

        // Must run in the same order as the loop above so each value lands at the offset already
        // written for it.
        for (IfdEntry entry : entries.values()) {
            entry.writeExtraData(out);
        }
    }

    /**
     * Base for one directory entry; each subclass fills data in its constructor, and data must be
     * set before any write call.
     */
    public abstract static class IfdEntry {
        private int tag;
        private int type;
        private int count;
        protected byte[] data;
        private int dataOffset;

        protected IfdEntry(int tag, int type, int count) {
            this.tag = tag;
            this.type = type;
            this.count = count;
        }

        public void writeEntry(OutputStream out) throws IOException {
            writeShort(tag, out);
            writeShort(type, out);
            writeInt(count, out);
            // Short values are left-aligned in the 4-byte field and zero-filled, so a 2-byte SHORT
            // value is followed by two zero bytes.
            if (data.length <= 4) {
                out.write(data);
                for (int i = data.length; i < 4; ++i)
                    out.write(0);
            } else {
                writeInt(dataOffset, out);
            }
        }

        public void writeExtraData(OutputStream out) throws IOException {
            if (data.length > 4) {
                out.write(data);
                // The pad byte keeps the stream in step with getPaddedLength used to compute the
                // offsets.
                if ((data.length & 1) == 1) {
                    out.write(0);
                }
            }
        }

        public int getTag() {
            return tag;
        }

        public int getPaddedLength() {
            int length = data.length;
            // Rounds up to an even length: 5 gives 6, 4 stays 4.
            return ((length + 1) & ~1);
        }

        public void setDataOffset(int offset) {
            dataOffset = offset;
        }
    }

    /**
     * TIFF ASCII type 2; the count includes a terminating zero byte, which is the last element of
     * the new array since Java zero-fills it. The bytes use the platform default charset.
     */
    public static class AsciiEntry extends IfdEntry {
        public AsciiEntry(int tag, String value) {
            super(tag, 2, value.getBytes().length + 1);
            byte bytes[] = value.getBytes();
            data = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, data, 0, bytes.length);
        }
    }

    /**
     * TIFF LONG type 4, each value as four big-endian bytes; a single value fits inline, two or
     * more go out of line.
     */
    public static class LongEntry extends IfdEntry {
        public LongEntry(int tag, int value) {
            super(tag, 4, 1);
            data = new byte[4];
            data[0] = (byte) (value >> 24);
            data[1] = (byte) (value >> 16);
            data[2] = (byte) (value >> 8);
            data[3] = (byte) value;
        }

        public LongEntry(int tag, int[] values) {
            super(tag, 4, values.length);
            data = new byte[4 * values.length];
            int offset = 0;
            for (int value : values) {
                data[offset++] = (byte) (value >> 24);
                data[offset++] = (byte) (value >> 16);
                data[offset++] = (byte) (value >> 8);
                data[offset++] = (byte) (value);
            }
        }
    }

    /**
     * TIFF SHORT type 3, two big-endian bytes per value; up to two values fit inline.
     */
    public static class ShortEntry extends IfdEntry {
        public ShortEntry(int tag, int value) {
            super(tag, 3, 1);
            data = new byte[2];
            data[0] = (byte) (value >> 8);
            data[1] = (byte) value;
        }

        public ShortEntry(int tag, int[] values) {
            super(tag, 3, values.length);
            data = new byte[2 * values.length];
            int offset = 0;
            for (int value : values) {
                data[offset++] = (byte) (value >> 8);
                data[offset++] = (byte) value;
            }
        }
    }

    public static class ByteEntry extends IfdEntry {
        public ByteEntry(int tag, byte[] values) {
            super(tag, 1, values.length);
            data = values;
        }
    }

    /**
     * TIFF RATIONAL type 5; each pair is a numerator then a denominator, 8 bytes per pair, so
     * every value goes out of line. The single-array form wraps one pair and uses only its first
     * two elements.
     */
    public static class RationalEntry extends IfdEntry {
        public RationalEntry(int tag, int[] values) {
            this(tag, new int[][]{values});
        }

        public RationalEntry(int tag, int[][] values) {
            super(tag, 5, values.length);
            data = new byte[values.length * 8];
            int offset = 0;
            for (int[] value : values) {
                data[offset++] = (byte) (value[0] >> 24);
                data[offset++] = (byte) (value[0] >> 16);
                data[offset++] = (byte) (value[0] >> 8);
                data[offset++] = (byte) (value[0]);
                data[offset++] = (byte) (value[1] >> 24);
                data[offset++] = (byte) (value[1] >> 16);
                data[offset++] = (byte) (value[1] >> 8);
                data[offset++] = (byte) (value[1]);
            }
        }
    }

    public static class UndefinedEntry extends IfdEntry {
        public UndefinedEntry(int tag, byte[] undefinedData) {
            super(tag, 7, undefinedData.length);
            data = undefinedData;
        }
    }

    /**
     * Tag 273 is the TIFF StripOffsets tag, written as type LONG with a count of 1 around the
     * caller's bytes.
     */
    public static class StripOffsetsEntry extends IfdEntry {
        public StripOffsetsEntry(byte[] dataOffsets) {
            super(273, 4, 1);
            data = dataOffsets;
        }
    }

    /**
     * A second entry with the same tag replaces the first.
     */
    public void addEntry(IfdEntry entry) {
        entries.put(entry.getTag(), entry);
    }

    public int getIfdLength() {
        // Two bytes for the entry count, 12 per entry, and 4 for the next-directory offset.
        return 2 + entries.size() * 12 + 4;
    }
}
