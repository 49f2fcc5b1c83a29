/*
 * ZXing result parser for tel: URIs. It accepts the scheme only in all-lowercase or all-uppercase
 * form, lowercases it in the full URI, and takes the number up to any query part.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.Result;

/**
 * {@link UriParser} implementation for {@code tel:} URIs.
 */
public final class TelUriParser extends ResultParser {

    @Override
    public TelParsedResult parse(Result uriRequest) {
        final String uri = getMassagedText(uriRequest);
        if (!uri.startsWith("tel:") && !uri.startsWith("TEL:")) return null;
        final String fullUri;
        if (uri.startsWith("TEL:")) {
            fullUri = "tel:" + uri.substring(4);
        } else {
            fullUri = uri;
        }
        // Both prefixes are four characters, so index 4 skips either one: "TEL:123?x" gives full
        // URI "tel:123?x" and number "123", while "Tel:123" gives null.
        int queryStart = uri.indexOf('?', 4);
        String tel = (queryStart < 0) ? uri.substring(4) : uri.substring(4, queryStart);
        return new TelParsedResult(tel, fullUri, null);
    }
}
