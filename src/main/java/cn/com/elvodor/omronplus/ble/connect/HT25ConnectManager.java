/*
 * Drives one watch session through the communication library: bindDevice scans for a device by
 * name prefix, syncDevice connects straight to a known scan result, and both then go through
 * connectDevice. Control moves along a chain of library callbacks: a state change to 3 requests
 * the product index, that result requests the device setting, and onDeviceSetting hands the
 * setting to the caller, who must then call readBpOgscData to read vital data. When the read
 * completes, a setting bundle chosen by operationType is written. Only after that write succeeds
 * is the read index cached and the results delivered through ConnectCallback. Every step shares
 * the mutable fields of one singleton, so each bind or sync resets them, and overlapping sessions
 * would overwrite each other's state. cancelConnect and disconnectDevice end a session, and a
 * 30-second timer disconnects a finished sync or setting session.
 */
package cn.com.elvodor.omronplus.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionEvent;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpDTO;
import cn.com.elvodor.omronplus.model.ogsc.InputResumeData;

import com.torvolio.ecg.pdf.buildconfig.AlarmConfig;
import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.BpBundleReader;
import com.torvolio.ecg.pdf.buildconfig.DeviceSettingReader;
import com.torvolio.ecg.pdf.buildconfig.FileUtil;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.core.Observable;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscDeviceCreator;
import com.torvolio.ecg.pdf.buildconfig.PreferenceStore;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.ScanErrorListener;
import com.torvolio.ecg.pdf.buildconfig.ScanListener3;
import com.torvolio.ecg.pdf.buildconfig.ScanManager2;
import com.torvolio.ecg.pdf.buildconfig.ScanRequest;
import com.torvolio.ecg.pdf.buildconfig.ScanStopCallback;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

//  HT25手表的OGSC连接与数据同步管理类
public class HT25ConnectManager {
    /**
     * Log tag passed as the first argument to every AppLogger call in this class.
     */
    private static final String TAG = "HT25ConnectManager";

    // OGSC设备核心操作对象
    private OgscDevice ogscDevice;
    // 当前操作类型（绑定/同步/设置）
    private OgscType operationType;
    // 上下文环境（用于广播注册、文件访问等）
    private Context context;
    // 设备序列号（从设备处获取）
    private String serialNumber = "";
    //手表文件名
    private String pairFileName = "";
    // 当前测量序列号（用于断点续传）
    private String sequenceNo = "0";
    // 取消连接标志位（true表示已被用户取消）
    private boolean cancelFlag = false;
    // 操作完成标志位（true表示正常结束）
    private boolean finishFlag = false;
    // 设备配置数据
    private Bundle deviceSetting = null;
    // 扫描到的设备
    ScanDevice connectedDevice;
    // 连接结果回调接口（UI层交互）
    private ConnectCallback connectListener;

    // 手表用户索引（默认为第一号位）
    private int userIndex = 1;

    // 设备绑定码
    private String bindCode = "";
    // 用户身高
    private String height = "0";

    // 用户体重
    private String weight = "0";

    // 用户年龄
    private String age = "20";

    // 测量日期（格式：yyyy-MM-dd HH:mm:ss）
    private String measureDate = "";
    // 爬楼层数
    private String climbSteps = "";

    // 运动距离
    private String distance = "";
    // 总步数
    private String steps = "";

    // 消耗热量
    private String calories = "";

    // false表示处于设置模式，下一次读取完成后需写入设置
    public boolean syncEnabled = true;

    // 当前设备MAC地址
    String deviceMac = "";
    // 当前扫到的设备名称
    private String deviceName;
    // 血压记录（Map形式）
    private final ArrayList<HashMap<String, Object>> bpRecordMaps = new ArrayList<>();
    /**
     * Blood pressure records that pass the sys/dia/pulse check in onGetVitalData. They are sorted
     * and converted into bpRecordMaps only after the setting write succeeds, and readBpOgscData
     * clears them.
     */
    private final ArrayList<NativeBpDTO> nativeBpRecords = new ArrayList<>();
    // 非血压类测量记录（measRecord、content）
    private final ArrayList<HashMap<String, String>> extraRecordMaps = new ArrayList<>();
    // 用户标识，参与缓存读取下标的键
    private String pairKey;
    /**
     * Cleared together with the other accumulators at the start of readBpOgscData.
     */
    private final ArrayList<String> pendingKeys = new ArrayList<>();

    // 定时器用于控制自动断开任务
    Disposable autoDisconnectTimer;

    /**
     * Returns the single shared manager; every bind, sync and setting session runs on this one
     * instance and its fields.
     */
    public static HT25ConnectManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created when this nested class is first initialised, which happens on the
     * first getInstance call, and JVM class initialisation runs that creation once.
     */
    private static class InstanceHolder {
        private static final HT25ConnectManager instance = new HT25ConnectManager(); // 确保懒加载 线程安全
    }

    // === 连接回调接口 ===
    public interface ConnectCallback {
        // 设备设置数据回调（返回设备当前配置信息）
        void onDeviceSetting(Bundle devSetting);

        // 用户主动取消连接完成后的回调
        void onCancelled();

        /**
         * Called for every transition before any error check, so the UI sees each transition even
         * when the same callback then reports an error.
         */
        void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState);

        // 错误处理回调（包含错误类型、取消标志、设备标识）
        void onError(OgscErrorInfo errorInfo, boolean cancelled, String deviceName);

        // 绑定成功回调（成功返回设备信息）
        void onBindSuccess(String deviceName, String serialNumber, String sequenceNo);

        // 非血压类测量记录回调
        void onExtraRecords(ArrayList<HashMap<String, String>> records, String serialNumber);

        // 测量数据回调（血压记录与活动数据）
        void onMeasureResult(ArrayList<HashMap<String, Object>> records, int sequenceNo, String measurementDate, String steps, String calories, String serialNumber,String climbSteps, String distance);

