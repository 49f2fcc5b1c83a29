/*
 * Collects measurements from one BLE connection attempt in public mutable fields and nested holder
 * classes, then turns them into a nested BleRequest record with buildRecord. Callers fill
 * baseParams and extraParams, the peripheral info, one Trial per attempt in trials, the connection
 * timing marks and the result, and then call buildRecord. buildRecord works in a fixed order:
 * filtered params, per-trial records, version and counters, the peripheral record from
 * PeripheralInfo.toRecord, then timing and result. It also logs build and app details without
 * adding them to the record. No field access is synchronized.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.CRC32;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * BLE系API計測用トラッキングデータ
 */
public final class BleTrackingData {

    //ログ用フィールド定義
    private static final DebugLog.eLogKind KIND = DebugLog.eLogKind.M;
    private static final String S_MESSAGE_KIND = "[BLE]";
    private static final String S_CLASS_NAME = "BLETrackingData";

    //ログ用メソッド名定数
    private static final String MTH_MAKE_BQ_RECORD = "makeBQRecord";

    private static final String S_VERSION = "09.02.003";

    /**
     * Merged with extraParams into the "param" array; when a key is in both, the extraParams value
     * wins because it is put last.
     */
    public Bundle baseParams = null;
    public Bundle extraParams = null;
    public long bootMs = 0;
    public int connectCount = 0;
    public PeripheralInfo peripheral = new PeripheralInfo();
    /**
     * One entry per attempt, in order; buildRecord overwrites each trialId with its 1-based
     * position, so ids set elsewhere are not kept.
     */
    public ArrayList<Trial> trials = new ArrayList<Trial>();
    public Trial currentTrial = null;
    public ConnectionTiming timing = new ConnectionTiming();
    public ConnectResult result = new ConnectResult();
    /**
     * Keys stripped from the merged params before they are written; blePinCode is excluded by
     * default, and callers may add more.
     */
    public ArrayList<String> ignoredKeys = new ArrayList<String>(Collections.singletonList("blePinCode"));

    /*-----------------------*/
    /*        TrackingData   */
    /*-----------------------*/
    public static final class PeripheralInfo {

        public String firmwareRevision = "";
        public String softwareRevision = "";
        public String deviceName = "";
        public String address = "";
        /**
         * Overwritten by each toRecord call with the checksum of address plus salt, so its
         * starting value is never written out.
         */
        public String hash = "";
        public long rssi = 0;
        public int connectionStateCode = 0;
        public int bondStateCode = 0;
        public String msd = "";
        public long startTime = 0;
        public String pendingPin = null;
        /**
         * Passed to BigQueryClient.getHashSalt and read by buildRecord for app details; when it is
         * null, buildRecord logs an empty app name, package and version.
         */
        public Context context = null;

        /**
         * Maps the state codes to labels and writes them under fixed keys; a code outside the
         * listed states becomes an empty string, e.g. BluetoothAdapter.STATE_CONNECTING gives
         * connectionState "".
         */
        public final BleRequest toRecord() {
            BleRequest record = new BleRequest();
            String bondState = "";
            if (bondStateCode == BluetoothDevice.BOND_BONDED) {
                bondState = "Bonded";
            } else if (bondStateCode == BluetoothDevice.BOND_BONDING) {
                bondState = "Bonding";
            } else if (bondStateCode == BluetoothDevice.BOND_NONE) {
                bondState = "None";
            }
            String connectState = "";
            if (connectionStateCode == BluetoothAdapter.STATE_CONNECTED) {
                connectState = "Connect";
            } else if (connectionStateCode == BluetoothAdapter.STATE_DISCONNECTED) {
                connectState = "Disconnect";
            }
            // The raw address never goes into the record; only a CRC32 of the bytes of address
            // followed by the salt does.
            CRC32 crc32 = new CRC32();
            byte _bytes[];
            try {
                _bytes = (address + BigQueryClient.getHashSalt(context)).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Reached only if UTF-8 is reported unsupported; the platform default charset is
                // then used, which can give a different checksum for the same address.
                _bytes = (address + BigQueryClient.getHashSalt(context)).getBytes(Charset.defaultCharset());
            }
            crc32.update(_bytes, 0, _bytes.length);
            // Formatted as 0x and eight zero-padded lowercase hex digits, e.g. a checksum of
            // 0x1a2b becomes "0x00001a2b".
            hash = String.format("0x%08x", crc32.getValue());
            record.putString(firmwareRevision, "firmwareRevision");
            record.putString(softwareRevision, "softwareRevision");
            record.putString(deviceName, "deviceName");
            record.putString(hash, "hash");
            record.putNumber(rssi, "rssi");
            record.putString(connectState, "connectionState");
            record.putString(bondState, "bondState");
            record.putString(msd, "msd");
            DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.peripheral.MSD is ", msd, ".");
            DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.peripheral.bondState is ", bondState, ".");
            return record;
        }
    }

