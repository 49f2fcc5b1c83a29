/*
 * Supplies the fixed Bluetooth LE UUID strings this ECG device answers with through IDeviceUUID.
 * There are two custom ECG characteristics that differ only in their last digit, an ECG service,
 * and a device-information service with serial, firmware and version characteristics. The battery,
 * BFR and double-touch getters return null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgcard.connector.data.uuid.IDeviceUUID;

public class EcgDeviceUuids implements IDeviceUUID{
    @Override
    public String getCharacterDataEcgUUID() {
        return "D44BC439-ABFD-45A2-B575-925416129601";
    }

    @Override
    public String getWriteCharacterUUID() {
        return "D44BC439-ABFD-45A2-B575-925416129600";
    }

    @Override
    public String getCharacterBatteryUUID() {
        return null;
    }

    @Override
    public String getCharacterBfrUUID() {
        return null;
    }

    @Override
    public String getCharacterDoubleTouchUUID() {
        return null;
    }

    @Override
    public String getDeviceInfoServiceUUID() {
        // This value and the three after it share the Bluetooth base UUID suffix, so only the
        // leading 16-bit group differs.
        return "0000180a-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterSearialUUID() {
        return "00002a25-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterFwUUID() {
        return "00002a26-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getCharacterVersionUUID() {
        return "00002a24-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getEcgServiceUUID() {
        return "0000FEE9-0000-1000-8000-00805F9B34FB";
    }
}
