/*
 * Turns UPC-A, UPC-E, EAN-8 and EAN-13 scan results into a result holding the raw text and a
 * normalized form; other formats, or text that fails isValid, yield null.
 */
package com.torvolio.ecg.pdf.buildconfig;

/** Parses UPC and EAN barcode results into product results. */
public final class UpcEanReader extends UriParser {

    @Override
    public UpcEanResult parse(UriRequest result) {
        com.google.zxing.BarcodeFormat format = result.getFormat();
        if (format != com.google.zxing.BarcodeFormat.UPC_A && format != com.google.zxing.BarcodeFormat.UPC_E && format != com.google.zxing.BarcodeFormat.EAN_8 && format != com.google.zxing.BarcodeFormat.EAN_13) {
            return null;
        } else {
            String text = extractText(result);
            if (!isValid(text, text.length())) {
                return null;
            } else {
                String normalized = text;
                // Only an 8-character UPC-E text is converted; any other UPC-E length, and the
                // other formats, keep the raw text as the normalized value.
                if (format == com.google.zxing.BarcodeFormat.UPC_E) {
                    if (text.length() == 8) {
                        normalized = UpcEConverter.convert(text);
                    }
                }

                return new UpcEanResult(text, normalized);
            }
        }
    }
}
