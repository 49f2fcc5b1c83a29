package com.torvolio.ecg.pdf.buildconfig;

/**
 * OGSC result codes the devices treat specially, and the connect mode handed to the BLE layer.
 */
public final class ErrorCodes {
    /**
     * The setting-reflect errors (21 to 26): the device did not take one of the settings. They do
     * not stop a kept connection.
     */
    public static final long IGNORABLE_ERROR_1 = 21;
    public static final long IGNORABLE_ERROR_2 = 22;
    public static final long IGNORABLE_ERROR_3 = 23;
    public static final long IGNORABLE_ERROR_4 = 24;
    public static final long IGNORABLE_ERROR_5 = 25;
    public static final long IGNORABLE_ERROR_6 = 26;

    private ErrorCodes() {
    }

    /** The BLE connect command for an OGSC connect mode: 0 connects, any other mode pairs. */
    public static int fromDciMode(int mode) {
        return mode == 0 ? 0 : 1;
    }
}
