package com.torvolio.ecg.pdf.buildconfig;

import java.util.UUID;

/**
 * UUIDs of the GATT services, characteristics and descriptors the BLE library uses (Bluetooth SIG
 * assigned numbers).
 */
public final class BleUuids {
    private BleUuids() {
    }

    static UUID sig(final int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** Values of the library's own services (not SIG assigned): this project's own UUIDs. */
    static UUID own(final int n) {
        return UUID.fromString(String.format("7e5a%04x-4c0b-4a58-9b1f-6f6d72000000", n));
    }

    public static final class ServiceUuids {
        /** Current Time Service. */
        public static final UUID CTS = sig(0x1805);
        /** The phone's notification service that a device subscribes to (served by GattServerManager). */
        public static final UUID CANS = own(0x0001);
        /** The health services a scan result is sorted by (OGSC BleScanResultHandler). */
        public static final UUID BLOOD_PRESSURE = sig(0x1810);
        public static final UUID WEIGHT_SCALE = sig(0x181D);
        public static final UUID BODY_COMPOSITION = sig(0x181B);
        public static final UUID USER_DATA = sig(0x181C);
        public static final UUID HEALTH_THERMOMETER = sig(0x1809);
        public static final UUID PULSE_OXIMETER = sig(0x1822);
        public static final UUID GLUCOSE = sig(0x1808);
        /** Device Information: firmware and software revision. */
        public static final UUID PERIPHERAL_INFO_SERVICE = sig(0x180A);
        /** Generic Access: device name. */
        public static final UUID PERIPHERAL_EXTRA_SERVICE = sig(0x1800);
    }

    public static final class CharacteristicUuids {
        /** Current Time. */
        public static final UUID CURRENT_TIME = sig(0x2A2B);
        /** Notification characteristic of CANS. */
        public static final UUID CANS_NOTIFY = own(0x0002);
        /** Firmware Revision String. */
        public static final UUID PERIPHERAL_INFO = sig(0x2A26);
        /** Software Revision String. */
        public static final UUID PERIPHERAL_SUB_INFO = sig(0x2A28);
        /** Device Name. */
        public static final UUID PERIPHERAL_EXTRA_INFO = sig(0x2A00);
    }

    public static final class DescriptorUuids {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG = sig(0x2902);
    }
}
