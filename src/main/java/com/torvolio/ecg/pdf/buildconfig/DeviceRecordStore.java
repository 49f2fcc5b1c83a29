/*
 * Keeps one PreferenceStore entry per device: the key is the fixed prefix followed by the serial
 * number, and the value is its local name.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

/**
 * 记录读取过数据的设备：序列号对应的设备本地名称
 */
public class DeviceRecordStore {
    private static final String KEY_PREFIX = "deviceRecord";

    public static void save(Context context, String serialNumber, String localName) {
        PreferenceStore.put(context, KEY_PREFIX + serialNumber, localName);
    }
}
