/*
 * Wraps one discovered GATT service, which may be null, and hands out its characteristics as
 * BleQuery objects that point back to this wrapper. A null service gives an empty UUID string and
 * an empty characteristic array.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A GATT service of a connected BleDevice, as discovered.
 */
public class BleService {
    public final BluetoothGattService service;

    public BleService(final BluetoothGattService service) {
        this.service = service;
    }

    public BluetoothGattService getService() {
        return service;
    }

    public String getUuidString() {
        // A null service gives "" instead of throwing.
        return service == null ? "" : service.getUuid().toString();
    }

    /**
     * The characteristics with the given UUIDs, in the order asked (all of them for null).
     */
    public BleQuery[] getCharacteristics(final UUID[] uuids) {
        final ArrayList<BleQuery> list = new ArrayList<>();
        if (service == null) {
            return new BleQuery[0];
        }
        if (uuids == null) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                list.add(new BleQuery(this, c));
            }
        } else {
            // The result follows the order of uuids, with at most one entry per UUID. UUIDs with
            // no match are skipped, so [A, X, B] with X absent gives two queries, A then B.
            for (UUID uuid : uuids) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (c.getUuid().equals(uuid)) {
                        list.add(new BleQuery(this, c));
                        // Only the first characteristic with a matching UUID is taken.
                        break;
                    }
                }
            }
        }
        return list.toArray(new BleQuery[0]);
    }
}
