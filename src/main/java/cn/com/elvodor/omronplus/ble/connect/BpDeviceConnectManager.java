/*
 * Runs one blood-pressure monitor session over BLE through a single shared instance. A session
 * starts either by scanning for a device to bind (startBind) or by connecting to an already
 * scanned device (startSync). After the connection, a chain of driver callbacks runs in order:
 * state 3 reads the product index, which reads the device settings, which are passed to
 * onSettingReceived. The chain then waits until the caller invokes readVitalData;
 * vitalDataCallback collects the records and then writes a user setting, and a successful write
 * runs finishReading, which persists the last sequence number and reports the results. All session
 * state lives in instance fields that each start call overwrites, and every event reaches the
 * caller through ConnectCallback.
 */
package cn.com.elvodor.omronplus.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectType;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionEvent;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.bp.BpDeviceMeasureMode;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertFluctuation;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertLevel;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;
import cn.com.elvodor.omronplus.model.business.OgscSingleAccessResultData;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpPPIDataDTO;
import cn.com.elvodor.omronplus.model.ogsc.InputResumeData;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;

import com.torvolio.ecg.pdf.buildconfig.FileUtil;
import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.FileStorage;
import com.torvolio.ecg.pdf.buildconfig.BpBundleReader;
import io.reactivex.rxjava3.core.Observable;
import com.torvolio.ecg.pdf.buildconfig.DeviceSettingReader;
import com.torvolio.ecg.pdf.buildconfig.PreferenceStore;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscDeviceCreator;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.HexUtil;
import com.torvolio.ecg.pdf.buildconfig.ByteUtil;
import com.torvolio.ecg.pdf.buildconfig.CompensationCache;
import com.torvolio.ecg.pdf.buildconfig.ByteCipher;
import com.torvolio.ecg.pdf.buildconfig.ScanListener3;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.torvolio.ecg.pdf.buildconfig.DeviceRecordStore;
import io.reactivex.rxjava3.core.Observer;
import com.torvolio.ecg.pdf.buildconfig.ScanErrorListener;
import com.torvolio.ecg.pdf.buildconfig.ScanStopCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.ScanRequest;
import com.torvolio.ecg.pdf.buildconfig.ScanManager2;
import com.torvolio.ecg.pdf.buildconfig.ScanRule;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.rxjava3.disposables.Disposable;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * 血压连接管理单例类
 */
public class BpDeviceConnectManager {
    private final static String TAG = "BpDeviceConnectManager";
    /**
     * 配对注册表文件名称
     */
    private String pairFileName = "";

    /**
     * Driver handle, created anew by connectDevice and set to null by each start call;
     * getConnectedDeviceName, callSingleAccess and disconnectDevice compare its state with the
     * driver's connect or disconnect state before using it.
     */
    private OgscDevice device;
    /**
     * 设备本地名称
     */
    private String localName;

    /**
     * 设备信息
     */
    IxdadexDeviceInfo deviceInfo;

    /**
     * 设备序列号
     */
    private String serialNumber = "";

    /**
     * 测量序列号【缓存】
     */
    private String sqNumber = "0";

    /**
     * Set to true only by cancelConnect and reset by both start calls; it is passed with every
     * onConnectError and suppresses onUnexpectedDisconnect, so the caller can tell a user cancel
     * from a failure.
     */
    private boolean cancelFlag = false;

    /**
     * Becomes true when the vital-data read finishes with waitComplete, before the setting write;
     * only after that does a disconnect count as unexpected in connectStateCallback.
     */
    private boolean readCompleted = false;

    /**
     * Makes finishReading run at most once per readVitalData, because both sendHeartbeat and a
     * successful setting write call it.
     */
    private boolean readingFinished = false;

    /**
     * Settings bundle from getDeviceSetting; buildBpDto reads the battery level from its user
     * bundle, so records can only be built after onSettingReceived.
     */
    private Bundle deviceSetting = null;

    /**
     * 用户位号
     */
    private int userIndex = 1;

    /**
     * Holds startBind's bleListName, which is written as the "1005" data value for some models at
     * the end of a bind read; startSync does not set this field and parses its own fallbackDate
     * argument as the user index instead.
     */
    private String fallbackDate = "";

    /**
     * Result list passed by reference to onDataUpload; readVitalData clears this same list, so a
     * caller that keeps it sees it emptied by the next read.
     */
    private final ArrayList<HashMap<String, Object>> readings = new ArrayList<>();

    /**
     * Records with positive systolic, diastolic and pulse values collected during one read;
     * finishReading sorts them and turns them into maps.
     */
    private final ArrayList<NativeBpDTO> bpDtoList = new ArrayList<>();

    /**
     * Set by each start call and called without a null check on most paths, so a start call must
     * come before any other public call.
     */
    private ConnectCallback callback;

    private Context context;

    /**
     * When true, a completed read immediately writes the setting and then finishes; when false,
     * the bundle is kept in mDeviceSettingBundle until reapplyDeviceSetting.
     */
    private boolean autoDisconnect = true;

    /**
     * Appended to the preference key for the cached sequence number, keeping separate caches per
     * suffix for the same serial and user.
     */
    private String sqKeySuffix;

    /**
     * Bind or Sync; it selects the connect mode, whether the whole history is read, whether a
     * birth setting is written, and which finishReading branch reports the results.
     */
    private OgscConnectType connectType;

    /**
     * Scanned device being connected; its address names the LTK file and is sent as uniqueId in
     * onDataUpload.
     */
    ScanDevice connectedDevice;

    /**
     * Polling timer started by scheduleLtkCheck; it is disposed once the key file is read or when
     * the connection reaches state 4.
     */
    Disposable timerSubscription;

    /**
     * Present only for sync sessions; when it is null, isLtkInvalid always returns false.
     */
    SyncBPDevice syncDevice;

    /**
     * 扫描回调
     */
    ScanListener3 scanCallback = new ScanListener3() {

        // Handles the first matching scan result. Listeners are removed first so later results
        // cannot start a second connection. The pair file name is resolved from the advertised
        // name only when startBind left it empty, which happens for multi-type scans and for the
        // J735/J738 families.
        @Override
        public void onDeviceFound(ScanDevice deviceContext, String localName, IxdadexScanManager.ScanType scanType, boolean isBind) {
            removeScanListeners();
            AppLogger.i(TAG, "bindDevice", "扫描到需要绑定的设备: " + localName);
            BpDeviceConnectManager.this.localName = localName;
            connectedDevice = deviceContext;
            if (pairFileName.isEmpty()) {
                try {
                    // A name that matches no known model throws; the exception is logged and the
                    // connection proceeds with an empty pairFileName.
                    deviceInfo = IxdadexDeviceInfo.getBPDeviceByLocalName(localName);
                    pairFileName = deviceInfo.getOgscPairFileName();
                } catch (Exception e) {
                    AppLogger.e(TAG, "bindDevice", e.getMessage());
                }
            }
            connectDevice(connectedDevice);
        }
    };

