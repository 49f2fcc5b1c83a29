/*
 * Singleton that runs the sync scan for bound devices. startAutoSync stores the member, the
 * options and the target names, then scan registers this class's listeners with ScanManager2 and
 * sends a ScanRequest. Each found device whose scan type is Sync goes to syncDevice, which works
 * out its kind with typeOf and hands it, with the stored member data, to BpSyncManager, the AIO
 * BpSyncManager, HT25ConnectManager, BfSyncManager or BgSyncManager. stopAutoSync detaches the
 * listeners and asks the scanner to stop. Once stopped, it can wait for the BP, BF, BG and HT25
 * managers to disconnect before calling back. The add/remove methods edit SyncDeviceManager's
 * lists and refresh its names, which a scan reads when no target names were given.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.elvodor.omronplus.ble.aio.AIOBpOgscManager;
import cn.com.elvodor.omronplus.ble.connect.HT25ConnectManager;
import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceCategory;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceType;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleHT25EventRecordSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleStepsCalorieCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleSyncFailCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncDeviceMemberInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncStopAutoSyncCallDTO;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBFDevice;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBGDevice;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自动同步：the bound-device list (kept in SyncDeviceManager) and the sync scan. startAutoSync
 * scans for the bound devices' sync names; each bound device the scan finds is handed to the sync
 * manager of its kind (BP monitor, HT25 watch, AIO monitor, scale, glucose meter), which reports
 * to Flutter on the global channel.
 */
public class BleSyncManager {
    private static final String TAG = "BleSyncManager";

    /**
     * Receives the end of stopAutoSync; stopAutoSync describes when onStopped fires.
     */
    public interface StopCallback {
        void onStopped();
    }

    /**
     * The application context, set by startAutoSync or by the first restartAutoSync. It stays null
     * until one of them runs. syncDevice passes it to every sync manager and uses it to reach the
     * BluetoothManager for BG devices.
     */
    private Context context;
    /**
     * The member fields hold "" until updateUserInfo runs. They are read each time syncDevice
     * hands a device to a manager.
     */
    private String memberId = "";
    private String birthday = "";
    private String sex = "";
    private String height = "";
    /**
     * Passed only to BpSyncManager.sync for plain BP monitors. It stays true unless startAutoSync
     * sets it from the DTO.
     */
    private boolean autoDisconnected = true;
    /**
     * Replaced on each startAutoSync with ScanRule(false, syncConnectWithOutCheckNewData) and
     * reused by restartAutoSync.
     */
    private ScanRule scanRule = new ScanRule();
    /**
     * An empty list makes scan fall back to SyncDeviceManager's bound names.
     */
    private List<String> targetScanLocalNames = new ArrayList<>();

    /**
     * The holder class is initialised only on the first getInstance. The JVM's class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final BleSyncManager INSTANCE = new BleSyncManager();
    }

    public static BleSyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The scanner dispatches results for every scan type, so only Sync results reach syncDevice
     * here.
     */
    private final ScanListener3 scanListener = new ScanListener3() {
        @Override
        public void onDeviceFound(ScanDevice device, String localName, IxdadexScanManager.ScanType scanType, boolean isNewDevice) {
            // Bind and search results of the other managers pass the same dispatcher.
            if (scanType == IxdadexScanManager.ScanType.Sync) {
                syncDevice(device, localName);
            }
        }
    };

    /**
     * Scan errors are only logged; nothing is reported to Flutter from here.
     */
    private final ScanErrorListener scanErrorListener = new ScanErrorListener() {
        @Override
        public void onScanError(OgscErrorInfo errorInfo) {
            AppLogger.i(TAG, "onScanError", "sync scan error: " + errorInfo);
        }
    };

