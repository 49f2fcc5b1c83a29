/*
 * Runs one Bluetooth sync with a blood-pressure device that collects raw pressure-waveform records
 * and passes them to a ConnectCallback. startSync resets the session fields and connects, and
 * connectStateListener starts reading once the state reaches 3. The reads then chain through
 * callbacks: a resumable getVitalData for the chosen user, a device-setting write, a second
 * getVitalData on index 0 whose records become DTOs, and a final setting write that marks the
 * session finished and reports the record count. The instance is a lazily built singleton, so each
 * startSync overwrites the previous session's state.
 */
package cn.com.elvodor.omronplus.ble.connect;

import android.content.Context;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionEvent;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpWaveRawDataDTO;
import cn.com.elvodor.omronplus.model.ogsc.InputResumeData;

import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.BpBundleReader;
import com.torvolio.ecg.pdf.buildconfig.DateUtil;
import com.torvolio.ecg.pdf.buildconfig.FileUtil;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observable;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscDeviceCreator;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;


/**
 * The callback objects are final fields created with the instance, so every session shares them
 * and they read the current field values when invoked.
 */
public class BpWaveRawDataConnectManager {
    private static final String TAG = "BpWaveRawDataConnectManager";

    private Context context;
    private ConnectCallback callback;
    private OgscDevice device;
    ScanDevice scanResult;
    IxdadexDeviceInfo deviceInfo;

    /**
     * Resume position in the device's stored records, kept as a decimal string; "0" requests every
     * record for the user, and any value that does not parse as an int makes readBpData throw.
     */
    private String readIndex = "0"; // 历史记录读取下标
    /**
     * Device user slot, set by startSync and again by readBpData, and used for the first read and
     * for both setting writes.
     */
    private int userIndex = 1;
    /**
     * Cleared for each session and only written into a log line here.
     */
    private String serialNumber = ""; // BP设备序列号
    /**
     * Becomes true only after the last setting write succeeds; while it is false, a disconnect is
     * reported as an error.
     */
    private boolean dataReadFinish = false;
    private String ogscPairFileName = "";
    /**
     * Set by disconnectDevice before cancelling and passed with every onError, so the receiver can
     * tell a cancel from a failure.
     */
    private boolean cancelFlag = false;
    /**
     * Counts only records with a non-empty waveform; the total is reported by onComplete.
     */
    private int dataCount = 0;

    /**
     * onError can fire more than once in a session, because a disconnect after a failed step also
     * reports, since dataReadFinish is still false.
     */
    public interface ConnectCallback {
        void onError(OgscErrorInfo errInfo, boolean cancelFlag);
        void onData(NativeBpWaveRawDataDTO dataDTO);
        void onComplete(int count);
    }

    /**
     * parseInt throws NumberFormatException for a non-integer userIndex, and by then context,
     * callback and readIndex have already been replaced.
     */
    public void startSync(Context context, String modelName, String macAddress, String userIndex, String mapIndex, ConnectCallback callback) {
        this.context = context;
        this.callback = callback;
        this.readIndex = mapIndex;
        this.userIndex = Integer.parseInt(userIndex);
        this.serialNumber = "";
        this.dataReadFinish = false;
        this.device = null;
        this.dataCount = 0;
        this.cancelFlag = false;
        this.ogscPairFileName = "";
        // A failed model lookup is only logged, and ogscPairFileName is left empty.
        try {
            this.deviceInfo = IxdadexDeviceInfo.getBPDeviceByUiType(modelName);
            this.ogscPairFileName = deviceInfo.getOgscPairFileName();
        } catch (Exception e) {
            AppLogger.e(TAG, "syncDevice", e.getMessage());
        }
        // The ScanDevice is taken from the shared scan manager's scanner by MAC address rather
        // than from a new scan.
        this.scanResult = IxdadexScanManager.getInstance().getScanner().getDevice(macAddress);
        AppLogger.i(TAG, "syncDevice", "开始连接同步设备");
        connectDevice(this.scanResult);
    }

