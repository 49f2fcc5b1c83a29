/*
 * Runs a body-composition scale session over BLE for one member and one user slot. A bind scans
 * for the device by name prefix, a sync connects to a device that was already scanned, and both
 * then follow a fixed chain of library callbacks. Connecting leads to reading the product index
 * and then the device settings. The caller then calls readBodyOgscData, whose records are parsed
 * into NativeBfDTO objects, after which the user profile may be written back and the results
 * cached and handed to the DeviceListener. All steps share the singleton's fields, so only one
 * session can run at a time, and each start method resets them.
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
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bf.NativeBfDTO;
import cn.com.elvodor.omronplus.model.ogsc.InputResumeData;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.DeviceRecordStore;
import com.torvolio.ecg.pdf.buildconfig.FileUtil;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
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

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Single instance reached through getInstance. The listener, the device handle, the counters and
 * the parsed lists live in instance fields that startBind and startSync reset, and the anonymous
 * callbacks below read and write them as the session advances.
 */
public class BfDeviceConnectManager {

    private static final String TAG = "BfDeviceConnectManager";

    /**
     * Receives every progress and error notification. The callbacks call it without a null check,
     * so a start method must set it before any scan or connect result arrives.
     */
    private DeviceListener listener;
    /**
     * Memory-map subfolder name looked up from the device type. connectDevice appends it to the
     * definition folder path, and it stays empty when the lookup throws.
     */
    private String pairFileName = "";
    /**
     * Highest measurement sequence number seen, kept as a string. A value of "0" makes
     * readBodyOgscData request every stored record, and saveVitalData persists the value so that
     * the next sync resumes after it.
     */
    private String sqNumber = "0";
    /**
     * Identifier passed with every onError and onDeviceBound call. In a bind it is the id reported
     * by the scan, and in a sync it is the caller's value.
     */
    private String deviceName;
    private OgscConnectType connectType;
    private Context context;
    /**
     * Library handle created by connectDevice and reused for every later device call. It is null
     * until a connect starts, and disconnectDevice treats null as already disconnected.
     */
    private OgscDevice ogscDevice;
    /**
     * Set by disconnectDevice and invoked by connectStateCallback on a transition to state 1,
     * which delivers the pending disconnect emission.
     */
    private DisconnectCallback disconnectCallback;
    /**
     * Product index read after connecting. It is part of every preference key, so the cached
     * sequence number and profile are kept separately per device, member and user slot.
     */
    private String serialNumber;
    /**
     * User slot on the scale. Records and settings are looked up under this number turned into a
     * string, for example "1".
     */
    private int userIndex = 1;
    /**
     * Settings bundle from the last getDeviceSetting. readBodyOgscData reads it, so that call must
     * wait until onDeviceSettingLoaded has fired.
     */
    private Bundle deviceSetting = null;
    private String memberId;
    /**
     * Output list handed to onVitalDataLoaded. It is filled only in saveVitalData, from the sorted
     * dtoList, and cleared at the start of each read.
     */
    private final ArrayList<HashMap<String, String>> vitalDataList = new ArrayList<>();
    /**
     * Records parsed in onGetVitalData, one per callback, collected until the read completes.
     */
    private final ArrayList<NativeBfDTO> dtoList = new ArrayList<>();
    /**
     * Profile values passed to readBodyOgscData and written to the device in
     * onGetVitalDataCompleted. The height field is rewritten there with a trailing zero.
     */
    private String birthDate;
    private String sex;
    private String height;
    private boolean cancelFlag = false;//手动取消标志
    private boolean vitalDataReceived = false;//读取完成后被动断开才通知onDisconnected
    ScanDevice scannedDevice;
    /**
     * Context the Bluetooth state receiver was registered with, or null when none is registered.
     * unregisterStateReceiver uses it, so each registration is removed at most once.
     */
    private Context receiverContext;

    /**
     * 回调
     */
    public interface DeviceListener {

        // 设备连接状态变更
        void onConnectionStateChanged(OgscConnectionState oldState, OgscConnectionState newState);

        // 体脂设备设置加载成功（体脂设备用 绑定同步通用）
        void onDeviceSettingLoaded(Bundle devSetting);

        // 绑定完成（绑定用）
        void onDeviceBound(String deviceName);

        // 体脂测量数据加载成功
        void onVitalDataLoaded(ArrayList<HashMap<String, String>> vitalDataList, String birthDate, String sex, String height, String sqData);

        // 断开连接
        void onDisconnected();

        // 绑定取消
        void onBindStopped();

        // 过程中发生错误
        void onError(OgscErrorInfo errorInfo, boolean cancelFlag, String data);
    }

    /**
     * Starts a bind. It resets the session fields, looks up the pair file name and the advertised
     * name prefix for the UI type, and starts a bind scan; the chain continues in scanCallback
     * once a matching device is found. If the type lookup throws, the prefix array stays null and
     * the pair file name stays empty.
     */
    public void startBind(Context context, String type, String memberId, DeviceListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.listener = listener;
        this.connectType = OgscConnectType.Bind;
        this.cancelFlag = false;
        this.vitalDataReceived = false;
        this.pairFileName = "";
        this.sqNumber = "0";
        this.deviceName = "";
        // With ogscDevice null, a disconnectDevice call made before the scan finds anything emits
        // true at once.
        this.ogscDevice = null;
        this.disconnectCallback = null;
        Bundle data = new Bundle();
        data.putBoolean("PAIRING_MODE", true);
        String[] localNamePrefix = null;
        try {
            IxdadexDeviceInfo deviceInfo = IxdadexDeviceInfo.getBFDeviceByUiType(type);
            this.pairFileName = deviceInfo.getOgscPairFileName();
            localNamePrefix = new String[]{deviceInfo.getBindLocalNamePrefix()};
        } catch (Exception e) {
            AppLogger.e(TAG, "bindDevice", e.getMessage());
        }
        this.scannedDevice = null;
        // The request restricts the scan to the one-element prefix list and carries the BIND
        // event.
        ScanRequest scanRequest = new ScanRequest(Arrays.asList(localNamePrefix), OgscScanEvent.BIND);
        AppLogger.i(TAG, "bindDevice", "绑定扫描开始blesmart：" + Arrays.toString(localNamePrefix));
        // Both listeners are added before execute so that a found device or an error from this
        // scan reaches scanCallback or scanErrorCallback. Each of those removes both listeners
        // first, so only the first outcome is handled.
        ScanManager2.getInstance().addScanListener(scanCallback).addScanErrorListener(scanErrorCallback).execute(scanRequest);
    }