    public void startAutoSync(Context context, NativeSyncDeviceMemberInfoCallDTO info) {
        // The application context is kept so this long-lived singleton holds no shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        updateUserInfo(info.getMemberId(), info.getBirthday(), info.getSex(), info.getHeight());
        autoDisconnected = info.isAutoDisconnected();
        scanRule = new ScanRule(false, info.isSyncConnectWithOutCheckNewData());
        // A null target list becomes an empty one, so scan uses the bound names instead.
        targetScanLocalNames = info.getTargetScanLocalNames() == null ? new ArrayList<String>() : info.getTargetScanLocalNames();
        // The AIO monitor's results go to Flutter on the global channel with the other sync
        // results; its manager is made here, on the main thread, whose looper it posts them on.
        cn.com.elvodor.omronplus.ble.aio.BpSyncManager.getInstance().setChannel(BpChannelManager.getInstance().methodChannel);
        // The SYNC event uses the fields set just above.
        scan(OgscScanEvent.SYNC);
    }

    /**
     * Scans again with the member and options of the last startAutoSync and the current device
     * list.
     */
    public void restartAutoSync(Context context) {
        // A context stored by an earlier call is kept; the argument is used only when none is
        // stored yet.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        // RESTART_SYNC reuses the stored rule and target names, so changes made through the
        // add/remove methods show up here when no target names were given.
        scan(OgscScanEvent.RESTART_SYNC);
    }

    private void scan(OgscScanEvent event) {
        // For example, target names ["X1"] scan only for "X1". An empty list scans for
        // SyncDeviceManager.getNames(true), which the add/remove methods refresh.
        List<String> names = targetScanLocalNames.isEmpty() ? SyncDeviceManager.getInstance().getNames(true) : targetScanLocalNames;
        AppLogger.i(TAG, "scan", event + " names: " + names);
        ScanManager2.getInstance()
                .addScanListener(scanListener)
                .addScanErrorListener(scanErrorListener)
                .execute(new ScanRequest(names, event, scanRule));
    }

    /**
     * Stops the sync scan; with isDisconnectDevice, also ends every sync connection. onStopped
     * follows once the scanner reports the stop and, if asked, every manager has disconnected.
     */
    public void stopAutoSync(final StopCallback callback, final NativeSyncStopAutoSyncCallDTO dto) {
        // The listeners are removed first, so results that arrive while the stop is pending never
        // reach syncDevice.
        ScanManager2.getInstance().removeScanListener(scanListener);
        ScanManager2.getInstance().removeScanErrorListener(scanErrorListener);
        // A one-shot stop callback: it removes itself on its first call before doing anything
        // else.
        ScanManager2.getInstance().addScanStopCallback(new ScanStopCallback() {
            @Override
            public void onScanStopped() {
                ScanManager2.getInstance().removeScanStopCallback(this);
                // A null dto counts as no disconnect request.
                if (dto == null || !dto.isDisconnectDevice()) {
                    callback.onStopped();
                    return;
                }
                // The AIO disconnect is started but not awaited, unlike the four managers zipped
                // below.
                AIOBpOgscManager.getInstance().disconnectDevice();
                // take(1) on each source makes zip emit once all four managers have emitted once.
                // An error from any of them also ends in onStopped.
                Observable.zip(BpSyncManager.getInstance().stopSync().take(1),
                        BfSyncManager.getInstance().stopSync().take(1),
                        BgSyncManager.getInstance().stopSync().take(1),
                        HT25ConnectManager.getInstance().disconnectDevice().take(1),
                        (bp, bf, bg, ht25) -> true)
                        .subscribe(done -> callback.onStopped(), e -> callback.onStopped());
            }
        }).execute(new ScanRequest(OgscScanEvent.STOP));
    }

