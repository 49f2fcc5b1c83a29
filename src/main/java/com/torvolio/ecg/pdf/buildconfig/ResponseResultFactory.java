package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the results of the OHQ layer: an error code carries the layer bit 0x1_0000_0000, success
 * stays 0 and an error handed on from a lower layer keeps its code.
 */
public final class ResponseResultFactory {
    private static final long LAYER = 0x100000000L;

    private ResponseResultFactory() {
    }

    static long layered(final long code, final long layer) {
        return code == 0 || (code >>> 32) != 0 ? code : code | layer;
    }

    public static ErrorCode create(final long code) {
        return new ErrorCode(layered(code, LAYER));
    }

    public static ErrorCode create(final long code, final String message) {
        return new ErrorCode(layered(code, LAYER), message);
    }

    public static ErrorCode createWithMessage(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode createError(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode error(final long code, final String message) {
        return create(code, message);
    }

    public static ErrorCode success(final long code) {
        return create(code);
    }
}
