package com.torvolio.ecg.pdf.buildconfig;

import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The WLP side of a connected device (OhqBleWlpDevice): WL and system commands, streaming, device
 * details and the notification relay.
 */
public interface DeviceManagerApi {
    void initialize(ArrayList<NotificationTarget> targets);

    ErrorCode sendWlCommand(SendCommand command);

    ErrorCode sendSysCommand(OhqSysCommand command);

    ErrorCode clearReqCommandList();

    ErrorCode setOnStreamingCallback(StreamingCallback callback);

    ErrorCode getDeviceDetails(ResultCallback2 callback);

    ErrorCode getDeviceDetailsWithKey(ResultCallback2 callback, ArrayList<String> keys);

    void setOnWlCallback(WlResultCallback callback);

    void setOnSysCallback(SysResultCallback callback);

    int getCommandStatus();

    int getMaxPayloadLength();

    SharedPreferences getSharedPreferences(String name);
}
