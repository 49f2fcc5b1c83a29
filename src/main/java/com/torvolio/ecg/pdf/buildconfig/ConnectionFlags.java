package com.torvolio.ecg.pdf.buildconfig;

/**
 * Result codes of the BLE layer that the OGSC devices look at when a connection ends.
 */
public final class ConnectionFlags {
    /** No error. */
    public static final long CODE_NONE = 0;
    /** The connection was cancelled on purpose. */
    public static final long CODE_CANCELED = 0x20000000DL;
    /** The connection could not be made in time. */
    public static final long CODE_TIMEOUT = 0x200000012L;
    /** The device closed the link. */
    public static final long UNEXPECTED_DISCONNECT = 0x200000006L;
    /** The link was lost after a while without traffic. */
    public static final long CONNECTION_LOST = 0x200000025L;
    /** A disconnect that ends the session normally. */
    public static final long EXPECTED_DISCONNECT = 0;

    private ConnectionFlags() {
    }
}
