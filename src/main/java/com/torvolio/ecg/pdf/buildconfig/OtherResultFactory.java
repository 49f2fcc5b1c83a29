package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Makes the result of a device's own nonzero result byte: the code carries the layer bits
 * 0x30_0000_0000 (a device or library fault).
 */
public final class OtherResultFactory {
    private OtherResultFactory() {
    }

    public static ErrorCode createWithMessage(final long code, final String message) {
        return new ErrorCode(ResponseResultFactory.layered(code, 0x3000000000L), message);
    }
}