    private void syncDevice(ScanDevice device, String localName) {
        // A null type matches no branch below, so the device is only logged.
        IxdadexDeviceType type = typeOf(localName);
        AppLogger.i(TAG, "syncDevice", "found " + localName + " type: " + type);
        if (type == IxdadexDeviceType.BP || type == IxdadexDeviceType.ECG) {
            IxdadexDeviceInfo info = null;
            // A missing bound record or a failed lookup leaves info null, which routes a non-AIO
            // device to BpSyncManager.
            try {
                info = IxdadexDeviceInfo.getBPDeviceByUiType(SyncDeviceManager.getInstance().getBpDevice(localName).getUiType());
            } catch (Exception ignored) {
            }
            // The AIO name check comes before the HT25 check, so an AIO name always takes the AIO
            // path.
            if (HexUtil.isAIODevice(localName)) {
                cn.com.elvodor.omronplus.ble.aio.BpSyncManager.getInstance().startSync(context, device, localName, memberId);
            } else if (info == IxdadexDeviceInfo.HT25) {
                syncHT25(device, localName);
            } else {
                BpSyncManager.getInstance().sync(context, device, localName, memberId, autoDisconnected);
            }
        } else if (type == IxdadexDeviceType.BF) {
            // BF devices also receive the stored birthday, sex and height.
            BfSyncManager.getInstance().startSync(context, device, localName, memberId, birthday, sex, height);
        } else if (type == IxdadexDeviceType.BG) {
            // BgSyncManager takes a BluetoothDevice, so one is rebuilt from the scanned address
            // through the adapter.
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BgSyncManager.getInstance().startSync(context, manager.getAdapter().getRemoteDevice(device.getAddress()), memberId);
        }
    }

    /**
     * The kind of a found device: its model's, or for a model the catalogue doesn't name, the kind
     * of the bound device stored under that name or sync prefix.
     */
    private IxdadexDeviceType typeOf(String localName) {
        // Any exception from the catalogue lookup, such as for an unknown name, falls through to
        // the bound-device lists.
        try {
            return IxdadexDeviceInfo.getDeviceByLocalName(localName).getIxdadexDeviceType();
        } catch (Exception ignored) {
        }
        // The lists are searched in the order BP, BF, BG, and the first match wins. For example,
        // "bp-123" against a prefix "BP-" gives key "BP-123", which starts with "BP-", so the
        // result is BP.
        String key = localName.toUpperCase();
        SyncDeviceManager devices = SyncDeviceManager.getInstance();
        for (SyncBPDevice d : devices.getBpMap().values()) {
            if (matches(key, d.getBindLocalName(), d.getLocalNamePrefix())) {
                return IxdadexDeviceType.BP;
            }
        }
        for (SyncBFDevice d : devices.getBfMap().values()) {
            if (matches(key, d.getBindLocalName(), d.getLocalNamePrefix())) {
                return IxdadexDeviceType.BF;
            }
        }
        for (SyncBGDevice d : devices.getBgMap().values()) {
            if (matches(key, d.getBindLocalName(), d.getLocalNamePrefix())) {
                return IxdadexDeviceType.BG;
            }
        }
        // No catalogue entry and no bound match: syncDevice then ignores the device.
        return null;
    }

    private static boolean matches(String key, String bindLocalName, String prefix) {
        // key must already be upper case, since only the prefix is upper-cased here. The emptiness
        // check stops an empty prefix, which every string starts with, from matching every device.
        return key.equalsIgnoreCase(bindLocalName) || (!TextUtils.isEmpty(prefix) && key.startsWith(prefix.toUpperCase()));
    }

