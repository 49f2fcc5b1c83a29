/*
 * Recognizes "MATMSG:" barcode text and turns it into a ParsedUrl of recipients, subject and body.
 * Text without that prefix, with no recipient field, or with any recipient failing isValidEmail
 * yields null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.regex.Pattern;

public final class MatMsgParser extends DoCoMoResultParser {

    private static final Pattern ADDRESS_PATTERN = Pattern.compile("");

    @Override
    public ParsedUrl parse(DecodeResult result) {
        String rawText = BarcodeResultParser.getMassagedText(result);
        if (!rawText.startsWith("MATMSG:")) {
            return null;
        }
        String[] fields = DoCoMoResultParser.matchPrefixedField("", rawText, true);
        if (fields == null) {
            return null;
        }
        // One failing recipient rejects the whole message, not just that address.
        for (String dest : fields) {
            if (!isValidEmail(dest)) {
                return null;
            }
        }

        // Subject and body are looked up only after all recipients passed, and neither is checked
        // before building the result.
        String subject = DoCoMoResultParser.matchSinglePrefixedField("SUB:", rawText, false);
        String body = DoCoMoResultParser.matchSinglePrefixedField("BODY:", rawText, false);
        return new ParsedUrl(fields, null, null, subject, body);
    }

    // Accepts a non-null address that matches the pattern and contains an '@'.
    static boolean isValidEmail(String address) {
        return address != null && ADDRESS_PATTERN.matcher(address).matches()
                && address.indexOf('@') >= 0;
    }
}
