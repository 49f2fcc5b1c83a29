package com.torvolio.ecg.pdf.buildconfig;

/**
 * Keys of the device details that getDeviceDetailsWithKey reads from the Device Information
 * service: the device ID (System ID, as hex), the ID string of WLP4COM devices (serial number),
 * and the firmware and software revisions.
 */
public final class FirmwareKeys {
    public static final String DEVICE_ID_DEFAULT = "ohqDeviceId";
    public static final String DEVICE_ID_WLP4COM = "ohqDeviceIdWlp4com";
    public static final String FIRMWARE_REVISION = "ohqFirmwareRevision";
    public static final String SOFTWARE_REVISION = "ohqSoftwareRevision";

    private FirmwareKeys() {
    }
}