    /**
     * The HT25 watch syncs through HT25ConnectManager; after SetTargetStepsAndArlms its next sync
     * writes the settings, and the outcome goes back as SetTargetStepsAndArlmsBack.
     */
    private void syncHT25(ScanDevice device, String localName) {
        // The bound record is looked up once. onMeasureResult later writes the new sequence number
        // back into it.
        final SyncBPDevice bound = SyncDeviceManager.getInstance().getBpDevice(localName);
        final String uiType = bound.getUiType();
        final String bindLocalName = bound.getBindLocalName();
        final String userIndex = bound.getUserIndex();
        HT25ConnectManager.getInstance().syncDevice(context, bindLocalName, device, bound.getSqNo(), userIndex, new HT25ConnectManager.ConnectCallback() {
            @Override
            public void onDeviceSetting(Bundle devSetting) {
                // userIndex is stored as a string and parsed here as the user number whose
                // readings are read.
                HT25ConnectManager.getInstance().readBpOgscData(Integer.parseInt(userIndex));
            }

            @Override
            public void onCancelled() {
                BpChannelManager.getInstance().notifySyncCancelled();
            }

            @Override
            public void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
                BpChannelManager.getInstance().notifyConnectStateChange(oldState, newState, uiType);
            }

            @Override
            public void onError(OgscErrorInfo errorInfo, boolean cancelled, String deviceName) {
                // The failure is reported under the BP category with the bound name and the UI
                // type captured above.
                BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(errorInfo.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BP.getType(), bindLocalName));
            }

            @Override
            public void onBindSuccess(String deviceName, String serialNumber, String sequenceNo) {
            }

            @Override
            public void onExtraRecords(ArrayList<HashMap<String, String>> records, String serialNumber) {
                // Event records are forwarded with the bound name, even when no readings came.
                BpChannelManager.getInstance().notifyHt25EventRecordSuccess(new NativeBleHT25EventRecordSuccessCallDTO(records, bindLocalName, serialNumber, uiType));
            }

            @Override
            public void onMeasureResult(ArrayList<HashMap<String, Object>> records, int sequenceNo, String measurementDate, String steps, String calories, String serialNumber, String climbSteps, String distance) {
                // The sequence number is stored before the DTO is built, so the DTO carries the
                // new value; 42 becomes "42".
                bound.setSqNo(String.valueOf(sequenceNo));
                // Readings are sent only when there are some, but steps and calories are sent on
                // every result.
                if (records.size() > 0) {
                    BpChannelManager.getInstance().notifyBpSyncSuccess(new NativeBleBpSyncSuccessCallDTO(records, bindLocalName, serialNumber, bound.getSqNo(), uiType, userIndex, device.getAddress(), new ArrayList<HashMap<String, Object>>()));
                }
                BpChannelManager.getInstance().notifyStepsCalorie(new NativeBleStepsCalorieCallDTO(measurementDate, steps, calories, distance, climbSteps));
            }

            @Override
            public void onMessage(String message) {
                // Reports the target-steps setting in AlarmConfig together with the watch's
                // message.
                BpChannelManager.getInstance().notifyTargetStepsAndAlarmsSet(AlarmConfig.targetSteps, message);
            }
        }, memberId, localName);
    }

    public void addBpDevice(String localName, String uiType, String sqNo, String userIndex, String ltkHexStr) {
        // A null LTK is stored as "". Like every add/remove below, the name list is refreshed at
        // once, so the next scan that uses bound names includes the change.
        SyncDeviceManager.getInstance().addBpDevice(localName, uiType, sqNo, userIndex, ltkHexStr == null ? "" : ltkHexStr);
        SyncDeviceManager.getInstance().refreshNames();
    }

    public void removeBpDevice(String localName, String uiType, String sqNo, String userIndex) {
        SyncDeviceManager.getInstance().removeBpDevice(localName, uiType, sqNo, userIndex);
        SyncDeviceManager.getInstance().refreshNames();
    }

    public void addBfDevice(String localName, String uiType, String userIndex, String sqNo) {
        SyncDeviceManager.getInstance().addBfDevice(localName, uiType, userIndex, sqNo);
        SyncDeviceManager.getInstance().refreshNames();
    }

    public void removeBfDevice(String localName, String uiType, String userIndex) {
        SyncDeviceManager.getInstance().removeBfDevice(localName, uiType, userIndex);
        SyncDeviceManager.getInstance().refreshNames();
    }

    public void addBgDevice(String localName, String uiType) {
        SyncDeviceManager.getInstance().addBgDevice(localName, uiType);
        SyncDeviceManager.getInstance().refreshNames();
    }

    public void removeBgDevice(String localName, String uiType) {
        SyncDeviceManager.getInstance().removeBgDevice(localName, uiType);
        SyncDeviceManager.getInstance().refreshNames();
    }

    /**
     * The member whose records the next syncs read; a scale is read with this birthday, sex and
     * height.
     */
    public void updateUserInfo(String memberId, String birthday, String sex, String height) {
        // These values are used for devices found from now on; syncs already handed to a manager
        // keep the values they were given.
        this.memberId = memberId;
        this.birthday = birthday;
        this.sex = sex;
        this.height = height;
    }

    public void cleanSyncDeviceInfo() {
        // After clearing, the refreshed name list is empty of bound devices until new ones are
        // added.
        SyncDeviceManager.getInstance().clearAll();
        SyncDeviceManager.getInstance().refreshNames();
    }
}
