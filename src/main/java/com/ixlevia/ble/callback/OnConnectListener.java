package com.ixlevia.ble.callback;

import com.ixlevia.ble.bean.ScanResult;

/**
 * Told how a connection to a device goes; each callback does nothing unless overridden.
 */
public abstract class OnConnectListener {
    public void onConnectFaild() {
    }

    /**
     * isNewDevice: the device offered the newer service layout.
     */
    public void onConnectSuccess(boolean isNewDevice) {
    }

    public void onConnectSuccess(ScanResult scanResult, boolean isNewDevice) {
    }

    public void onDeviceNeedUpdate() {
    }

    public void onDisconnect(boolean isDisconnectByManual) {
    }
}
