/*
 * Wraps a platform characteristic together with the BleService it belongs to. The getters read
 * through to the characteristic, and getDescriptors wraps its descriptors as BleCommand objects
 * that point back to this query.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A characteristic of a discovered BleService.
 */
public class BleQuery {
    public final BleService service;
    public final BluetoothGattCharacteristic characteristic;

    public BleQuery(final BleService service, final BluetoothGattCharacteristic characteristic) {
        this.service = service;
        this.characteristic = characteristic;
    }

    public BleService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    public String getUuidString() {
        return characteristic.getUuid().toString();
    }

    /**
     * A bitmask of BluetoothGattCharacteristic PROPERTY_ flags, such as PROPERTY_NOTIFY.
     */
    public int getProperties() {
        return characteristic.getProperties();
    }

    /**
     * The last value read or notified, as cached in the platform object.
     */
    public byte[] getValue() {
        return characteristic.getValue();
    }

    /**
     * The descriptors with the given UUIDs, in the order asked (all of them for null).
     */
    public BleCommand[] getDescriptors(final UUID[] uuids) {
        final ArrayList<BleCommand> list = new ArrayList<>();
        if (uuids == null) {
            for (BluetoothGattDescriptor d : characteristic.getDescriptors()) {
                list.add(new BleCommand(this, d));
            }
        } else {
            // UUIDs the characteristic lacks are skipped, so the result can be shorter than uuids;
            // an empty uuids array gives an empty result.
            for (UUID uuid : uuids) {
                final BluetoothGattDescriptor d = characteristic.getDescriptor(uuid);
                if (d != null) {
                    list.add(new BleCommand(this, d));
                }
            }
        }
        return list.toArray(new BleCommand[0]);
    }
}
