package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.util.HashMap;

/**
 * What the OGSC library keeps about each paired device, under the device's UID (its serial or
 * product index): the values saved after a connection ("bdaddr", "profile", "dci..." and the
 * error numbers the monitoring scan finds), merged into one bundle per UID.
 */
public final class AppContextHolder {
    private static final HashMap<String, Bundle> devices = new HashMap<>();

    private AppContextHolder() {
    }

    /** Merges values into the UID's bundle; a key given again replaces the stored value. */
    public static synchronized void saveDeviceInfo(String uid, Bundle values) {
        if (uid == null || values == null) {
            return;
        }
        Bundle stored = devices.get(uid);
        if (stored == null) {
            stored = new Bundle();
            devices.put(uid, stored);
        }
        stored.putAll(values);
    }

    /** The link address saved for the UID, or defaultValue when none is known. */
    public static synchronized String getAddress(String uid, String defaultValue) {
        Bundle stored = uid == null ? null : devices.get(uid);
        if (stored == null) {
            return defaultValue;
        }
        return stored.getString("bdaddr", defaultValue);
    }

    /** An int value saved for the UID, or -1 when none is known. */
    public static synchronized int getIntValue(String uid, String key) {
        Bundle stored = uid == null ? null : devices.get(uid);
        if (stored == null) {
            return -1;
        }
        return stored.getInt(key, -1);
    }
}