        // 提示信息回调
        void onMessage(String message);

    }

    /**
     * Set by disconnectDevice and fired from connectStateCallback when the state reaches 1.
     * bindDevice and syncDevice reset it to null so that no emitter from an earlier session is
     * signalled.
     */
    private DisconnectCallback disconnectCallback;

    /**
     * Internal hook that lets disconnectDevice learn, through connectStateCallback, that the
     * device reached state 1.
     */
    private interface DisconnectCallback {
        void onDisconnected();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 扫描设备回调：扫描到要绑定的设备后取消扫描回调并连接设备
    ScanListener3 scanCallback = new ScanListener3() {
        // Fires when ScanManager2 reports a device that matches the bind request's name prefix; it
        // records the device and starts the pairing connection.
        @Override
        public void onDeviceFound(ScanDevice scanDevice,
                                  String deviceName,
                                  IxdadexScanManager.ScanType scanType,
                                  boolean isNewDevice) {
            // Removing both listeners first keeps further scan results and errors from reaching
            // this manager once a device has been chosen.
            unregisterCallbacks();
            AppLogger.info(TAG, "bindDevice", "扫描到需要绑定的设备: " + deviceName);
            HT25ConnectManager.this.deviceName = deviceName;
            connectedDevice = scanDevice;
            // operationType is still Bind at this point, so connectDevice takes the pairing branch
            // and registers the Bluetooth receiver.
            connectDevice(scanDevice);
        }
    };

    // === 扫描错误回调 ===
    ScanErrorListener bindScanCallback = new ScanErrorListener() {
        // Receives failures of the bind scan. The device listener is removed as well, so no late
        // result can start a connection after the error has been reported.
        @Override
        public void onScanError(OgscErrorInfo errorInfo) {
            unregisterCallbacks();
            AppLogger.info(TAG, "bindDevice", "扫描要绑定的设备失败errorInfo: " + errorInfo);
            // Passes cancelFlag so the caller can tell a failure caused by cancelConnect from a
            // real scan error. deviceName is still empty here, because bindDevice cleared it and
            // only onDeviceFound sets it.
            connectListener.onError(errorInfo, cancelFlag, deviceName);
        }
    };
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 取消注册扫描回调与错误回调
    private void unregisterCallbacks() {
        // Both listeners are registered together by bindDevice, and each path that ends the scan
        // (device found, scan error, cancelConnect) removes them through here.
        ScanManager2.getInstance().removeScanListener(scanCallback);
        ScanManager2.getInstance().removeScanErrorListener(bindScanCallback);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 系统蓝牙关闭时取消连接
    final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        // Reacts only when the adapter is fully off; intermediate states such as turning off or
        // turning on are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    AppLogger.info(TAG, "BleDisconnectReceiver", "系统蓝牙断开");
                    // Passing null means there is no FinishCallback; cancelConnect still calls
                    // connectListener.onCancelled once the disconnect emits.
                    cancelConnect(null);
                    // The receiver removes itself after the first off event, so a later
                    // unregisterBluetoothReceiver call ends in the caught
                    // IllegalArgumentException.
                    HT25ConnectManager.this.context.unregisterReceiver(bluetoothStateReceiver);
                }
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void registerBluetoothReceiver() {
        // Registered only from the bind branch of connectDevice, and only for adapter state
        // changes.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Uses the context stored by bindDevice, so that assignment must happen before
        // connectDevice runs.
        context.registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    /**
     * Called when a bind connection reaches state 1. Catching IllegalArgumentException lets
     * repeated calls, or a call after the receiver has removed itself, return quietly.
     */
    private void unregisterBluetoothReceiver() {
        try {
            context.unregisterReceiver(bluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
            // 未注册或已取消注册
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void connectDevice(ScanDevice scanDevice) {
        // Creates the library device object for this scan result, applies its parameters and
        // global settings, and then starts the connection, whose progress arrives in
        // connectStateCallback.
        AppLogger.info(TAG, "connectDevice", "OGSCDeviceCreator.createDevice");
        // A new OgscDevice replaces any earlier one, so the callbacks and disconnectDevice act on
        // the device of the latest session.
        ogscDevice = OgscDeviceCreator.createDevice(0, scanDevice);
        Bundle bundle = new Bundle();
        // The definition file lives under filesDir/Memory_Map/ with the name taken from
        // IxdadexDeviceInfo.HT25, and this same path is handed to the library below.
        String path = context.getFilesDir() + "/Memory_Map/" + pairFileName;
        File file = new File(path);
        // 定义文件不存在时从assets解压
        if (!file.exists()) {
            // The archive is unpacked into filesDir itself, so it has to contain the Memory_Map
            // folder for the file at path to exist afterwards.
            try {
                FileUtil.prepareDirectory(new File(context.getFilesDir() + "/Memory_Map"));
                String targetDir = context.getFilesDir() + "";
                FileUtil.unzip(context.getAssets().open("Memory_Map.zip"), targetDir);
            } catch (Exception e) {
                // An unpack failure is only printed; the connection still goes ahead with a path
                // that may not exist.
                e.printStackTrace();
            }
        }
        // Every key in this bundle is a library parameter name. The bundle is applied through
        // setDeviceParameter before connect is called in this method.
        bundle.putString("wlpDefinitionFolderPath", path);
        bundle.putInt("bleScanRunTimeout", 10000);
        bundle.putBoolean("bleOsMessageFromBluetooth", false);
        bundle.putInt("bleServerBreakTimeout", 2000);
        bundle.putInt("bleScanBreakTimeout", 2000);
        bundle.putInt("bleWakeLockForScanTimeout", 0);
        bundle.putBoolean("bleCANSServerEnabled", true);
        bundle.putBoolean("bleWakeLockForScan", true);
        bundle.putInt("bleParallelConnectionLimit", 1);
        bundle.putInt("bleScanReportInterval", 60000);
        bundle.putInt("bleConnectionLimit", 3);
        bundle.putBoolean("bleCTSServerEnabled", false);
        bundle.putInt("bleScanRunPollingInterval", 5000);
        bundle.putInt("bleScanMode", 2);
        bundle.putInt("bleScanRunTimeoutScreenOff", 1200000);
        ogscDevice.setDeviceParameter(bundle);

        // 连接前的全局设置
        Bundle settings = new Bundle();
        settings.putBoolean("bleEnableTracking", false);
        // Static default settings, applied before connect; the only setting given here turns
        // tracking off.
        BleDevice.setDefaultSettings(settings);

        // 执行连接操作
        if (operationType == OgscType.Bind) {
            registerBluetoothReceiver();
            // Bind and sync differ only in the first argument to connect (1 here, 0 below) and in
            // registering the receiver. Both report through connectStateCallback.
            AppLogger.info(TAG, "connectDevice", "OGSCDevice bind connect start");
            // 配对连接
            ogscDevice.connect(1, new byte[]{
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00}, 60, connectStateCallback);
        } else {
            AppLogger.info(TAG, "connectDevice", "OGSCDevice sync connect start");
            // Sync never registers the Bluetooth receiver, so this class does not turn a
            // Bluetooth-off event during a sync into cancelConnect.
            ogscDevice.connect(0, new byte[]{
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00}, 60, connectStateCallback);
        }

    }

    /**
     * Adds key 2004 with data "0", exponent 0 and unit 0 to devSetting and returns the same bundle
     * after changing it; only the bind write uses it.
     */
    private Bundle putDefault2004(Bundle devSetting) {
        Bundle data_2004 = new Bundle();
        data_2004.putString("data", "0"); //0
        data_2004.putInt("exponent", 0);
        data_2004.putInt("unit", 0);
        devSetting.putBundle("2004", data_2004);
        return devSetting;
    }


    /**
     * Same shape as putDefault2004, under key 2001; only the bind write uses it.
     */
    private Bundle putDefault2001(Bundle devSetting) {
        Bundle data_2001 = new Bundle();
        data_2001.putString("data", "0"); //0
        data_2001.putInt("exponent", 0);
        data_2001.putInt("unit", 0);
        devSetting.putBundle("2001", data_2001);
        return devSetting;
    }

    /**
     * Unlike the other three defaults, this one writes data "1", under key 1027.
     */
    private Bundle putDefault1027(Bundle devSetting) {
        Bundle data_1027 = new Bundle();
        data_1027.putString("data", "1"); //1
        data_1027.putInt("exponent", 0);
        data_1027.putInt("unit", 0);
        devSetting.putBundle("1027", data_1027);
        return devSetting;
    }

    /**
     * Same shape as putDefault2004, under key 2000; only the bind write uses it.
     */
    private Bundle putDefault2000(Bundle devSetting) {
        Bundle data_2000 = new Bundle();
        data_2000.putString("data", "0"); //0
        data_2000.putInt("exponent", 0);
        data_2000.putInt("unit", 0);
        devSetting.putBundle("2000", data_2000);
        return devSetting;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 设备连接状态回调接口
    private final OgscConnectCallback connectStateCallback = new OgscConnectCallback() {
        // 连接状态变化回调方法
        // 参数说明：
        // oldState  - 旧连接状态
        // newState  - 新连接状态
        // event     - 触发状态变更的事件码
        // errorCode - 结果与错误码
        @Override
        public void onConnectStateChange(int oldState, int newState, int event, ErrorCode errorCode) {
            // 错误码转错误信息
            String errMsg = "";
            // errorCode.isZero() is the success test. errMsg stays empty on success, and the
            // non-empty check further down is what sends control to the error path.
            if (!errorCode.isZero()) {
                errMsg = getErrorMessageByCode(errorCode.getCode());
            }
            // The raw ints are mapped to enums only for logging and for the listener; the branches
            // below still compare the raw newState values.
            OgscConnectionState stateOld = OgscConnectionState.getState(oldState);
            OgscConnectionState stateNew = OgscConnectionState.getState(newState);
            OgscConnectionEvent evt = OgscConnectionEvent.getEvent(event);
            AppLogger.info(TAG, "onConnectStateChange", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode() + " oldState: " + stateOld.name() + " newState: " + stateNew.name() + " event: " + evt.name());
            connectListener.onConnectStateChanged(stateOld, stateNew);
            // A bind connection that reaches state 1 no longer needs the Bluetooth-off receiver.
            // This runs before the error check, so it also happens when a connect fails.
            if (1 == newState && operationType == OgscType.Bind) {
                unregisterBluetoothReceiver();
            }
            // On any error the listener gets onError, plus a failure message in setting mode. The
            // return skips the state handling below, including the timer release and
            // disconnectCallback for that transition.
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
                if (operationType == OgscType.Setting25) {
                    connectListener.onMessage("设置失败");
                }
                return;
            }
            // The state that the log reports as connected. Requesting the product index starts the
            // callback chain. Bind sessions get no auto-disconnect timer, while sync and setting
            // sessions arm the 30-second timer.
            if (3 == newState) {
                AppLogger.info(TAG, "onConnectStateChange", "手表设备连接成功，执行OgscDevice.getProductIndex");
                ogscDevice.getProductIndex(productIndexCallback);
                if (operationType != OgscType.Bind) {
                    startAutoDisconnectTimer();
                }
            }
            if (2 == newState) {
                AppLogger.info(TAG, "onConnectStateChange", "手表设备接続処理中");
            }
            // The state that the log reports as disconnected. The timer is stopped so it cannot
            // fire for a link that is gone. Setting mode reports failure if the write never
            // finished, and any disconnectDevice subscriber waiting for this state is released.
            if (1 == newState) {
                releaseAutoDisconnectTimer(); // 取消定时任务
                AppLogger.info(TAG, "onConnectStateChange", "手表设备切断 FinishFlag: " + finishFlag + " CancelFlag: " + cancelFlag);
                if (!finishFlag && operationType == OgscType.Setting25) {
                    connectListener.onMessage("设置失败");
                }
                if (disconnectCallback != null) {
                    disconnectCallback.onDisconnected();
                }
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 设备产品信息获取回调接口
    // 连接成功后调用getProductIndex，成功后继续获取设备设置
    private final OGSCOnGetProductIndexCallback productIndexCallback = new OGSCOnGetProductIndexCallback() {
        // Second step of the chain, reached after state 3. It stores the serial number used in the
        // read-index cache key and then asks for the device setting.
        @Override
        public void onGetProductIndex(String sn, ErrorCode errorCode) {
            String errMsg = "";
            if (!errorCode.isZero()) {
                errMsg = getErrorMessageByCode(errorCode.getCode());
            }
            AppLogger.info(TAG, "onGetProductIndex", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
                if (operationType == OgscType.Setting25) {
                    connectListener.onMessage("设置失败");
                }
                return;
            }
            // readBpOgscData builds its cache key from serialNumber, so the caller must wait for
            // onDeviceSetting before starting a read.
            serialNumber = sn;
            AppLogger.info(TAG, "onGetProductIndex", "SerialNumber: " + serialNumber + " ，执行OgscDevice.getDeviceSetting");
            ogscDevice.getDeviceSetting(deviceSettingCallback);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 设备配置参数获取回调接口
    private final OGSCOnGetDeviceSettingCallback deviceSettingCallback = new OGSCOnGetDeviceSettingCallback() {
        // Third step. It stores the setting for onGetVitalData, which reads the common bundle "0"
        // or the user's bundle from it, and hands it to the caller. The chain pauses here until
        // readBpOgscData is called.
        @Override
        public void onGetDeviceSetting(Bundle devSetting, ErrorCode errorCode) {
            String errMsg = "";
            if (!errorCode.isZero()) {
                errMsg = getErrorMessageByCode(errorCode.getCode());
            }
            AppLogger.info(TAG, "onGetDeviceSetting", "isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
                if (operationType == OgscType.Setting25) {
                    connectListener.onMessage("设置失败");
                }
                return;
            }
            // Stored even when null. onGetVitalData reads from it inside its try block, so with a
            // null setting each record throws there and is dropped.
            deviceSetting = devSetting;
            if (devSetting != null) {
                AppLogger.info(TAG, "onGetDeviceSetting", "devSetting: " + devSetting + " ，执行OgscDevice.onCheckSerialId");
            }else{
                AppLogger.info(TAG, "onGetDeviceSetting", "devSetting is null ，执行OgscDevice.onCheckSerialId");
            }
            connectListener.onDeviceSetting(devSetting);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 测量数据读取回调接口
    // 逐条数据通过onGetVitalData返回，全部读取结束后回调onGetVitalDataCompleted
    private final OGSCOnGetVitalDataResumeCallback vitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        // Byte progress is ignored; only the per-record callback and the completion callback are
        // used.
        @Override
        public void onReadByteProgress(int applicationUserNo, int readByte) {
        }

        // 测量数据逐条回调
        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume resumeInfo, int countUser, int countWhole, ErrorCode errorCode) {
            String errMsg = "";
            if (!errorCode.isZero()) {
                errMsg = getErrorMessageByCode(errorCode.getCode());
            }
            AppLogger.info(TAG, "onGetVitalData", "vitalData: " + vitalData + " isSuccess: " + errorCode.isZero() + " errMsg: " + errMsg + " errCode: " + errorCode.getCode());
            // An error on one record reports onError and returns without touching the
            // accumulators; completion is handled separately in onGetVitalDataCompleted.
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
                return;
            }
            // Record values are nested under the user number as a string key, so userIndex 2 reads
            // vitalData.getBundle("2"). totalNo, ordinalNo and sequenceNo come from that inner
            // bundle.
            Bundle vitalDataBundle = vitalData.getBundle("" + userIndex);
            int totalCount = vitalDataBundle.getInt("totalNo");
            int index = vitalDataBundle.getInt("ordinalNo");
            int subSeqNo = vitalDataBundle.getInt("sequenceNo");
            try {
                // 记录读取到的最大测量序列号
                if (Integer.parseInt(sequenceNo) < subSeqNo) {
                    sequenceNo = subSeqNo + "";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            AppLogger.info(TAG, "onGetVitalData", "该次获取总数据量: " + totalCount + " 该次数据下标: " + index + " 该次数据测量序列号: " + subSeqNo + "");
            try {
                // 步数
                if (vitalDataBundle.containsKey("0201")) {
                    Bundle step = vitalDataBundle.getBundle("0201");
                    long stepData = step.getLong("measurement");
                    int stepDataExponent = step.getInt("exponent");
                    AppLogger.info(TAG, "onGetVitalData", "steps: " + stepData + "   --   " + stepDataExponent);
                    steps = stepData + "";
                }
                // 爬楼层数
                if (vitalDataBundle.containsKey("0202")) {
                    Bundle floorBundle = vitalDataBundle.getBundle("0202");
                    long floorData = floorBundle.getLong("measurement");
                    int floorDataExponent = floorBundle.getInt("exponent");
                    AppLogger.info(TAG, "onGetVitalData", "cxstep: " + floorData + "   --   " + floorDataExponent);
                    climbSteps = floorData + "";
                }
                // 距离（原始值除以10）
                if (vitalDataBundle.containsKey("0240")) {
                    Bundle disstepBundle = vitalDataBundle.getBundle("0240");
                    double disstepData = disstepBundle.getLong("measurement");
                    AppLogger.info(TAG, "onGetVitalData", "1onGetVitalData disstep: " + disstepData);
                    // A raw value of 1234 becomes 123.4 and is stored as "123.4"; a raw value of
                    // 50 is stored as "5.0".
                    disstepData = disstepData / 10.0;
                    int floorDataExponent = disstepBundle.getInt("exponent");
                    AppLogger.info(TAG, "onGetVitalData", "0240" + "   " + disstepData + "   --   " + floorDataExponent);
                    AppLogger.info(TAG, "onGetVitalData", "2onGetVitalData disstep: " + disstepData);
                    distance = disstepData + "";
                }

                // 消耗热量
                if (vitalDataBundle.containsKey("0221")) {
                    Bundle calorie = vitalDataBundle.getBundle("0221");
                    long calorieData = calorie.getLong("measurement");
                    int calorieDataExponent = calorie.getInt("exponent");
                    AppLogger.info(TAG, "onGetVitalData", "0221" + "   " + calorieData + "   --   " + calorieDataExponent);
                    AppLogger.info(TAG, "onGetVitalData", "onGetVitalData calorie: " + calorieData);
                    calories = calorieData + "";
                }

                // 测量日期取当天零点
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String currentDate = dateFormat.format(date);
                // measureDate is local midnight of today, not the record's time. The yyyyMMdd
                // string is cut at 4, 6 and 8 into yyyy-MM-dd 00:00:00, and this is recomputed for
                // every record.
                measureDate = currentDate.substring(0, 4) + "-" + currentDate.substring(4, 6) + "-" + currentDate.substring(6, 8) + " 00:00" + ":00";
                String endDate = vitalDataBundle.getString("endDate");
                AppLogger.info(TAG, "onGetVitalData", "VitalData endDate: " + endDate);
                // A present endDate must have at least 14 characters in yyyyMMddHHmmss order; it
                // is split at 4, 6, 8, 10 and 12 into yyyy-MM-dd HH:mm:ss. A shorter value throws,
                // and the catch below drops the record. A missing endDate becomes an empty string.
                if (endDate != null) {
                    endDate = endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6, 8) + " " + endDate.substring(8, 10) + ":" + endDate.substring(10, 12) + ":" + endDate.substring(12, 14);
                } else {
                    endDate = "";
                }
                HashMap<String, String> extraRecord = new HashMap<>();

                // 收缩压
                long sys = vitalDataBundle.containsKey("0001") ? vitalDataBundle.getBundle("0001").getLong("measurement") : 0;

                // 舒张压
                long dia = vitalDataBundle.containsKey("0002") ? vitalDataBundle.getBundle("0002").getLong("measurement") : 0;

                // 脉搏
                long pul = vitalDataBundle.containsKey("0003") ? vitalDataBundle.getBundle("0003").getLong("measurement") : 0;

                // Values for 0006 and 0007 default to 0 when absent and are passed to NativeBpDTO
                // after the pulse. They take no part in the record filter below.
                long pulmap = vitalDataBundle.containsKey("0006") ? vitalDataBundle.getBundle("0006").getLong("measurement") : 0;
                long heartpul = vitalDataBundle.containsKey("0007") ? vitalDataBundle.getBundle("0007").getLong("measurement") : 0;

                // 存在0004项时记为1，其值不使用
                long flag0004;
                if (vitalDataBundle.containsKey("0004")) {
                    vitalDataBundle.getBundle("0004").getLong("measurement");
                    flag0004 = 1;
                } else {
                    flag0004 = 0;
                }

                // f001为0时以结束时间作为非血压记录时间
                String startDate = "";
                // Only a record whose f001 measurement is 0 gets a startDate. That value then
                // decides below whether a record without blood pressure is kept as an extra
                // record.
                if (vitalDataBundle.containsKey("f001") && String.valueOf(vitalDataBundle.getBundle("f001").getLong("measurement")).equals("0")) {
                    // Reads the raw endDate again. If it is missing, the substring call throws a
                    // NullPointerException, and the outer catch turns that into a skipped record.
                    startDate = vitalDataBundle.getString("endDate");
                    startDate = startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6, 8) + " " + startDate.substring(8, 10) + ":" + startDate.substring(10, 12) + ":" + startDate.substring(12, 14);
                    AppLogger.info(TAG, "onGetVitalData", "f001" + "   " + startDate + "   --   ");
                }
                // Both flags come from BpBundleReader reading the same per-user bundle.
                long irregular = BpBundleReader.getAfibDetectionFlag(vitalDataBundle);
                long bodyMovement = BpBundleReader.readBodyMovement(vitalDataBundle);
                // 优先使用公共设置（"0"），否则使用当前号位的设置
                Bundle commonSetting = deviceSetting.getBundle("0");
                // The chosen bundle goes to DeviceSettingReader.readBatteryLevel, and the result
                // becomes NativeBpDTO's last argument.
                long measureMode = DeviceSettingReader.readBatteryLevel(commonSetting == null ? deviceSetting.getBundle("" + userIndex) : commonSetting);

                // The constructor gets 1 when 0004 is absent and 0 when it is present, the inverse
                // of flag0004. All the longs are narrowed to int.
                NativeBpDTO bpRecord = new NativeBpDTO(endDate, (int) sys, (int) dia, (int) pul, (int) pulmap, (int) heartpul,
                        flag0004 == 0 ? 1 : 0, (int) irregular, (int) bodyMovement, (int) measureMode);
                AppLogger.info(TAG, "onGetVitalData", "获取血压数据: " + bpRecord);
                // A record counts as blood pressure only when sys, dia and pulse are all positive.
                // Otherwise it becomes an extra record only if startDate was set. When neither
                // holds it is discarded, for example an activity-only record whose f001 is not 0.
                if (sys > 0 && dia > 0 && pul > 0) {
                    nativeBpRecords.add(bpRecord);
                } else if (!startDate.equals("")) {
                    extraRecord.put("measRecord", startDate);
                    extraRecord.put("content", "");
                    extraRecordMaps.add(extraRecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 数据获取完成回调
        // 读取完成后组装要写入设备的设置数据并写入
        //
        // 参数说明：
        // completion - 是否读取完成
        // errCode    - 结果与错误码
        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> restoreInfo, Bundle vitalData, boolean completion, ErrorCode errCode) {
            // Completion step. On success with completion true, it builds the setting bundle for
            // operationType and writes it for userIndex. Results reach the caller only later, from
            // setSettingCallback.
            String errMsg = "";
            if (!errCode.isZero()) {
                errMsg = getErrorMessageByCode(errCode.getCode());
            }
            AppLogger.info(TAG, "onGetVitalDataCompleted", "waitComplete: " + completion + " isSuccess: " + errCode.isZero() + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            if (vitalData != null) {
                AppLogger.info(TAG, "onGetVitalDataCompleted", "Bundle: " + vitalData);
            } else {
                AppLogger.info(TAG, "onGetVitalDataCompleted", "Bundle is null");
            }
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag, deviceName);
                if (operationType == OgscType.Setting25) {
                    connectListener.onMessage("设置失败");
                }
                return;
            }
            // When completion is false, nothing is written and no result is delivered from this
            // callback.
            if (completion) {
                Bundle userNoBundle = new Bundle();
                // 同步时写入空设置
                if (operationType != OgscType.Sync) {
                    if (operationType == OgscType.Bind) {
                        // Profile values are multiplied by 100 to match exponent -2 and then
                        // truncated by the int cast: weight "65.5" becomes "6550", height "170"
                        // becomes "17000" and age "30" becomes "3000". A non-numeric string throws
                        // out of this callback before any write.
                        float h = Float.parseFloat(height);
                        float w = Float.parseFloat(weight);
                        int a = Integer.parseInt(age);
                        Bundle bundle = new Bundle();
                        Bundle settingItemB = new Bundle();
                        Bundle unitItem = new Bundle();
                        Bundle heightItem = new Bundle();
                        Bundle ageItem = new Bundle();
                        Bundle ledItem = new Bundle();
                        unitItem.putString("data", (int) (w * 100) + "");
                        unitItem.putInt("exponent", -2);
                        unitItem.putInt("unit", 4098);
                        bundle.putBundle("1007", unitItem);
                        heightItem.putString("data", (int) (h * 100) + "");
                        heightItem.putInt("exponent", -2);
                        heightItem.putInt("unit", 8195);
                        bundle.putBundle("1008", heightItem);
                        ageItem.putString("data", (a * 100) + "");
                        ageItem.putInt("exponent", -2);
                        ageItem.putInt("unit", 4098);
                        bundle.putBundle("1009", ageItem);
                        // The LED item is added only when ledId is neither empty nor the text
                        // "null".
                        if (!AlarmConfig.ledId.equals("") && !AlarmConfig.ledId.equals("null")) {
                            ledItem.putString("data", AlarmConfig.ledId);
                            ledItem.putInt("exponent", 0);
                            ledItem.putInt("unit", 61536);
                            bundle.putBundle("1000200C", ledItem);
                        }
                        // 先写入5组默认闹钟
                        for (int i = 0; i < 5; i++) {
                            String enableKey = "";
                            String hourKey = "";
                            String minuteKey = "";
                            String repeatKey = "";
                            // Each slot has four keys (enable, hour, minute, repeat). i=0 maps to
                            // 10004001–10004003 plus 10004014, and so on up to i=4, which maps to
                            // 1000400D–1000400F plus 10004018.
                            if (i == 0) {
                                enableKey = "10004001";
                                hourKey = "10004002";
                                minuteKey = "10004003";
                                repeatKey = "10004014";
                            } else if (i == 1) {
                                enableKey = "10004004";
                                hourKey = "10004005";
                                minuteKey = "10004006";
                                repeatKey = "10004015";
                            } else if (i == 2) {
                                enableKey = "10004007";
                                hourKey = "10004008";
                                minuteKey = "10004009";
                                repeatKey = "10004016";
                            } else if (i == 3) {
                                enableKey = "1000400A";
                                hourKey = "1000400B";
                                minuteKey = "1000400C";
                                repeatKey = "10004017";
                            } else if (i == 4) {
                                enableKey = "1000400D";
                                hourKey = "1000400E";
                                minuteKey = "1000400F";
                                repeatKey = "10004018";
                            }
                            // Every field of every slot is zeroed, so each slot key appears in the
                            // written bundle even when no pending alarm targets that slot.
                            Bundle e1 = new Bundle();
                            e1.putString("data", "0");
                            e1.putInt("exponent", 0);
                            e1.putInt("unit", 0);
                            settingItemB.putBundle(enableKey, e1);

                            Bundle h1 = new Bundle();
                            h1.putString("data", "0");
                            h1.putInt("exponent", 0);
                            h1.putInt("unit", 0);
                            settingItemB.putBundle(hourKey, h1);

                            Bundle mm2 = new Bundle();
                            mm2.putString("data", "0");
                            mm2.putInt("exponent", 0);
                            mm2.putInt("unit", 0);
                            settingItemB.putBundle(minuteKey, mm2);

                            Bundle rep2 = new Bundle();
                            rep2.putString("data", "0");
                            rep2.putInt("exponent", 0);
                            rep2.putInt("unit", 0);
                            settingItemB.putBundle(repeatKey, rep2);
                        }
                        // 再用待写入的闹钟覆盖对应号位
                        for (int i = 0; i < AlarmConfig.alarmEnables.size(); i++) {
                            String enableKey = "";
                            String hourKey = "";
                            String minuteKey = "";
                            String repeatKey = "";
                            if (AlarmConfig.alarmSlots.get(i).equals("1")) {
                                AppLogger.info(TAG, "onGetVitalDataCompleted", "4绑定设备传过来的25的数据" + AlarmConfig.alarmSlots.get(i));
                                enableKey = "10004001";
                                hourKey = "10004002";
                                minuteKey = "10004003";
                                repeatKey = "10004014";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("2")) {
                                enableKey = "10004004";
                                hourKey = "10004005";
                                minuteKey = "10004006";
                                repeatKey = "10004015";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("3")) {
                                enableKey = "10004007";
                                hourKey = "10004008";
                                minuteKey = "10004009";
                                repeatKey = "10004016";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("4")) {
                                enableKey = "1000400A";
                                hourKey = "1000400B";
                                minuteKey = "1000400C";
                                repeatKey = "10004017";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("5")) {
                                enableKey = "1000400D";
                                hourKey = "1000400E";
                                minuteKey = "1000400F";
                                repeatKey = "10004018";
                            }
                            Bundle e2 = new Bundle();
                            e2.putString("data", AlarmConfig.alarmEnables.get(i));
                            e2.putInt("exponent", 0);
                            e2.putInt("unit", 0);
                            settingItemB.putBundle(enableKey, e2);

                            Bundle h2 = new Bundle();
                            h2.putString("data", AlarmConfig.alarmHours.get(i));
                            h2.putInt("exponent", 0);
                            h2.putInt("unit", 0);
                            settingItemB.putBundle(hourKey, h2);

                            Bundle m2 = new Bundle();
                            m2.putString("data", AlarmConfig.alarmMinutes.get(i));
                            m2.putInt("exponent", 0);
                            m2.putInt("unit", 0);
                            settingItemB.putBundle(minuteKey, m2);

                            Bundle r2 = new Bundle();
                            r2.putString("data", AlarmConfig.alarmRepeats.get(i));
                            r2.putInt("exponent", 0);
                            r2.putInt("unit", 0);
                            settingItemB.putBundle(repeatKey, r2);
                        }

                        // The four fixed defaults are added after the alarms, so they go into the
                        // common bundle "0" together with them.
                        putDefault1027(settingItemB);
                        putDefault2000(settingItemB);
                        putDefault2001(settingItemB);
                        putDefault2004(settingItemB);


                        // Common items go under user key "0" and the profile under "1", regardless
                        // of userIndex.
                        userNoBundle.putBundle("0", settingItemB);
                        userNoBundle.putBundle("1", bundle);
                        // Clearing the shared AlarmConfig lists and ledId after building means a
                        // later write does not send the same pending alarms again.
                        AlarmConfig.alarmEnables.clear();
                        AlarmConfig.alarmHours.clear();
                        AlarmConfig.alarmMinutes.clear();
                        AlarmConfig.alarmRepeats.clear();
                        AlarmConfig.alarmSlots.clear();
                        AlarmConfig.ledId = "";
                        AppLogger.info(TAG, "onGetVitalDataCompleted", "手表888OGSCOnGetVitalDataCompletedCallback ->onGetVitalDataCompleted bundle1" + userNoBundle);
                    } else if (!syncEnabled) {
                        // 设置模式：写入用户信息与待写入的闹钟
                        syncEnabled = true;
                        // With syncEnabled reset above, only one completed read per
                        // enterSettingMode call takes this branch. operationType stays Setting25,
                        // and the next syncDevice call switches it back to Sync.
                        float h = Float.parseFloat(height);
                        float w = Float.parseFloat(weight);
                        int a = Integer.parseInt(age);
                        Bundle bundle = new Bundle();
                        Bundle settingItemB = new Bundle();
                        Bundle unitItem = new Bundle();
                        Bundle heightItem = new Bundle();
                        Bundle ageItem = new Bundle();
                        Bundle ledItem = new Bundle();
                        // Scaling matches the bind branch: the value times 100 with exponent -2,
                        // truncated to int.
                        unitItem.putString("data", (int) (w * 100) + "");
                        unitItem.putInt("exponent", -2);
                        unitItem.putInt("unit", 4098);
                        bundle.putBundle("1007", unitItem);
                        heightItem.putString("data", (int) (h * 100) + "");
                        heightItem.putInt("exponent", -2);
                        heightItem.putInt("unit", 8195);
                        bundle.putBundle("1008", heightItem);
                        ageItem.putString("data", (a * 100) + "");
                        ageItem.putInt("exponent", -2);
                        ageItem.putInt("unit", 4098);
                        bundle.putBundle("1009", ageItem);
                        if (!AlarmConfig.ledId.equals("") && !AlarmConfig.ledId.equals("null")) {
                            ledItem.putString("data", AlarmConfig.ledId);
                            ledItem.putInt("exponent", 0);
                            ledItem.putInt("unit", 61536);
                            bundle.putBundle("1000200C", ledItem);
                            AppLogger.info(TAG, "onGetVitalDataCompleted", "7绑定设备传过来的25的数据" + bundle);
                        } else {
                            AppLogger.info(TAG, "onGetVitalDataCompleted", "6绑定设备传过来的25的数据" + AlarmConfig.ledId);
                        }

                        // Unlike bind, no default slots are written first, so only the slots named
                        // in alarmSlots are sent.
                        for (int i = 0; i < AlarmConfig.alarmEnables.size(); i++) {
                            AppLogger.info(TAG, "onGetVitalDataCompleted", "3绑定设备传过来的25的数据" + AlarmConfig.alarmEnables.get(i));
                            String enableKey = "";
                            String hourKey = "";
                            String minuteKey = "";
                            String repeatKey = "";
                            if (AlarmConfig.alarmSlots.get(i).equals("1")) {
                                AppLogger.info(TAG, "onGetVitalDataCompleted", "4绑定设备传过来的25的数据" + AlarmConfig.alarmSlots.get(i));
                                enableKey = "10004001";
                                hourKey = "10004002";
                                minuteKey = "10004003";
                                repeatKey = "10004014";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("2")) {
                                enableKey = "10004004";
                                hourKey = "10004005";
                                minuteKey = "10004006";
                                repeatKey = "10004015";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("3")) {
                                enableKey = "10004007";
                                hourKey = "10004008";
                                minuteKey = "10004009";
                                repeatKey = "10004016";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("4")) {
                                enableKey = "1000400A";
                                hourKey = "1000400B";
                                minuteKey = "1000400C";
                                repeatKey = "10004017";
                            } else if (AlarmConfig.alarmSlots.get(i).equals("5")) {
                                enableKey = "1000400D";
                                hourKey = "1000400E";
                                minuteKey = "1000400F";
                                repeatKey = "10004018";
                            }
                            Bundle e2 = new Bundle();
                            e2.putString("data", AlarmConfig.alarmEnables.get(i));
                            e2.putInt("exponent", 0);
                            e2.putInt("unit", 0);
                            settingItemB.putBundle(enableKey, e2);

                            Bundle h2 = new Bundle();
                            h2.putString("data", AlarmConfig.alarmHours.get(i));
                            h2.putInt("exponent", 0);
                            h2.putInt("unit", 0);
                            settingItemB.putBundle(hourKey, h2);

                            Bundle m2 = new Bundle();
                            m2.putString("data", AlarmConfig.alarmMinutes.get(i));
                            m2.putInt("exponent", 0);
                            m2.putInt("unit", 0);
                            settingItemB.putBundle(minuteKey, m2);

                            Bundle r2 = new Bundle();
                            r2.putString("data", AlarmConfig.alarmRepeats.get(i));
                            r2.putInt("exponent", 0);
                            r2.putInt("unit", 0);
                            settingItemB.putBundle(repeatKey, r2);
                            AppLogger.info(TAG, "onGetVitalDataCompleted", "5绑定设备传过来的25的数据" + settingItemB);
                        }
                        // The common bundle "0" is attached only when at least one alarm is
                        // pending; the profile under "1" is always written.
                        if (AlarmConfig.alarmEnables.size() != 0) {
                            userNoBundle.putBundle("0", settingItemB);
                        }
                        userNoBundle.putBundle("1", bundle);
                        AlarmConfig.alarmEnables.clear();
                        AlarmConfig.alarmHours.clear();
                        AlarmConfig.alarmMinutes.clear();
                        AlarmConfig.alarmRepeats.clear();
                        AlarmConfig.alarmSlots.clear();
                        AlarmConfig.ledId = "";
                        AppLogger.info(TAG, "onGetVitalDataCompleted", "bundle1" + userNoBundle);
                    } else {
                        // Reached when operationType is Setting25 while syncEnabled is already
                        // true. Only item 1005 with its fixed data string is written, keyed by the
                        // current userIndex.
                        Bundle bundle = new Bundle();
                        Bundle dateTimeBundle = new Bundle();
                        dateTimeBundle.putString("data", "19000101000000");
                        dateTimeBundle.putInt("exponent", 0);
                        dateTimeBundle.putInt("unit", 0);
                        // 日期时间
                        bundle.putBundle("1005", dateTimeBundle);
                        userNoBundle.putBundle("" + userIndex, bundle);

                        AppLogger.info(TAG, "onGetVitalDataCompleted", "bundle1" + userNoBundle);

                    }
                }
                AppLogger.info(TAG, "onGetVitalDataCompleted", "bundle1" + userNoBundle);
                // The user-number list passed here holds just userIndex; the outcome of the write
                // arrives in setSettingCallback.
                ogscDevice.setDeviceSetting(new ArrayList<Integer>(Collections.singletonList(userIndex)), userNoBundle, setSettingCallback);
            }

        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // === 设备配置写入回调接口 ===
    private final OGSCOnSetDeviceSettingCallback setSettingCallback = new OGSCOnSetDeviceSettingCallback() {
        // 设备配置写入回调方法
        // 参数说明：
        // setting      - 设备配置参数包
        // completion   - 配置写入结果标志
        // errCode      - 结果与错误码
        @Override
        public void onSetDeviceSetting(Bundle setting, Boolean completion, ErrorCode errCode) {
            String errMsg = "";
            if (!errCode.isZero()) {
                errMsg = getErrorMessageByCode(errCode.getCode());
            }
            AppLogger.info(TAG, "onSetDeviceSetting", "setting: " + completion + " isSuccess: " + errCode.isZero() + " errMsg: " + errMsg + " errCode: " + errCode.getCode());
            // A failed write reports onError and returns before the read index is cached or any
            // result is delivered, so the next readBpOgscData starts again from the old cached
            // index.
            if (!"".equals(errMsg)) {
                connectListener.onError(OgscErrorInfo.getErrorInfo(errCode.getCode()), cancelFlag, deviceName);
                return;
            }
            AppLogger.info(TAG, "onGetVitalDataCompleted", "缓存该设备读取数据下标：" + sequenceNo + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
            // Sorting uses NativeBpDTO's own ordering. The mapped records are added to
            // bpRecordMaps, which readBpOgscData cleared at the start of this read.
            Collections.sort(nativeBpRecords);
            List<HashMap<String, Object>> recordList = nativeBpRecords.stream()
                    .map(NativeBpDTO::toMap)
                    .collect(Collectors.toList());
            bpRecordMaps.addAll(recordList);
            // Stores the highest sequence number under "bpSqNumber" + serialNumber + userIndex +
            // pairKey; for example serial "A1", user 2 and pairKey "k" give "bpSqNumberA12k".
            // readBpOgscData reads the same key to resume.
            PreferenceStore.putInt(context, "bpSqNumber" + serialNumber + userIndex + pairKey, Integer.parseInt(sequenceNo));
            // 标记读取数据成功
            finishFlag = true;
            // Bind reports onBindSuccess first, then the extra records, then the measurements.
            // Sync and setting report the measurements before the extra records, and setting also
            // sends a success message.
            if (operationType == OgscType.Bind) {
                AppLogger.info(TAG, "onGetVitalDataCompleted", "绑定读取完成，同步到了: " + bpRecordMaps.size() + "条数据 SerialNumber: " + serialNumber + " UserIndex: " + userIndex + " SqNumber: " + sequenceNo + " MeasureDate: " + measureDate + " Calorie: " + calories + " Steps: " + steps);
                connectListener.onBindSuccess(deviceName, serialNumber, sequenceNo);
                connectListener.onExtraRecords(extraRecordMaps,serialNumber);
                connectListener.onMeasureResult(bpRecordMaps, sequenceNo != null ? Integer.valueOf(sequenceNo) : 0, measureDate, steps, calories, serialNumber,climbSteps,distance);

            } else if (operationType == OgscType.Sync) {
                AppLogger.info(TAG, "onGetVitalDataCompleted", "同步读取完成，同步到了: " + bpRecordMaps.size() + "条数据 SerialNumber: " + serialNumber + " UserIndex: " + userIndex + " SqNumber: " + sequenceNo + " MeasureDate: " + measureDate + " Calorie: " + calories + " Steps: " + steps);
                connectListener.onMeasureResult(bpRecordMaps, sequenceNo != null ? Integer.valueOf(sequenceNo) : 0, measureDate, steps, calories, serialNumber,climbSteps,distance);
                connectListener.onExtraRecords(extraRecordMaps,serialNumber);
            } else {
                AppLogger.info(TAG, "onGetVitalDataCompleted", "手表设置闹钟，同步到了: " + bpRecordMaps.size() + "条数据 SerialNumber: " + serialNumber + " UserIndex: " + userIndex + " SqNumber: " + sequenceNo + " MeasureDate: " + measureDate + " Calorie: " + calories + " Steps: " + steps);
                connectListener.onMeasureResult(bpRecordMaps, sequenceNo != null ? Integer.valueOf(sequenceNo) : 0, measureDate, steps, calories, serialNumber,climbSteps,distance);
                connectListener.onExtraRecords(extraRecordMaps,serialNumber);
                connectListener.onMessage("设置成功");
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 30秒后检查：已完成则断开设备，未完成则重新计时
    private void startAutoDisconnectTimer() {
        // Any running timer is cancelled first, so at most one exists. After 30 seconds on the io
        // scheduler, the tick either disconnects a finished session or starts a new wait.
        releaseAutoDisconnectTimer();
        autoDisconnectTimer = Observable.timer(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(tick -> {
                    AppLogger.info(TAG, "startAutoDisconnectTimer", "at disconnect time disconnect device");
                    // Ends without starting a new wait when there is no device, no MAC address, or
                    // the device is not connected. Within this class, only syncDevice sets
                    // deviceMac.
                    if (ogscDevice == null || deviceMac.isEmpty() || ogscDevice.getDeviceState() != OgscConnectionState.OHQLIB_DRIVER_CON_STATE_CONNECT.getState()) {
                        AppLogger.info(TAG, "startAutoDisconnectTimer", "device is null or device not connect");
                        return;
                    }
                    if (finishFlag) {
                        AppLogger.info(TAG, "startAutoDisconnectTimer", "start disconnect device");
                        // The returned Observable is cold, so subscribing is what actually sends
                        // connectCancel; the emitted value is ignored.
                        disconnectDevice().subscribe(disconnected -> {
                        });
                    } else {
                        AppLogger.info(TAG, "startAutoDisconnectTimer", "is not finish restart AutoDisconnectTimer");
                        // Calling this method again from the timer thread disposes the current
                        // timer and starts a new 30-second wait. This repeats until finishFlag is
                        // set or the device leaves the connected state.
                        startAutoDisconnectTimer();
                    }
                });
    }

    /**
     * Called before arming and on every state-1 transition; the null and isDisposed checks make
     * repeat calls do nothing apart from the log line.
     */
    private void releaseAutoDisconnectTimer() {
        AppLogger.info(TAG, "releaseAutoDisconnectTimer", "releaseAutoDisconnectTimer");
        if (autoDisconnectTimer != null && !autoDisconnectTimer.isDisposed()) {
            autoDisconnectTimer.dispose();
            autoDisconnectTimer = null;
        }
    }

    /**
     * 断开设备连接
     * 设备未连接时直接发出true；断开请求失败时也发出true，
     * 否则在设备状态变为断开后发出true。
     */
    public Observable<Boolean> disconnectDevice() {
        // Nothing runs until something subscribes. Each subscription overwrites
        // disconnectCallback, so only the latest subscriber is signalled by the next state-1
        // transition. The Observable never completes.
        return Observable.create(emitter -> {
            // A device that is missing or already disconnected emits at once, without calling
            // connectCancel.
            if (ogscDevice == null || ogscDevice.getDeviceState() == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT.getState()) {
                emitter.onNext(true);
            } else {
                // The hook is installed before connectCancel, so a state change that arrives
                // during that call still finds it.
                disconnectCallback = () -> emitter.onNext(true);
                ErrorCode result = ogscDevice.connectCancel();
                String errMsg = "";
                if (!result.isZero()) {
                    errMsg = getErrorMessageByCode(result.getCode());
                }
                AppLogger.notice(TAG, "disconnectDevice", "isSuccess: " + result.isZero() + "errMsg: " + errMsg);
                // When connectCancel reports an error, true is emitted directly instead of waiting
                // on connectStateCallback.
                if (!result.isZero()) {
                    emitter.onNext(true);
                }
            }
        });
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 启动OGSC设备绑定操作
     * 主要功能：
     * 1. 设置绑定参数
     * 2. 启动BLE设备扫描流程，扫描到设备后进行配对连接
     *
     * @param context    Android上下文（用于注册广播和访问资源）
     * @param bindCode   设备绑定码
     * @param height     用户身高
     * @param weight     用户体重
     * @param age        用户年龄
     * @param callback   连接状态回调实例（实现ConnectCallback接口）
     * @param pairingKey 用户标识，参与缓存读取下标的键
     */
    public void bindDevice(Context context, String bindCode, String height, String weight, String age, ConnectCallback callback, String pairingKey) {
        // 绑定操作初始化设置
        this.context = context;
        // The profile strings are kept as text and parsed only when the bind write is built in
        // onGetVitalDataCompleted, so invalid numbers fail there and not here.
        this.connectListener = callback;
        this.bindCode = bindCode;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.pairKey = pairingKey;
        // Must be Bind before the scan result arrives, because connectDevice and the callbacks
        // branch on it.
        operationType = OgscType.Bind;
        // 初始参数初始化 - 在设备连接前必须清空历史记录
        serialNumber = "";
        // Reset here, but readBpOgscData replaces it with the cached value; the Bind type alone is
        // what makes that read start from the beginning.
        sequenceNo = "0";
        deviceName = "";
        cancelFlag = false;
        finishFlag = false;
        // Cleared so that disconnectDevice sees no device until the scan finds one.
        ogscDevice = null;
        disconnectCallback = null;
        pairFileName = IxdadexDeviceInfo.HT25.getOgscPairFileName();
        // 按绑定名称前缀扫描设备
        String[] namePrefixes = {IxdadexDeviceInfo.HT25.getBindLocalNamePrefix()};
        connectedDevice = null;
        // 创建扫描请求并配置设备筛选条件
        ScanRequest scanRequest = new ScanRequest(Arrays.asList(namePrefixes), OgscScanEvent.BIND);
        AppLogger.info(TAG, "bindDevice", "绑定扫描开始blesmart：" + Arrays.toString(namePrefixes));

        // The listeners are added before execute, so the first result or error cannot be missed.
        ScanManager2.getInstance().addScanListener(scanCallback).addScanErrorListener(bindScanCallback).execute(scanRequest);
    }

    /**
     * Stops scanning, then disconnects, then notifies. The STOP request's onScanStopped calls
     * disconnectDevice, and each emission from it calls onCancelled and the optional
     * FinishCallback.
     */
    public void cancelConnect(FinishCallback callback) {
        AppLogger.notice(TAG, "cancelConnect", "主动取消设备连接");
        // 取消注册扫描启动时注册的扫描回调与错误回调。完成取消扫描
        cancelFlag = true;
        // cancelFlag is passed to every onError so the UI can tell errors caused by cancelling.
        // Once set, it is cleared only by syncDevice or bindDevice.
        unregisterCallbacks();
        ScanRequest scanRequest = new ScanRequest(OgscScanEvent.STOP);
        ScanManager2.getInstance().addScanStopCallback(new ScanStopCallback() {
            @Override
            public void onScanStopped() {
                // The stop callback removes itself, so a later scan stop does not run this
                // cancellation again.
                ScanManager2.getInstance().removeScanStopCallback(this);
                // disconnectDevice also emits when there is no device or when connectCancel fails,
                // so onCancelled is reached on those paths without waiting for a state change.
                disconnectDevice().subscribe(bResult -> {
                    if (connectListener != null) {
                        connectListener.onCancelled();
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                });
            }
        }).execute(scanRequest);
    }

    /**
     * Optional completion hook for cancelConnect; it runs after onCancelled, on the same emission.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * 同步设备数据（初始化后连接）
     *
     * @param context     Android 上下文
     * @param bindCode    设备绑定码
     * @param scanDevice  要连接的设备
     * @param sequenceNo  已读取的测量序列号
     * @param userIndex   用户号位
     * @param callback    操作回调接口
     * @param pairingKey  用户标识
     * @param serialNo    设备标识
     */
    public void syncDevice(Context context, String bindCode, ScanDevice scanDevice, String sequenceNo, String userIndex, ConnectCallback callback, String pairingKey, String serialNo) {
        // 以下参数初始化设置
        this.context = context;
        // The sequenceNo argument is stored, but readBpOgscData later replaces it with the cached
        // value for the same key.
        this.connectListener = callback;
        this.sequenceNo = sequenceNo;
        // userIndex is parsed from text, so a non-numeric value throws before any connection
        // starts.
        this.userIndex = Integer.parseInt(userIndex);
        this.pairKey = pairingKey;
        // When enterSettingMode has run before this call, syncEnabled is false and operationType
        // stays Setting25, so this connection performs the setting write.
        if (syncEnabled) {
            operationType = OgscType.Sync;
        }
        /////////////////////////
        // 初始参数初始化
        serialNumber = "";
        cancelFlag = false;
        finishFlag = false;
        ogscDevice = null;
        disconnectCallback = null;
        pairFileName = IxdadexDeviceInfo.HT25.getOgscPairFileName();
        // deviceMac is recorded so that the auto-disconnect timer's guard passes for sync and
        // setting sessions.
        deviceMac = scanDevice.getAddress();

        // deviceName holds the serialNo argument and is the name onError reports for this session.
        this.deviceName = serialNo;
        AppLogger.info(TAG, "syncDevice", "开始连接同步设备");
        // Connects directly without scanning, so no scan listeners are registered and there is
        // nothing for unregisterCallbacks to remove.
        connectDevice(scanDevice);
    }

    /**
     * Only sets the mode flags. It must be called before syncDevice so that that call keeps
     * operationType as Setting25.
     */
    public void enterSettingMode(MethodChannel methodChannel) {
        operationType = OgscType.Setting25;
        syncEnabled = false;

    }

    /**
     * Starts the read once the caller has the device setting. It needs ogscDevice, context,
     * serialNumber and pairKey from the current session, and it clears every accumulator so each
     * read reports only its own records.
     */
    public void readBpOgscData(int userIndex) {
        this.userIndex = userIndex;
        // 上次缓存的读取下标
        int oldSeqNo = (int) PreferenceStore.get(context, "bpSqNumber" + serialNumber + this.userIndex + pairKey, 0);
        AppLogger.info(TAG, "readBpOgscData", "上一次缓存的设备读取数据下标: " + oldSeqNo + " SerialNumber: " + serialNumber + " UserIndex: " + this.userIndex);
        sequenceNo = oldSeqNo + "";
        bpRecordMaps.clear();
        nativeBpRecords.clear();
        extraRecordMaps.clear();
        pendingKeys.clear();
        measureDate = "";
        steps = "";
        climbSteps = "";
        distance = "";
        calories = "";
        OGSCResume resume;

        // Bind, or a cached index of 0, reads from the beginning with OGSCResume(userIndex).
        // Otherwise the cached index is wrapped as InputResumeData JSON; for example, index 42 for
        // user 1 resumes after record 42.
        if (operationType == OgscType.Bind || sequenceNo.equals("0")) {
            AppLogger.info(TAG, "readBodyOgscData", "绑定或初次同步，设置读取设备内所有数据");
            resume = new OGSCResume(this.userIndex);
        } else {
            // sequenceNo was just set from an int, so the null and empty checks pass and parseInt
            // gets a valid number.
            int seq = (sequenceNo != null && !sequenceNo.equals("")) ? Integer.parseInt(sequenceNo) : 0;

            InputResumeData resumeData = new InputResumeData(this.userIndex, seq);
            resume = new OGSCResume(resumeData.toJsonStr());
        }
        AppLogger.info(TAG, "readBpOgscData", "读取号位: " + this.userIndex + " 读取配置信息: " + resume + " , 执行OgscDevice.getVitalData");
        // Per-record results arrive in vitalDataCallback.onGetVitalData, followed by
        // onGetVitalDataCompleted.
        ogscDevice.getVitalData(this.userIndex, resume, vitalDataCallback);
    }

    // 错误码转错误信息
    public String getErrorMessageByCode(long errCode) {
        // Looks up the OgscErrorInfo for the code and returns its message; every callback here
        // treats a non-empty result as failure.
        return OgscErrorInfo.getErrorInfo(errCode).getErrorMessage();
    }

    /**
     * Set by bindDevice, syncDevice and enterSettingMode. It selects the connect argument, whether
     * the timer is armed, which setting bundle is written after a read, and the callbacks that
     * follow.
     */
    public enum OgscType {
        Bind,  // 绑定设备
        Sync,  // 同步设备
        Setting25// 设置手表闹铃
    }

}