    /**
     * Stops a bind in progress. The cancel flag is raised first, so errors and disconnects
     * reported during the teardown carry it. Then the scan listeners are removed and the scan is
     * stopped, and only after the scan reports that it has stopped is the device disconnected.
     * onBindStopped and the optional callback run after the disconnect emits.
     */
    public void cancelBind(FinishCallback callback) {
        // 设置取消状态（绑定终止用）
        this.cancelFlag = true;
        removeScanCallbacks();
        ScanRequest request = new ScanRequest(OgscScanEvent.STOP);
        ScanStopCallback stopCallback = new ScanStopCallback() {
            @Override
            public void onScanStopped() {
                // The stop callback removes itself, so a later stop from another request does not
                // rerun this teardown.
                ScanManager2.getInstance().removeScanStopCallback(this);
                // disconnectDevice emits true at once when there is no device or it is already
                // disconnected. Otherwise it emits when the disconnect state arrives or when
                // connectCancel fails.
                disconnectDevice().subscribe(disconnected -> finishCancel(callback, disconnected));
            }

            private void finishCancel(FinishCallback callback, Boolean disconnected) throws Throwable {
                if (listener != null) {
                    listener.onBindStopped(); // 通知绑定已取消（绑定用）
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        ScanManager2.getInstance().addScanStopCallback(stopCallback).execute(request);
    }

    /**
     * Scan result for a bind. It removes both scan listeners so that a second advertisement does
     * not start another connection, records the reported id as deviceName, and connects to the
     * device.
     */
    ScanListener3 scanCallback = new ScanListener3() {
        @Override
        public void onDeviceFound(ScanDevice device, String deviceId, IxdadexScanManager.ScanType scanType, boolean isBT) {
            removeScanCallbacks();
            AppLogger.i(TAG, "bindDevice", "扫描到需要绑定的设备: " + deviceId);
            deviceName = deviceId;
            scannedDevice = device;
            connectDevice(device);
        }
    };

    /**
     * Scan failure. It removes the listeners and reports the error with the current cancel flag,
     * so a caller can tell a failure during cancelBind from one during a normal bind.
     */
    ScanErrorListener scanErrorCallback = new ScanErrorListener() {
        @Override
        public void onScanError(OgscErrorInfo errorInfo) {
            removeScanCallbacks();
            AppLogger.i(TAG, "bindDevice", "扫描要绑定的设备失败errorInfo: " + errorInfo);
            listener.onError(errorInfo, cancelFlag, deviceName); // 通知绑定失败
        }
    };

    /**
     * Detaches this instance's scan listener and error listener from the shared ScanManager2. Each
     * scan outcome and cancelBind call it.
     */
    private void removeScanCallbacks() {
        ScanManager2.getInstance().removeScanListener(scanCallback);
        ScanManager2.getInstance().removeScanErrorListener(scanErrorCallback);
    }

    /**
     * Reads vital data for one user slot. It must follow onDeviceSettingLoaded, because it reads
     * deviceSetting and uses ogscDevice and serialNumber from the connect chain. The starting
     * point comes from the cached sequence number for this device, member and slot, falling back
     * to the sqNumber field, and the results arrive through vitalDataCallback.
     */
    public void readBodyOgscData(int userIndex, String height, String sex, String age) {
        this.userIndex = userIndex;
        // A cached value of 0 means no earlier read was stored, so the sqNumber already set by
        // startBind or startSync is kept. For example, a cached 12 replaces it with "12".
        int cachedSqNumber = (int) PreferenceStore.get(this.context,
                "SqNumber" + this.serialNumber + this.memberId + this.userIndex, 0);
        AppLogger.i(TAG, "readBodyOgscData",
                "上一次缓存的设备读取数据下标: " + cachedSqNumber + " SerialNumber: " + this.serialNumber + " MemberId: " + this.memberId + " UserIndex: " + this.userIndex);
        if (cachedSqNumber != 0) {
            this.sqNumber = "" + cachedSqNumber;
        }
        ArrayList<Integer> userIndexList = new ArrayList<>();
        userIndexList.add(this.userIndex);
        // The age argument is kept as birthDate and later written to the device as the data of key
        // 1005.
        this.birthDate = age;
        this.height = height;
        this.sex = sex;
        OGSCResume ogscResume; // 同步设置信息
        // A bind always reads from the start even when a sequence number is cached. A sync resumes
        // from the stored number, and an empty sqNumber also takes the else branch and is sent as
        // 0.
        if (this.connectType == OgscConnectType.Bind || sqNumber.equals("0")) {
            // 传入下标0；绑定或初次同步，设置读取设备内所有数据
            AppLogger.i(TAG, "readBodyOgscData", "绑定或初次同步，设置读取设备内所有数据");
            ogscResume = new OGSCResume(this.userIndex);
        } else {
            // 传入设备缓存的数据下标
            InputResumeData data = new InputResumeData(this.userIndex, this.sqNumber != null && !this.sqNumber.equals("") ? Integer.parseInt(this.sqNumber) : 0);
            ogscResume = new OGSCResume(data.toJsonStr());
        }
        // 清空vitalDataList记录
        vitalDataList.clear();
        // Both lists are final and shared across sessions, so clearing them here keeps records
        // from a previous read out of this one's report.
        dtoList.clear();
        // This lookup throws if deviceSetting, the slot bundle or key 1013 is missing, so calling
        // this method before the settings have loaded fails here.
        String dateBase = deviceSetting.getBundle(this.userIndex + "").getBundle("1013").getString("data");
        AppLogger.i(TAG, "readBpOgscData", "读取号位: " + userIndexList + " datebase: " + dateBase + " 读取配置信息: " + ogscResume + " , 执行OgscDevice.getVitalData");
        // 根据获取的设备设置信息，设置设备读取配置并读取对应数据
        ogscDevice.getVitalData(this.userIndex, ogscResume, vitalDataCallback);
    }

    /**
     * As in startBind, pairFileName stays empty if the type lookup throws. It also needs a device
     * already found by a scan.
     */
    public void startSync(Context context, String memberId, String deviceType, String sqNumber,String deviceName, ScanDevice device, DeviceListener listener) {
        // Unlike startBind, no scan runs here, and both deviceName and the starting sqNumber come
        // from the caller. The sqNumber argument is the resume point used when no cached value
        // exists.
        this.context = context;
        this.memberId = memberId;
        this.sqNumber = sqNumber;
        this.listener = listener;
        this.connectType = OgscConnectType.Sync;
        this.cancelFlag = false;
        this.vitalDataReceived = false;
        this.ogscDevice = null;
        this.disconnectCallback = null;
        this.pairFileName = "";
        try {
            IxdadexDeviceInfo deviceInfo = IxdadexDeviceInfo.getBFDeviceByUiType(deviceType);
            this.pairFileName = deviceInfo.getOgscPairFileName();
        } catch (Exception e) {
            AppLogger.e(TAG, "syncDevice", e.getMessage());
        }
        this.deviceName = deviceName;
        this.scannedDevice = device;
        AppLogger.i(TAG, "syncDevice", "开始连接同步设备");
        connectDevice(device);
    }

    /**
     * Creates the library device for the scanned device, makes sure the memory-map definitions
     * exist on disk, applies a fixed set of BLE parameters and starts the connect. The outcome
     * arrives in connectStateCallback.
     */
    private void connectDevice(ScanDevice device) {
        ogscDevice = OgscDeviceCreator.createDevice(0, device);
        Bundle settingProperties = new Bundle();
        // The path is the app files directory plus Memory_Map and the pair file name. With an
        // empty pairFileName it is the Memory_Map folder itself.
        String lpDefinitionFolderPath = context.getFilesDir() + "/Memory_Map/" + pairFileName;
        // When the folder is missing, the bundled Memory_Map.zip is extracted into the files
        // directory. An extraction failure is only printed, and the connect proceeds with the path
        // as set.
        if (!new File(lpDefinitionFolderPath).exists()) {
            try {
                FileUtil.prepareDirectory(new File(context.getFilesDir() + "/Memory_Map"));
                FileUtil.unzip(context.getAssets().open("Memory_Map.zip"), context.getFilesDir() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These keys and values are handed to the library unchanged through setDeviceParameter,
        // before connect is called.
        settingProperties.putString("wlpDefinitionFolderPath", lpDefinitionFolderPath);
        settingProperties.putBoolean("bleWaitBondedFlag", true);
        settingProperties.putBoolean("bleSelfAdvScanFlag", true);
        settingProperties.putBoolean("bleOsMessageFromBluetooth", false);
        settingProperties.putBoolean("bleCallRemoveBondFlag", false);
        settingProperties.putInt("bleUnstableConnectionTimeout", 1000);
        settingProperties.putInt("bleCallCreateBondRetryTimeout", 1000);
        settingProperties.putInt("keyConfigurationWaitMs", 0);
        settingProperties.putInt("bleCloseGattTimeout", 1000);
        settingProperties.putInt("bleAfterDiscoverServicesTimeout", 500);
        settingProperties.putInt("bleDoneDisconnectTimeout", 30000);
        settingProperties.putInt("bleConnectionOptimizationTimeOutMargin", 1000);
        settingProperties.putInt("bleUnstableConnectionRetryCount", 3);
        settingProperties.putInt("bleDiscoverServicesRetryInterval", 2000);
        settingProperties.putBoolean("bleAutoSetPinFlag", true);
        settingProperties.putInt("bleDoneDisconnectForRetryTimeout", 1000);
        settingProperties.putInt("bleConnectionOptimizationTimeOut", 6);
        settingProperties.putBoolean("bleAutoPairFlag", true);
        settingProperties.putInt("bleFirstConnectionWaitTimeOut", 500);
        settingProperties.putInt("bleDiscoverServiceTimeout", 13000);
        settingProperties.putInt("bleCallCreateBondLimitRetry", 3);
        settingProperties.putBoolean("bleCallCreateBondFlag", true);
        settingProperties.putBoolean("bleDuplicateConnection", true);
        settingProperties.putInt("bleDoneRemoveBondTimeout", 1000);
        settingProperties.putBoolean("bleWaitPairConfirmFlag", false);
        settingProperties.putInt("bleWaitConnectGattInterval", 0);
        settingProperties.putBoolean("wakeLockForConnect", true);
        settingProperties.putBoolean("bleCallRefreshFlag", false);
        settingProperties.putInt("bleCallCreateBondLimit", 5);
        settingProperties.putInt("bleConfirmedConnectedTimeout", 1000);
        settingProperties.putInt("bleGattCommunicationRetryInterval", 3000);
        settingProperties.putInt("wakeLockForConnectTimeout", 300000);
        settingProperties.putBoolean("bleForcedRemovebondForDisconnectTimeout", true);
        ogscDevice.setDeviceParameter(settingProperties);
        // 关闭日志追踪
        Bundle trackSettings = new Bundle();
        trackSettings.putBoolean("bleEnableTracking", false);
        BleDevice.setDefaultSettings(trackSettings);

        // Only a bind registers the Bluetooth state receiver, so turning the adapter off cancels a
        // bind but not a sync. The first connect argument is 1 for a bind and 0 for a sync, and
        // the other arguments are the same.
        if (connectType == OgscConnectType.Bind) {
            // 绑定：监听系统蓝牙状态
            registerStateReceiver();
            AppLogger.i(TAG, "connectDevice", "OGSCDevice bind connect start");
            ogscDevice.connect(1, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 60, connectStateCallback);
        } else {
            AppLogger.i(TAG, "connectDevice", "OGSCDevice sync connect start");
            ogscDevice.connect(0, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 60, connectStateCallback);
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered once per bind connect. Any earlier registration is removed first, and the
        // receiver is removed when Bluetooth is turned off or the device disconnects.
        unregisterStateReceiver();
        context.registerReceiver(bluetoothStateReceiver, filter);
        receiverContext = context;
    }

    /**
     * Does nothing when no receiver is registered. Clearing receiverContext makes a second call a
     * no-op instead of a second unregister.
     */
    private void unregisterStateReceiver() {
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(bluetoothStateReceiver);
            receiverContext = null;
        }
    }

    /**
     * Reacts only to the adapter turning off. It cancels the bind with no finish callback, which
     * still notifies onBindStopped, and ignores other states such as turning on.
     */
    final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the extra reads as 0, which does not equal STATE_OFF, so
                // such a broadcast is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    AppLogger.i(TAG, "BleDisconnectReceiver", "系统蓝牙断开");
                    cancelBind(null);
                    // Unregisters through the context it was registered with, not the context
                    // passed to onReceive.
                    unregisterStateReceiver();
                }
            }
        }
    };

    /**
     * Central state handler for both bind and sync. It logs and forwards every transition to the
     * listener. On success it starts the product-index read when the new state is 3. On state 1 it
     * releases the receiver, completes a pending disconnectDevice, and reports a passive
     * disconnect only after a finished read that was not cancelled.
     */
    private final OgscConnectCallback connectStateCallback = new OgscConnectCallback() {
        @Override
        public void onConnectStateChange(int oldState, int newState, int event, ErrorCode errorCode) {
            String errorMessage;
            // Here and in the other callbacks, the error branch depends on whether the mapped
            // message is empty, not on isSuccess. A zero code always yields an empty message.
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            OgscConnectionState oldConnectionState = OgscConnectionState.getState(oldState);
            OgscConnectionState newConnectionState = OgscConnectionState.getState(newState);
            OgscConnectionEvent connectionEvent = OgscConnectionEvent.getEvent(event);
            AppLogger.i(TAG, "onConnectStateChange", "isSuccess: " + isSuccess
                    + " errMsg: " + errorMessage
                    + " errCode: " + errorCode.getCode()
                    + " oldState: " + oldConnectionState.name()
                    + " newState: " + newConnectionState.name()
                    + " event: " + connectionEvent.name());
            listener.onConnectionStateChanged(oldConnectionState, newConnectionState);
            // The receiver is released on state 1 even when an error is also reported below, so a
            // failed bind connect stops listening for adapter changes.
            if (1 == newState) {
                unregisterStateReceiver();
            }
            if (!"".equals(errorMessage)) {
                // On error no further device call is started, so the chain stops at this step.
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                // State 3 is the only trigger for the rest of the chain: the product index first,
                // then the settings.
                if (3 == newState) {
                    AppLogger.i(TAG, "onConnectStateChange", "体脂设备连接成功，执行OgscDevice.getProductIndex");
                    ogscDevice.getProductIndex(productIndexCallback);
                }
                if (2 == newState) {
                    AppLogger.i(TAG, "onConnectStateChange", "体脂设备接続処理中");
                }
                if (1 == newState) {
                    AppLogger.i(TAG, "onConnectStateChange", "体脂设备切断 CancelFlag: " + cancelFlag);
                    if (disconnectCallback != null) {
                        disconnectCallback.onDisconnect();
                    }
                    if (!cancelFlag && vitalDataReceived) {
                        // 未取消且读取完成后的断开，通知被动断开
                        listener.onDisconnected();
                    }
                }
            }
        }
    };

    /**
     * Second step. It stores the product index as serialNumber, which is part of every cached key,
     * then requests the device settings.
     */
    private final OGSCOnGetProductIndexCallback productIndexCallback = new OGSCOnGetProductIndexCallback() {
        @Override
        public void onGetProductIndex(String deviceIndex, ErrorCode errorCode) {
            String errorMessage;
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetProductIndex", "isSuccess: " + isSuccess
                    + " errMsg: " + errorMessage
                    + " errCode: " + errorCode.getCode());
            if (!"".equals(errorMessage)) {
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                serialNumber = deviceIndex;
                AppLogger.i(TAG, "onGetProductIndex", "SerialNumber: " + serialNumber + " ，执行OgscDevice.getDeviceSetting");
                ogscDevice.getDeviceSetting(deviceSettingCallback);
            }
        }
    };

    /**
     * Third step. It stores the settings for readBodyOgscData and hands them to the listener; a
     * null bundle is stored and passed on as well. No further device call is made here, and the
     * chain resumes when readBodyOgscData is called.
     */
    private final OGSCOnGetDeviceSettingCallback deviceSettingCallback = new OGSCOnGetDeviceSettingCallback() {
        @Override
        public void onGetDeviceSetting(Bundle devSetting, ErrorCode errorCode) {
            String errorMessage;
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetDeviceSetting", "isSuccess: " + isSuccess
                    + " errMsg: " + errorMessage
                    + " errCode: " + errorCode.getCode());
            if (!"".equals(errorMessage)) {
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                deviceSetting = devSetting;
                if (devSetting != null) {
                    AppLogger.i(TAG, "onGetDeviceSetting", "devSetting: " + devSetting + " ，执行OgscDevice.onCheckSerialId");
                } else {
                    AppLogger.i(TAG, "onGetDeviceSetting", "devSetting is null ，执行OgscDevice.onCheckSerialId");
                }
                listener.onDeviceSettingLoaded(devSetting); // 通知设备设置已加载
            }
        }
    };

