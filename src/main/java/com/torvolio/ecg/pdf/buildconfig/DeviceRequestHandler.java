package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Receives the device's answer to a task command sent with OgscDevice.sendTaskCommand.
 */
public interface DeviceRequestHandler {
    void onReceiveTaskCommand(byte[] response, ErrorCode result);
}
