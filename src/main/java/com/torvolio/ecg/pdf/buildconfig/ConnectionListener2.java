package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of each connection state change of a ScanDevice (1 disconnected, 2 connecting, 3
 * connected, 4 disconnecting), with the result that caused it.
 */
public interface ConnectionListener2 {
    void onConnectionState(int oldState, int newState, int result, ErrorCode errorCode);
}
