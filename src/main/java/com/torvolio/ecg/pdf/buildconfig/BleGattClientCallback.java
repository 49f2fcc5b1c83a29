/*
 * Carries one method for each BluetoothGattCallback event a client forwards. Only the
 * connection-state event carries the BluetoothGatt and the device; the others carry just the
 * characteristic, descriptor or MTU concerned, plus a status. Status values are BluetoothGatt
 * codes, where GATT_SUCCESS means success.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * What a BleGattClient passes on from the platform's BluetoothGattCallback.
 */
public interface BleGattClientCallback {
    void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int newState);

    void onServicesDiscovered(int status);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    void onMtuChanged(int mtu, int status);
}
