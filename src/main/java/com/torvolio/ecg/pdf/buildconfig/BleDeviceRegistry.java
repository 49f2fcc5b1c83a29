package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import java.util.Map;

/**
 * The read position (last measurement sequence number read) the connect managers keep for a bound
 * device, looked up by its local name: DeviceRecordStore notes the serial number each device
 * reported under its local name, and the BP and scale managers key their positions by that serial
 * number, the user index and the member. 0 when the device has not been read yet.
 */
public final class BleDeviceRegistry {
    private static final String RECORD_PREFIX = "deviceRecord";

    private BleDeviceRegistry() {
    }

    public static int getBpDeviceId(Context context, String localName, String userIndex, String memberId) {
        String serialNumber = serialNumberOf(context, localName);
        return serialNumber == null ? 0 : (int) PreferenceStore.get(context, "bpSqNumber" + serialNumber + userIndex + memberId, 0);
    }

    public static int getBfDeviceId(Context context, String localName, String userIndex, String memberId) {
        String serialNumber = serialNumberOf(context, localName);
        return serialNumber == null ? 0 : (int) PreferenceStore.get(context, "SqNumber" + serialNumber + memberId + userIndex, 0);
    }

    private static String serialNumberOf(Context context, String localName) {
        for (Map.Entry<String, ?> entry : PreferenceStore.getAll(context).entrySet()) {
            if (entry.getKey().startsWith(RECORD_PREFIX) && String.valueOf(entry.getValue()).equalsIgnoreCase(localName)) {
                return entry.getKey().substring(RECORD_PREFIX.length());
            }
        }
        return null;
    }
}
