/*
 * Declares a ZXing decoding contract that yields an array of Result objects from one BinaryBitmap,
 * optionally guided by DecodeHintType hints; both methods may throw NotFoundException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.Result;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;

import java.util.Map;

public interface BarcodeDecoder {
    public abstract Result[] decode(BinaryBitmap image)
        throws NotFoundException;

    public abstract Result[] decodeWithHints(BinaryBitmap image,
                                                   Map<DecodeHintType,?> hints)
        throws NotFoundException;

}
