/*
 * Matches each GATT result to the request that caused it, using listener queues keyed by
 * characteristic UUID. Each read, write or notification switch queues its listener before asking
 * the device, and the matching callback takes the oldest listener for that characteristic. A value
 * that arrives with no read pending goes to the characteristic's notification listener. Every
 * callback is then forwarded to the callback installed on the device before this client, so the
 * client joins a chain instead of replacing it. Requests and callback lookups lock on this object,
 * and listeners are called after that lock is released.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.LinkedList;
import java.util.HashMap;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The standard-profile services' view of a connected BleDevice: characteristics named by service
 * and characteristic UUID, each request answered through a ByteDataListener (data, and whether the
 * request succeeded). It takes the device's GATT results and hands each on to the listener that
 * was installed before it as well.
 */
public class GattClient implements GattCallback {
    public final BleDevice device;
    public final GattCallback chained;
    /**
     * Pending requests per characteristic UUID, oldest first; results for one characteristic are
     * matched in the order they were requested.
     */
    private final HashMap<UUID, LinkedList<ByteDataListener>> reads = new HashMap<>();
    private final HashMap<UUID, LinkedList<ByteDataListener>> writes = new HashMap<>();
    private final HashMap<UUID, LinkedList<ByteDataListener>> notificationSets = new HashMap<>();
    /**
     * One notification listener per characteristic, held while notifications are on; a new enable
     * replaces it.
     */
    private final HashMap<UUID, ByteDataListener> notifications = new HashMap<>();

    public GattClient(final BleDevice device) {
        this.device = device;
        // The previous callback is read under the device's listener lock and before this client
        // installs itself, so chained cannot be this client.
        synchronized (device.listenerLock) {
            this.chained = device.gattListener;
        }
        device.setGattCallback(this);
    }

    private static void push(final HashMap<UUID, LinkedList<ByteDataListener>> map, final UUID uuid, final ByteDataListener l) {
        map.computeIfAbsent(uuid, k -> new LinkedList<>()).addLast(l);
    }

    private static ByteDataListener pop(final HashMap<UUID, LinkedList<ByteDataListener>> map, final UUID uuid) {
        final LinkedList<ByteDataListener> q = map.get(uuid);
        // Gives null when nothing is pending, so a callback with no queued request just passes on
        // to the chained callback.
        return q == null || q.isEmpty() ? null : q.pollFirst();
    }

    private static boolean has(final HashMap<UUID, LinkedList<ByteDataListener>> map, final UUID uuid) {
        final LinkedList<ByteDataListener> q = map.get(uuid);
        return q != null && !q.isEmpty();
    }

    /** Reads the characteristic; false when the device lacks it or refuses the request. */
    public synchronized boolean readCharacteristic(final UUID service, final UUID characteristic, final ByteDataListener listener) {
        final BleQuery query = device.searchCharacteristic(service, characteristic);
        // A missing characteristic fails without queuing anything, so no listener waits for a
        // result that cannot come.
        if (query == null) {
            return false;
        }
        // The listener is queued before the request so that it is in place when the result
        // arrives.
        push(reads, characteristic, listener);
        if (!device.readCharacteristic(query).isZero()) {
            // A refused request produces no callback, so the listener just added, which is last in
            // the queue, is taken back.
            reads.get(characteristic).pollLast();
            return false;
        }
        return true;
    }

    /** Writes the value (with response); the listener is told whether the write succeeded. */
    public synchronized boolean writeCharacteristic(final UUID service, final UUID characteristic, final byte[] value, final ByteDataListener listener) {
        final BleQuery query = device.searchCharacteristic(service, characteristic);
        // A null value is rejected up front, in the same way as a missing characteristic.
        if (query == null || value == null) {
            return false;
        }
        push(writes, characteristic, listener);
        if (!device.writeCharacteristic(query, value, 2, null).isZero()) {
            writes.get(characteristic).pollLast();
            return false;
        }
        return true;
    }

    /**
     * Turns notifications/indications of the characteristic on or off. onSet is told the outcome;
     * while on, onData gets each value the device sends.
     */
    public synchronized boolean setNotification(final UUID service, final UUID characteristic, final boolean enable,
                                                final ByteDataListener onSet, final ByteDataListener onData) {
        final BleQuery query = device.searchCharacteristic(service, characteristic);
        if (query == null) {
            return false;
        }
        if (enable) {
            // The data listener is changed before the request is made, whether or not the device
            // then accepts the request.
            notifications.put(characteristic, onData);
        } else {
            notifications.remove(characteristic);
        }
        push(notificationSets, characteristic, onSet);
        if (!device.setNotificationValue(query, enable).isZero()) {
            notificationSets.get(characteristic).pollLast();
            return false;
        }
        return true;
    }

    @Override
    public void onNotificationSet(final BleQuery query, final ErrorCode result) {
        final ByteDataListener l;
        synchronized (this) {
            l = pop(notificationSets, query.getUuid());
        }
        if (l != null) {
            // A notification setting carries no data, so the listener gets null plus success when
            // the result is zero.
            l.onDataReceived(null, result != null && result.isZero());
        }
        if (chained != null) {
            chained.onNotificationSet(query, result);
        }
    }

    @Override
    public void onMtuChanged(final int mtu, final ErrorCode result) {
        if (chained != null) {
            chained.onMtuChanged(mtu, result);
        }
    }

    /** A pending read of the characteristic takes the value; otherwise it is a notification. */
    @Override
    public void onCharacteristicChanged(final BleQuery query, final byte[] value, final ErrorCode result) {
        final ByteDataListener l;
        synchronized (this) {
            // A pending read takes precedence. Example: if a notification for a UUID arrives while
            // a read of it is pending, the read listener receives that value.
            l = has(reads, query.getUuid()) ? pop(reads, query.getUuid()) : notifications.get(query.getUuid());
        }
        if (l != null) {
            l.onDataReceived(value, result != null && result.isZero());
        }
        // The chained callback sees every result, whether or not a listener here took it.
        if (chained != null) {
            chained.onCharacteristicChanged(query, value, result);
        }
    }

    @Override
    public void onDescriptorChanged(final BleCommand command, final byte[] value, final ErrorCode result) {
        if (chained != null) {
            chained.onDescriptorChanged(command, value, result);
        }
    }

    @Override
    public void onCharacteristicWrite(final BleQuery query, final ErrorCode result) {
        final ByteDataListener l;
        synchronized (this) {
            l = pop(writes, query.getUuid());
        }
        if (l != null) {
            // A write answers with no data, so the listener gets null plus success when the result
            // is zero.
            l.onDataReceived(null, result != null && result.isZero());
        }
        if (chained != null) {
            chained.onCharacteristicWrite(query, result);
        }
    }

    @Override
    public void onDescriptorWrite(final BleCommand command, final ErrorCode result) {
        if (chained != null) {
            chained.onDescriptorWrite(command, result);
        }
    }
}
