/*
 * Wraps the ECG patch SDK behind one shared controller. Scanning uses static EcgPatchManager
 * calls, while connect creates a manager for one MAC address that every later device command goes
 * through; before connect those commands do nothing. Three listener objects receive the SDK's
 * scan, connection and data callbacks, log some of them, and forward each to the single
 * EcgPatchCallback set by setListener, dropping events when none is set. The dataTransferring flag
 * is raised when a history, discomfort-mark or disconnect-with-data transfer starts and lowered by
 * a result callback, and disConnect refuses to act while it is raised.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.torvolio.ecgpatch.connector.EcgPatchManager;
import com.torvolio.ecgpatch.connector.callback.DataListener;
import com.torvolio.ecgpatch.connector.callback.DataSourceDatListener;
import com.ixlevia.ble.bean.ScanResult;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnScanListener;

import java.util.List;

/**
 * EcgPatch SDK 管理类
 */
public class EcgDeviceController {

    private static final String TAG = "p31";

    /**
     * Single receiver for all forwarded events; setListener replaces it, and while it is null
     * events are dropped but the dataTransferring bookkeeping in the callbacks still runs.
     */
    private EcgPatchCallback listener;

    private static EcgDeviceController instance;

    /**
     * EcgPatch SDK 入口
     */
    private EcgPatchManager manager;
    /**
     * 历史数据是否正在上传中
     */
    private boolean dataTransferring = false;

    static String getTag() {
        return TAG;
    }

    private EcgDeviceController() {

    }

