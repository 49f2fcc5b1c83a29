package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of each connection state change of an OgscDevice (1 disconnected, 2 connecting, 3
 * connected, 4 disconnecting), with the result that caused it.
 */
public interface OgscConnectCallback {
    void onConnectStateChange(int oldState, int newState, int status, ErrorCode result);
}
