package com.ixlevia.ble.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by ScanManager: the device, its signal strength, its advertisement record and
 * the name read from the record (or the system's name for it).
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private String name;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacaddress() {
        return device == null ? null : device.getAddress();
    }
}
