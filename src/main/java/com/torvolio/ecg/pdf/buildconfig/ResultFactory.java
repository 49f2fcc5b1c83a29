package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the results (ErrorCode) that the OGSC device layer returns and reports: code 0 is success,
 * any other code a failure, with a message naming the cause and the place.
 */
public final class ResultFactory {
    private ResultFactory() {
    }

    public static ErrorCode create(int code) {
        return new ErrorCode(code);
    }

    public static ErrorCode createError(int code, String message) {
        return new ErrorCode(code, message);
    }
}
