package com.torvolio.ecg.pdf.buildconfig;

/**
 * Result codes of WL command responses that OGSCWlpDevice handles apart from other errors.
 */
public final class ResultCodes {
    /** The OHQ layer changed the WL block length; the request is built again. */
    public static final long BLOCK_LENGTH_CHANGED = 0x10000001BL;
    /** The device ended the single access (result byte 0x21, 33 as the connect-state report gives it). */
    public static final long TERMINATE_SINGLE_ACCESS = 0x3000000021L;
    /** Device result bytes that end the request with the error, without ending the session. */
    public static final long IGNORED_ERROR = 0x30000000F0L;
    public static final long IGNORED_STATUS = 0x30000000F1L;

    private ResultCodes() {
    }
}