    /**
     * Receives the vital-data read. onGetVitalData runs once per record, then
     * onGetVitalDataCompleted runs and may write the user profile back. Byte progress reports are
     * ignored.
     */
    private final OGSCOnGetVitalDataResumeCallback vitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume resume, int receiveDataSuccessIndex, int receiveDataUndecryptIndex, ErrorCode errorCode) {
            String errorMessage;
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetVitalData", "vitalData: " + vitalData
                    + " isSuccess: " + isSuccess
                    + " errMsg: " + errorMessage
                    + " errCode: " + errorCode.getCode());
            if (!"".equals(errorMessage)) {
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                int totalNo; // 总data数据量
                int ordinalNo; // 该次获取data下标
                int sequenceNo; // 该次获取data序列号
                // The record for the current slot is looked up under the slot number as a string,
                // and a missing slot bundle throws here.
                Bundle userRecord = vitalData.getBundle(userIndex + "");
                totalNo = userRecord.getInt("totalNo");
                ordinalNo = userRecord.getInt("ordinalNo");
                sequenceNo = userRecord.getInt("sequenceNo");
                try {
                    // sqNumber only grows. With sqNumber "12" and records numbered 13 then 14, it
                    // ends as "14", and a lower number arriving later leaves it unchanged. A
                    // non-numeric sqNumber, including an empty one, is left as it is.
                    if (Integer.parseInt(sqNumber) < sequenceNo) {
                        sqNumber = sequenceNo + "";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                AppLogger.i(TAG, "onGetVitalData", "该次获取总数据量: " + totalNo + " 该次数据下标: " + ordinalNo + " 该次数据测量序列号: " + sequenceNo);
                // The first 14 characters are split into four digits and then five pairs of two,
                // and joined as yyyy-MM-dd HH:mm:ss. A shorter string throws from substring.
                String measurementTimeStamp = userRecord.getString("endDate");
                String date = measurementTimeStamp.substring(0, 4) + "-" + measurementTimeStamp.substring(4, 6) + "-" + measurementTimeStamp.substring(6, 8) + " "
                        + measurementTimeStamp.substring(8, 10) + ":" + measurementTimeStamp.substring(10, 12) + ":" + measurementTimeStamp.substring(12, 14);
                // Keys 0101, 0103, 0104, 0105, 0106 and 0107 are read without a presence check and
                // must exist. The optional keys further down default to -1 when they are absent.
                long l106 = userRecord.getBundle("0106").getLong("measurement");
                int exp106 = userRecord.getBundle("0106").getInt("exponent");
                // Scaled values are the measurement times ten to the exponent, rounded to one
                // decimal with rounding mode 4 (half up), and a negative measurement yields "0".
                // For example, measurement 235 with exponent -1 gives about 23.5, shown as "23.5".
                String bmi = l106 < 0 ? "0" : new BigDecimal(l106 * Math.pow(10, exp106)).setScale(1, 4).toString();
                long l104 = userRecord.getBundle("0104").getLong("measurement");
                // Values without an exponent are reported as the raw integer, and also as "0" when
                // negative.
                String basalMetabolism = l104 < 0 ? "0" : l104 + "";
                long l107 = userRecord.getBundle("0107").getLong("measurement");
                String bodyAge = l107 < 0 ? "0" : l107 + "";
                long l103 = userRecord.getBundle("0103").getLong("measurement");
                int exp103 = userRecord.getBundle("0103").getInt("exponent");
                String fatRate = l103 < 0 ? "0" : new BigDecimal(l103 * Math.pow(10, exp103)).setScale(1, 4).toString();
                long l101 = userRecord.getBundle("0101").getLong("measurement");
                int exp101 = userRecord.getBundle("0101").getInt("exponent");
                String weight = l101 < 0 ? "0" : new BigDecimal(l101 * Math.pow(10, exp101)).setScale(1, 4).toString();
                // 0108 可能缺失
                long l108 = -1;
                int exp108 = 0;
                if (userRecord.containsKey("0108")) {
                    Bundle bundle0108 = userRecord.getBundle("0108");
                    if (bundle0108 != null) {
                        // Here the getters take defaults, so a bundle without a measurement yields
                        // -1 and then "0", and a missing exponent keeps 0.
                        l108 = bundle0108.getLong("measurement", -1);
                        if (bundle0108.containsKey("exponent")) {
                            exp108 = bundle0108.getInt("exponent", 0);
                        }
                    }
                }
                String visceralFat = l108 < 0 ? "0" : new BigDecimal(l108 * Math.pow(10, exp108)).setScale(1, 4).toString();
                // From here each optional key starts at -1, so its absence produces "0" through
                // the same negative check. For the rate fields, the exponent is read together with
                // the measurement.
                long l102 = -1;
                if (userRecord.containsKey("0102")) {
                    l102 = userRecord.getBundle("0102").getLong("measurement");
                }
                String fatLevel = l102 < 0 ? "0" : l102 + "";
                long l10f = -1;
                if (userRecord.containsKey("010f")) {
                    l10f = userRecord.getBundle("010f").getLong("measurement");
                }
                String bmiLevel = l10f < 0 ? "0" : l10f + "";
                long l10a = -1;
                if (userRecord.containsKey("010a")) {
                    l10a = userRecord.getBundle("010a").getLong("measurement");
                }
                String skeletalMuscleLevel = l10a < 0 ? "0" : l10a + "";
                long l113 = -1;
                int exp113 = 0;
                if (userRecord.containsKey("0113")) {
                    l113 = userRecord.getBundle("0113").getLong("measurement");
                    exp113 = userRecord.getBundle("0113").getInt("exponent");
                }
                String upperLimbMuscleRate = l113 < 0 ? "0" : new BigDecimal(l113 * Math.pow(10, exp113)).setScale(1, 4).toString();
                long l114 = -1;
                if (userRecord.containsKey("0114")) {
                    l114 = userRecord.getBundle("0114").getLong("measurement");
                }
                String upperLimbMuscleLevel = l114 < 0 ? "0" : l114 + "";
                long l115 = -1;
                int exp115 = 0;
                if (userRecord.containsKey("0115")) {
                    l115 = userRecord.getBundle("0115").getLong("measurement");
                    exp115 = userRecord.getBundle("0115").getInt("exponent");
                }
                String trunkMuscleRate = l115 < 0 ? "0" : new BigDecimal(l115 * Math.pow(10, exp115)).setScale(1, 4).toString();
                long l116 = -1;
                if (userRecord.containsKey("0116")) {
                    l116 = userRecord.getBundle("0116").getLong("measurement");
                }
                String trunkMuscleLevel = l116 < 0 ? "0" : "" + l116;
                long l117 = -1;
                int exp117 = 0;
                if (userRecord.containsKey("0117")) {
                    l117 = userRecord.getBundle("0117").getLong("measurement");
                    exp117 = userRecord.getBundle("0117").getInt("exponent");
                }
                String lowerLimbMuscleRate = l117 < 0 ? "0" : new BigDecimal(l117 * Math.pow(10, exp117)).setScale(1, 4).toString();
                long l118 = -1;
                if (userRecord.containsKey("0118")) {
                    l118 = userRecord.getBundle("0118").getLong("measurement");
                }
                String lowerLimbMuscleLevel = l118 < 0 ? "0" : "" + l118;
                long l119 = -1;
                int exp119 = 0;
                if (userRecord.containsKey("0119")) {
                    l119 = userRecord.getBundle("0119").getLong("measurement");
                    exp119 = userRecord.getBundle("0119").getInt("exponent");
                }
                String wholeBodySubcutaneousFatRate = l119 < 0 ? "0" : new BigDecimal(l119 * Math.pow(10, exp119)).setScale(1, 4).toString();
                long l11a = -1;
                if (userRecord.containsKey("011a")) {
                    l11a = userRecord.getBundle("011a").getLong("measurement");
                }
                String wholeBodySubcutaneousFatLevel = l11a < 0 ? "0" : l11a + "";
                long l11b = -1;
                int exp11b = 0;
                if (userRecord.containsKey("011b")) {
                    l11b = userRecord.getBundle("011b").getLong("measurement");
                    exp11b = userRecord.getBundle("011b").getInt("exponent");
                }
                String upperLimbSubcutaneousFatRate = l11b < 0 ? "0" : new BigDecimal(l11b * Math.pow(10, exp11b)).setScale(1, 4).toString();
                long l11c = -1;
                if (userRecord.containsKey("011c")) {
                    l11c = userRecord.getBundle("011c").getLong("measurement");
                }
                String upperLimbSubcutaneousFatLevel = l11c < 0 ? "0" : l11c + "";
                long l11d = -1;
                int exp11d = 0;
                if (userRecord.containsKey("011d")) {
                    l11d = userRecord.getBundle("011d").getLong("measurement");
                    exp11d = userRecord.getBundle("011d").getInt("exponent");
                }
                String trunkSubcutaneousFatRate = l11d < 0 ? "0" : new BigDecimal(l11d * Math.pow(10, exp11d)).setScale(1, 4).toString();
                long l11e = -1;
                if (userRecord.containsKey("011e")) {
                    l11e = userRecord.getBundle("011e").getLong("measurement");
                }
                String trunkSubcutaneousFatLevel = l11e < 0 ? "0" : l11e + "";
                long l11f = -1;
                int exp11f = 0;
                if (userRecord.containsKey("011f")) {
                    l11f = userRecord.getBundle("011f").getLong("measurement");
                    exp11f = userRecord.getBundle("011f").getInt("exponent");
                }

                String lowerLimbSubcutaneousFatRate = l11f < 0 ? "0" : new BigDecimal(l11f * Math.pow(10, exp11f)).setScale(1, 4).toString();
                long l120 = -1;
                if (userRecord.containsKey("0120")) {
                    l120 = userRecord.getBundle("0120").getLong("measurement");
                }
                String lowerLimbSubcutaneousFatLevel = l120 < 0 ? "0" : l120 + "";
                long l109b = -1;
                if (userRecord.containsKey("0109")) {
                    l109b = userRecord.getBundle("0109").getLong("measurement");
                }
                String visceralFatLevel = l109b < 0 ? "0" : l109b + "";
                // Key 0105 is required like the first group, and a missing bundle throws before
                // the record is added.
                long l105 = userRecord.getBundle("0105").getLong("measurement");
                int exp105 = userRecord.getBundle("0105").getInt("exponent");
                String skeletalMusclesRate = l105 < 0 ? "0" : new BigDecimal(l105 * Math.pow(10, exp105)).setScale(1, 4).toString();
                // Java matches these arguments by position, so their order must follow
                // NativeBfDTO's constructor parameters. Every value is a string.
                NativeBfDTO nativeBfDTO = new NativeBfDTO(date, bmi, basalMetabolism, bodyAge, fatRate, weight, visceralFat, skeletalMusclesRate, fatLevel, bmiLevel, skeletalMuscleLevel, upperLimbMuscleRate, upperLimbMuscleLevel, trunkMuscleRate, trunkMuscleLevel, lowerLimbMuscleRate, lowerLimbMuscleLevel, wholeBodySubcutaneousFatRate, wholeBodySubcutaneousFatLevel, upperLimbSubcutaneousFatRate, upperLimbSubcutaneousFatLevel, trunkSubcutaneousFatRate, trunkSubcutaneousFatLevel, lowerLimbSubcutaneousFatRate, lowerLimbSubcutaneousFatLevel, visceralFatLevel);
                AppLogger.i(TAG, "onGetVitalData", "获取体脂数据: " + nativeBfDTO);
                // Records are only collected here. They are sorted, converted and reported in
                // saveVitalData, after the profile write.
                dtoList.add(nativeBfDTO);
            }
        }

        // Runs when the read finishes and does nothing unless isCommunicationCompleted is true. It
        // builds the profile bundle for the slot from birthDate, sex and the modified height. A
        // bind always writes it. A sync writes it only when the cached profile counter, raised by
        // one if the app profile changed, exceeds the counter the device reports under 1013.
        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> ogscResumes, Bundle bundle, boolean isCommunicationCompleted, ErrorCode errorCode) {
            String errorMessage;
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            AppLogger.i(TAG, "onGetVitalDataCompleted", "waitComplete: " + isCommunicationCompleted + " isSuccess: " + isSuccess + " errMsg: " + errorMessage + " errCode: " + errorCode.getCode());
            if (bundle != null) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle: " + bundle);
            } else {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle is null");
            }

            if (!"".equals(errorMessage)) {
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                if (isCommunicationCompleted) {
                    Bundle bundleToWrite = new Bundle();
                    Bundle user = new Bundle();
                    Bundle birth = new Bundle();
                    Bundle gender = new Bundle();
                    Bundle heightBundle = new Bundle();
                    // 基本信息-出生年月日
                    birth.putString("data", birthDate);
                    birth.putInt("exponent", 0);
                    birth.putInt("unit", 0);
                    user.putBundle("1005", birth);
                    // 基本信息-性别
                    gender.putString("data", sex);
                    gender.putInt("exponent", 0);
                    gender.putInt("unit", 0);
                    user.putBundle("1006", gender);

                    // appHeight keeps the unmodified app value for the change check below.
                    String appHeight = height;
                    // "170" becomes "1700" and is sent with exponent 1, while "170.5" becomes
                    // "170.50" and is sent with exponent 0. The field itself is overwritten, so
                    // from here on the height field carries the suffix.
                    height = height + "0";
                    AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "身高 mHeight is " + height);
                    int heightExponent = 1;
                    if (height.contains(".")) {
                        heightExponent = 0;
                    }
                    // 基本信息-身高
                    heightBundle.putString("data", height);
                    heightBundle.putInt("exponent", heightExponent);
                    heightBundle.putInt("unit", 4098);
                    user.putBundle("1007", heightBundle);
                    if (connectType == OgscConnectType.Bind) {
                        // 绑定，写入设备
                        bundleToWrite.putBundle(userIndex + "", user);
                    } else {
                        // 同步，判断是否需要写入设备
                        // 本地是否缓存的有数据
                        int lastDataBase = (int) PreferenceStore.get(context,
                                "datebase" + serialNumber + memberId + userIndex, 0);
                        // All cached values come from the previous saveVitalData for this device,
                        // member and slot. On a first sync they default to 0 and empty strings.
                        String lastBirth = (String) PreferenceStore.get(context,
                                "lastBirth" + serialNumber + memberId + userIndex, "");
                        String lastSex = (String) PreferenceStore.get(context,
                                "lastSex" + serialNumber + memberId + userIndex, "");
                        String cachedHeight = (String) PreferenceStore.get(context,
                                "lastHeight" + serialNumber + memberId + userIndex, "");
                        // This requires the completion bundle to hold the slot bundle with a
                        // numeric value under key 1013; a missing or non-numeric value throws.
                        int database = Integer.parseInt(bundle.getBundle(userIndex + "").getBundle("1013").getString("data"));
                        AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "database pre version lastDatebase " + lastDataBase + ";datebase " + database);
                        AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "pre 体脂本地数据 " + lastBirth + ";" + cachedHeight + ";" + lastSex);
                        AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "current 体脂本地数据 " + birthDate + ";" + height + ";" + sex);
                        // Birth and sex are compared as strings. Height is compared numerically to
                        // one decimal through sameHeight, using appHeight rather than the suffixed
                        // height.
                        if (!lastBirth.equals(birthDate) || !lastSex.equals(sex) || !sameHeight(cachedHeight, appHeight)) {
                            AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "数据更新了 lastDatabase version  " + lastDataBase);
                            lastDataBase++;
                        } else {
                            AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "APP数据无需更新");
                        }
                        AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted " + "database new version lastDatabase++ " + lastDataBase + ";database " + database);
                        // Cached 5, device 5, sex changed: 6 > 5, so the profile is written.
                        // Nothing changed: 5 > 5 is false, so the bundle stays empty. First sync
                        // with cached 0 and device 3: at most 1 > 3, so nothing is written.
                        if (lastDataBase > database) {
                            // 信息变化，需要写入设备
                            bundleToWrite.putBundle(userIndex + "", user);
                        }
                    }
                    AppLogger.i(TAG, "onGetVitalDataCompleted", "getVitalDataCompleted bundle: " + bundleToWrite);
                    // Set before the write, so a disconnect from this point on, including one
                    // during setDeviceSetting, reaches onDisconnected unless the session was
                    // cancelled.
                    vitalDataReceived = true;
                    // Called even with an empty bundle. Its callback supplies the settings that
                    // saveVitalData caches, so the final step depends on this call.
                    ogscDevice.setDeviceSetting(new ArrayList<>(Collections.singletonList(userIndex)), bundleToWrite, setDeviceSettingCallback);
                }
            }
        }

        @Override
        public void onReadByteProgress(int notifiedBytesLength, int totalBytesLength) {

        }
    };

    /**
     * Fourth step. On success it passes the returned settings to saveVitalData, which finishes the
     * session; on error the parsed records are not reported.
     */
    private final OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = new OGSCOnSetDeviceSettingCallback() {
        @Override
        public void onSetDeviceSetting(Bundle devSetting, Boolean setting, ErrorCode errorCode) {
            String errorMessage;
            boolean isSuccess = errorCode.isZero();
            if (isSuccess) {
                errorMessage = "";
            } else {
                errorMessage = getErrorMessage2(errorCode.getCode());
            }
            AppLogger.i(TAG, "onSetDeviceSetting", "setting: " + setting + " isSuccess: " + isSuccess + " errMsg: " + errorMessage + " errCode: " + errorCode.getCode());
            if (!"".equals(errorMessage)) {
                listener.onError(OgscErrorInfo.getErrorInfo(errorCode.getCode()), cancelFlag, deviceName);
            } else {
                saveVitalData(devSetting);
            }
        }
    };

    /**
     * Caches the device's profile values and counter, the sequence number and the device record,
     * then sorts the parsed records, converts them to maps and reports them. Missing setting
     * bundles leave the defaults: counter "0", empty birth and sex, and height "0" with exponent
     * "0".
     */
    private void saveVitalData(Bundle devSetting) {
        try {
            String lastDataBase = "0";
            String lastBirth = "";
            String lastSex = "";
            String lastHeight = "0";
            String exponent = "0";
            if (devSetting != null) {
                if (devSetting.getBundle(userIndex + "") != null) {
                    if (devSetting.getBundle(userIndex + "").getBundle("1013") != null) {
                        lastDataBase = devSetting.getBundle(userIndex + "").getBundle("1013").getString("data");
                    }
                    if (devSetting.getBundle(userIndex + "").getBundle("1005") != null) {
                        lastBirth = devSetting.getBundle(userIndex + "").getBundle("1005").getString("data");
                    }
                    if (devSetting.getBundle(userIndex + "").getBundle("1006") != null) {
                        lastSex = devSetting.getBundle(userIndex + "").getBundle("1006").getString("data");
                    }
                    if (devSetting.getBundle(userIndex + "").getBundle("1007") != null) {
                        lastHeight = devSetting.getBundle(userIndex + "").getBundle("1007").getString("data");
                    }
                    if (devSetting.getBundle(userIndex + "").getBundle("1007") != null) {
                        exponent = devSetting.getBundle(userIndex + "").getBundle("1007").getInt("exponent")+"";
                    }
                }
            }
            AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted "+" lastHeight " + lastHeight +";exponent " + exponent);
            // The height is rebuilt as data times ten to the exponent and stored as the string of
            // a double. Data 1700 with exponent -1 gives "170.0", which sameHeight later matches
            // with an app value of "170". A non-integer data string throws NumberFormatException,
            // which the outer catch reports as UN_KNOW.
            lastHeight = String.valueOf(Integer.parseInt(lastHeight) * Math.pow(10, Integer.parseInt(exponent)));// 设置同步数据到APP
            AppLogger.i(TAG, "onGetVitalDataCompleted", "体脂" + " VitalDataCompleted "+ "体脂同步数据 datebase " + lastDataBase + ";" + lastBirth + ";" + lastHeight + ";" + lastSex);
            // Integer.valueOf throws on a null or non-numeric counter, which also lands in the
            // outer catch before anything is sent to the listener.
            PreferenceStore.put(context, "datebase" + serialNumber + memberId + userIndex, Integer.valueOf(lastDataBase));
            PreferenceStore.put(context, "lastBirth" + serialNumber + memberId + userIndex, lastBirth);
            PreferenceStore.put(context, "lastSex" + serialNumber + memberId + userIndex, lastSex);
            PreferenceStore.put(context, "lastHeight" + serialNumber + memberId + userIndex, lastHeight);
            AppLogger.i(TAG, "onGetVitalDataCompleted", "缓存该设备读取数据下标：" + sqNumber + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
            // The sequence number and device record are saved in their own try, so a failure here
            // is only logged and the records are still reported.
            try {
                PreferenceStore.put(context, "SqNumber" + serialNumber + memberId + userIndex, Integer.parseInt(sqNumber));
                DeviceRecordStore.save(context,serialNumber,deviceName);
                AppLogger.i(TAG, "onGetVitalDataCompleted", "缓存该设备读取数据下标保存成功");
            } catch (Exception e) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "缓存该设备读取数据下标保存失败");
            }
            // Sorting uses NativeBfDTO's natural ordering, so Collections.sort requires the type
            // to be Comparable.
            Collections.sort(dtoList);
            List maps = dtoList.stream().map(nativeBfDTO -> convertToMap(nativeBfDTO)).collect(Collectors.toList());
            // Appends to the list cleared in readBodyOgscData, so it holds this read's records.
            vitalDataList.addAll(maps);
            // A bind reports onDeviceBound before the data. Both paths pass the profile values
            // cached from the device rather than the app's values, together with the final
            // sqNumber.
            if (connectType == OgscConnectType.Bind) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "绑定读取完成，同步到了: " + vitalDataList.size() + "条数据 SerialNumber: " + serialNumber + " UserIndex: " + userIndex + " SqNumber: " + sqNumber + " lastBirth: " + lastBirth + " lastSex: " + lastSex + " lastHeight: " + lastHeight);
                listener.onDeviceBound(deviceName); // 通知设备绑定成功（绑定用）
                listener.onVitalDataLoaded(vitalDataList, lastBirth, lastSex, lastHeight, sqNumber);// 通知体脂测量数据已加载（绑定用）
            } else {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "同步读取完成，同步到了: " + vitalDataList.size() + "条数据 SerialNumber: " + serialNumber + " UserIndex: " + userIndex + " SqNumber: " + sqNumber + " lastBirth: " + lastBirth + " lastSex: " + lastSex + " lastHeight: " + lastHeight);
                listener.onVitalDataLoaded(vitalDataList, lastBirth, lastSex, lastHeight, sqNumber);// 通知体脂测量数据已加载（同步用）
            }
        } catch (Exception e) {
            // Any exception in the steps above, such as a missing counter, is reported as UN_KNOW
            // with the current cancel flag.
            e.printStackTrace();
            listener.onError(OgscErrorInfo.UN_KNOW, cancelFlag, deviceName);
        }
    }

    /**
     * Delegates to NativeBfDTO.toMap and serves as the stream mapper in saveVitalData.
     */
    private static HashMap convertToMap(NativeBfDTO dto) {
        return dto.toMap();
    }

    /**
     * Compares two height strings as decimals rounded half up to one place, so "170" and "170.0"
     * match. If either fails to parse, such as an empty cached value on a first sync, it falls
     * back to plain string equality.
     */
    private static boolean sameHeight(String cached, String current) {
        try {
            return new BigDecimal(cached).setScale(1, 4).compareTo(new BigDecimal(current).setScale(1, 4)) == 0;
        } catch (RuntimeException e) {
            return cached.equals(current);
        }
    }


    /**
     * Ends the connection once for each subscription. It emits true at once when there is no
     * device or its state is already disconnected; otherwise it sets disconnectCallback and asks
     * the library to cancel. It then emits when connectCancel fails, or later when
     * connectStateCallback sees state 1. Only onNext is ever called.
     */
    public Observable<Boolean> disconnectDevice() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Throwable {
                if (ogscDevice == null || ogscDevice.getDeviceState() == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT.getState()) {
                    emitter.onNext(true);
                    return;
                }
                disconnectCallback = new DisconnectCallback() {
                    @Override
                    public void onDisconnect() {
                        emitter.onNext(true);
                    }
                };
                // connectCancel returns a code synchronously. A zero code leaves the emission to
                // the state callback.
                ErrorCode errorCode = ogscDevice.connectCancel();
                String errorMessage = "";
                if (!errorCode.isZero()) {
                    errorMessage = getErrorMessage2(errorCode.getCode());
                }
                AppLogger.log(TAG, "disconnectDevice", "isSuccess: " + errorCode.isZero() + "errMsg: " + errorMessage);
                if(!errorCode.isZero()){
                    emitter.onNext(true);
                }
            }
        });
    }

    /**
     * Hook shared by disconnectDevice, which sets it, and connectStateCallback, which runs it.
     */
    private interface DisconnectCallback {
        void onDisconnect();
    }

    /**
     * Completion hook for cancelBind, which accepts null and then skips it.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Holder class: the instance is created the first time getInstance touches it, and class
     * initialisation guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final BfDeviceConnectManager instance = new BfDeviceConnectManager();
    }

    public static BfDeviceConnectManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Maps a library error code to its OgscErrorInfo message. The callbacks treat an empty result
     * as success.
     */
    public String getErrorMessage2(long code) {
        return OgscErrorInfo.getErrorInfo(code).getErrorMessage();
    }

}
