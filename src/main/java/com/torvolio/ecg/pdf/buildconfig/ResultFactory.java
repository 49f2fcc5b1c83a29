package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the results the OGSC layer of the BLE library returns and reports: 0 is success, anything
 * else an error code (bare: this layer adds no layer bits), with an optional message naming the
 * failure and where it came from. The layer's callers name it under several methods that do the same.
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

    public static ErrorCode of(final long code) {
        return create(code);
    }

    public static ErrorCode createResult(final long code) {
        return create(code);
    }

    public static ErrorCode error(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode createError(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode createWithMessage(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode createWithDetail(final long code, final String message) {
        return create(code, message);
    }
}
