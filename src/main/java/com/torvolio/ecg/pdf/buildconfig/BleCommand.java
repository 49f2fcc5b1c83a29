/*
 * Pairs a BluetoothGattDescriptor with the BleQuery it was found under, so code holding a
 * descriptor can reach its characteristic and service. getUuidString and getValue read straight
 * through to the platform descriptor.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * A descriptor of a characteristic (BleQuery) of a discovered service.
 */
public class BleCommand {
    public final BleQuery characteristic;
    public final BluetoothGattDescriptor descriptor;

    public BleCommand(final BleQuery characteristic, final BluetoothGattDescriptor descriptor) {
        this.characteristic = characteristic;
        this.descriptor = descriptor;
    }

    public BleQuery getCharacteristic() {
        return characteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public String getUuidString() {
        return descriptor.getUuid().toString();
    }

    public byte[] getValue() {
        return descriptor.getValue();
    }
}
