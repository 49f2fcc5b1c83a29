package com.torvolio.ecg.pdf.buildconfig;

import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The WLP side of a connected device (ScanDevice.getDeviceManager): it sends WL and SYS commands
 * and reports their answers to the registered callbacks, reads device details, relays the
 * streaming data and the phone notifications the device was told about.
 */
public interface DeviceManagerApi {
    ErrorCode sendWlCommand(SendCommand command);

    ErrorCode sendSysCommand(OhqSysCommand command);

    void setOnWlCallback(WlResultCallback callback);

    void setOnSysCallback(SysResultCallback callback);

    ErrorCode setOnStreamingCallback(StreamingCallback callback);

    /** Reads the named details (FirmwareKeys) and reports them to the callback as one bundle. */
    ErrorCode getDeviceDetailsWithKey(ResultCallback2 callback, ArrayList<String> keys);

    /** Reads every device detail and reports them to the callback as one bundle. */
    ErrorCode getDeviceDetails(ResultCallback2 callback);

    /** The state of the WL command being sent: 0 none or waiting, 1 being sent, 2 sent, 3 answered. */
    int getCommandStatus();

    /** Drops the commands not sent yet. */
    ErrorCode clearReqCommandList();

    /** The longest WL frame the link carries, in bytes. */
    int getMaxPayloadLength();

    SharedPreferences getSharedPreferences(String name);

    /** The phone notifications to relay to the device. */
    void initialize(ArrayList<NotificationSettingItem> notificationSettings);
}
