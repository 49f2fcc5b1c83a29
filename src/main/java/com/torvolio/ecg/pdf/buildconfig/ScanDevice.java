package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.util.Collection;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * A BLE device found by a scan, as the OGSC devices drive it (OhqBleDevice implements it): its
 * connection, state and parameters, and its WLP (getDeviceManager) and STP (getStpDevice) sides.
 */
public interface ScanDevice {
    ErrorCode connect(int bleCommand, byte[] deviceName, OHQProtocol protocol, int connectTimeout);

    ErrorCode connect(int bleCommand, OHQProtocol protocol, int connectTimeout);

    ErrorCode connectCancel(ErrorCode result);

    ErrorCode setDeviceParameter(Bundle parameters);

    Bundle getDeviceParameter(Collection<String> parameters);

    int getState();

    String getAddress();

    OHQProtocol getProtocol();

    DeviceManagerApi getDeviceManager();

    OhqDevice getStpDevice();

    void setConnectionListener(ConnectionListener2 listener);
}
