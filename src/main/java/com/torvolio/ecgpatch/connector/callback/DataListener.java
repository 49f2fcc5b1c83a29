/*
 * Abstract base for ECG patch events. It covers device details (battery, power-on time, status
 * info, serial, software and firmware versions, package count), live ECG as raw bytes or as nested
 * float lists, fall-off and status-check results, marked ECG, the start of a recording, and
 * history sync progress, success, failure and problem-data upload.
 */
package com.torvolio.ecgpatch.connector.callback;

import java.util.List;

/**
 * ECG patch data listener: what EcgPatchManager reports from the patch. Every callback is an empty
 * default, so a listener overrides only the events it needs.
 */
public abstract class DataListener {

    /**
     * Each callback has an empty body, so an override never needs to call super, and an event a
     * subclass ignores is simply dropped.
     */
    public void receiveBattery(Integer battery) {
    }

    public void receivePowerOnTime(long powerOnTime) {
    }

    public void receiveDeviceInfo(Integer status, Integer settings, Integer processTime) {
    }

    public void receiveSerialNumber(String serial) {
    }

    public void receiveSoftVersion(String version) {
    }

    public void receiveFirmwareVersion(String version) {
    }

    public void receivePackageNum(int packageNum) {
    }

    public void receiveEcgData(byte[] bytes) {
    }

    public void receiveEcgValues(List<List<Float>> pointValues) {
    }

    public void receiveFallOff(boolean falling) {
    }

    public void onDeviceStatusCheckResult(int status, String description) {
    }

    public void receiveMarkEcgData(byte[] bytes) {
    }

    public void onMarkEcgDataFail() {
    }

    public void onRecordStart() {
    }

    public void onHistoryDataSyncProgress(int progress) {
    }

    /**
     * The history bytes arrive together with a millisecond measurement time, so a listener gets
     * both in one call.
     */
    public void onHistoryDataSyncSuccess(byte[] historyData, long measureTimeMs) {
    }

    public void onHistoryDataSyncFail(String msg) {
    }

    public void onHistoryProblemDataUpload(byte[] historyData) {
    }
}