    /**
     * Millisecond marks for the whole connection; a zero mark counts as unset, and buildRecord
     * fills unset marks from later ones.
     */
    public static final class ConnectionTiming {
        public Calendar timestamp = null;
        public long startMs = 0;
        public long connectingMs = 0;
        public long connectedMs = 0;
        public long endMs = 0;
    }

    /**
     * Not static, so each instance belongs to an enclosing BleTrackingData; the result field
     * creates one for its owner.
     */
    public final class ConnectResult {

        public int mode = 0;
        public String errorState = "";
        public int gattStatusCode = 0;
        public long gattRetry = 0;
        public long advertise = 0;
        /**
         * A null value is reported as status error with no errorCode; a value whose isZero is true
         * is reported as success.
         */
        public ErrorCode connectionResult = null;
    }

    /**
     * Counters and marks for one attempt; each nested holder becomes one sub-record under api,
     * notify, time, error or device.
     */
    public static final class Trial {

        public int trialId = 0;
        public ApiCallCounts apiCalls = new ApiCallCounts();
        public NotifyCounts notifications = new NotifyCounts();
        public TimeMarks times = new TimeMarks();
        public ErrorInfo error = new ErrorInfo();
        public DeviceCounts device = new DeviceCounts();

        public static final class ApiCallCounts {

            public long connectGatt = 0;
            public long disconnect = 0;
            public long createBond = 0;
            public long cancelBond = 0;
            public long removeBond = 0;
            public long setPairingConfirmation = 0;
            public long setPin = 0;
            public long setPasskey = 0;
        }

        public static final class NotifyCounts {

            public long pairingRequest = 0;
            public long bondStateNone = 0;
            public long bonding = 0;
            public long bonded = 0;
            public long aclConnected = 0;
            public long aclDisconnected = 0;
            public long advertising = 0;
        }

        public static final class TimeMarks {

            public long createdMs = 0;
            public long connectedMs = 0;
            public long servicesRequestedMs = 0;
            public long servicesDiscoveredMs = 0;

            /**
             * createdMs comes from System.nanoTime in milliseconds, a monotonic clock, so marks
             * set later must use the same clock for the differences in buildRecord to hold;
             * connectedMs starts equal to it, so an attempt that never connects reports connectMs
             * 0.
             */
            public TimeMarks() {
                createdMs = System.nanoTime() / 1000000;
                connectedMs = createdMs;
            }
        }

        public static final class ErrorInfo {

            /**
             * Only the first 100 entries are written to the record.
             */
            public ArrayList<Integer> gattStatusCodes = new ArrayList<Integer>();
            public String state = "";
            /**
             * Zero means no error; state is written only alongside a nonzero code.
             */
            public long errorCode = 0;
        }

        public static final class DeviceCounts {

            public long paired = 0;
            public long connected = 0;
        }
    }

