package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the results the BLE library returns and reports: 0 is success, anything else an error
 * code, with an optional message naming the failure and where it came from.
 */
public final class ResultFactory {
    private ResultFactory() {
    }

    public static ErrorCode create(final long code) {
        return new ErrorCode(code);
    }

    public static ErrorCode create(final long code, final String message) {
        return new ErrorCode(code, message);
    }
}
