package com.torvolio.ecg.pdf.buildconfig;

import java.util.UUID;

/**
 * The advertised service the app scans for besides the library's seven (BleUuids.ServiceUuids).
 * The first commit does not give its value: this is the project's own UUID.
 */
public final class DeviceUuids {
    public static final UUID SCAN_SERVICE_UUID = UUID.fromString("6f6d7200-5a31-4e08-9d2a-5c0b00000008");

    private DeviceUuids() {
    }
}
