/*
 * Declares the events the ECG patch side reports: device discovery and scan end, connection
 * outcome and disconnect, and device readings such as battery, power-on time, device info and
 * versions. It also covers live ECG bytes and values, electrode fall-off, marked ECG data, the
 * status check result and history data sync progress, success and failure. Implementations receive
 * these calls, and the interface itself sets no threading or call order.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.List;

/**
 * What EcgDeviceController reports about the ECG patch; EcgPatchChannel hands each event to Dart.
 */
public interface EcgPatchCallback {

    void onDeviceFound(String mac, String sn, String name, int rssi);

    void onScanStopped();

    void onScanCanceled();

    void onConnectSuccess(boolean isReconnect);

    void onConnectFaild();

    void onDisconnect(boolean exception);

    void receiveBattery(Integer battery);

    void receivePowerOnTime(long powerOnTime);

    void receiveDeviceInfo(Integer status, Integer channelCount, Integer workerTime);

    void receiveSerialNumber(String serialNumber);

    void receiveSoftVersion(String softVersion);

    void receiveFirmwareVersion(String firmwareVersion);

    void receiveEcgData(byte[] ecgData);

    void receiveEcgValues(List<List<Float>> ecgValues);

    void receiveFallOff(boolean isFallOff);

    void receiveMarkEcgData(byte[] markEcgData);

    void onMarkEcgDataFail();

    void onDeviceStatusCheckResult(int statusCode, String statusMessage);

    void onHistoryDataSyncProgress(int percent);

    void onHistoryDataSyncSuccess(byte[] historyData, long historyTimestamp);

    void onHistoryDataSyncFail(String sn);

    void onHistoryProblemData(byte[] historyData);

    void onDisConnectData(byte[] historyData);

    void onDisConnectDataFail();
}