    /**
     * Builds the record from the current fields and changes them as it goes: trial ids are
     * renumbered, unset timing marks are filled in and peripheral.hash is recomputed, so a second
     * call sees the filled timing values.
     */
    public final BleRequest buildRecord() {

        BleRequest bqRequest = new BleRequest();
        Bundle params = new Bundle();
        if (baseParams != null) {
            params.putAll(baseParams);
        }
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        // Removal runs after the merge, so an ignored key is dropped even when it comes from
        // extraParams.
        Iterator<String> it = ignoredKeys.iterator();
        while (it.hasNext()) {
            params.remove(it.next());
        }

        // With no params left, no "param" entry is written at all, rather than an empty array.
        if (0 < params.size()) {
            ArrayList<BleRequest> paramRecords = DataConvert.bundleToRecords(params, "key", "value");
            // Copies the list into a typed BleRequest array, which is the form putRecordArray
            // takes.
            BleRequest[] paramRecordsArray = Arrays.asList(paramRecords.toArray()).toArray(new BleRequest[paramRecords.size()]);
            bqRequest.putRecordArray(paramRecordsArray, "param");
        }

        ArrayList<BleRequest> trialRecords = new ArrayList<BleRequest>();

        for (int i = 0; i < trials.size(); i++) {
            Trial trial = trials.get(i);
            // Renumbers in list order; e.g. the third trial gets id 3 whatever it held before.
            trial.trialId = i + 1;
            BleRequest trialRecord = new BleRequest();
            trialRecord.putNumber(trial.trialId, "id");
            {
                BleRequest apiCallsRecord = new BleRequest();
                Trial.ApiCallCounts apiCalls = trial.apiCalls;
                apiCallsRecord.putNumber(apiCalls.connectGatt, "connectGatt");
                apiCallsRecord.putNumber(apiCalls.disconnect, "disconnect");
                apiCallsRecord.putNumber(apiCalls.createBond, "createBond");
                apiCallsRecord.putNumber(apiCalls.cancelBond, "cancelBond");
                apiCallsRecord.putNumber(apiCalls.removeBond, "removeBond");
                apiCallsRecord.putNumber(apiCalls.setPairingConfirmation, "setPairingConfirmation");
                apiCallsRecord.putNumber(apiCalls.setPin, "setPin");
                apiCallsRecord.putNumber(apiCalls.setPasskey, "setPasskey");
                trialRecord.putRecord(apiCallsRecord, "api");
            }
            {
                BleRequest notifyCountsRecord = new BleRequest();
                Trial.NotifyCounts notifications = trial.notifications;
                notifyCountsRecord.putNumber(notifications.pairingRequest, "pairingRequest");
                notifyCountsRecord.putNumber(notifications.bondStateNone, "bondStateNone");
                notifyCountsRecord.putNumber(notifications.bonding, "bonding");
                notifyCountsRecord.putNumber(notifications.bonded, "bonded");
                notifyCountsRecord.putNumber(notifications.aclConnected, "aclConnected");
                notifyCountsRecord.putNumber(notifications.aclDisconnected, "aclDisconnected");
                notifyCountsRecord.putNumber(notifications.advertising, "advatise");
                trialRecord.putRecord(notifyCountsRecord, "notify");
            }
            {
                BleRequest timeMarksRecord = new BleRequest();
                Trial.TimeMarks times = trial.times;
                // Example: createdMs 1000 and connectedMs 1350 give connectMs 350.
                timeMarksRecord.putNumber(times.connectedMs - times.createdMs, "connectMs");
                // Zero means discovery never finished, so discoverServicesMs is left out; e.g.
                // requested 1200 and discovered 1450 write 250.
                if (0 != times.servicesDiscoveredMs) {
                    timeMarksRecord.putNumber(times.servicesDiscoveredMs - times.servicesRequestedMs, "discoverServicesMs");
                }
                trialRecord.putRecord(timeMarksRecord, "time");
            }
            {
                BleRequest errorInfoRecord = new BleRequest();
                Trial.ErrorInfo error = trial.error;
                if (0 < error.gattStatusCodes.size()) {
                    // Caps at 100: a trial with 130 codes writes the first 100 and drops the rest.
                    int[] statusCodesArray = new int[Math.min(error.gattStatusCodes.size(), 100)];
                    for (int j = 0; j < error.gattStatusCodes.size() && j < 100; ++j) {
                        statusCodesArray[j] = error.gattStatusCodes.get(j);
                    }
                    errorInfoRecord.putIntArray(statusCodesArray, "gattStatusCodes");
                }
                if (0 != error.errorCode) {
                    // Sixteen zero-padded lowercase hex digits; a negative long prints as its
                    // two's complement, e.g. -1 becomes 0xffffffffffffffff.
                    String stringErrorCode = String.format("0x%016x", error.errorCode);
                    errorInfoRecord.putString(stringErrorCode, "errorCode");
                    errorInfoRecord.putString(error.state, "state");
                }
                trialRecord.putRecord(errorInfoRecord, "error");
            }
            {
                BleRequest devicesRecord = new BleRequest();
                Trial.DeviceCounts deviceCounts = trial.device;
                devicesRecord.putNumber(deviceCounts.paired, "pairedNum");
                devicesRecord.putNumber(deviceCounts.connected, "connectedNum");
                trialRecord.putRecord(devicesRecord, "device");
            }
            trialRecords.add(trialRecord);
        }
        // With no trials the "trials" key is left out, while trialCount in the result still
        // reports 0.
        if (0 < trialRecords.size()) {
            BleRequest[] trialRecordsArray = Arrays.asList(trialRecords.toArray()).toArray(new BleRequest[trialRecords.size()]);
            bqRequest.putRecordArray(trialRecordsArray, "trials");
        }

        bqRequest.putString(S_VERSION, "version");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.version is ", S_VERSION, ".");
        bqRequest.putNumber(bootMs, "bootMs");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.bootMs is ", bootMs, ".");
        bqRequest.putNumber(connectCount, "connectCnt");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.connectCnt is ", connectCount, ".");
        // Calling toRecord also refreshes peripheral.hash.
        bqRequest.putRecord(peripheral.toRecord(), "peripheral");
        {
            BleRequest timingRecord = new BleRequest();
            ConnectionTiming timing = this.timing;
            if (null != timing.timestamp) {
                timingRecord.putCalendar(timing.timestamp, "timestamp");
            }
            // totalMs is computed before the backfill below, so it appears only when both ends
            // were actually recorded.
            if (0 != timing.endMs && 0 != timing.startMs) {
                timingRecord.putNumber(timing.endMs - timing.startMs, "totalMs");
            }
            // The backfill runs from end to start, so a chain of unset marks collapses onto the
            // nearest later mark and that phase reads 0. Example: start 100, connecting 0,
            // connected 0, end 500 gives connected 500 and connecting 500, so connectingMs is 400,
            // connectMs 0 and disconnectingMs 0.
            if (0 == timing.connectedMs) {
                timing.connectedMs = timing.endMs;
            }
            if (0 == timing.connectingMs) {
                timing.connectingMs = timing.connectedMs;
            }
            if (0 == timing.startMs) {
                timing.startMs = timing.connectingMs;
            }
            timingRecord.putNumber(timing.connectingMs - timing.startMs, "connectingMs");
            timingRecord.putNumber(timing.connectedMs - timing.connectingMs, "connectMs");
            timingRecord.putNumber(timing.endMs - timing.connectedMs, "disconnectingMs");
            bqRequest.putRecord(timingRecord, "time");
        }
        {
            BleRequest resultRecord = new BleRequest();
            ConnectResult result = this.result;
            String status = "error";
            // Only a non-null result whose isZero is true counts as success.
            if (null != result.connectionResult && result.connectionResult.isZero()) {
                status = "success";
            }
            String connectMode = "registration";
            // Mode 0 is reported as registration and any other value as authentication.
            if (0 != result.mode) {
                connectMode = "authentication";
            }
            String errorCode = "";
            if (null != result.connectionResult) {
                errorCode = String.format("0x%016x", result.connectionResult.getCode());
            }
            resultRecord.putString(connectMode, "connectMode");
            DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.result.connectMode is ", connectMode, ".");
            resultRecord.putString(status, "status");
            // The error details, gattStatusCode included, are written only for a non-null, nonzero
            // result.
            if (null != result.connectionResult && !result.connectionResult.isZero()) {
                resultRecord.putString(errorCode, "errorCode");
                DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.result.errorCode is ", errorCode, ".");
                resultRecord.putString(result.errorState, "errorState");
                DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "ble.result.errorState is ", result.errorState, ".");
                resultRecord.putNumber(result.gattStatusCode, "gattStatusCode");
            }
            resultRecord.putNumber(result.gattRetry, "gattRetry");
            resultRecord.putNumber(trials.size(), "trialCount");
            resultRecord.putNumber(result.advertise, "advertise");
            bqRequest.putRecord(resultRecord, "result");
        }

