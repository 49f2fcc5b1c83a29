package com.torvolio.ecg.pdf.buildconfig;

/**
 * Result codes of WL command responses that OGSCWlpDevice handles apart from other errors.
 */
public final class ResultCodes {
    /** The BLE layer changed the WL block length; the request is built again. */
    public static final long BLOCK_LENGTH_CHANGED = 27;
    /** The device ended the single access (code 33, as the connect-state report gives it). */
    public static final long TERMINATE_SINGLE_ACCESS = 33;
    /** Device result bytes that end the request with the error, without ending the session. */
    public static final long IGNORED_ERROR = 0xF0;
    public static final long IGNORED_STATUS = 0xF1;

    private ResultCodes() {
    }
}
