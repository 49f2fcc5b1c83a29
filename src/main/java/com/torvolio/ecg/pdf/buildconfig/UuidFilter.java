/*
 * Keeps a set of UUID keys, each 'service/characteristic' with an optional '/descriptor', and
 * checks that discovered services offer all of them. Made with a context, the set is loaded from
 * the 'BLEDeviceServiceCache' preferences under the address and written back after each add or
 * reset. The no-argument constructor keeps the set in memory only.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A set of GATT attributes a device must offer: service/characteristic pairs, each with an
 * optional descriptor. Made with a context and an address, it is the device's remembered set
 * (every attribute it was asked to access), kept in the app's preferences across connections.
 */
public class UuidFilter {
    /**
     * Duplicate keys collapse into one, and insertion order is kept.
     */
    public final LinkedHashSet<String> entries = new LinkedHashSet<>();
    public final SharedPreferences store;
    public final String storeKey;

    public UuidFilter() {
        this.store = null;
        this.storeKey = null;
    }

    public UuidFilter(final Context context, final String address) {
        this.store = context.getSharedPreferences("BLEDeviceServiceCache", Context.MODE_PRIVATE);
        this.storeKey = address;
        // An address with nothing stored starts empty.
        entries.addAll(store.getStringSet(storeKey, new HashSet<String>()));
    }

    public synchronized void addCharacteristic(final UUID service, final UUID characteristic, final UUID descriptor) {
        // The key format must match the one matches() builds, or the entry would never be found.
        entries.add(service + "/" + characteristic + (descriptor != null ? "/" + descriptor : ""));
        save();
    }

    public void addCharacteristic(final BleQuery query) {
        if (query != null && query.getService() != null && query.getService().getService() != null) {
            addCharacteristic(query.getService().getService().getUuid(), query.getUuid(), null);
        }
    }

    public void addDescriptor(final BleCommand command) {
        if (command != null && command.getCharacteristic() != null) {
            final BleQuery query = command.getCharacteristic();
            if (query.getService() != null && query.getService().getService() != null) {
                addCharacteristic(query.getService().getService().getUuid(), query.getUuid(), command.getDescriptor().getUuid());
            }
        }
    }

    public synchronized void reset() {
        entries.clear();
        save();
    }

    /** True when every entry is found among the services. */
    public synchronized boolean matches(final List<BleService> services) {
        // Collects every offered key both with and without each descriptor, so entries of either
        // form are found; an empty entry set matches any list.
        final Set<String> offered = new HashSet<>();
        for (BleService s : services) {
            for (BleQuery q : s.getCharacteristics(null)) {
                final String base = s.getService().getUuid() + "/" + q.getUuid();
                offered.add(base);
                for (BleCommand d : q.getDescriptors(null)) {
                    offered.add(base + "/" + d.getDescriptor().getUuid());
                }
            }
        }
        return offered.containsAll(entries);
    }

    private void save() {
        if (store != null) {
            // Stores a copy, so later changes to entries do not alter the set handed to the
            // preferences.
            store.edit().putStringSet(storeKey, new HashSet<>(entries)).apply();
        }
    }
}
