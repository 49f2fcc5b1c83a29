/*
 * Keeps per-address counters of Bluetooth ACL-connected and UUID-fetched broadcasts, but only for
 * addresses that have asked for that action. registerAction and unregisterAction keep the
 * address-to-actions map and start or stop one shared system receiver. The receiver bumps the
 * counters in the records, and getRecord, refresh and putRecord read or seed those records. All of
 * this state is guarded by the singleton's monitor, which the receiver also takes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Counts, per device address, the system's Bluetooth broadcasts an OHQ connection is tracked by:
 * action 1 ACL connected, action 2 UUIDs fetched. A connection registers its actions, reads its
 * record when it ends, and unregisters them.
 */
public final class BroadcastRegistry {
    /** The counters of one address. */
    public static final class BleStateChangeListener {
        public final String address;
        public int aclConnectedCount;
        public int actionUuidCount;

        public BleStateChangeListener(String address) {
            this.address = address;
        }
    }

    private static BroadcastRegistry instance;

    private final Context context;
    /**
     * Address to the action codes (1 or 2) currently wanted for it; an address is dropped once its
     * set is empty, so an empty map means nothing is wanted.
     */
    private final HashMap<String, HashSet<Integer>> actions = new HashMap<>();
    /**
     * Records stay here after their actions are unregistered; their counters are only reset when
     * putRecord stores a new record.
     */
    private final HashMap<String, BleStateChangeListener> records = new HashMap<>();
    /**
     * Whether receiver is registered with the context, so it is registered at most once and
     * unregistered only when it is registered.
     */
    private boolean receiving = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // The filter holds only these two actions, so anything that is not ACL connected is
            // the UUID broadcast.
            int action = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()) ? 1 : 2;
            synchronized (BroadcastRegistry.this) {
                HashSet<Integer> registered = actions.get(device.getAddress());
                // Broadcasts for addresses or actions that are not registered are ignored, so no
                // counter moves before registerAction.
                if (registered == null || !registered.contains(action)) {
                    return;
                }
                BleStateChangeListener record = getRecord(device.getAddress());
                if (action == 1) {
                    record.aclConnectedCount++;
                } else {
                    record.actionUuidCount++;
                }
            }
        }
    };

    private BroadcastRegistry(Context context) {
        // The singleton outlives its caller, so it keeps the application context when there is
        // one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static synchronized BroadcastRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastRegistry(context);
        }
        return instance;
    }

    public synchronized void registerAction(String address, int action) {
        HashSet<Integer> registered = actions.get(address);
        if (registered == null) {
            registered = new HashSet<>();
            actions.put(address, registered);
        }
        registered.add(action);
        // Example: registering "A" with 1 and then 2 registers the receiver once; unregistering 1
        // keeps it; unregistering 2 empties the map and unregisters it.
        if (!receiving) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_UUID);
            context.registerReceiver(receiver, filter);
            receiving = true;
        }
    }

    public synchronized void unregisterAction(String address, int action) {
        HashSet<Integer> registered = actions.get(address);
        if (registered != null) {
            registered.remove(action);
            if (registered.isEmpty()) {
                actions.remove(address);
            }
        }
        if (receiving && actions.isEmpty()) {
            context.unregisterReceiver(receiver);
            receiving = false;
        }
    }

    /** Makes sure the address has a record. */
    public synchronized void refresh(String address) {
        getRecord(address);
    }

    /**
     * Creates the record on first use, so callers never get null.
     */
    public synchronized BleStateChangeListener getRecord(String address) {
        BleStateChangeListener record = records.get(address);
        if (record == null) {
            record = new BleStateChangeListener(address);
            records.put(address, record);
        }
        return record;
    }

    public synchronized void putRecord(BleStateChangeListener record) {
        records.put(record.address, record);
    }
}
