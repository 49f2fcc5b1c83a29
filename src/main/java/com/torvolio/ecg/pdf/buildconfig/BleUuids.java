package com.torvolio.ecg.pdf.buildconfig;

import java.util.UUID;

/**
 * UUIDs of the GATT services, characteristics and descriptors the BLE library uses: Bluetooth SIG
 * assigned numbers where the library speaks a standard profile (DIS, CTS, BAS, BLS, GLS, PLXS,
 * RACP), and this project's own values for the library's own services.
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
        /** Device Information. */
        public static final UUID DIS = sig(0x180A);
        public static final UUID PERIPHERAL_INFO_SERVICE = DIS;
        /** Generic Access: device name. */
        public static final UUID PERIPHERAL_EXTRA_SERVICE = sig(0x1800);
        /** Current Time. */
        public static final UUID CTS = sig(0x1805);
        /** Battery. */
        public static final UUID BAS = sig(0x180F);
        public static final UUID BATTERY = BAS;
        /** Blood Pressure. */
        public static final UUID BLS = sig(0x1810);
        /** Glucose. */
        public static final UUID GLS = sig(0x1808);
        /** Weight Scale, Body Composition, User Data, Health Thermometer (OGSC scan results are sorted by these). */
        public static final UUID WEIGHT_SCALE = sig(0x181D);
        public static final UUID BODY_COMPOSITION = sig(0x181B);
        public static final UUID USER_DATA = sig(0x181C);
        public static final UUID HEALTH_THERMOMETER = sig(0x1809);
        /** Pulse Oximeter (spot-check and continuous measurements). */
        public static final UUID PLXS_SPOT = sig(0x1822);
        public static final UUID PLXS_CONTINUOUS = sig(0x1822);
        /** The phone's notification service that a device subscribes to (served by GattServerManager). */
        public static final UUID CANS = own(0x0001);
        /** The pulse oximeter service in the second protocol version (the library's own). */
        public static final UUID OHQ_SERVICE_V2 = own(0x0020);
        /** The library's notification-relay service (phone notifications to the device). */
        public static final UUID L = own(0x0030);
        /** The library's wellness-link command services. */
        public static final UUID WL_SERVICE = own(0x0010);
        public static final UUID WL_SERVICE_ALT = own(0x0011);
        /** The seven advertised services the app's scanner filters on (OhqDeviceManager's filters). */
        public static final UUID SCAN_SERVICE_UUID_1 = WL_SERVICE;
        public static final UUID SCAN_SERVICE_UUID_2 = WL_SERVICE_ALT;
        public static final UUID SCAN_SERVICE_UUID_3 = BLS;
        public static final UUID SCAN_SERVICE_UUID_4 = GLS;
        public static final UUID SCAN_SERVICE_UUID_5 = PLXS_SPOT;
        public static final UUID SCAN_SERVICE_UUID_6 = WEIGHT_SCALE;
        public static final UUID SCAN_SERVICE_UUID_7 = HEALTH_THERMOMETER;
    }

    public static final class CharacteristicUuids {
        /** Firmware Revision String. */
        public static final UUID PERIPHERAL_INFO = sig(0x2A26);
        /** Software Revision String. */
        public static final UUID PERIPHERAL_SUB_INFO = sig(0x2A28);
        /** Device Name. */
        public static final UUID PERIPHERAL_EXTRA_INFO = sig(0x2A00);
        /** System ID (Device Information). */
        public static final UUID SYSTEM_ID = sig(0x2A23);
        /** Current Time. */
        public static final UUID CURRENT_TIME = sig(0x2A2B);
        /** Notification characteristic of CANS. */
        public static final UUID CANS_NOTIFY = own(0x0002);
        /** Battery Level. */
        public static final UUID BATTERY_LEVEL = sig(0x2A19);
        /** Record Access Control Point. */
        public static final UUID CONTROL_POINT = sig(0x2A52);
        /** Blood Pressure Measurement. */
        public static final UUID BLOOD_PRESSURE_MEASUREMENT = sig(0x2A35);
        /** Glucose service: Glucose Measurement, its context and Glucose Feature. */
        public static final UUID RECORD_HEADER = sig(0x2A18);
        public static final UUID RECORD_DATA = sig(0x2A34);
        public static final UUID SESSION_START = sig(0x2A51);
        /** Pulse oximeter service: PLX Spot-check and Continuous Measurement (first protocol version). */
        public static final UUID HEADER_CHAR = sig(0x2A5E);
        public static final UUID DATA_CHAR = sig(0x2A5F);
        /** The pulse oximeter's characteristics in the second protocol version (the library's own). */
        public static final UUID HEADER_CHAR_V2 = own(0x0021);
        public static final UUID DATA_CHAR_V2 = own(0x0022);
        public static final UUID CONTROL_CHAR_V2 = own(0x0023);
        /** Notification characteristic of the library's notification-relay service. */
        public static final UUID H2 = own(0x0031);
        /** Command characteristic of the wellness-link services. */
        public static final UUID WL_COMMAND_CHARACTERISTIC = own(0x0012);
        /** Serial Number String. */
        public static final UUID SERIAL_NUMBER = sig(0x2A25);
        /** The other Device Information characteristics (model, hardware, manufacturer, regulatory, PnP ID). */
        public static final UUID MODEL_NUMBER = sig(0x2A24);
        public static final UUID HARDWARE_REVISION = sig(0x2A27);
        public static final UUID MANUFACTURER_NAME = sig(0x2A29);
        public static final UUID REGULATORY_DATA = sig(0x2A2A);
        public static final UUID PNP_ID = sig(0x2A50);
        /** The wellness-link services' other command blocks, their response blocks, notification and system command. */
        public static final UUID WL_COMMAND_2 = own(0x0013);
        public static final UUID WL_COMMAND_3 = own(0x0014);
        public static final UUID WL_COMMAND_4 = own(0x0015);
        public static final UUID WL_COMMAND_HIGH_RELIABILITY = own(0x0016);
        public static final UUID WL_RESPONSE_1 = own(0x0017);
        public static final UUID WL_RESPONSE_2 = own(0x0018);
        public static final UUID WL_RESPONSE_3 = own(0x0019);
        public static final UUID WL_RESPONSE_4 = own(0x001A);
        public static final UUID WL_RESPONSE_HIGH_RELIABILITY = own(0x001B);
        public static final UUID WL_NOTIFY = own(0x001C);
        public static final UUID WL_NOTIFY_HIGH_RELIABILITY = own(0x001D);
        public static final UUID SYS_COMMAND = own(0x001E);
    }

    public static final class DescriptorUuids {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIG = sig(0x2902);
    }
}
