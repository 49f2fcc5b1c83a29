/*
 * Presents a ZXing LuminanceSource with every luminance value flipped, so dark pixels read as
 * light and light ones as dark. Matrix and row reads invert the delegate's bytes as unsigned
 * values. Crop and the rotations wrap the delegate's result in a new inverted source. invert
 * returns the delegate itself, so inverting twice gives back the original source.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.LuminanceSource;

public final class InvertedLuminanceSource extends LuminanceSource {
    private final LuminanceSource source;

    public InvertedLuminanceSource(LuminanceSource delegate) {
        super(delegate.getWidth(), delegate.getHeight());
        source = delegate;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = source.getMatrix();
        int length = getWidth() * getHeight();
        byte[] invertedMatrix = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is masked with 255 so it is read as unsigned: a stored -1 is 255 and
            // becomes 0, 0 becomes 255, and 100 becomes 155. The results go into a new array.
            invertedMatrix[i] = (byte) (255 - (matrix[i] & 255));
        }
        return invertedMatrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Unlike getMatrix, getRow inverts the array the delegate returned in place, and that
        // array may be the caller's row buffer.
        byte[] originalRow = source.getRow(y, row);
        int rowWidth = getWidth();
        for (int i = 0; i < rowWidth; i++) {
            originalRow[i] = (byte) (255 - (originalRow[i] & 255));
        }
        return originalRow;
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        return new InvertedLuminanceSource(source.crop(left, top, width, height));
    }

    @Override
    public LuminanceSource invert() {
        return source;
    }

    @Override
    public boolean isCropSupported() {
        return source.isCropSupported();
    }

    @Override
    public boolean isRotateSupported() {
        return source.isRotateSupported();
    }

    @Override
    public LuminanceSource rotateCounterClockwise() {
        return new InvertedLuminanceSource(source.rotateCounterClockwise());
    }

    @Override
    public LuminanceSource rotateCounterClockwise45() {
        return new InvertedLuminanceSource(source.rotateCounterClockwise45());
    }

}
