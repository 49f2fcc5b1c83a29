/*
 * Binds a Bluetooth blood-glucose meter: startBind resolves the meter model from a UI type and
 * starts a scan filtered by name prefix. The first matching result removes the scan listeners and
 * connects through one of four device wrappers. The matching connection callback then starts a
 * full data read on connect, except for gh83Device, whose read is started separately through
 * requestGh83Data. A completed read stores a per-device sequence number in preferences, turns the
 * readings into maps and reports bind success to BleBindPlugin, while scan, connection and read
 * errors are reported as bind failures. The shared cancelled flag is set by cancelConnect or by
 * the adapter turning off and cleared only by startBind; once set, the scan-error, connection and
 * read callbacks drop their results. For the older meters a local GATT server that answers Current
 * Time reads is opened before connecting.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.com.elvodor.omronplus.ble.connect.bg.BGBleDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.OMRONBLEDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.oldbg.OMRONBLEOldDevice;
import cn.com.elvodor.omronplus.ble.connect.bg.oldbg.OldBGBleDevice;
import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.FlutterBleError;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.business.Unit;
import cn.com.elvodor.omronplus.model.business.BGData;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bg.NativeBgDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBgBindSuccessCallDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class GlucoseDeviceBinder {
    private static final String TAG = "vm";
    Context context;
    /**
     * Resolved from the UI type in startBind; it picks the connection path in onDeviceFound, the
     * read started on connect, the sequence-number rule and the glucose scaling. If the lookup
     * throws, it keeps its previous value, which is null on a first bind.
     */
    IxdadexDeviceInfo deviceInfo = null;
    /**
     * Taken from the found device's name and sent in both success and failure results; it is also
     * part of the preference key for the stored sequence number. startBind resets it to empty.
     */
    private String deviceName = "";
    /**
     * Caller-supplied key appended after the device name, so the preference key reads "SqNumber" +
     * deviceName + bindKey.
     */
    private String bindKey = "";
    /**
     * Only one of these four wrappers is assigned per found device, chosen from deviceInfo.
     * clearDevices nulls all four at the start of each bind and after a cancel, and cancelConnect
     * disconnects whichever one is non-null.
     */
    private BGBleDevice modernBleDevice;
    private BGBleDevice bgDevice;
    private IxdadexGlucoseDevice gh83Device;
    private OldBGBleDevice oldBgDevice;
    /**
     * Set by cancelConnect and by Bluetooth switching off; startBind sets it back to false.
     */
    boolean cancelled = false;
    /**
     * Guards unregisterStateReceiver, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered; the cancel, success and
     * adapter-off paths can each try to unregister it.
     */
    private boolean stateReceiverRegistered = false;

    /**
     * 系统蓝牙状态监听
     */
    final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast without the extra reads as 0, which is not STATE_OFF, so it is
                // ignored, as are the turning-on, turning-off and on states.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Set before the failure is reported, so device callbacks arriving after the
                    // radio goes down are dropped instead of sending a second result.
                    cancelled = true;
                    AppLogger.i(TAG, "BleDisconnectReceiver", "系统蓝牙断开");
                    unregisterStateReceiver();
                    BleBindPlugin.getInstance().notifyBindFail(FlutterBleError.BLUE_TOOTH_UN_OPEN, new NativeBleDeviceInfoCallDTO());
                }
            }
        }
    };

    /**
     * Called from onDeviceFound, so adapter-off is watched only once a device has been found and a
     * connection is being opened; the flag lets each exit path unregister it at most once.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);
        stateReceiverRegistered = true;
    }

    private void unregisterStateReceiver() {
        if (stateReceiverRegistered) {
            stateReceiverRegistered = false;
            context.unregisterReceiver(bluetoothStateReceiver);
        }
    }

    /**
     * Handles the first scan result that matches the requested name prefix; unlike the other
     * callbacks it does not check cancelled.
     */
    ScanListener3 scanFoundListener = new ScanListener3() {
        @Override
        public void onDeviceFound(ScanDevice device, final String deviceNameLocal, final IxdadexScanManager.ScanType scanType, boolean isFiltered) {

            // Removes both scan listeners first, so further results from the same scan cannot
            // start a second connection.
            registerScanCallbacks();
            AppLogger.i(TAG, "bindDevice", "扫描到需要绑定的设备: " + deviceNameLocal);
            // Looks up the adapter's BluetoothDevice by the scanned address, so the device
            // wrappers are given a platform device object.
            BluetoothDevice device1 = ((BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE))
                    .getAdapter().
                    getRemoteDevice(device.getAddress());
            // isBond becomes true only for an already bonded device, and only the older-device
            // connect receives it.
            boolean isBond = false;
            if (deviceInfo != IxdadexDeviceInfo.GH83 && device1.getBondState() == BluetoothDevice.BOND_NONE) {
                AppLogger.i(TAG, "bind", "血糖设备未绑定 - BluetoothDevice.BOND_NONE");
                try {
                    BluetoothBondUtil.removeBond(device1.getClass(), device1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                AppLogger.i(TAG, "bind", "血糖设备已绑定过");
                isBond = true;
            }
            deviceName = device1.getName();
            registerStateReceiver();

            // Checked in this order: I_Sens_631 and modern models use BGBleDevice, GH83 uses
            // IxdadexGlucoseDevice, and any other model falls to OldBGBleDevice with the time
            // server opened first. The first three share bgConnectionCallback.
            if (deviceInfo == IxdadexDeviceInfo.I_Sens_631) {
                AppLogger.i(TAG, "bind", "血糖同步 F040");
                bgDevice = new BGBleDevice(device1,
                        context);
                bgDevice.connect(bgConnectionCallback, false);
            } else if (deviceInfo == IxdadexDeviceInfo.GH83) {
                gh83Device = new IxdadexGlucoseDevice(device1, context);
                gh83Device.connect(bgConnectionCallback, false);
            } else if (DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
                modernBleDevice = new BGBleDevice(device1, context);
                modernBleDevice.connect(bgConnectionCallback, false);
            } else {
                AppLogger.i(TAG, "bind", "血糖同步 124 | 125");
                oldBgDevice = new OldBGBleDevice(
                        device1, context);
                // The GATT server is opened before the connect call, so the Current Time service
                // is already hosted when the connection starts.
                openGattServer3(context);
                oldBgDevice.connect(oldBgConnectionCallback, isBond, false);
            }
        }
    };
    ScanErrorListener scanErrorListener = new ScanErrorListener() {
        @Override
        public void onScanError(OgscErrorInfo errorInfo) {
            // Also removes both listeners, so an error ends this bind's scan subscription; a
            // cancelled bind reports nothing further.
            registerScanCallbacks();
            if (cancelled) {
                return;
            }
            AppLogger.i(TAG, "bindDevice", "扫描要绑定的设备失败errorInfo: " + errorInfo);
            BleBindPlugin.getInstance().notifyBindFail(errorInfo.getFlutterBleError(), new NativeBleDeviceInfoCallDTO());

        }
    };

    /**
     * Removes both scan listeners from ScanManager2; startBind adds them again for the next bind.
     */
    private void registerScanCallbacks() {
        ScanManager2.getInstance().removeScanListener(scanFoundListener);
        ScanManager2.getInstance().removeScanErrorListener(scanErrorListener);
    }

    protected BluetoothGattServer gattServer;
    /**
     * Bluetooth SIG Current Time Service (0x1805) and its Current Time characteristic (0x2A2B),
     * hosted locally only on the older-meter path.
     */
    private static final UUID CURRENT_TIME_SERVICE_UUID = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    private static final UUID CURRENT_TIME_CHARACTERISTIC_UUID = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");
    private BluetoothGattService gattService;

    /**
     * Any existing Current Time service is removed before a fresh one is added, so repeated setup
     * does not register the service twice; with no server open it only logs.
     */
    private void setupGattService() {
        if (gattServer == null) {
            AppLogger.i(TAG, "setService", "setService mGattServer == null ");
        } else {
            AppLogger.i(TAG, "setService", "mGattServer != null");
            BluetoothGattService currentService = gattServer.getService(CURRENT_TIME_SERVICE_UUID);
            if (currentService != null) {
                gattServer.removeService(currentService);
            }
            BluetoothGattCharacteristic currentTimeCharacteristic = new BluetoothGattCharacteristic(CURRENT_TIME_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            gattService = new BluetoothGattService(CURRENT_TIME_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            gattService.addCharacteristic(currentTimeCharacteristic);
            gattServer.addService(gattService);
        }
    }

    /**
     * Only reads are answered with data; the other overrides log and then defer to the default
     * implementation.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        @SuppressLint("MissingPermission")
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            AppLogger.i(TAG, "onCharacteristicReadRequest", "Our gatt characteristic was read.");
            // For the Current Time characteristic, the value is rebuilt from the phone's local
            // clock on every read.
            if (characteristic.getUuid().equals(CURRENT_TIME_CHARACTERISTIC_UUID)) {
                AppLogger.i(TAG, "onCharacteristicReadRequest", "Our gatt characteristic was read. " + " begin");
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so March (2) is sent as 3.
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int currentSecond = calendar.get(Calendar.SECOND);
                // Calendar counts Sunday as 1 through Saturday as 7, so subtracting 1 gives Monday
                // 1 to Saturday 6 and Sunday 0.
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Sunday is sent as 7
                if (currentDayOfWeek == 0) {
                    currentDayOfWeek = 7;
                }
                // The value is sized to ten bytes first, so each offset write below lands inside
                // it: the year as a uint16 in bytes 0 and 1, then month, day, hour, minute, second
                // and day of week, and zeros in bytes 8 and 9.
                byte[] currentTime = new byte[10];
                characteristic.setValue(currentTime);
                characteristic.setValue(currentYear, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                characteristic.setValue(currentMonth, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                characteristic.setValue(currentDay, BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                characteristic.setValue(currentHour, BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                characteristic.setValue(currentMinute, BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                characteristic.setValue(currentSecond, BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                characteristic.setValue(currentDayOfWeek, BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                characteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                characteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                AppLogger.i(TAG, "onCharacteristicReadRequest", "Our gatt characteristic was read. " + " end");
                offset = 9;
            }
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            // The response reports GATT_SUCCESS and carries the characteristic's current value,
            // whichever characteristic was requested.
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                 int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset,
                                                 byte[] value) {
            AppLogger.i(TAG, "onCharacteristicWriteRequest", "We have received a write request for one of our hosted characteristics");
            super.onCharacteristicWriteRequest(device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device,
                                            int requestId, int offset, BluetoothGattDescriptor descriptor) {
            AppLogger.i(TAG, "onDescriptorReadRequest", "Our gatt server descriptor was read.");
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device,
                                             int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset,
                                             byte[] value) {
            AppLogger.i(TAG, "onDescriptorWriteRequest", "Our gatt server descriptor was written.");
            super.onDescriptorWriteRequest(device, requestId, descriptor,
                    preparedWrite, responseNeeded, offset, value);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            AppLogger.i(TAG, "onServiceAdded", "Our gatt server service was added.");
            super.onServiceAdded(status, service);
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            AppLogger.i(TAG, "onConnectionStateChange", "Our gatt server connection state changed, new state ");
            AppLogger.i(TAG, "onConnectionStateChange", Integer.toString(newState));
            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId,
                                   boolean execute) {
            AppLogger.i(TAG, "onExecuteWrite", "Our gatt server on execute write.");
            super.onExecuteWrite(device, requestId, execute);
        }
    };

    /**
     * Opens the server only when none is open yet; later older-meter binds reuse it together with
     * its service.
     */
    private void openGattServer3(Context context) {
        if (gattServer == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
            setupGattService();
        }
    }

    /**
     * Only drops the references to all four wrappers without disconnecting them; cancelConnect
     * disconnects them before calling this.
     */
    private void clearDevices() {
        bgDevice = null;
        gh83Device = null;
        modernBleDevice = null;
        oldBgDevice = null;
    }

    /**
     * Must run before any other method, since it sets the context used by the scan listener, the
     * receiver and the preference writes. It resets per-bind state, resolves the model and starts
     * a bind scan filtered by the model's local-name prefix.
     */
    public void startBind(Context context, String uiType, String bindKey) {
        AppLogger.i(TAG, "bind", "bind start");
        clearDevices();
        cancelled = false;
        this.bindKey = bindKey;
        this.context = context;
        deviceName = "";
        // If the model lookup throws, this array stays empty and the scan request is built from an
        // empty prefix list.
        String[] requestPrefixs = {};

        try {
            deviceInfo = IxdadexDeviceInfo.getBGDeviceByUiType(uiType);
            requestPrefixs = new String[]{deviceInfo.getBindLocalNamePrefix()};
        } catch (Exception e) {
            AppLogger.e(TAG, "bindDevice", e.getMessage());
        }
        ScanRequest request = new ScanRequest(Arrays.asList(requestPrefixs), OgscScanEvent.BIND);
        AppLogger.i(TAG, "bindDevice", "绑定扫描开始blesmart：" + Arrays.toString(requestPrefixs));
        // Listeners are added before execute so no result or error is missed; they stay attached
        // until a result, an error or cancelConnect removes them.
        ScanManager2.getInstance()
                .addScanListener(scanFoundListener)
                .addScanErrorListener(scanErrorListener)
                .execute(request);
    }


    /**
     * cancelled is set first so any connection or read callback already in flight is dropped. The
     * devices are disconnected and the cancel is reported only after the scan has stopped.
     */
    public void cancelConnect() {
        cancelled = true;
        AppLogger.log(TAG, "cancelConnect", "主动取消设备连接");
        registerScanCallbacks();
        //停止扫描
        ScanRequest request = new ScanRequest(OgscScanEvent.STOP);
        ScanManager2.getInstance()
                .addScanStopCallback(new ScanStopCallback() {
                    @Override
                    public void onScanStopped() {
                        // The stop callback removes itself, so a later scan stop does not repeat
                        // this teardown.
                        ScanManager2.getInstance().removeScanStopCallback(this);
                        if (bgDevice != null) {
                            bgDevice.disconnect();
                        }
                        if (oldBgDevice != null) {
                            oldBgDevice.disconnect();
                        }

                        if (gh83Device != null) {
                            gh83Device.disconnect();
                        }

                        if (modernBleDevice != null) {
                            modernBleDevice.disconnect();
                        }
                        clearDevices();

                        unregisterStateReceiver();
                        AppLogger.i(TAG, "bind", "cancelSuccess");
                        BleBindPlugin.getInstance().notifyBindCancelSuccess();
                    }
                })
                .execute(request);
    }

    /**
     * Disconnects only the gh83Device wrapper, leaving cancelled, the device reference and the
     * state receiver unchanged.
     */
    public void disconnectGh83(){
        if (gh83Device != null) {
            gh83Device.disconnect();
        }
    }

    /**
     * Shared by the I_Sens_631, GH83 and modern wrappers.
     */
    private final OMRONBLEDevice.ConnectionCallback bgConnectionCallback = new OMRONBLEDevice.ConnectionCallback() {

        @Override
        public void onConnectionStateChange(OMRONBLEDeviceState status) {
            if (cancelled) {
                return;
            }
            // Evaluated on every state change that is not cancelled, and it also clears the
            // wrapper's connected flag.
            boolean isUnNormalDisconnect = checkUnexpectedDisconnect();
            AppLogger.i(TAG, "onConnectionStateChange", "onConnectionStateChange  " + "status is " + status.name() + " isUnNormalDisconnect: " + isUnNormalDisconnect);
            // The same mapped state is passed as both arguments.
            BleBindPlugin.getInstance().notifyConnectStateChange(OgscConnectionState.getState(status), OgscConnectionState.getState(status));
            if (status == OMRONBLEDeviceState.STATE_CONNECTED) {
                // Only I_Sens_631 and modern models start reading on connect; a GH83 connection
                // waits for requestGh83Data.
                if (deviceInfo == IxdadexDeviceInfo.I_Sens_631) {
                    bgDevice.readData(-1, bgReadCallback);
                }
                if (DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
                    modernBleDevice.readData(-1, bgReadCallback);
                }
            }
            // A disconnect becomes a bind failure only when checkUnexpectedDisconnect found the
            // wrapper still marked connected and not closed.
            if (status == OMRONBLEDeviceState.STATE_DISCONNECTED && isUnNormalDisconnect) {
                AppLogger.i(TAG, "onConnectionStateChange", "血糖绑定设备从设备侧异常断开执行失败回调");
                onFailure(OMRONBLEErrMsg.IXDADEX_SDK_ConnectFail);
            }
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            // Logs even when cancelled, but reports nothing in that case.
            AppLogger.i(TAG, "bind", "bind onFail: " + error);
            if (cancelled) {
                return;
            }
            // The failure result carries the model's UI type and the found device name.
            NativeBleDeviceInfoCallDTO nativeBleDeviceInfoCallDTO = new NativeBleDeviceInfoCallDTO(deviceInfo.getUiType(), GlucoseDeviceBinder.this.deviceName);
            BleBindPlugin.getInstance().notifyBindFail(error.getFlutterBleError(), nativeBleDeviceInfoCallDTO);
        }
    };
    /**
     * Shared by the I_Sens_631, modern and GH83 reads; each completed read that is not cancelled
     * ends the bind with a success result.
     */
    private final BGBleDevice.ReadCallback bgReadCallback = new BGBleDevice.ReadCallback() {
        @Override
        public void onProgress(final int dataCount, final int currentCount) {
        }

        @Override
        public void onDataReadComplete(List<BGData> list) {
            if (cancelled) {
                return;
            }
            AppLogger.i(TAG, "onDataReadComplete", "血糖同步 onDataReadComplete  " + list.size());
            if (list.size() > 0) {
                int sq;
                if (deviceInfo == IxdadexDeviceInfo.I_Sens_631 || DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
                    // These models store one past the last record's sequence number, so a last
                    // record of 41 stores 42. The only other caller, the GH83 read, stores 41
                    // itself.
                    sq = list.get(list.size() - 1).getSequenceNumber() + 1;
                } else {
                    sq = list.get(list.size() - 1).getSequenceNumber();
                }

                PreferenceStore.putInt(context, "SqNumber" + deviceName + bindKey, sq);
                AppLogger.i(TAG, "onDataReadComplete", "绑定完成缓存读取下标: " + sq);
            } else {
                // An empty read deletes the stored sequence number for this device and key instead
                // of keeping an old one.
                PreferenceStore.remove(context, "SqNumber" + deviceName + bindKey);
                AppLogger.i(TAG, "onDataReadComplete", "清空缓存设备的下标");
            }

            for (int i = 0; i < list.size(); i++) {
                AppLogger.i(TAG, "onDataReadComplete", "血糖同步 Glucose:" + Float.toString(list.get(i).getGlucoseConcentration()));

                // I_Sens_631 values are divided by 100, so 560 becomes 5.6, while other models
                // keep the raw value; every reading is then labelled mmol/L. The changes are
                // written back into the BGData objects in the list.
                float glucose = deviceInfo == IxdadexDeviceInfo.I_Sens_631 ? list.get(i).getGlucoseConcentration() / 100f : list.get(i).getGlucoseConcentration();
                list.get(i).setGlucoseConcentration(glucose);
                list.get(i).setUnit(Unit.UNIT_MMOLPL);
            }

            ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
            AppLogger.i(TAG, "onDataReadComplete", "onDataReadComplete data.size() :" + list.size());
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    BGData nativeBgDTO = list.get(i);
                    // Each reading becomes a map of formatted time, meal type, concentration and
                    // the value from getUa.
                    mapList.add(new NativeBgDTO(DateUtil.formatTime(nativeBgDTO.getTime().getTime()), nativeBgDTO.getMeal().getType(), nativeBgDTO.getGlucoseConcentration(), nativeBgDTO.getUa()).toMap());
                }
            }
            AppLogger.i(TAG, "onDataReadComplete", "onDataReadComplete post data.size() :" + mapList.size());
            NativeBleBgBindSuccessCallDTO nativeBleBgBindSuccessCallDTO = new NativeBleBgBindSuccessCallDTO(mapList, deviceName);
            // The receiver is unregistered before success is reported, so a later adapter-off no
            // longer sends a failure for this bind.
            unregisterStateReceiver();
            BleBindPlugin.getInstance().notifyBgBindSuccess(nativeBleBgBindSuccessCallDTO);
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            AppLogger.i(TAG, "onDataReadComplete", "血糖同步失败");
            if (cancelled) {
                return;
            }
            NativeBleDeviceInfoCallDTO nativeBleDeviceInfoCallDTO = new NativeBleDeviceInfoCallDTO(deviceInfo.getUiType(), GlucoseDeviceBinder.this.deviceName);
            BleBindPlugin.getInstance().notifyBindFail(error.getFlutterBleError(), nativeBleDeviceInfoCallDTO);
        }
    };


    /**
     * Used only by OldBGBleDevice. Unlike bgConnectionCallback it has no unexpected-disconnect
     * check, so a disconnect reaches the caller only as a state change.
     */
    private final OMRONBLEOldDevice.ConnectionCallback oldBgConnectionCallback = new OMRONBLEOldDevice.ConnectionCallback() {

        @Override
        public void onConnectionStateChange(OMRONBLEDeviceState status) {
            if (cancelled) {
                return;
            }
            AppLogger.i(TAG, "onConnectionStateChange", "onConnectionStateChange  " + "---" + status.name());
            BleBindPlugin.getInstance().notifyConnectStateChange(OgscConnectionState.getState(status), OgscConnectionState.getState(status));
            if (status == OMRONBLEDeviceState.STATE_CONNECTED) {
                // Reading starts as soon as the old device reports connected.
                oldBgDevice.readData(-1, oldBgReadCallback);
            }

        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            if (cancelled) {
                return;
            }
            NativeBleDeviceInfoCallDTO nativeBleDeviceInfoCallDTO = new NativeBleDeviceInfoCallDTO(deviceInfo.getUiType(), GlucoseDeviceBinder.this.deviceName);
            BleBindPlugin.getInstance().notifyBindFail(error.getFlutterBleError(), nativeBleDeviceInfoCallDTO);
        }
    };

    private final OldBGBleDevice.ReadCallback oldBgReadCallback = new OldBGBleDevice.ReadCallback() {
        @Override
        public void onProgress(final int dataCount, final int currentCount) {
        }

        @Override
        public void onDataReadComplete(List<BGData> list) {
            if (cancelled) {
                return;
            }
            AppLogger.i(TAG, "onDataReadComplete", "血糖 onDataReadComplete  " + list.size());
            if (list.size() > 0) {
                // A non-empty read stores the last sequence number plus one, so 41 gives 42. An
                // empty read leaves any stored value in place, unlike bgReadCallback.
                int sq = list.get(list.size() - 1).getSequenceNumber() + 1;
                PreferenceStore.putInt(context, "SqNumber" + deviceName + bindKey, sq);
                AppLogger.i(TAG, "onDataReadComplete", "绑定完成缓存读取下标: " + sq);
            }
            ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
            Log.i(TAG, "onDataReadComplete data.size() :" + list.size());
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    BGData nativeBgDTO = list.get(i);
                    // Concentrations are rounded to one decimal, so 5.67 becomes round(56.7) = 57
                    // and then 5.7; no unit is set on this path.
                    mapList.add(new NativeBgDTO(DateUtil.formatTime(nativeBgDTO.getTime().getTime()), nativeBgDTO.getMeal().getType(), Math.round(nativeBgDTO.getGlucoseConcentration() * 10.0F) / 10.0F, nativeBgDTO.getUa()).toMap());
                }
            }
            Log.i(TAG, "onDataReadComplete list.size() :" + mapList.size());
            unregisterStateReceiver();
            NativeBleBgBindSuccessCallDTO nativeBleBgBindSuccessCallDTO = new NativeBleBgBindSuccessCallDTO(mapList, deviceName);
            BleBindPlugin.getInstance().notifyBgBindSuccess(nativeBleBgBindSuccessCallDTO);
        }

        @Override
        public void onFailure(OMRONBLEErrMsg error) {
            if (cancelled) {
                return;
            }
            AppLogger.i(TAG, "onFailure", "读取失败  " + "oldbgConnectionCB oldreadBGDataCB  --" + error.getErrMsg());
            NativeBleDeviceInfoCallDTO nativeBleDeviceInfoCallDTO = new NativeBleDeviceInfoCallDTO(deviceInfo.getUiType(), GlucoseDeviceBinder.this.deviceName);
            BleBindPlugin.getInstance().notifyBindFail(error.getFlutterBleError(), nativeBleDeviceInfoCallDTO);
        }

    };


    /**
     * Returns true only when the wrapper still marks itself connected and not closed. It then
     * clears connected, so a repeated disconnect event for the same link is not reported again.
     * For models other than I_Sens_631 and modern it returns false, and if both checks applied the
     * modern result would replace the first.
     */
    private boolean checkUnexpectedDisconnect() {
        boolean flag = false;
        if (deviceInfo == IxdadexDeviceInfo.I_Sens_631) {
            if (bgDevice.connected && !bgDevice.closed) {
                flag = true;
            }
            bgDevice.connected = false;
        }
        if (DeviceCategoryUtil.isModernGlucoseDevice(deviceInfo)) {
            flag = false;
            if (modernBleDevice.connected && !modernBleDevice.closed) {
                flag = true;
            }
            modernBleDevice.connected = false;
        }

        return flag;
    }

    /**
     * Precondition: a GH83 device must already have been found, otherwise gh83Device is null.
     * Results come through bgReadCallback, where GH83 stores the last sequence number unchanged
     * and keeps the raw concentrations.
     */
    public void requestGh83Data() {
        gh83Device.startReading(-1, bgReadCallback);
    }

}
