/*
 * Runs one blood-glucose sync at a time. startSync picks a device path from the uiType of the
 * registered device and connects. When STATE_CONNECTED arrives, the matching connection callback
 * starts a read from a sequence number stored per binding and user. Read callbacks turn records
 * into maps, push them through BpChannelManager, save the next starting number when records
 * arrived and clear the syncing flag; failure callbacks report through the same manager and also
 * clear it. Meters on the fallback path first get a local GATT server whose readable
 * characteristic returns the phone's current time, and stopSync or disposeSync cancel a pending
 * delayed connect and disconnect any device object that is set.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import cn.com.elvodor.omronplus.ble.connect.bg.BGBleDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.OMRONBLEDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.oldbg.OMRONBLEOldDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.oldbg.OldBGBleDevice;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceCategory;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.business.Unit;
import cn.com.elvodor.omronplus.model.business.BGData;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bg.NativeBgDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBgSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleSyncFailCallDTO;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBGDevice;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 血糖同步管理类
 */
@SuppressLint("MissingPermission")
public class BgSyncManager {
    private static final String logTag = "rd5";
    /**
     * True from startSync until a read completes, a failure callback runs, or disposeSync runs;
     * startSync ignores calls while it is set.
     */
    private boolean syncing = false;
    /**
     * Only one of these three device fields is assigned per sync, after resetDevices clears all of
     * them; disposeSync disconnects each one that is non-null.
     */
    private OMRONBLEDevice bgDevice;
    private OldBGBleDevice oldBgDevice;
    private IxdadexGlucoseDevice gh83Device;
    /**
     * Copied from the registered SyncBGDevice; it forms part of the sequence-number preference key
     * and is sent with every success or failure notification.
     */
    private String bindName = "";
    private String uiType = "";
    /**
     * Identifiers hosted by the local GATT server for fallback-path meters; reads of this
     * characteristic are answered with the current time in onCharacteristicReadRequest.
     */
    private static final UUID serviceUuid = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    private static final UUID characteristicUuid = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    private String userId;
    /**
     * Chosen from uiType in startSync and checked by every callback branch; it stays null when the
     * lookup throws.
     */
    IxdadexDeviceInfo deviceInfo;
    /**
     * Pending 2-second delayed connect for GH83, kept so disposeSync can cancel it before the
     * connect happens.
     */
    Disposable delayDisposable;
    Context context;
    /**
     * Opened once and then reused for later syncs, because openGattServer2 only opens it while it
     * is null.
     */
    protected BluetoothGattServer gattServer;
    private BluetoothGattService gattService;

    public BgSyncManager() {
    }

