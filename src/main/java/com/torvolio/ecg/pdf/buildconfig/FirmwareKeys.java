package com.torvolio.ecg.pdf.buildconfig;

/**
 * The device details DeviceManagerApi.getDeviceDetailsWithKey reads, by key; the result bundle
 * holds each detail as a string under the same key.
 */
public final class FirmwareKeys {
    /** The device's id: its serial number, or for WLP4COM devices its system id. */
    public static final String DEVICE_ID_DEFAULT = "serialNumber";
    public static final String DEVICE_ID_WLP4COM = "systemId";
    public static final String FIRMWARE_REVISION = "firmwareRevision";
    public static final String SOFTWARE_REVISION = "softwareRevision";
    /** The revisions checked for a firmware update. */
    public static final String FIRMWARE_KEY_PRIMARY = FIRMWARE_REVISION;
    public static final String FIRMWARE_KEY_SECONDARY = SOFTWARE_REVISION;

    private FirmwareKeys() {
    }
}
