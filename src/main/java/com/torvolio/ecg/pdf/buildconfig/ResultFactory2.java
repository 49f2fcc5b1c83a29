/*
 * Builds ErrorCodes for the BLE layer through ResponseResultFactory.layered. A code of 0 stays
 * success. A non-zero code whose upper 32 bits are empty gets the bit 0x2_0000_0000 (for example
 * 0x5 becomes 0x200000005). A code that already has upper bits, such as 0x100000005, is kept
 * unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the results of the BLE layer: an error code carries the layer bit 0x2_0000_0000, success
 * stays 0.
 */
public final class ResultFactory2 {
    private static final long LAYER = 0x200000000L;

    private ResultFactory2() {
    }

    public static ErrorCode create(final long code) {
        return new ErrorCode(ResponseResultFactory.layered(code, LAYER));
    }

    public static ErrorCode createWithMessage(final long code, final String message) {
        return new ErrorCode(ResponseResultFactory.layered(code, LAYER), message);
    }

    /**
     * createError, error and result only forward to createWithMessage or create, so they all give
     * the same codes.
     */
    public static ErrorCode createError(final long code, final String message) {
        return createWithMessage(code, message);
    }

    public static ErrorCode error(final long code, final String message) {
        return createWithMessage(code, message);
    }

    public static ErrorCode result(final long code) {
        return create(code);
    }
}
