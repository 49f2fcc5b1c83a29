package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;

/**
 * Device Information service: reads the device's System ID.
 */
public final class DisService extends BaseBleHandler {
    public DisService(GattClient connection) {
        super(connection);
    }

    /** False when the read could not be started; else the listener gets the ID as a hex string. */
    public final boolean getSystemId(final SystemIdCallback listener) {
        return connection.readCharacteristic(BleUuids.ServiceUuids.DIS, BleUuids.CharacteristicUuids.SYSTEM_ID,
                new ByteDataListener() {
                    @Override
                    public void onDataReceived(byte[] data, boolean success) {
                        StringPayload payload = null;
                        if (success && data != null) {
                            payload = new StringPayload();
                            payload.value = DataConvert.bytesToHex(data);
                        }
                        listener.onSystemId(payload, payload != null);
                    }
                });
    }
}
