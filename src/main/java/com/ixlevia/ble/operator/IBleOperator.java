package com.ixlevia.ble.operator;

import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;

/**
 * Talks to BLE devices by MAC address: connects, turns on notifications, reads and writes
 * characteristics named by their service and characteristic UUIDs.
 */
public interface IBleOperator {
    void setConnectListener(OnConnectListener listener);

    void setConnectTimeoutTime(long millis);

    void openBluetooth();

    void connect(String macAddress);

    void disConnect(String macAddress);

    boolean isConnected(String macAddress);

    void setMTU(String macAddress, int mtu);

    void subscribeNotification(String macAddress, String serviceUuid, String characteristicUuid,
            OnSubscribeListener listener);

    void write(String macAddress, String serviceUuid, String characteristicUuid, byte[] value,
            OnWriteCharacterListener listener);

    void read(String macAddress, String serviceUuid, String characteristicUuid, OnReadCharacterListener listener);
}
