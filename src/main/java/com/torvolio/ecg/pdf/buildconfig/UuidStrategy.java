package com.torvolio.ecg.pdf.buildconfig;

/**
 * The GATT services and characteristics EcgPatchManager talks to: the data service with its notify
 * and write characteristics, and the device information service with the battery, serial number,
 * firmware and software version characteristics.
 */
public interface UuidStrategy {

    String getServiceUUID();

    String getNotifyUUID();

    String getWriteUUID();

    String getDeviceInfoServiceUUID();

    String getCharacterBatteryUUID();

    String getCharacterSearialUUID();

    String getCharacterVersionUUID();

    String getSoftVersionUUID();
}