    /**
     * Lazily creates the shared controller; the second null check inside the lock keeps two
     * threads that both saw null from each constructing one.
     */
    public static EcgDeviceController getInstance() {
        if (instance == null) {
            synchronized (EcgDeviceController.class) {
                if (instance == null) {
                    instance = new EcgDeviceController();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        AppLogger.info(TAG, "init", "EcgPatchManager init start");
        // Only the application context is handed to the SDK, so an Activity passed in here is not
        // given to it.
        EcgPatchManager.init(context.getApplicationContext());
        AppLogger.info(TAG, "init", "EcgPatchManager init finish");
    }


    /**
     * 扫描回调
     */
    private final OnScanListener scanListener = new OnScanListener() {

        // Scan callbacks need no connection; they reach this listener because scanDevice passes it
        // to the SDK.
        @Override
        public void onScanStopped() {
            if (listener != null) {
                listener.onScanStopped();
            }
        }

        @Override
        public void onScanCanceled() {
            if (listener != null) {
                listener.onScanCanceled();
            }
        }

        @Override
        public void onDeviceFound(ScanResult scanResult) {
            // Returns before parsing the scan record when nobody is listening.
            if (listener == null) {
                return;
            }
            String macaddress = scanResult.getMacaddress();
            String name = scanResult.getName();
            int rssi = scanResult.getRssi();
            String sn = null;
            // A scan record whose serial cannot be read is logged and the device is still
            // reported, with sn left null.
            try {
                sn = BleUtils.getSn(scanResult.getScanRecord());
            } catch (Exception e) {
                AppLogger.error(e, getTag(), "onDeviceFound", "BleUtils.getSn fail: " + e.getMessage());
            }

            AppLogger.info(getTag(), "onDeviceFound", "mac: " + macaddress + ", sn: " + sn
                    + ", name: " + name + ", rssi: " + rssi);

            // The serial passed on here may be null.
            listener.onDeviceFound(macaddress, sn, name, rssi);
        }
    };

    /**
     * 连接设备
     */
    public boolean connect(String mac) {
        AppLogger.info(TAG, "connect", "mac: " + mac);

        // A null or empty MAC returns false and leaves the current manager untouched.
        if (mac != null && !mac.isEmpty()) {
            // Replaces the manager reference, so every later command targets this MAC's manager.
            manager = EcgPatchManager.getInstance(mac);
            manager.setDataListener(dataListener);
            manager.connectEcgPatch(connectListener);
            // Cleared because a fresh connection has no transfer in flight; otherwise a flag left
            // raised for an earlier device would keep disConnect blocked.
            dataTransferring = false;
            return true;
        } else {
            AppLogger.warn(TAG, "connect", "mac is empty");
            return false;
        }
    }

    /**
     * 断开连接
     */
    public void disConnect(){
        // Returns silently while a transfer is running; the flag drops only when a transfer result
        // callback fires or connect is called again.
        if (dataTransferring) {
            AppLogger.info(TAG, "disConnect", "正在上传数据，禁止断开连接");
            return;
        }

        AppLogger.info(TAG, "disConnect", "断开连接");

        if (manager != null) {
            manager.disConnect();
        }
    }

    /**
     * 连接状态回调
     */
    private final OnConnectListener connectListener = new OnConnectListener() {
        @Override
        public void onConnectFaild() {
            AppLogger.info(getTag(), "onConnectFaild", "onConnectFaild");
            if (listener != null) {
                listener.onConnectFaild();
            }
        }

        @Override
        public void onConnectSuccess(boolean isNewUUID) {
            AppLogger.info(getTag(), "onConnectSuccess", "isNewUUID: " + isNewUUID);
            if (listener != null) {
                listener.onConnectSuccess(isNewUUID);
            }
        }

        @Override
        public void onDisconnect(boolean isManual) {
            AppLogger.info(getTag(), "onDisconnect", "isManual: " + isManual);
            if (listener != null) {
                listener.onDisconnect(isManual);
            }
        }

        // Both onConnectSuccess overloads forward the same listener call; the ScanResult is not
        // passed on.
        @Override
        public void onConnectSuccess(ScanResult scanResult, boolean isNewUUID) {
            AppLogger.info(getTag(), "onConnectSuccess", "onConnectSuccess(ScanResult) isNewUUID: " + isNewUUID);
            if (listener != null) {
                listener.onConnectSuccess(isNewUUID);
            }
        }
    };

    /**
     * 设备数据回调
     */
    private final DataListener dataListener = new DataListener() {
        @Override
        public void receiveBattery(Integer battery) {
            if (listener != null) {
                listener.receiveBattery(battery);
            }
        }

        @Override
        public void receivePowerOnTime(long powerOnTime) {
            if (listener != null) {
                listener.receivePowerOnTime(powerOnTime);
            }
        }

        @Override
        public void receiveDeviceInfo(Integer status, Integer settings, Integer processTime) {
            AppLogger.info(getTag(), "receiveDeviceInfo", "status: " + status
                    + ", channelCount: " + settings + ", workerTime: " + processTime);
            if (listener != null) {
                listener.receiveDeviceInfo(status, settings, processTime);
            }
        }

        @Override
        public void receiveSerialNumber(String serial) {
            if (listener != null) {
                listener.receiveSerialNumber(serial);
            }
        }

        @Override
        public void receiveSoftVersion(String version) {
            if (listener != null) {
                listener.receiveSoftVersion(version);
            }
        }

        @Override
        public void receiveFirmwareVersion(String version) {
            if (listener != null) {
                listener.receiveFirmwareVersion(version);
            }
        }

        @Override
        public void receiveEcgData(byte[] bytes) {
            if (listener != null) {
                listener.receiveEcgData(bytes);
            }
        }

        @Override
        public void receiveEcgValues(List<List<Float>> pointValues) {
            if (listener != null) {
                listener.receiveEcgValues(pointValues);
            }
        }

        @Override
        public void onDeviceStatusCheckResult(int status, String description) {
            AppLogger.info(getTag(), "onDeviceStatusCheckResult", "code: " + status + ", msg: " + description);
            if (listener != null) {
                listener.onDeviceStatusCheckResult(status, description);
            }
        }

        @Override
        public void receiveMarkEcgData(byte[] bytes) {
            // A null payload is logged as size 0 and still forwarded.
            AppLogger.info(getTag(), "receiveMarkEcgData", "mark data size: " + (bytes == null ? 0 : bytes.length));
            if (listener != null) {
                listener.receiveMarkEcgData(bytes);
            }

            // Lowers the flag raised by markDiscomfort, as onMarkEcgDataFail does on failure.
            dataTransferring = false;
        }

        /**
         * 历史数据
         */
        @Override
        public void onHistoryDataSyncSuccess(byte[] historyData, long measureTimeMs) {
            AppLogger.info(getTag(), "onHistoryDataSyncSuccess", "data size: "
                    + (historyData == null ? 0 : historyData.length) + ", measureTimeMs: " + measureTimeMs);
            if (listener != null) {
                listener.onHistoryDataSyncSuccess(historyData, measureTimeMs);
            }

            // Lowers the flag raised by any of the history requests, so disConnect works again.
            dataTransferring = false;
        }

        /**
         * 历史数据
         */
        @Override
        public void onHistoryDataSyncFail(String msg) {
            AppLogger.info(getTag(), "onHistoryDataSyncFail", "msg: " + msg);
            if (listener != null) {
                listener.onHistoryDataSyncFail(msg);
            }

            dataTransferring = false;
        }

        @Override
        public void onMarkEcgDataFail() {
            AppLogger.info(getTag(), "onMarkEcgDataFail", "onMarkEcgDataFail");
            if (listener != null) {
                listener.onMarkEcgDataFail();
            }

            dataTransferring = false;
        }

        @Override
        public void onHistoryDataSyncProgress(int progress) {
            // Progress leaves dataTransferring raised, since the transfer is still under way.
            if (listener != null) {
                listener.onHistoryDataSyncProgress(progress);
            }
        }

        @Override
        public void receiveFallOff(boolean falling) {
            if (listener != null) {
                listener.receiveFallOff(falling);
            }
        }

        /**
         * 历史问题数据直接上传回调
         */
        @Override
        public void onHistoryProblemDataUpload(byte[] historyData) {
            AppLogger.info(getTag(), "onHistoryProblemDataUpload", "problem data size: "
                    + (historyData == null ? 0 : historyData.length));
            if (listener != null) {
                // Forwarded under a different callback name, onHistoryProblemData.
                listener.onHistoryProblemData(historyData);
            }

            dataTransferring = false;
        }
    };

    /**
     * Like the other device commands, does nothing before connect has created a manager.
     */
    public void getBattery() {
        AppLogger.info(TAG, "getBattery", "getBattery");
        if (manager != null) {
            manager.getBattery();
        }
    }

    /**
     * 触发设备发送心电数据
     */
    public void getEcgData() {
        AppLogger.info(TAG, "getEcgData", "getEcgData");
        if (manager != null) {
            manager.getEcgData();
        }
    }

    /**
     * Passing null stops forwarding without affecting the transfer flag logic.
     */
    public void setListener(EcgPatchCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置设备状态为测量完成
     */
    public void setDeviceStatusMeasureFinish() {
        AppLogger.info(TAG, "setDeviceStatusMeasureFinish", "setDeviceStatusMeasureFinish");
        if (manager != null) {
            manager.setDeviceStatusMeasureFinish();
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        AppLogger.info(TAG, "stopScan", "stopScan");
        // Static SDK call, so it works without connect having been called.
        EcgPatchManager.stopScan();
    }

    /**
     * 扫描设备
     *
     * @param scanTime 扫描时长
     */
    public void scanDevice(int scanTime) {
        AppLogger.info(TAG, "scanDevice", "scanTime: " + scanTime);
        // Results arrive through scanListener, which forwards them to the current listener.
        EcgPatchManager.scanDevice(scanTime, scanListener);
    }

    /**
     * 标记设备不适
     */
    public void markDiscomfort() {
        AppLogger.info(TAG, "markDiscomfort", "markDiscomfort");
        if (manager != null) {
            manager.markDiscomfort();
            // Raised only when a command was actually sent; receiveMarkEcgData or
            // onMarkEcgDataFail lowers it.
            dataTransferring = true;
        }
    }

    /**
     * 断开时同步历史数据回调
     */
    private final DataSourceDatListener disconnectDataListener = new DataSourceDatListener() {
        // Receives the data requested by disConnectWithData; both success and fail lower the
        // transfer flag raised there.
        @Override
        public void success(byte[] ecgData) {
            AppLogger.info(getTag(), "disConnectDataSuccess", "data size: " + (ecgData == null ? 0 : ecgData.length));
            if (listener != null) {
                listener.onDisConnectData(ecgData);
            }

            dataTransferring = false;
        }

        @Override
        public void fail() {
            AppLogger.info(getTag(), "disConnectDataFail", "disConnectDataFail");
            if (listener != null) {
                listener.onDisConnectDataFail();
            }

            dataTransferring = false;
        }
    };

    /**
     * 断开设备时主动上传当前测量数据
     */
    public void disConnectWithData(int recordLength) {
        AppLogger.info(TAG, "disConnectWithData", "recordLength: " + recordLength);

        if (manager != null) {
            // The two-argument SDK disconnect takes the record length and reports the uploaded
            // data to disconnectDataListener; the raised flag makes plain disConnect refuse until
            // that listener answers.
            manager.disConnect(recordLength, disconnectDataListener);
            dataTransferring = true;
        }
    }

    /**
     * 获取历史数据
     */
    public void getHistoryData() {
        AppLogger.info(TAG, "getHistoryData", "getHistoryData");
        if (manager != null) {
            manager.getHistoryData();
            // Each history fetch raises the flag; the data listener's history success, fail or
            // problem-data callbacks lower it.
            dataTransferring = true;
        }
    }

    /**
     * 追加获取历史数据
     */
    public void appendHistoryData() {
        AppLogger.info(TAG, "appendHistoryData", "appendHistoryData");
        if (manager != null) {
            manager.appendHistoryData();
            dataTransferring = true;
        }
    }

    /**
     * 获取高级历史数据
     */
    public void getAdvanceHistoryData() {
        AppLogger.info(TAG, "getAdvanceHistoryData", "getAdvanceHistoryData");
        if (manager != null) {
            manager.getAdvanceHistoryData();
            dataTransferring = true;
        }
    }

    /**
     * 删除缓存的历史数据
     */
    public void deleteCacheHistoryData() {
        AppLogger.info(TAG, "deleteCacheHistoryData", "deleteCacheHistoryData");
        if (manager != null) {
            // Unlike the fetch commands, this does not raise the transfer flag.
            manager.deleteCacheHistoryData();
        }
    }

    /**
     * 当前属于高级历史再上传数据模式
     */
    public boolean isAdvanceUploadMode() {
        // Boolean.TRUE.equals reads any answer other than true, including null, as false, and a
        // missing manager gives false without asking the SDK; the checks below follow the same
        // pattern.
        return manager != null && Boolean.TRUE.equals(manager.isAdvanceUploadMode());
    }

    /**
     * 当前属于历史再上传数据模式
     */
    public boolean isHistoryAppendMode() {
        return manager != null && Boolean.TRUE.equals(manager.isHistoryAppendMode());
    }

    /**
     * 当前属于历史全量数据模式
     */
    public boolean isHistoryFullMode() {
        return manager != null && Boolean.TRUE.equals(manager.isHistoryFullMode());
    }

    /**
     * 是否正在同步历史心电数据
     */
    public boolean isHistoryEcgSyncing() {
        return manager != null && Boolean.TRUE.equals(manager.isHistoryEcgSyncing());
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        return manager != null && Boolean.TRUE.equals(manager.isConnected());
    }
}