    // 连接设备
    private void connectDevice(ScanDevice scanDevice) {
        AppLogger.i(TAG, "connectDevice", "OGSCDeviceCreator.createDevice");
        this.device = OgscDeviceCreator.createDevice(0, scanDevice);

        Bundle settings = new Bundle();
        String wlpDefinitionDirPath = context.getFilesDir() + "/Memory_Map/" + ogscPairFileName;
        File dir = new File(wlpDefinitionDirPath);
        // If the model's folder is missing, the whole Memory_Map folder is deleted and rebuilt
        // from the bundled Memory_Map.zip asset. An extraction failure is only printed, and the
        // path is still passed on.
        if (!dir.exists()) {
            try {
                FileUtil.deleteDirectory(new File(context.getFilesDir() + "/Memory_Map")); // 先清空文件
                InputStream is = context.getAssets().open("Memory_Map.zip");
                FileUtil.unzip(is, "" + context.getFilesDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These parameters are applied to this device object only, and their values are passed to
        // the library unchanged.
        settings.putString("wlpDefinitionFolderPath", wlpDefinitionDirPath);
        settings.putInt("bleScanRunTimeout", 10000);
        settings.putBoolean("bleOsMessageFromBluetooth", false);
        settings.putInt("bleServerBreakTimeout", 2000);
        settings.putInt("bleScanBreakTimeout", 2000);
        settings.putInt("bleWakeLockForScanTimeout", 0);
        settings.putBoolean("bleCANSServerEnabled", true);
        settings.putBoolean("bleWakeLockForScan", true);
        settings.putInt("bleParallelConnectionLimit", 1);
        settings.putInt("bleScanReportInterval", 60000);
        settings.putInt("bleConnectionLimit", 3);
        settings.putBoolean("bleCTSServerEnabled", false);
        settings.putInt("bleScanRunPollingInterval", 5000);
        settings.putInt("bleScanMode", 2);
        settings.putInt("bleScanRunTimeoutScreenOff", 1200000);
        this.device.setDeviceParameter(settings);

        // A fresh Bundle keeps the device parameters above out of the static BleDevice defaults.
        settings = new Bundle();
        settings.putBoolean("bleEnableTracking", false);
        BleDevice.setDefaultSettings(settings);

        AppLogger.i(TAG, "connectDevice", "OGSCDevice sync connect start");
        // 连接结果之后通过connectStateListener回调
        ErrorCode errCode = device.connect(0, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 60, connectStateListener);
        String errMsg = "";
        if (!errCode.isZero()) {
            errMsg = getErrorMessage4(errCode.getCode());
        }
        AppLogger.i(TAG, "connectDevice", "connect state: " + errCode.isZero() + " errMsg: " + errMsg);
        // A non-zero ErrorCode means the connect request itself failed, so the error is reported
        // here directly rather than through the listener.
        if (!errCode.isZero()) {
            callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
        }
    }
    // 设备状态监听
    private final OgscConnectCallback connectStateListener = new OgscConnectCallback() {
        @Override
        public void onConnectStateChange(int oldState, int newState, int event, ErrorCode errCode) {
            // The raw state codes are mapped to enums only for logging, and the branching below
            // compares the raw ints.
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            OgscConnectionState oldConnectionState = OgscConnectionState.getState(oldState);
            OgscConnectionState newConnectionState = OgscConnectionState.getState(newState);
            OgscConnectionEvent connectionEvent = OgscConnectionEvent.getEvent(event);
            AppLogger.i(TAG, "onConnectStateChange", "isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode()
                    + " oldState: " + oldConnectionState.name() + " newState: " + newConnectionState.name() + " event: " + connectionEvent.name());
            // Failure is judged by the message text, which is computed only for non-zero codes;
            // the other callbacks use the same test.
            if (!"".equals(errMsg)) {
                callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
            } else {
                // 连接成功获取Product Index
                if (3 == newState) {
                    AppLogger.i(TAG, "onConnectStateChange", "血压设备连接成功，执行OgscDevice.getProductIndex");
                    // Reaching state 3 triggers the read, and the pending read then drives the
                    // rest of the chain through the callbacks below.
                    readBpData(userIndex);
                }
                if (2 == newState) {
                    AppLogger.i(TAG, "onConnectStateChange", "血压设备接続処理中");
                } else if (1 == newState) { // 断开连接
                    AppLogger.i(TAG, "onConnectStateChange", "血压设备切断 CancelFlag: " + cancelFlag + " mDataReadFinish: " + dataReadFinish);
                    // Reaching state 1 before readSettingCallback sets dataReadFinish means the
                    // sync was cut short. This includes a cancel from disconnectDevice, which
                    // arrives with cancelFlag true.
                    if (!dataReadFinish) {
                        // 数据未读取完成，血压设备断开连接
                        callback.onError(OgscErrorInfo.BLE_CODE_8589934598, cancelFlag);
                    }
                }
            }
        }
    };
    /**
     * Handles the first, user-specific read. Its per-record callback only logs, so records from
     * this pass are never forwarded to the ConnectCallback.
     */
    private final OGSCOnGetVitalDataResumeCallback vitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume ogscResume, int receiveDataSuccessIndex, int receiveDataUndecryptIndex, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "onGetVitalData", "vitalData: " + vitalData + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
        }
        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> ogscResumes, Bundle resumeData, boolean waitComplete, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "onGetVitalDataCompleted", "waitComplete: " + waitComplete + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if (resumeData != null) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle: " + resumeData);
            } else {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle is null");
            }
            if (!"".equals(errMsg)) {
                callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
            } else {
                // The setting write, and so the waveform read, runs only when the library reports
                // waitComplete; otherwise the chain stops here with neither onComplete nor
                // onError.
                if (waitComplete) {
                    Bundle ogscSetting = new Bundle();
                    // An empty setting Bundle is written for this single user.
                    ArrayList<Integer> userIndexList = new ArrayList<>(Collections.singletonList(userIndex));
                    device.setDeviceSetting(userIndexList, ogscSetting, setSettingCallback);
                }
            }
        }
        @Override
        public void onReadByteProgress(int notifiedBytesLength, int totalBytesLength) { }
    };
    /**
     * Links the first read to the waveform read: a successful write leads to requestVitalData, and
     * a failure ends in onError.
     */
    private final OGSCOnSetDeviceSettingCallback setSettingCallback = new OGSCOnSetDeviceSettingCallback() {
        @Override
        public void onSetDeviceSetting(Bundle data, Boolean requestInfo, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "onSetDeviceSetting", "setting: " + requestInfo + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
            } else {
                requestVitalData();
            }
        }
    };
    /**
     * Reads again on index 0 with a fresh resume object and routes the records to
     * readVitalDataCallback, where the waveform DTOs are built.
     */
    private void requestVitalData() {
        OGSCResume ogscGetVitalData = new OGSCResume(0);
        AppLogger.i(TAG, "readBpRawData", "读取号位: 0 读取配置信息: " + ogscGetVitalData + " , 执行OgscDevice.getVitalData");
        this.device.getVitalData(0, ogscGetVitalData, readVitalDataCallback);
    }
    // 读取指定用户的血压数据
    public void readBpData(int userIndex) {
        // Public, but it needs the device created by connectDevice; inside this class it is called
        // from the state listener once connected.
        this.userIndex = userIndex;

        int parsedReadIndex = Integer.parseInt(readIndex);
        AppLogger.i(TAG, "readBpOgscData", "上一次缓存的设备读取数据下标: " + parsedReadIndex + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
        // A non-zero index is rewritten from its parsed value, so "007" becomes "7"; a zero index
        // keeps its original text.
        if (parsedReadIndex != 0) {
            readIndex = "" + parsedReadIndex;
        }

        OGSCResume ogscGetVitalData;
        ArrayList<Integer> userIndexList = new ArrayList<>();
        // Index "0" reads every stored record for the user. Any other index is wrapped with the
        // user into InputResumeData JSON so the read resumes from that position.
        if (readIndex.equals("0")) {
            ogscGetVitalData = new OGSCResume(userIndex);
            AppLogger.i(TAG, "readBpOgscData", "绑定或初次同步，设置读取设备内所有数据");
        } else {
            InputResumeData inputResumeData = new InputResumeData(userIndex, readIndex != null
                            && !readIndex.equals("") ? Integer.parseInt(readIndex) : 0);
            ogscGetVitalData = new OGSCResume(inputResumeData.toJsonStr());
        }
        userIndexList.add(userIndex);
        AppLogger.i(TAG, "readBpOgscData", "读取号位: " + userIndexList + " 读取配置信息: " + ogscGetVitalData + " , 执行OgscDevice.getVitalData");
        // These results go to vitalDataCallback, not readVitalDataCallback.
        this.device.getVitalData(userIndex, ogscGetVitalData, vitalDataCallback);
    }

    private final OGSCOnGetVitalDataResumeCallback readVitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume ogscResume, int receiveDataSuccessIndex, int receiveDataUndecryptIndex, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "readBpRawData onGetVitalData", "vitalData: " + vitalData + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if ("".equals(errMsg)) {
                // Only the nested bundle under key "0" is read. A 14-character endDate is cut into
                // 4, 2 and 2 characters for the date and 2, 2 and 2 for the time, joined by '-', a
                // space and ':'.
                Bundle bundle = vitalData.getBundle("0");
                String endDate = bundle.getString("endDate");
                AppLogger.i(TAG, "readBpRawData onGetVitalData", "VitalData endDate: " + endDate);
                String measureDateTime;
                if (endDate != null) {
                    measureDateTime = endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6, 8) + " "
                            + endDate.substring(8, 10) + ":" + endDate.substring(10, 12) + ":" + endDate.substring(12, 14);
                } else {
                    // Without an endDate, the time falls back to the Unix epoch formatted by
                    // DateUtil.
                    measureDateTime = DateUtil.formatDateTime(new Date(0));
                }
                String waveform = BpBundleReader.getWaveRawData(bundle);
                // Records with an empty waveform are skipped and not counted.
                if (!waveform.isEmpty()) {
                    dataCount += 1;
                    NativeBpWaveRawDataDTO dataDTO = new NativeBpWaveRawDataDTO(measureDateTime, waveform);
                    AppLogger.i(TAG, "readBpRawData onGetVitalData", "获取压脉波数据: " + dataDTO);
                    callback.onData(dataDTO);
                }
            }
        }
        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> ogscResumes, Bundle resumeData, boolean waitComplete, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "readBpRawData onGetVitalDataCompleted", "waitComplete: " + waitComplete + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
            } else {
                // Once all records have arrived, another empty setting write is made for the user,
                // and its callback ends the session.
                ArrayList<Integer> userIndexList = new ArrayList<>(Collections.singletonList(userIndex));
                device.setDeviceSetting(userIndexList, new Bundle(), readSettingCallback);
            }
        }

        @Override
        public void onReadByteProgress(int notifiedBytesLength, int totalBytesLength) { }
    };

    private final OGSCOnSetDeviceSettingCallback readSettingCallback = new OGSCOnSetDeviceSettingCallback() {
        @Override
        public void onSetDeviceSetting(Bundle data, Boolean requestInfo, ErrorCode errCode) {
            boolean isSuccess = errCode.isZero();
            String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
            AppLogger.i(TAG, "readBpRawData onSetDeviceSetting", "setting: " + requestInfo + " isSuccess: " + isSuccess + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag);
            } else {
                // 数据读取完成
                dataReadFinish = true;
                // dataReadFinish is set before onComplete, so a disconnect after completion is no
                // longer reported as an error.
                callback.onComplete(dataCount);
            }
        }
    };

    /**
     * The holder class is initialised by the JVM on its first use, so the instance is built lazily
     * without explicit locking.
     */
    public static BpWaveRawDataConnectManager getInstance() {
        return BpWaveRawDataConnectManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final BpWaveRawDataConnectManager instance = new BpWaveRawDataConnectManager();
    }


    public Observable<Boolean> disconnectDevice() {
        // The work runs on subscription, not when disconnectDevice is called. true is emitted
        // whether or not a connection was active. cancelFlag is set before connectCancel so that
        // errors raised by the resulting disconnect carry it. A failed cancel is only logged.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Throwable {
                if (device != null && device.getDeviceState() != OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT.getState()) {
                    cancelFlag = true;
                    ErrorCode errCode = device.connectCancel();
                    boolean isSuccess = errCode.isZero();
                    String errMsg = isSuccess ? "" : getErrorMessage4(errCode.getCode());
                    AppLogger.log(TAG, "disconnectDevice", "isSuccess: " + isSuccess + " errMsg: " + errMsg);
                    emitter.onNext(true);
                } else {
                    emitter.onNext(true);
                }
            }
        });
    }

    /**
     * Returns the message of the OgscErrorInfo matched to the code; the callbacks treat a
     * non-empty result as failure.
     */
    public String getErrorMessage4(long errorCode) {
        return OgscErrorInfo.getErrorInfo(errorCode).getErrorMessage();
    }
}
