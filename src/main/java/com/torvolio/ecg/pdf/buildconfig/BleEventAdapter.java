package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told when a BleDevice moves between its connection states (16 disconnected, 32 connecting,
 * 48 connected, 64 disconnecting), with the result that ended a connection.
 */
public interface BleEventAdapter {
    void onStateChanged(int oldState, int newState, int direction, ErrorCode result);
}
