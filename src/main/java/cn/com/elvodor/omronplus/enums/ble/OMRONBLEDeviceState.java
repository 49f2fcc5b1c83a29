/*
 * Four BLE connection states, which OgscConnectionState.getState translates into driver states.
 */
package cn.com.elvodor.omronplus.enums.ble;

public enum OMRONBLEDeviceState {
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_DISCONNECTING,
    STATE_DISCONNECTED;

    OMRONBLEDeviceState() {
    }
}