    /**
     * Returns the shared instance; the holder class is initialized on the first call, which the
     * JVM does once and thread-safely.
     */
    public static BgSyncManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final BgSyncManager instance = new BgSyncManager();
    }

    private final String zeroId = "0";
    private final String oneId = "1";
    /**
     * Connection callback used by I_Sens_631, modern and GH83 devices; on connect it starts the
     * read, and during a sync it turns an unrequested disconnect into a failure.
     */
    private final OMRONBLEDevice.ConnectionCallback bgDeviceCallback = new OMRONBLEDevice.ConnectionCallback() {


        @Override
        public void onConnectionStateChange(OMRONBLEDeviceState status) {
            // Only I_Sens_631 or devices accepted by isModernGlucoseDevice can count as abnormal,
            // and only while bgDevice still reports connected with no disconnect requested.
            boolean isUnNormalDisconnect = (deviceInfo == IxdadexDeviceInfo.I_Sens_631 && bgDevice.connected && !bgDevice.disconnectRequested) || DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo) && bgDevice.connected && !bgDevice.disconnectRequested;
            AppLogger.info(logTag, "onConnectionStateChange", "onConnectionStateChange  status is " + status + " isUnNormalDisconnect: " + isUnNormalDisconnect);
            // The state is forwarded before any branching, so every transition is reported,
            // including the one that leads to a failure callback.
            BpChannelManager.getInstance().notifyConnectStateChange(OgscConnectionState.getState(status), OgscConnectionState.getState(status), uiType);
            if (status == OMRONBLEDeviceState.STATE_CONNECTED) {
                AppLogger.info(logTag, "onConnectionStateChange", "血糖同步 onConnectionStateChange  status STATE_CONNECTED ");
                int bgSequenceNum;
                // The starting number is stored under "SqNumber" + bindName + userId; when nothing
                // is stored, GH83 starts at 0 and the other devices at 1.
                if (deviceInfo == IxdadexDeviceInfo.GH83) {
                    bgSequenceNum = (int) PreferenceStore.get(context, "SqNumber" + bindName + userId, 0);
                } else {
                    bgSequenceNum = (int) PreferenceStore.get(context, "SqNumber" + bindName + userId, 1);

                }
                AppLogger.info(logTag, "onConnectionStateChange", "血糖同步 onConnectionStateChange  status STATE_CONNECTED SqNumber" + bindName + userId+"  is "+bgSequenceNum);
                AppLogger.info(logTag, "onConnectionStateChange", "血糖同步 onConnectionStateChange  status STATE_CONNECTED --bgSequenceNum is " + bgSequenceNum);
                // All three paths share gh83Callback for the read; only the device object that
                // reads differs.
                if (deviceInfo == IxdadexDeviceInfo.I_Sens_631) {
                    ((BGBleDevice)bgDevice).readData(bgSequenceNum, gh83Callback);
                }
                if (deviceInfo == IxdadexDeviceInfo.GH83) {
                    gh83Device.startReading(bgSequenceNum, gh83Callback);
                }
                if (DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
                    ((BGBleDevice)bgDevice).readData(bgSequenceNum, gh83Callback);
                }

            }
            // A disconnect while syncing becomes a failure only when it was unexpected; a
            // requested disconnect, or one after the read finished and cleared syncing, is
            // ignored.
            if (status == OMRONBLEDeviceState.STATE_DISCONNECTED && syncing) {
                if (isUnNormalDisconnect) {
                    AppLogger.info(logTag, "onConnectionStateChange", "血糖同步设备从设备侧异常断开执行失败回调。重置同步标识位，执行失败回调");
                    // Calls this callback's own onFailure, which reports the error, clears syncing
                    // and stops scanning.
                    onFailure(OMRONBLEErrMsg.IXDADEX_SDK_ConnectFail);
                }
            }
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            AppLogger.info(logTag, "bind", "bind onFail: " + error);
            BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(error.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BG.getType(), bindName));
            syncing = false;
            ScanManager2.getInstance().stopScan();
        }
    };
    private final OMRONBLEDevice.ReadCallback gh83Callback = new OMRONBLEDevice.ReadCallback() {

        @Override
        public void onProgress(int total, int now) {

        }

        @Override
        public void onDataReadComplete(List<BGData> receivedData) {

            AppLogger.info(logTag, "onDataReadComplete", "血糖同步 onDataReadComplete  " + receivedData.size());
            // Read before the update below, so it holds the starting value; it is used only in the
            // log further down.
            int sequenceNum = (int) PreferenceStore.get(context, "SqNumber" + bindName + userId, 1);
            // An empty batch leaves the stored number unchanged, so the next sync starts from the
            // same point.
            if (receivedData.size() > 0) {
                int mSequenceNum;
                // I_Sens_631 and modern devices store one past the last record, while other
                // devices such as GH83 store the last record's number itself: with a last record
                // of 42, the next sync starts from 43 or from 42 respectively.
                if (deviceInfo==IxdadexDeviceInfo.I_Sens_631||DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
                    mSequenceNum = receivedData.get(receivedData.size() - 1).getSequenceNumber() + 1;
                } else {
                    mSequenceNum = receivedData.get(receivedData.size() - 1).getSequenceNumber();
                }
                PreferenceStore.put(context, "SqNumber" + bindName + userId, mSequenceNum);
                AppLogger.info(logTag, "onDataReadComplete", "血糖同步 onDataReadComplete sequenceNum:" + mSequenceNum);
            }

            for (int i = 0; i < receivedData.size(); i++) {
                AppLogger.info(logTag, "onDataReadComplete", "血糖同步 Glucose:" + receivedData.get(i).getGlucoseConcentration());
                float glucoseConcentration;
                // I_Sens_631 values are divided by 100; every record is then tagged as mmol/L, and
                // the objects in receivedData are changed in place.
                if (deviceInfo==IxdadexDeviceInfo.I_Sens_631) {
                    glucoseConcentration = receivedData.get(i).getGlucoseConcentration() / 100;
                } else {
                    glucoseConcentration = receivedData.get(i).getGlucoseConcentration();
                }
                receivedData.get(i).setGlucoseConcentration(glucoseConcentration);
                receivedData.get(i).setUnit(Unit.UNIT_MMOLPL);
            }
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
            AppLogger.info(logTag, "onDataReadComplete", "血糖同步 onDataReadComplete  ---  sequenceNum --" + sequenceNum);
            // Each record becomes a map holding the formatted time, meal type, concentration and
            // ua, kept in receivedData order.
            for (int i = 0; i < receivedData.size(); i++) {
                BGData bgData = receivedData.get(i);
                NativeBgDTO bgDTO = new NativeBgDTO(DateUtil.formatDateTime(bgData.getTime().getTime()), bgData.getMeal().getType(),
                        bgData.getGlucoseConcentration(), bgData.getUa());
                arrayList.add(bgDTO.toMap());
            }
            NativeBleBgSyncSuccessCallDTO bgSyncSuccessCallDTO = new NativeBleBgSyncSuccessCallDTO(arrayList, bindName, uiType);
            BpChannelManager.getInstance().notifyBgSyncSuccess(bgSyncSuccessCallDTO);
            // Cleared only after the success notification has been sent.
            syncing = false;
            ScanManager2.getInstance().stopScan();
            AppLogger.info(logTag, "onDataReadComplete", "血糖同步结束");
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            AppLogger.info(logTag, "bind", "bind onFail: " + error);
            BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(error.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BG.getType(), bindName));
            syncing = false;
            ScanManager2.getInstance().stopScan();
        }
    };


    /**
     * Clears all device fields so that the callbacks and disposeSync only see the device created
     * by the current startSync.
     */
    private void resetDevices() {
        bgDevice = null;
        gh83Device = null;
        oldBgDevice = null;
    }

    /**
     * Starts a sync unless one is running. The device must be registered with SyncDeviceManager
     * under its Bluetooth name, because its bindName and uiType drive all later branching; results
     * arrive later through the callbacks.
     */
    public void startSync(Context mContext, BluetoothDevice device, String mUserId) {
        this.context = mContext;
        this.userId = mUserId;

        if (syncing) {
            return;
        }
        resetDevices();
        syncing = true;
        boolean bleBonded = false;
        SyncBGDevice bgDevice = SyncDeviceManager.getInstance().getBgDevice(device.getName());
        bindName = bgDevice.getBindLocalName();
        uiType = bgDevice.getUiType();
        deviceInfo = null;
        // An unknown uiType leaves deviceInfo null instead of stopping the sync.
        try {
            deviceInfo = IxdadexDeviceInfo.getBGDeviceByUiType(uiType);
        } catch (Exception ignored) {
        }
        // A non-GH83 device with no bond gets a pairing request through reflection, and the sync
        // goes on without waiting; bleBonded is true only when the device was already bonded on
        // entry, and only the fallback path uses it.
        if (deviceInfo != IxdadexDeviceInfo.GH83 && device.getBondState() == BluetoothDevice.BOND_NONE) {
            AppLogger.info(logTag, "sync", "血糖设备未绑定 - BluetoothDevice.BOND_NONE");
            try {
                ReflectionUtils.invokeMethod(device, "createBond", (Class[]) null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            AppLogger.info(logTag, "sync", "血糖设备已绑定过");
            bleBonded = true;
        }

        if (deviceInfo == IxdadexDeviceInfo.I_Sens_631) {
            AppLogger.info(logTag, "sync", "血糖同步 F040");
            this.bgDevice = new BGBleDevice(device, mContext);
            this.bgDevice.connect(bgDeviceCallback, false);
        } else if (deviceInfo == IxdadexDeviceInfo.GH83) {
            AppLogger.info(logTag, "sync", "血糖同步 GH83");
            // GH83 connects after a 2000 ms timer that is delivered on the main thread; the
            // Disposable lets disposeSync cancel a connect that has not happened yet.
            delayDisposable = Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long o) throws Throwable {
                    gh83Device = new IxdadexGlucoseDevice(device, context);
                    gh83Device.connect(bgDeviceCallback, false);
                }
            });
        } else if (DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)){
            AppLogger.info(logTag, "sync", "血糖同步 "+deviceInfo.getUiType());
            this.bgDevice = new BGBleDevice(device, mContext);
            this.bgDevice.connect(bgDeviceCallback, false);
        } else {
            // Fallback path: the GATT server is opened before connecting, so its time
            // characteristic already exists when the meter reads it.
            AppLogger.info(logTag, "sync", "血糖同步 124 | 125");
            oldBgDevice = new OldBGBleDevice(device, mContext);
            openGattServer2(mContext);
            oldBgDevice.connect(oldDeviceCallback, bleBonded, false);
        }
    }

    /**
     * Clears syncing at once, but the returned Observable disconnects only when it is subscribed.
     */
    public Observable<Boolean> stopSync() {
        syncing = false;
        return disposeSync();
    }

    /**
     * Cold Observable: on subscribe it cancels a pending GH83 connect, disconnects each non-null
     * device, clears syncing and emits a single true without calling onComplete.
     */
    public Observable<Boolean> disposeSync() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Throwable {
                if (delayDisposable != null) {
                    if (!delayDisposable.isDisposed()) {
                        delayDisposable.dispose();
                    }
                }
                if (bgDevice != null) {
                    bgDevice.disconnect();
                }
                if (oldBgDevice != null) {
                    oldBgDevice.disconnect();
                }
                if (gh83Device != null) {
                    gh83Device.disconnect();
                }
                syncing = false;
                emitter.onNext(true);
            }
        });
    }


    /**
     * Opens the server and adds the service only on the first call; later calls reuse them.
     */
    private void openGattServer2(Context context) {
        if (gattServer == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
            setupGattService();
        }
    }


    private void setupGattService() {
        if (gattServer == null) {
            AppLogger.info(logTag, "setService", "setService mGattServer == null ");
            return;
        }
        AppLogger.info(logTag, "setService", "mGattServer != null");
        // Any existing service with the same UUID is removed first, so the server never hosts it
        // twice.
        BluetoothGattService oldService = gattServer.getService(serviceUuid);
        if (oldService != null) {
            gattServer.removeService(oldService);
        }
        // A single read-only characteristic; its value is filled only when a read request arrives.
        BluetoothGattCharacteristic myCharacteristic1 =
                new BluetoothGattCharacteristic(characteristicUuid,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);
        gattService = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(myCharacteristic1);
        gattServer.addService(gattService);
    }

    /**
     * Server callbacks; apart from the characteristic read handler, they only log and defer to the
     * base class.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {

        // Offer the device a characteristic when it asks for it.
        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            AppLogger.info(logTag, "onCharacteristicReadRequest", "Our gatt characteristic was read.");
            // Only the time characteristic is filled here; a read of any other characteristic is
            // answered with its current value at the requested offset.
            if (characteristic.getUuid().equals(characteristicUuid)) {
                AppLogger.info(logTag, "onCharacteristicReadRequest", "Our gatt characteristic was read.  begin");
                // Calendar实例
                Calendar calendar = Calendar.getInstance();
                // 年
                int year = calendar.get(Calendar.YEAR);
                // 月 (0-11，需要+1)
                int month = calendar.get(Calendar.MONTH) + 1;
                // 日
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // 时 (24小时制)
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // 分
                int minute = calendar.get(Calendar.MINUTE);
                // 秒
                int second = calendar.get(Calendar.SECOND);

                // Converts Calendar's Sunday=1 through Saturday=7 into Monday=1 through Sunday=7:
                // Monday 2 becomes 1, and Sunday 1 becomes 0 and is then mapped to 7.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // Calendar的周日是1，周一到周六是2-7，所以需要调整
                if (dayOfWeek == 0) {
                    dayOfWeek = 7; // 周日
                }
                byte[] mCharacteristicBytes =
                        new byte[10];
                // The zeroed 10-byte array sets the value length first, so the writes below at
                // offsets up to 9 fit; bytes 8 and 9 stay zero.
                characteristic.setValue(mCharacteristicBytes);
                // FORMAT_UINT16 writes the year low byte first into bytes 0 and 1; the month above
                // was already shifted into 1 to 12.
                characteristic.setValue(year, BluetoothGattCharacteristic.FORMAT_UINT16, 0);//year
                characteristic.setValue(month, BluetoothGattCharacteristic.FORMAT_UINT8, 2);//month
                characteristic.setValue(day, BluetoothGattCharacteristic.FORMAT_UINT8, 3);//day
                characteristic.setValue(hour, BluetoothGattCharacteristic.FORMAT_UINT8, 4);//hour
                characteristic.setValue(minute, BluetoothGattCharacteristic.FORMAT_UINT8, 5);//minute
                characteristic.setValue(second, BluetoothGattCharacteristic.FORMAT_UINT8, 6);//second
                characteristic.setValue(dayOfWeek, BluetoothGattCharacteristic.FORMAT_UINT8, 7);//dayOfWeek
                characteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                characteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                AppLogger.info(logTag, "onCharacteristicReadRequest", "Our gatt characteristic was read.  end");
                // The response below carries offset 9 together with the full 10-byte value.
                offset = 9;
            }
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            // Each read request gets one response, sent after the base-class handler returns.
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset, characteristic.getValue());

        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            AppLogger.info(logTag, "onCharacteristicWriteRequest", "We have received a write request for one of our hosted characteristics");
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            AppLogger.info(logTag, "onConnectionStateChange", "Our gatt server connection state changed, new state ");
            AppLogger.info(logTag, "onConnectionStateChange", Integer.toString(newState));
            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            AppLogger.info(logTag, "onDescriptorReadRequest", "Our gatt server descriptor was read.");
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            AppLogger.info(logTag, "onDescriptorWriteRequest", "Our gatt server descriptor was written.");
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            AppLogger.info(logTag, "onExecuteWrite", "Our gatt server on execute write.");
            super.onExecuteWrite(device, requestId, execute);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            AppLogger.info(logTag, "onServiceAdded", "Our gatt server service was added.");
            super.onServiceAdded(status, service);
        }

    };


    /**
     * Callback for the fallback path: on connect it reads from the stored number, which defaults
     * to 0; unlike bgDeviceCallback, it never turns disconnects into failures.
     */
    private final OMRONBLEOldDevice.ConnectionCallback oldDeviceCallback = new OMRONBLEOldDevice.ConnectionCallback() {
        @Override
        public void onConnectionStateChange(OMRONBLEDeviceState status) {
            AppLogger.info(logTag, "onConnectionStateChange", "onConnectionStateChange  ---" + status);
            BpChannelManager.getInstance().notifyConnectStateChange(OgscConnectionState.getState(status), OgscConnectionState.getState(status), uiType);
            if (status == OMRONBLEDeviceState.STATE_CONNECTED) {
                int bgSequenceNum = (int) PreferenceStore.get(context, "SqNumber" + bindName + userId, 0);
                AppLogger.info(logTag, "onConnectionStateChange", "onConnectionStateChange  ---  STATE_CONNECTED -- " + bgSequenceNum);
                oldBgDevice.readData(bgSequenceNum, oldBgCallback);
            }
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            AppLogger.info(logTag, "bind", "bind onFail: " + error);
            BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(error.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BG.getType(), bindName));
            syncing = false;
            ScanManager2.getInstance().stopScan();
        }
    };
    private final OMRONBLEDevice.ReadCallback oldBgCallback = new OMRONBLEDevice.ReadCallback() {
        @Override
        public void onProgress(int total, int now) {

        }

        @Override
        public void onDataReadComplete(List<BGData> receivedData) {

            AppLogger.info(logTag, "onDataReadComplete", "血糖 onDataReadComplete  " + receivedData.size());

            int sequenceNum = (int) PreferenceStore.get(context, "SqNumber" + bindName + userId, 1);
            if (receivedData.size() > 0) {
                // Stores one past the last record: a last record of 42 makes the next sync start
                // from 43, and an empty batch leaves the stored value unchanged.
                int mSequenceNum = receivedData.get(receivedData.size() - 1).getSequenceNumber() + 1;
                PreferenceStore.put(context, "SqNumber" + bindName + userId, mSequenceNum);
                Log.i(logTag, "onDataReadComplete sequenceNum:" + mSequenceNum);
            }
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
            AppLogger.info(logTag, "onConnectionStateChange", "onDataReadComplete  ---  sequenceNum --" + sequenceNum);
            for (int i = 0; i < receivedData.size(); i++) {
                BGData bgData = receivedData.get(i);
                NativeBgDTO bgDTO = new NativeBgDTO(DateUtil.formatDateTime(bgData.getTime().getTime()), bgData.getMeal().getType(),
                        Math.round(bgData.getGlucoseConcentration() * 10) / 10f, bgData.getUa());
                arrayList.add(bgDTO.toMap());
            }
            NativeBleBgSyncSuccessCallDTO bgSyncSuccessCallDTO = new NativeBleBgSyncSuccessCallDTO(arrayList, bindName, uiType);
            BpChannelManager.getInstance().notifyBgSyncSuccess(bgSyncSuccessCallDTO);
            syncing = false;
            ScanManager2.getInstance().stopScan();
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            AppLogger.info(logTag, "bind", "bind onFail: " + error);
            BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(error.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BG.getType(), bindName));
            syncing = false;
            ScanManager2.getInstance().stopScan();
        }
    };
}
