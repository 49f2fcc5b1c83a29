package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;

import java.util.Map;

/**
 * Both methods return an array of results and declare NotFoundException for an image with nothing
 * to decode.
 */
public interface BarcodeDecoder {
    public abstract DecodeResult[] decode(BinaryImage image)
        throws NotFoundException;

    /**
     * hints is keyed by ZXing DecodeHintType.
     */
    public abstract DecodeResult[] decodeWithHints(BinaryImage image,
                                                   Map<DecodeHintType,?> hints)
        throws NotFoundException;

}
