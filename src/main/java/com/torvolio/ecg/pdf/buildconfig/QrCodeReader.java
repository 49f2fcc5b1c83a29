/*
 * Decodes a QR code from a binarized image through ZXing's Reader interface. Without the
 * PURE_BARCODE hint, it locates the code with ZXing's Detector, which also supplies the finder
 * points. With the hint, it assumes the code fills the image upright, measures the module size
 * from the top-left finder pattern and samples one pixel per module. In both cases the bit grid
 * goes to the shared Decoder, and the text, raw bytes, points and available metadata are packed
 * into a Result.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.Reader;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

public class QrCodeReader implements Reader {
    /**
     * Shared empty array for the pure path, which locates no finder points.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    /**
     * One Decoder per reader, reused by every decode call and exposed to subclasses through
     * getDecoder.
     */
    private final Decoder decoder = new Decoder();

    /**
     * Nothing to clear: the reader's own fields hold no per-call state.
     */
    @Override
    public void reset() {
    }

    // Samples the module grid of an upright, unskewed code that fills the image.
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        // Corners of the black pixels' bounding box; null when the image has no black pixel, which
        // is reported as not found.
        int[] topLeftOnBit = image.getTopLeftOnBit();
        int[] bottomRightOnBit = image.getBottomRightOnBit();
        if (topLeftOnBit == null || bottomRightOnBit == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        float moduleSize = computeModuleSize(topLeftOnBit, image);
        int top = topLeftOnBit[1];
        int bottom = bottomRightOnBit[1];
        int left = topLeftOnBit[0];
        int right = bottomRightOnBit[0];
        // A box only one pixel wide or tall cannot hold a code.
        if (left >= right || top >= bottom) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Forces the box square using its height: when the width differs, right moves to left plus
        // the height, and the call fails if that passes the image edge.
        int size = bottom - top;
        if (size != right - left) {
            right = left + size;
            if (right >= image.getWidth()) {
                throw NotFoundException.getNotFoundInstance();
            }
        }
        // Example: left 10, right 93, top 10, bottom 93 and a module size of 4 give columns =
        // round(84 / 4) = 21 and rows = 21. An empty or non-square grid is rejected.
        int columns = Math.round((right - left + 1) / moduleSize);
        int rows = Math.round((size + 1) / moduleSize);
        if (columns <= 0 || rows <= 0) {
            throw NotFoundException.getNotFoundInstance();
        } else if (rows != columns) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            // Samples shift half a module inward so each lands near a module's centre; with a
            // module size of 4 the nudge is 2, so sampling starts at x = 12.
            int nudge = (int) (moduleSize / 2.0f);
            int startY = top + nudge;
            int startX = left + nudge;
            // Overshoot of the last sample past the right edge. In the example, 12 + 80 - 93 = -1,
            // so nothing moves. An overshoot up to the nudge is absorbed by moving the start back;
            // a larger one means the grid does not fit.
            int width = (startX + ((int) ((columns - 1) * moduleSize))) - right;
            if (width > 0) {
                if (width <= nudge) {
                    startX -= width;
                } else {
                    throw NotFoundException.getNotFoundInstance();
                }
            }
            // Same overshoot check for the last row against the bottom edge.
            int height = (startY + ((int) ((rows - 1) * moduleSize))) - bottom;
            if (height > 0) {
                if (height <= nudge) {
                    startY -= height;
                } else {
                    throw NotFoundException.getNotFoundInstance();
                }
            }
            BitMatrix bits = new BitMatrix(columns, rows);
            for (int y = 0; y < rows; y++) {
                // Each position is the start plus a truncated multiple of the module size, so a
                // fractional size does not build up rounding error from row to row.
                int sampleY = startY + ((int) (y * moduleSize));
                for (int x = 0; x < columns; x++) {
                    if (image.get(startX + ((int) (x * moduleSize)), sampleY)) {
                        bits.set(x, y);
                    }
                }
            }
            return bits;
        }
    }

    // Estimates the module size from the diagonal run across the top-left finder pattern (7 modules wide).
    private static float computeModuleSize(int[] topLeft, BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();
        int x = topLeft[0];
        // The walk starts on the top-left black pixel, so the first colour change is black to
        // white.
        boolean inBlack = true;
        int y = topLeft[1];
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.get(x, y)) {
                transitions++;
                // The fifth change is the first white pixel past the finder's black, white, black,
                // white, black bands on the diagonal, so the distance covered spans all 7 modules.
                if (transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        // Reaching the right or bottom edge before five changes means the diagonal crosses no
        // complete finder pattern.
        if (x == width || y == height) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Example: a finder starting at x = 10 whose fifth change falls at x = 38 gives (38 - 10)
        // / 7 = 4.0 pixels per module.
        return (x - topLeft[0]) / 7.0f;
    }

    @Override
    public final Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        ResultPoint[] points;
        DecoderResult decoderResult;
        // Only the presence of the PURE_BARCODE key selects the pure path; its value is never
        // read. A null map takes the detector path.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            DetectorResult detectorResult = new Detector(binaryBitmap.getBlackMatrix()).detect(hints);
            DecoderResult detectedDecoderResult = this.decoder.decode(detectorResult.getBits(), hints);
            ResultPoint[] detectedPoints = detectorResult.getPoints();
            decoderResult = detectedDecoderResult;
            points = detectedPoints;
        } else {
            // The pure path has no detector, so the points stay empty.
            decoderResult = this.decoder.decode(extractPureBits(binaryBitmap.getBlackMatrix()), hints);
            points = NO_POINTS;
        }
        // When the decoder read the code mirrored, its metadata reorders the points to match.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
            ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }
        // Each metadata entry below is added only when the decoder supplied it, so callers must
        // treat every key as optional.
        Result decodeResult = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            decodeResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            decodeResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // Sequence and parity are present only when the code is one part of a structured-append
        // message.
        if (decoderResult.hasStructuredAppend()) {
            decodeResult.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.getStructuredAppendSequenceNumber()));
            decodeResult.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.getStructuredAppendParity()));
        }
        return decodeResult;
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap) throws NotFoundException, ChecksumException, FormatException {
        // Null hints route through the detector path.
        return decode(binaryBitmap, null);
    }

    /**
     * Lets subclasses reuse the same Decoder with their own bit extraction.
     */
    protected final Decoder getDecoder() {
        return this.decoder;
    }
}