        // The build and app details from here on are only logged and never added to bqRequest.
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.brand is ", Build.BRAND, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.device is ", Build.DEVICE, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.hardware is ", Build.HARDWARE, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.model is ", Build.MODEL, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.product is ", Build.PRODUCT, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.incremental is ", Build.VERSION.INCREMENTAL, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.release is ", Build.VERSION.RELEASE, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "android.sdk_int is ", Build.VERSION.SDK_INT, ".");

        Context context = peripheral.context;
        String packageName = "";
        // Stays null if getPackageInfo throws NameNotFoundException and is logged that way; it is
        // set to empty when there is no package manager.
        String appVersion = null;
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        if (context != null) {
            pm = context.getPackageManager();
            appInfo = context.getApplicationInfo();
        }
        String appName = "";

        if (null != appInfo && null != pm) {
            if (null != appInfo.loadLabel(pm)) {
                appName = appInfo.loadLabel(pm).toString();
            }
        }
        if (null != appInfo) {
            packageName = appInfo.packageName;
        }
        try {
            PackageInfo packageInfo = null;
            if (null != pm) {
                // Looks up the package taken from this context's ApplicationInfo; with no context,
                // packageName stays empty.
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
            if (null != packageInfo) {
                appVersion = packageInfo.versionName;
            } else {
                appVersion = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "app.name is ", appName, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "app.version is ", appVersion, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "app.id is ", packageName, ".");
        DebugLog.logStart(S_MESSAGE_KIND, S_CLASS_NAME, MTH_MAKE_BQ_RECORD, KIND, "device.bootMs is ", SystemClock.elapsedRealtime(), ".");

        return bqRequest;
    }
}
