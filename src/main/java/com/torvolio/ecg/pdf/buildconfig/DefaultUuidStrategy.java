package com.torvolio.ecg.pdf.buildconfig;

/**
 * UUIDs of the patches that report a new UUID set on connecting. The data service UUIDs are not in
 * the code base: these are stand-in values (a 128-bit serial-port-style service, notify ...0003,
 * write ...0002); the device information ones are the Bluetooth SIG's 16-bit assigned numbers
 * (180a Device Information, 2a19 Battery Level, 2a25 Serial Number, 2a26 Firmware Revision, 2a28
 * Software Revision).
 */
public class DefaultUuidStrategy implements UuidStrategy {

    @Override
    public String getServiceUUID() {
        return "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    }

    @Override
    public String getNotifyUUID() {
        return "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    }

    @Override
    public String getWriteUUID() {
        return "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    }

    @Override
    public String getDeviceInfoServiceUUID() {
        return "0000180a-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterBatteryUUID() {
        return "00002a19-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterSearialUUID() {
        return "00002a25-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterVersionUUID() {
        return "00002a26-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getSoftVersionUUID() {
        return "00002a28-0000-1000-8000-00805f9b34fb";
    }
}