    /**
     * 扫描错误回调
     */
    ScanErrorListener scanErrorCallback = new ScanErrorListener() {
        // Scan failure ends the bind attempt: listeners are removed and the error is reported
        // together with the current cancelFlag.
        @Override
        public void onScanError(final OgscErrorInfo errorInfo) {
            removeScanListeners();
            AppLogger.i(TAG, "bindDevice", "扫描要绑定的设备失败errorInfo: " + errorInfo);
            callback.onConnectError(errorInfo, cancelFlag, localName);
        }
    };

    /**
     * Registered only for bind connections; when the system turns Bluetooth off, it cancels the
     * connection and unregisters itself.
     */
    final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default 0 never equals STATE_OFF, so an intent without the extra is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    AppLogger.i(TAG, "BleDisconnectReceiver", "系统蓝牙断开");
                    cancelConnect(null);
                    BpDeviceConnectManager.this.context.unregisterReceiver(bluetoothStateReceiver);
                }
            }
        }
    };

    /**
     * Set by disconnectDevice and fired by connectStateCallback on state 1, so the disconnect
     * Observable emits only after the driver reports the disconnect.
     */
    private interface DisconnectListener {
        void onDisconnectRequested();
    }

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final BpDeviceConnectManager INSTANCE = new BpDeviceConnectManager();
    }

    /**
     * The read chain stops after onSettingReceived until the caller invokes readVitalData, because
     * nothing in this class calls it.
     */
    public interface ConnectCallback {
        void onSettingReceived(Bundle settingBundle);

        void onDisconnected();

        void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState);

        void onConnectError(OgscErrorInfo errorInfo, boolean cancelFlag, String localName);

        void onUnexpectedDisconnect();

        void onReadFinished(String localName);

        void onCompensationLoaded(AIOCompensation aioCompensation);

        /**
         * Called only in the bind path, just before onDataUpload, with the LTK hex string or an
         * empty string.
         */
        void onSaveRequest(String deviceLocalName, String serialNumber, String sqNumber, String ltkHexStr);

        /**
         * sqNumber is the highest sequence number seen, uniqueId is the device address, and
         * ppiRecords is the list of PPI maps gathered during the read.
         */
        void onDataUpload(ArrayList<HashMap<String, Object>> dataMaps, int sqNumber, String serialNumber, String uniqueId, List<HashMap<String, Object>> ppiRecords);
    }

    public static BpDeviceConnectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startBindDefault(Context context, List<String> scanList, String bleListName,
                        ConnectCallback callback, String sqKeySuffix) {
        // Uses a default ScanRule and auto-disconnect mode.
        startBind(context, scanList, bleListName, callback, sqKeySuffix, new ScanRule(), true);
    }

    public void startBind(Context context, List<String> scanList, String bleListName,
                        ConnectCallback callback, String sqKeySuffix, ScanRule filterParam, boolean autoDisconnect) {
        // Resets every session field so that nothing from an earlier bind or sync leaks into this
        // scan; mDeviceSettingBundle is not reset.
        this.context = context;
        this.callback = callback;
        this.fallbackDate = bleListName;
        this.sqKeySuffix = sqKeySuffix;
        this.connectType = OgscConnectType.Bind;
        this.pairFileName = "";
        this.serialNumber = "";
        this.sqNumber = "0";
        this.localName = "";
        this.cancelFlag = false;
        this.readCompleted = false;
        this.device = null;
        this.disconnectListener = null;
        this.timerSubscription = null;
        this.syncDevice = null;
        this.autoDisconnect = autoDisconnect;
        this.vitalDataMaps = new ArrayList<>();
        // Holds one name prefix per requested UI type; the single-type branch replaces it with a
        // new array.
        String[] localNames = new String[scanList.size()];
        try {
            // With several types, only prefixes are collected, and pairFileName stays empty until
            // onDeviceFound sees the actual name.
            if (scanList.size() != 1) {
                for (int i = 0; i < scanList.size(); i++) {
                    localNames[i] = IxdadexDeviceInfo.getBPDeviceByUiType(scanList.get(i)).getBindLocalNamePrefix();
                }
            } else {
                deviceInfo = IxdadexDeviceInfo.getBPDeviceByUiType(scanList.get(0));
                // The J735 and J738 families each scan for both variant prefixes, and the pair
                // file is picked later from the found device's name.
                if (deviceInfo == IxdadexDeviceInfo.J735 || deviceInfo == IxdadexDeviceInfo.J735_B) {
                    localNames = new String[]{IxdadexDeviceInfo.J735.getBindLocalNamePrefix(), IxdadexDeviceInfo.J735_B.getBindLocalNamePrefix()};
                } else if (deviceInfo == IxdadexDeviceInfo.J738 || deviceInfo == IxdadexDeviceInfo.J738_B) {
                    localNames = new String[]{IxdadexDeviceInfo.J738.getBindLocalNamePrefix(), IxdadexDeviceInfo.J738_B.getBindLocalNamePrefix()};
                } else {
                    // Any other single type fixes the pair file now, so onDeviceFound skips the
                    // lookup.
                    pairFileName = deviceInfo.getOgscPairFileName();
                    localNames = new String[]{deviceInfo.getBindLocalNamePrefix()};
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "bindDevice", e.getMessage());
        }
        // Cleared so that a device from an earlier session is never used before the scan reports a
        // new one.
        connectedDevice = null;
        ScanRequest scanRequest = new ScanRequest(Arrays.asList(localNames), OgscScanEvent.BIND, filterParam);
        AppLogger.i(TAG, "bindDevice", "绑定扫描开始blesmart：" + Arrays.toString(localNames));
        // Listeners are attached before execute so that the first result cannot be missed.
        ScanManager2.getInstance().
                addScanListener(scanCallback).
                addScanErrorListener(scanErrorCallback).
                execute(scanRequest);
    }

    /**
     * Finishes and reports any pending read first, which does nothing if the read is already done.
     * It then sends a fixed eight-byte command in the background; only a failure is reported,
     * always as BLE_CODE_8589934598.
     */
    public void sendHeartbeat() {
        finishReading();
        byte[] bytes = {0x08, 0x0F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
        callSingleAccess(bytes).
                subscribeOn(Schedulers.io()).
                subscribe(new Observer<OgscSingleAccessResultData>() {
                    Disposable disposable;

                    @Override
                    public void onComplete() {
                        // Drops the reference once the single-shot command has completed.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any failure, including "device not connect" from callSingleAccess, is
                        // reported with cancelFlag set to false.
                        callback.onConnectError(OgscErrorInfo.BLE_CODE_8589934598, false, localName);
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onNext(OgscSingleAccessResultData data) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });
    }

    /**
     * Completes a read made with autoDisconnect false: it writes the bundle that
     * onGetVitalDataCompleted kept, and the write's success then runs finishReading. If nothing
     * was kept, an empty bundle is cached and written.
     */
    public void reapplyDeviceSetting() {
        Bundle deviceSettingBundle;
        if (mDeviceSettingBundle == null) {
            AppLogger.i(TAG, "callDeviceSettingForAutoDisconnect", "mDeviceSettingBundle is empty");
            deviceSettingBundle = new Bundle();
            mDeviceSettingBundle = deviceSettingBundle;
        } else {
            deviceSettingBundle = mDeviceSettingBundle;
            AppLogger.i(TAG, "callDeviceSettingForAutoDisconnect", "mDeviceSettingBundle: " + deviceSettingBundle);
        }
        setDeviceSetting(deviceSettingBundle);
    }

    /**
     * 取消设备连接
     */
    public void cancelConnect(final FinishListener finishListener) {
        // The cancel flag is set first so that callbacks caused by this disconnect carry it. The
        // scan is stopped, and only when the stop is confirmed is the device disconnected. The
        // stop callback removes itself so that later stops do not rerun this code.
        AppLogger.k(TAG, "cancelConnect", "主动取消设备连接");
        this.cancelFlag = true;
        removeScanListeners();
        ScanRequest scanRequest = new ScanRequest(OgscScanEvent.STOP);
        ScanManager2.getInstance().addScanStopCallback(new ScanStopCallback() {
            @Override
            public void onScanStopped() {
                ScanManager2.getInstance().removeScanStopCallback(this);
                // onDisconnected is called before finishListener; both run only after
                // disconnectDevice emits.
                disconnectDevice().subscribe(arg1 -> {
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                });
            }
        }).execute(scanRequest);
    }

    public String getConnectedDeviceName() {
        // Returns an empty string unless the driver reports the connected state, even if localName
        // is already set.
        return device != null && device.getDeviceState() == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_CONNECT.getState() ? this.localName : "";
    }

    /**
     * 获取血压历史数据
     *
     * @param userIndex 指定用户位
     */
    public void readVitalData(int userIndex) {
        // Chooses where reading resumes, resets the per-read buffers and starts the driver read;
        // records arrive one by one in vitalDataCallback, followed by a single completion call.
        this.userIndex = userIndex;

        // The key joins SQ_NUM, serial, user index and suffix; for example, serial "S1", user 2
        // and suffix "_a" give "bpSqNumberS12_a". A missing entry returns 0 and leaves sqNumber
        // unchanged, while a non-zero cached value overrides the sqNumber given to startSync.
        int cachedSqNumber = (Integer) PreferenceStore.get(this.context, SQ_NUM + this.serialNumber + this.userIndex + sqKeySuffix, 0);
        AppLogger.i(TAG, "readBpOgscData", "上一次缓存的设备读取数据下标: " + cachedSqNumber + " SerialNumber: " + this.serialNumber + " UserIndex: " + this.userIndex);
        if (cachedSqNumber != 0) {
            this.sqNumber = "" + cachedSqNumber;
        }

        // 构造读取时的测量序列号配置信息
        OGSCResume resumeInfo;
        // Bind, or no known sequence number, reads all records for the user; a sync with a known
        // number resumes after it, except that J760/J761 devices always read everything.
        if (connectType == OgscConnectType.Bind || this.sqNumber.equals("0")) {
            AppLogger.i(TAG, "readBpOgscData", "绑定或初次同步，设置读取设备内所有数据");
            // 全部读取
            resumeInfo = new OGSCResume(this.userIndex);

        } else {
            // 从上一个下标后面开始读取
            if (!isJ76xDevice()) {
                // A null or empty sequence number falls back to 0 instead of failing in parseInt.
                int seqNo = this.sqNumber != null && !this.sqNumber.equals("") ? Integer.parseInt(this.sqNumber) : 0;
                InputResumeData resumeData = new InputResumeData(this.userIndex, seqNo);
                resumeInfo = new OGSCResume(resumeData.toJsonStr());
            } else {
                // 全部读取
                resumeInfo = new OGSCResume(this.userIndex);
            }
        }
        // Clears the buffers so that records from a previous read are not reported again; PPI maps
        // are reset only by the start calls.
        this.readings.clear();
        this.bpDtoList.clear();
        this.readingFinished = false;
        ArrayList<Integer> userNoList = new ArrayList<>();
        userNoList.add(this.userIndex);
        AppLogger.i(TAG, "readBpOgscData", "读取号位: " + userNoList + " 读取配置信息: " + resumeInfo + " , 执行OgscDevice.getVitalData");
        this.device.getVitalData(this.userIndex, resumeInfo, vitalDataCallback);
    }

    /**
     * Per-record handler plus completion handler; a non-zero ErrorCode is turned into a message,
     * and an empty message means success.
     */
    private final OGSCOnGetVitalDataResumeCallback vitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        @Override
        public void onReadByteProgress(int notifiedBytesLength, int totalBytesLength) {

        }

        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume resume, int receiveDataSuccessIndex, int receiveDataUndecryptIndex, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetVitalData", "vitalData: " + vitalData + " isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if ("".equals(errMsg)) {
                try {

                    // Each record is stored under the user index as a string key, for example "1".
                    Bundle userRecord = vitalData.getBundle(userIndex + "");
                    //总量数据
                    int totalNo = userRecord.getInt("totalNo");
                    // 数据下标
                    int ordinalNo = userRecord.getInt("ordinalNo");
                    // 测量序列号
                    int sqNo = userRecord.getInt("sequenceNo");
                    AppLogger.i(TAG, "onGetVitalData", "该次获取总数据量: " + totalNo + " 该次数据下标: " + ordinalNo + " 该次数据测量序列号: " + sqNo);
                    try {
                        // Keeps the highest sequence number seen so far: with a cached "12" and
                        // records 13 and 14 it ends at "14", which finishReading stores so that
                        // the next sync resumes there. This update runs before the error-flag
                        // check, so flagged records also advance it.
                        if (Integer.parseInt(sqNumber) < sqNo) {
                            sqNumber = sqNo + "";
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                    if (BpBundleReader.hasErrorFlags(userRecord)) {
                        AppLogger.i(TAG, "onGetVitalData", "出现错误详情跳过该次回调");
                        return;
                    }

                    // A record that carries PPI data becomes a PPI map in vitalDataMaps; only
                    // records without it are treated as blood-pressure readings.
                    long[] ppiData = BpBundleReader.getPpiData(userRecord);
                    if (ppiData.length != 0) {
                        // 设置PPI数据
                        NativeBpPPIDataDTO dto = new NativeBpPPIDataDTO(sqNo, ppiData);
                        AppLogger.i(TAG, "onGetVitalData", "获取到PPI: " + dto);
                        vitalDataMaps.add(dto.toMap());
                    } else {
                        buildBpDto(sqNo, userRecord);
                    }

                } catch (Exception e) {
                    // Any exception while parsing drops only this record; the read continues with
                    // the next callback.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> resumes, Bundle vitalData, boolean waitComplete, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetVitalDataCompleted", "waitComplete: " + waitComplete + " isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (vitalData != null) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle: " + vitalData);
            } else {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle is null");
            }
            // A failed completion is reported and stops here, so no setting is written and
            // finishReading does not run.
            if (!"".equals(errMsg)) {
                callback.onConnectError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, localName);
            } else {
                // Without waitComplete the completion is ignored and the session waits for further
                // driver callbacks.
                if (waitComplete) {
                    Bundle bundleToWrite = new Bundle();
                    // Sync writes an empty bundle. Bind writes a "1005" entry under the user
                    // index, using the value from startBind for the T50, HEM_6231T and J753/J754
                    // family and a fixed 14-character value for the other models.
                    if (connectType != OgscConnectType.Sync) {
                        if (deviceInfo == IxdadexDeviceInfo.HEM_8732T || deviceInfo == IxdadexDeviceInfo.HEM_8732K) {
                            Bundle user = new Bundle();
                            Bundle birth = new Bundle();
                            birth.putString("data", "19000101000000");
                            birth.putInt("exponent", 0);
                            birth.putInt("unit", 0);
                            user.putBundle("1005", birth);
                            bundleToWrite.putBundle(userIndex + "", user);
                        } else if (deviceInfo == IxdadexDeviceInfo.T50 || deviceInfo == IxdadexDeviceInfo.HEM_6231T
                                || deviceInfo == IxdadexDeviceInfo.J753J || deviceInfo == IxdadexDeviceInfo.J753
                                || deviceInfo == IxdadexDeviceInfo.J754) {
                            Bundle user = new Bundle();
                            Bundle birth = new Bundle();
                            birth.putString("data", fallbackDate);
                            birth.putInt("exponent", 0);
                            birth.putInt("unit", 0);
                            user.putBundle("1005", birth);
                            bundleToWrite.putBundle(userIndex + "", user);
                        } else {
                            Bundle user = new Bundle();
                            Bundle birth = new Bundle();
                            birth.putString("data", "19000101000000");
                            birth.putInt("exponent", 0);
                            birth.putInt("unit", 0);
                            user.putBundle("1005", birth);
                            bundleToWrite.putBundle(userIndex + "", user);
                        }
                    }
                    AppLogger.i(TAG, "onGetVitalDataCompleted", "getVitalDataCompleted mIsAutoDisconnected: " + autoDisconnect + " bundle: " + bundleToWrite);
                    // Set before the write so that a disconnect from this point on is reported as
                    // unexpected.
                    readCompleted = true;
                    if (autoDisconnect) {
                        // For bind on models that support compensation, the compensation data is
                        // loaded first and the setting is written only after it arrives; a failed
                        // load disconnects without writing.
                        if (isCompensationRequired()) {
                            compensateAndSetting(bundleToWrite);
                            return;
                        }
                        setDeviceSetting(bundleToWrite);
                    } else {
                        // Keeps the bundle for reapplyDeviceSetting and tells the caller the read
                        // is done, while the device stays connected.
                        mDeviceSettingBundle = bundleToWrite;
                        callback.onReadFinished(localName);
                    }
                }
            }
        }
    };

    /**
     * Builds one reading from a record bundle and keeps it only if systolic, diastolic and pulse
     * are all positive.
     */
    private void buildBpDto(int sqNo, final Bundle record) {
        // 日期类型
        String date = record.getString("endDate");
        AppLogger.i(TAG, "onGetVitalData", "VitalData endDate: " + date);
        String measurementDate = "";
        if (date != null) {
            // endDate is cut by fixed positions, so "AAAABBCCDDEEFF" becomes "AAAA-BB-CC
            // DD:EE:FF"; a shorter string throws, and the caller drops that record.
            measurementDate = (date.substring(0, 4) + "-"
                    + date.substring(4, 6) + "-"
                    + date.substring(6, 8) + " "
                    + date.substring(8, 10) + ":"
                    + date.substring(10, 12) + ":"
                    + date.substring(12, 14));
        }
        // Each metric is the "measurement" long of its keyed sub-bundle; a missing key leaves 0,
        // and a missing systolic value keeps the record out of bpDtoList.
        long sbp = 0;
        // 收缩压
        if (record.containsKey("0001")) {
            Bundle entry = record.getBundle("0001");
            sbp = entry.getLong("measurement");
        }
        long dbp = 0;
        // 舒张压
        if (record.containsKey("0002")) {
            Bundle entry = record.getBundle("0002");
            dbp = entry.getLong("measurement");
        }
        long pr = 0;
        // 脉率
        if (record.containsKey("0003")) {
            Bundle entry = record.getBundle("0003");
            pr = entry.getLong("measurement");
        }
        long mean = 0;
        // 平均血压
        if (record.containsKey("0006")) {
            Bundle entry = record.getBundle("0006");
            mean = entry.getLong("measurement");
        }
        long dpp = 0;
        // 脉压差
        if (record.containsKey("0007")) {
            Bundle entry = record.getBundle("0007");
            dpp = entry.getLong("measurement");
        }

        // 心率问题
        long isHeartRateAbnormal = 1;
        if (record.containsKey("0008")) {
            Bundle entry = record.getBundle("0008");
            isHeartRateAbnormal = entry.getLong("measurement");
        }
        // 房颤检测
        long isAfibDetect = BpBundleReader.getAfibDetectionFlag(record);
        // 测量模式
        long measureMode;
        // Models flagged as giving raw BP data always report NORMAL mode, whatever the record
        // says.
        if (deviceInfo.isGetBpRawData()){
            measureMode = BpDeviceMeasureMode.NORMAL.getModel();
        }else {
            measureMode = BpBundleReader.getMeasureMode(record);
        }
        long multiMeasurementOrdinalNumber = BpBundleReader.getConsecutiveMeasurementCount(record);
        BpRiskAlertLevel riskAlertLevel = BpBundleReader.getRiskAlertLevel(record);
        BpRiskAlertFluctuation riskFluctuationYesterDay = BpBundleReader.getRiskAlertFluctuation(record);
        long averageSbpYesterDay = BpBundleReader.getAvgSbp(record);
        long averageDbpYesterDay = BpBundleReader.getAvgDbp(record);

        // Battery level comes from the settings' "0" bundle when present, otherwise from the
        // bundle of the current user index.
        Bundle userSetting = deviceSetting.getBundle("0");
        if (userSetting == null) {
            // 使用实际的userIndex
            userSetting = deviceSetting.getBundle("" + this.userIndex);
        }
        long batteryLevel = DeviceSettingReader.readBatteryLevel(userSetting);
        // 获取序号配置并传入构造器
        NativeBpDTO dto = new NativeBpDTO(
                measurementDate,
                (int) sbp,
                (int) dbp,
                (int) pr,
                (int) mean,
                (int) dpp,
                (isHeartRateAbnormal == 0) ? 1 : 0,
                (int) isAfibDetect,
                (int) measureMode,
                (int) batteryLevel,
                "",
                (int) multiMeasurementOrdinalNumber,
                sqNo + "",
                riskAlertLevel.getLevel(),
                riskFluctuationYesterDay.getState(),
                (int) averageSbpYesterDay,
                (int) averageDbpYesterDay
        );
        AppLogger.i(TAG, "onGetVitalData", "获取血压数据: " + dto);
        // Readings with a non-positive core value are logged but not kept.
        if (sbp > 0 && dbp > 0 && pr > 0) {
            bpDtoList.add(dto);
        }
    }

    /**
     * 开始连接同步设备
     * @param context context
     * @param deviceLocalName deviceLocalName
     * @param connectedDevice connectedDevice
     * @param sqNumber sqNumber
     * @param fallbackDate fallbackDate
     * @param callback callback
     * @param sqKeySuffix sqKeySuffix
     * @param realDeviceLocalName realDeviceLocalName
     * @param autoDisconnect autoDisconnect
     * @param syncDevice syncDevice
     */
    public void startSync(Context context, String deviceLocalName, ScanDevice connectedDevice,
                          String sqNumber, String fallbackDate, ConnectCallback callback,
                          String sqKeySuffix, String realDeviceLocalName, boolean autoDisconnect,
                          SyncBPDevice syncDevice) {
        // Resets the session for a device that was already scanned. It resolves the pair file,
        // makes sure the LTK file exists, and connects without scanning; the sequence number given
        // here is the resume point unless a non-zero cached value overrides it.
        this.context = context;
        this.callback = callback;
        this.sqNumber = sqNumber;
        // The fallbackDate argument carries the user index here; text that is not numeric throws
        // out of startSync after the context, callback and sqNumber have already been set.
        this.userIndex = Integer.parseInt(fallbackDate);
        this.sqKeySuffix = sqKeySuffix;
        this.connectType = OgscConnectType.Sync;
        this.serialNumber = "";
        this.cancelFlag = false;
        this.readCompleted = false;
        this.device = null;
        this.disconnectListener = null;
        this.timerSubscription = null;
        this.localName = realDeviceLocalName;
        this.autoDisconnect = autoDisconnect;
        this.syncDevice = syncDevice;
        this.vitalDataMaps = new ArrayList<>();
        this.pairFileName = "";
        // 获取注册表文件名称
        try {
            deviceInfo = IxdadexDeviceInfo.getBPDeviceByUiType(deviceLocalName);
            // For the J735/J738 families, the pair file depends on the real advertised name rather
            // than the UI type.
            if (deviceInfo == IxdadexDeviceInfo.J735 || deviceInfo == IxdadexDeviceInfo.J735_B || deviceInfo == IxdadexDeviceInfo.J738 || deviceInfo == IxdadexDeviceInfo.J738_B){
                pairFileName = IxdadexDeviceInfo.getBPDeviceByLocalName(realDeviceLocalName).getOgscPairFileName();
            }else {
                pairFileName = deviceInfo.getOgscPairFileName();
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "syncDevice", e.getMessage());
        }
        this.connectedDevice = connectedDevice;

        // Runs before connectDevice so that the key file is in place when the connection starts.
        checkLtkFile(syncDevice);
        AppLogger.i(TAG, "syncDevice", "开始连接同步设备");
        connectDevice(this.connectedDevice);
    }

    /**
     * 检查是否需要处理LTK秘钥，如果需要则写入秘钥文件
     *
     * @param syncDevice 获取设备信息的实际同步对象
     */
    private void checkLtkFile(SyncBPDevice syncDevice) {
        // The key itself is never logged; only whether it is present is shown.
        AppLogger.i(TAG, "checkAndProcessLTKFile", "ltkHexStr: " + (syncDevice.getLtkHexStr().isEmpty() ? "" : "***"));
        if (!syncDevice.getLtkHexStr().isEmpty()) {
            AppLogger.i(TAG, "checkAndProcessLTKFile", "开始检查LTK秘钥文件是否存在");
            // 判断之前设备产品是否存在秘钥
            if (syncDevice.isLTKFileExist()) {
                AppLogger.i(TAG, "checkAndProcessLTKFile", "通过同步对象确认LTK秘钥文件已经存在");
                return;
            }

            // An existing file for this address is deleted before the new key is written; a failed
            // write is only logged, and the connection still proceeds.
            File ltkFile = FileStorage.getFile(connectedDevice.getAddress(), context);
            if (ltkFile.exists()) {
                // 需要删除之前的秘钥文件
                boolean isDeleted = ltkFile.delete();
                AppLogger.i(TAG, "checkAndProcessLTKFile", "删除原有秘钥文件isDeleted: " + isDeleted);
            }
            // 写入LTK秘钥文件
            if (FileStorage.saveEncodedFile(ltkFile.getName(), syncDevice.getLtkHexStr())) {
                // 文件写入完成
                syncDevice.setLTKFileExist();
                // Logged after setLTKFileExist, so the next sync for this device skips the write.
                AppLogger.i(TAG, "checkAndProcessLTKFile", "LTK秘钥文件写入完成");
            } else {
                AppLogger.i(TAG, "checkAndProcessLTKFile", "LTK秘钥文件写入失败");
            }

        } else {
            AppLogger.i(TAG, "checkAndProcessLTKFile", "该设备无需处理LTK秘钥");
        }
    }

    /**
     * Creates a fresh driver for the given device and points it at the model's pair definition
     * folder. It sets the driver parameters and global BLE settings, then connects in bind or sync
     * mode; state changes arrive in connectStateCallback.
     */
    private void connectDevice(ScanDevice deviceContext) {
        AppLogger.i(TAG, "connectDevice", "OGSCDeviceCreator.createDevice");

        device = OgscDeviceCreator.createDevice(0, deviceContext);
        Bundle configWlp = new Bundle();
        // 具体机型的注册表文件路径
        String wlpPathPre = context.getFilesDir() + "/Memory_Map/" + pairFileName;
        // 判断文件是否存在
        File file = new File(wlpPathPre);
        // If the definition file is missing, the bundled asset archive is extracted into the files
        // directory again.
        if (!file.exists()) {
            // 判断文件不存在,重新解压zip文件
            try {
                FileUtil.prepareDirectory(new File(context.getFilesDir() + "/Memory_Map"));
                FileUtil.unzip(context.getAssets().open("Memory_Map.zip"), context.getFilesDir() + "");
            } catch (Exception e) {
                // Extraction failures are only printed, and the connection is still attempted.
                e.printStackTrace();
            }
        }
        configWlp.putString("wlpDefinitionFolderPath", wlpPathPre);
        configWlp.putInt("bleScanRunTimeout", 10000); //扫描超时时间
        configWlp.putBoolean("bleOsMessageFromBluetooth", false); //BLE状态变更时是否接收Android系统API的消息
        configWlp.putInt("bleServerBreakTimeout", 2000);
        configWlp.putInt("bleScanBreakTimeout", 2000);
        configWlp.putInt("bleWakeLockForScanTimeout", 0);
        configWlp.putBoolean("bleCANSServerEnabled", true);
        configWlp.putBoolean("bleWakeLockForScan", true);
        configWlp.putInt("bleParallelConnectionLimit", 1);
        configWlp.putInt("bleScanReportInterval", 60000); //扫描过程中回调触发时间
        configWlp.putInt("bleConnectionLimit", 3);
        configWlp.putBoolean("bleCTSServerEnabled", false);
        configWlp.putInt("bleScanRunPollingInterval", 5000);
        configWlp.putInt("bleScanMode", 2); //ANDROID扫描模式:LOW_POWER(0),BALANCED(1),LOW_LATENCY(2)
        configWlp.putInt("bleScanRunTimeoutScreenOff", 1200000);
        // Parameters must be set before connect is called.
        device.setDeviceParameter(configWlp);

        // 设置全局设定BLE的标记位
        Bundle globalSettings = new Bundle();
        globalSettings.putBoolean("bleEnableTracking", false);
        BleDevice.setDefaultSettings(globalSettings);

        // 绑定操作
        if (connectType == OgscConnectType.Bind) {
            // The Bluetooth-off receiver is used only for bind, and connectStateCallback removes
            // it when the state reaches 1.
            registerBluetoothReceiver();
            AppLogger.i(TAG, "connectDevice", "OGSCDevice bind connect start");
            // Bind passes 1 as the first argument and sync passes 0; the other arguments are the
            // same in both branches.
            this.device.connect(1, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 60, this.connectStateCallback);
        } else {
            // 同步操作
            AppLogger.i(TAG, "connectDevice", "OGSCDevice sync connect start");
            this.device.connect(0, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 60, this.connectStateCallback);
        }
    }

    /**
     * Runs once per read: it persists the sequence number and the serial-to-name record, sorts and
     * converts the readings, and reports them. Bind may first report compensation and may wait for
     * the LTK file; sync sends onDataUpload without onSaveRequest.
     */
    private void finishReading() {
        if (readingFinished) {
            return;
        }
        readingFinished = true;
        // 保存sq下标到设置中
        AppLogger.i(TAG, "onGetVitalDataCompleted", "缓存该设备读取数据下标：" + sqNumber + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
        // sqNumber must be numeric here; the cached value is what readVitalData uses next time to
        // resume.
        PreferenceStore.put(context, SQ_NUM + this.serialNumber + this.userIndex + sqKeySuffix, Integer.parseInt(sqNumber));
        DeviceRecordStore.save(context, serialNumber, localName);
        // 把所有结果排序
        Collections.sort(bpDtoList);
        // 转换为HashMap加入结果列表
        List<HashMap<String, Object>> values = bpDtoList.
                stream().
                map(NativeBpDTO::toMap).
                collect(Collectors.toList());
        readings.addAll(values);
        if (connectType == OgscConnectType.Bind) {
            AppLogger.i(TAG, "onGetVitalDataCompleted", "绑定读取完成，同步到了: " + this.readings.size() + "条数据 SerialNumber: " + this.serialNumber + " UserIndex: " + this.userIndex + " SqNumber: " + this.sqNumber + " DeviceLocalName: " + this.localName);
            // 判断是否有补偿数据
            if (HexUtil.isCompensationSupported(deviceInfo)) {
                // Reads what compensateAndSetting cached under the same local name.
                callback.onCompensationLoaded(CompensationCache.getInstance().get(localName));
            }

            // 使用LTK秘钥的设备需等待秘钥文件后再上传
            if (deviceInfo.isUseLtkKey()) {
                scheduleLtkCheck();
                return;
            }

            this.uploadData("");
            return;
        }
        AppLogger.i(TAG, "onGetVitalDataCompleted", "同步读取完成，同步到了: " + this.readings.size() + "条数据 SerialNumber: " + this.serialNumber + " UserIndex: " + this.userIndex + " SqNumber: " + this.sqNumber + " DeviceLocalName: " + this.localName);
        // Sync path: the device address is sent as uniqueId, and a null sqNumber is reported as 0.
        this.callback.onDataUpload(this.readings, this.sqNumber == null ? 0 : Integer.parseInt(this.sqNumber), this.serialNumber, this.connectedDevice.getAddress(), vitalDataMaps);
    }

    private void setDeviceSetting(Bundle settings) {
        // Writes the settings for the current user index only; the result arrives in
        // setDeviceSettingCallback.
        this.device.setDeviceSetting(new ArrayList<>(Collections.singletonList(this.userIndex)), settings, setDeviceSettingCallback);
    }

    private String loadLtkHexStr() {
        // Reads the file named after the device address with an "LTK" suffix, decrypts it and
        // returns it as hex, or an empty string when there is no file.
        byte[] ltkBytes = FileStorage.readFileBytes(connectedDevice.getAddress() + "LTK");
        String ltkHex = "";
        if (ltkBytes != null) {
            // 密钥秘钥处理
            ltkHex = ByteUtil.toHex(ByteCipher.decrypt(context, ltkBytes));
        }

        AppLogger.i(TAG, "getLTKHexStr", "ltkHexStr: " + (ltkHex.isEmpty() ? "" : "***"));
        return ltkHex;
    }

    private boolean isCompensationRequired() {
        // True only for bind sessions on models that support compensation.
        return connectType == OgscConnectType.Bind && HexUtil.isCompensationSupported(deviceInfo);
    }

    private void uploadData(String ltk) {
        // The save request always comes before the upload, with the same name, serial and sequence
        // number.
        callback.onSaveRequest(localName, serialNumber, sqNumber, ltk);
        callback.onDataUpload(readings, sqNumber == null ? 0 : Integer.parseInt(sqNumber), serialNumber, connectedDevice.getAddress(), vitalDataMaps);
    }

    private boolean isLtkInvalid(String errMessage) {
        // Detects a stored key that the device no longer accepts: a sync session with a key, a
        // failure before the serial was read, and the specific BLE_CODE_8589934598 message.
        if (syncDevice == null) {
            return false;
        }
        return !syncDevice.getLtkHexStr().isEmpty()
                && serialNumber.isEmpty()
                && errMessage.equals(OgscErrorInfo.BLE_CODE_8589934598.getErrorMessage());
    }

    private void removeScanListeners() {
        // Both listeners are removed together, so neither a late result nor a late error reaches
        // this session.
        ScanManager2.getInstance().removeScanListener(scanCallback);
        ScanManager2.getInstance().removeScanErrorListener(scanErrorCallback);
    }

    private void scheduleLtkCheck() {
        // Polls every 250 ms on the main thread until onLtkCheckTick finds the key or the
        // connection reaches state 4.
        timerSubscription = Observable.
                interval(250, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(this::onLtkCheckTick);
    }

    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //监听蓝牙的打开或关闭开关广播
        // Registered with the stored context, which must be the same one used to unregister.
        context.registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        try {
            // IllegalArgumentException means the receiver is not registered, for example after it
            // removed itself, so there is nothing to do.
            context.unregisterReceiver(bluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
            // 未注册或已取消注册
        }
    }

    private void onLtkCheckTick(Long tick) throws Throwable {
        String hex = this.loadLtkHexStr();
        // An empty result means the file is not readable yet; the timer keeps ticking.
        if (!hex.isEmpty()) {
            // Stopped before uploading so the upload happens once.
            timerSubscription.dispose();
            this.uploadData(hex);
        }
    }

    /**
     * Reports every state change to the caller and then acts on the new state: 3 starts the read
     * chain, 4 stops the LTK timer, and 1 completes any pending disconnect.
     */
    private final OgscConnectCallback connectStateCallback = new OgscConnectCallback() {
        @Override
        public void onConnectStateChange(int preState, int nextState, int event, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            OgscConnectionState oldState = OgscConnectionState.getState(preState);
            OgscConnectionState newState = OgscConnectionState.getState(nextState);
            OgscConnectionEvent evt = OgscConnectionEvent.getEvent(event);
            AppLogger.i(TAG, "onConnectStateChange", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode() + " oldState: " + oldState.name() + " newState: " + newState.name() + " event: " + evt.name());
            callback.onConnectStateChanged(oldState, newState);
            // For bind, the Bluetooth-off receiver is removed on state 1 before any error
            // handling.
            if (1 == nextState && connectType == OgscConnectType.Bind) {
                unregisterBluetoothReceiver();
            }
            if (!"".equals(errMsg)) {
                // 报错处理直接返回错误后续不执行
                if (!isLtkInvalid(errMsg)) {
                    // Errors end handling here, so the state-specific steps below do not run for a
                    // failed transition.
                    callback.onConnectError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, localName);
                    return;
                }
                AppLogger.i(TAG, "onConnectStateChange", "LTK秘钥失效");
                // An invalid stored key is reported as BLE_CODE_8589934600 instead of the driver's
                // code.
                callback.onConnectError(OgscErrorInfo.BLE_CODE_8589934600, cancelFlag, localName);
                return;
            }
            // 连接状态 3
            if (3 == nextState) {
                AppLogger.i(TAG, "onConnectStateChange", "血压设备连接成功，执行OgscDevice.getProductIndex");
                // The serial from this call keys the sequence-number cache and tells isLtkInvalid
                // whether the failure came before it.
                device.getProductIndex(productIndexCallback);
            }
            if (2 == nextState) {
                AppLogger.i(TAG, "onConnectStateChange", "血压设备接続処理中");
            }

            // Stops LTK polling so that no upload starts after this state.
            if (4 == nextState) {
                // 结束计时线程
                if (timerSubscription != null && !timerSubscription.isDisposed()) {
                    timerSubscription.dispose();
                }
            }

            // Completes disconnectDevice's Observable if it is waiting; onUnexpectedDisconnect
            // fires only when the user did not cancel and the read had already completed.
            if (1 == nextState) {
                AppLogger.i(TAG, "onConnectStateChange", "血压设备切断 CancelFlag: " + cancelFlag);
                if (disconnectListener != null) {
                    disconnectListener.onDisconnectRequested();
                }
                if (!cancelFlag) {
                    if (readCompleted) {
                        callback.onUnexpectedDisconnect();
                    }
                }
            }
        }
    };

    /**
     * Stores the serial and moves on to reading the device settings.
     */
    private final OGSCOnGetProductIndexCallback productIndexCallback = new OGSCOnGetProductIndexCallback() {
        @Override
        public void onGetProductIndex(String serialId, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetProductIndex", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onConnectError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, localName);
            } else {
                serialNumber = serialId;
                AppLogger.i(TAG, "onGetProductIndex", "SerialNumber: " + serialNumber + " ，执行OgscDevice.getDeviceSetting");
                device.getDeviceSetting(deviceSettingCallback);
            }
        }
    };

    /**
     * Stores the settings, even when null, and hands them to the caller, which then has to call
     * readVitalData.
     */
    private final OGSCOnGetDeviceSettingCallback deviceSettingCallback = new OGSCOnGetDeviceSettingCallback() {
        @Override
        public void onGetDeviceSetting(Bundle devSetting, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetDeviceSetting", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onConnectError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, localName);
            } else {
                deviceSetting = devSetting;
                if (devSetting != null) {
                    AppLogger.i(TAG, "onGetDeviceSetting", "devSetting: " + devSetting + " ，执行OgscDevice.onCheckSerialId");
                } else {
                    AppLogger.i(TAG, "onGetDeviceSetting", "devSetting is null ，执行OgscDevice.onCheckSerialId");
                }
                //将设备设定信息回调通知给应用程序
                callback.onSettingReceived(devSetting);
            }
        }
    };

    /**
     * A successful write runs finishReading and reports the results; a failure reports the error,
     * and no results are delivered.
     */
    private final OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = new OGSCOnSetDeviceSettingCallback() {
        @Override
        public void onSetDeviceSetting(Bundle devSetting, Boolean completionFlag, ErrorCode errorCode) {
            String errMsg;
            if (errorCode.isZero()) {
                errMsg = "";
            } else {
                errMsg = getErrorMessage3(errorCode.getCode());
            }
            AppLogger.i(TAG, "onSetDeviceSetting", "setting: " + completionFlag + " isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (!"".equals(errMsg)) {
                callback.onConnectError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, localName);
            } else {
                finishReading();
            }
        }
    };

    /**
     * 执行单次指令访问
     *
     * @param commands  commands
     * @return Observable<OgscSingleAccessResultData>
     */
    public Observable<OgscSingleAccessResultData> callSingleAccess(final byte[] commands) {
        // Each subscription sends the command once. It emits one result and completes, or fails
        // with the driver's message, or fails immediately when the device is not connected.
        return Observable.create(emitter -> {
            if (device != null && device.getDeviceState() == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_CONNECT.getState()) {
                AppLogger.i(TAG, "callSingleAccess", "执行指令：" + ByteUtil.toHex(commands));
                device.sendTaskCommand(commands, new DeviceRequestHandler() {
                    @Override
                    public void onReceiveTaskCommand(byte[] respCommand, ErrorCode errorCode) {
                        String errMsg;
                        if (errorCode.isZero()) {
                            errMsg = "";
                        } else {
                            errMsg = getErrorMessage3(errorCode.getCode());
                        }
                        String hexStr = ByteUtil.toHex(respCommand);
                        AppLogger.i(TAG, "callSingleAccess", "hex = " + hexStr + " isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
                        if (!"".equals(errMsg)) {
                            emitter.onError(new Exception(errMsg));
                        } else {
                            emitter.onNext(new OgscSingleAccessResultData(errorCode, hexStr));
                            emitter.onComplete();
                        }
                    }
                });
            } else {
                AppLogger.i(TAG, "callSingleAccess", "设备不在连接状态无法执行");
                emitter.onError(new Exception("device not connect"));
            }
        });
    }

    /**
     * 血压断开连接
     *
     * @return Observable<Boolean> 是否成功操作
     */
    public Observable<Boolean> disconnectDevice() {
        // Emits true right away when there is no device or it is already disconnected, or when
        // connectCancel fails; otherwise it emits when state 1 arrives through disconnectListener.
        // It never calls onComplete.
        return Observable.create(emitter -> {
            if (device == null || device.getDeviceState() == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT.getState()) {
                emitter.onNext(true);
            } else {
                disconnectListener = () -> emitter.onNext(true);
                ErrorCode errorCode = device.connectCancel();
                String errMsg;
                if (errorCode.isZero()) {
                    errMsg = "";
                } else {
                    errMsg = getErrorMessage3(errorCode.getCode());
                }
                AppLogger.k(TAG, "disconnectDevice", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg);
                if (!errorCode.isZero()) {
                    emitter.onNext(true);
                }
            }
        });
    }

    public String getErrorMessage3(long errCode) {
        // Maps a driver error code to the message of its OgscErrorInfo; every callback here treats
        // a non-empty message as failure.
        return OgscErrorInfo.getErrorInfo(errCode).getErrorMessage();
    }

    /**
     * 测量序列号【缓存】
     */
    private static final String SQ_NUM = "bpSqNumber";
    /**
     * Setting bundle kept for reapplyDeviceSetting; neither start call resets it, so it carries
     * over between sessions.
     */
    private Bundle mDeviceSettingBundle = null;
    /**
     * Completes a pending disconnectDevice; both start calls set it back to null.
     */
    private DisconnectListener disconnectListener;

    /**
     * 用于缓存PPI数据
     */
    private List<HashMap<String, Object>> vitalDataMaps;

    /**
     * J760/J761 devices ignore the resume point and are always read in full.
     */
    boolean isJ76xDevice() {
        return deviceInfo == IxdadexDeviceInfo.J760 || deviceInfo == IxdadexDeviceInfo.J761;
    }

    private void compensateAndSetting(final Bundle settings) {
        // Loads compensation from the connected driver before writing the setting.
        HexUtil.loadCompensation(device, new HexUtil.ApplicationBuilderImpl() {
            @Override
            public void onLoaded(AIOCompensation aioCompensation) {
                // Cached by local name for finishReading, then the setting write continues the
                // normal chain.
                CompensationCache.getInstance().put(localName, aioCompensation);
                setDeviceSetting(settings);
            }

            @Override
            public void onFail() {
                // On failure the device is disconnected with no error callback from here; the
                // caller learns of it through the state 1 change.
                disconnectDevice().subscribe();
            }
        });
    }
}
