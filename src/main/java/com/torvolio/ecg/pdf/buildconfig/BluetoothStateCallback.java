package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told when the Bluetooth adapter is switched on (2) or off (1).
 */
public interface BluetoothStateCallback {
    void onBluetoothStateChange(int state);
}
