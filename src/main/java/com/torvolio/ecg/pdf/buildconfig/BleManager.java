/*
 * Runs Bluetooth LE scanning, a queue of devices waiting to connect, and GATT server start and
 * stop through a hierarchical state machine that getStateMachine builds on first use. Public
 * methods, the two broadcast receivers and the scan callback turn requests into string-keyed
 * events: most go through dispatchEvent (postEvent), while startScan uses issueEvent so it can
 * return a result. The state machine then runs the EventHandler, ConditionGuard and IntProvider
 * fields as state actions, transition guards and timer intervals. Tunables sit in the static
 * settings Bundle and are mostly read each time they are used. Bluetooth state, the connect queue,
 * the connected list and the counters are instance fields shared by these handlers and by the
 * handler thread that delivers state callbacks.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.PriorityQueue;

/**
 * One shared instance is created by getInstance. Its constructor sets context, the handler thread
 * and the wake lock before registerReceivers uses them.
 */
public class BleManager {

    /**
     * Work supplied with CMD_ADD_DEVICE. execNextConnect runs it once, after polling its device
     * from waitQueue and making it the connecting device.
     */
    public interface ConnectTask {
        void execute();
    }

    public static final int NO_FLAG = 0b0;
    public static final int FLAG_ONE = 0b0_0001;
    public static final int FLAG_TWO = 0b0_0010;

    /**
     * Assigned only by getInstance. peekInstance reads it without creating an instance.
     */
    public static BleManager instance = null;
    /**
     * Tunables shared by every instance. updateSettings copies back only keys that already exist
     * here, so the keys set in the static block are the full set.
     */
    public static Bundle settings;

    static {
        // Durations are milliseconds: they are compared with elapsedRealtime or passed to timers.
        // For example, with the screen on a scan run longer than 10000 ms is interrupted, and with
        // the screen off the limit is 1200000 ms. A bleWakeLockForScanTimeout of 0 makes
        // acquireScanWakeLock take the lock with no timeout.
        Bundle bundle = new Bundle();
        bundle.putInt("bleConnectionLimit", 3);
        bundle.putInt("bleScanReportInterval", 60000);
        bundle.putInt("bleScanRunPollingInterval", 5000);
        bundle.putInt("bleScanRunTimeout", 10000);
        bundle.putInt("bleScanRunTimeoutScreenOff", 1200000);
        bundle.putInt("bleScanBreakTimeout", 2000);
        bundle.putInt("bleServerBreakTimeout", 2000);
        bundle.putInt("bleWakeLockForScanTimeout", 0);
        bundle.putInt("bleScanMode", 2);
        bundle.putBoolean("bleOsMessageFromBluetooth", false);
        bundle.putBoolean("bleCTSServerEnabled", false);
        bundle.putBoolean("bleCANSServerEnabled", false);
        bundle.putBoolean("bleWakeLockForScan", true);
        settings = bundle;
    }

    /**
     * Guards stateCallback, which the state-machine side writes and the handler thread reads when
     * it posts notifications.
     */
    public final Object stateLock = new Object();
    public BluetoothStateCallback stateCallback = null;
    public GattServerManager gattServer = null;
    public BleScanner.ScanSession scanSession = null;
    public List<ScanFilter> scanFilters = null;
    /**
     * Set by setScanFilters and copied into scanFilters only when WAIT_SCAN is exited, so new
     * filters apply from the next scan cycle, not the current one.
     */
    public List<ScanFilter> pendingScanFilters = null;
    /**
     * scanCallback adds an address before it dispatches EVT_FIND_DEVICE, and findDevice removes it
     * after processing. The list is cleared when leaving WAIT_SCAN.
     */
    public final ArrayList<String> pendingAddresses = new ArrayList<>();
    /**
     * Holds the mode used by the last runScan. isScanTimeout compares it with the current setting,
     * so changing bleScanMode forces a scan restart.
     */
    public int scanMode = settings.getInt("bleScanMode");
    /**
     * 0 means not yet known, 1 means off and 2 means on, as getBluetoothState documents. The on
     * and off entry actions overwrite it.
     */
    public int bluetoothState = 0;
    public Handler handler;
    public MessageSink monitor = new MessageSink();
    /**
     * Devices waiting to connect, ordered by the priority given with CMD_ADD_DEVICE.
     */
    public final PriorityQueue<BleDevice> waitQueue = new PriorityQueue<>();
    /**
     * At most one device connects at a time. While this is set, execNextConnect starts nothing
     * new.
     */
    public BleDevice connectingDevice = null;
    public final Object deviceLock = new Object();
    /**
     * Maps each queued or connecting device to the task execNextConnect runs for it. removeDevice
     * drops the entry.
     */
    public final HashMap<BleDevice, ConnectTask> connectTasks = new HashMap<>();
    public final ArrayList<BleDevice> connectedDevices = new ArrayList<>();
    /**
     * The SERVER_RUNNING state. Its entry action is execNextConnect, and isServerStateActive
     * checks it so connects start only while the server region runs.
     */
    public CompositeState serverState = null;
    /**
     * elapsedRealtime in milliseconds at the last successful runScan, used by isScanTimeout.
     */
    public long lastScanStartTime = 0;
    public final PowerManager.WakeLock scanWakeLock;
    public StateMachine stateMachine = null;
    public final Context context;
    public final long createdAt;
    /**
     * Incremented on EVT_DEVICE_CONNECTING and decremented on EVT_DEVICE_DISCONNECTED, never left
     * below zero. Reaching zero sets paused.
     */
    public int refCount = 0;
    public int connectedCount = 0;
    /**
     * isServerRunning returns this flag, so when it is true SERVER_RUNNING moves to
     * SERVER_BREAKING. startServer and connecting clear it.
     */
    public boolean paused = false;

    /**
     * Entry action of BLUETOOTH_OFF's counterpart, BLUETOOTH_ON. It records state 2 at once and
     * posts the callback to the handler thread, so the callback runs outside state-machine event
     * processing.
     */
    public final EventHandler bluetoothOnEvent = new EventHandler() {
        /**
         * Bluetooth状態を ON として通知する。
         */
        private void notifyBluetoothOn() {
            // 状態コールバックを呼び出す
            synchronized (stateLock) {
                if (stateCallback != null) {
                    stateCallback.onBluetoothStateChange(2);
                }
            }
        }

        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            // インスタンス変数を更新
            bluetoothState = 2;
            handler.post(this::notifyBluetoothOn);
        }
    };

    /**
     * Entry action of BLUETOOTH_OFF. It mirrors bluetoothOnEvent with state 1.
     */
    public final EventHandler bluetoothOffEvent = new EventHandler() {
        /**
         * Bluetooth状態を OFF として通知する。
         */
        private void notifyBluetoothOff() {
            // 状態コールバックを呼び出す
            synchronized (stateLock) {
                if (stateCallback != null) {
                    stateCallback.onBluetoothStateChange(1);
                }
            }
        }

        @SuppressWarnings("checkstyle:JavadocMethod")
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            // インスタンス変数を更新
            bluetoothState = 1;
            handler.post(this::notifyBluetoothOff);
        }
    };

    /**
     * デバイス接続/切断のカウンタを初期化します。
     */
    public final EventHandler resetCounters = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            // Runs on entry to BLUETOOTH_ON, so each time Bluetooth turns on, both counters start
            // from zero.
            refCount = 0;
            connectedCount = 0;
        }
    };
    /**
     * Exit action of WAIT_SCAN, run as scanning begins.
     */
    public final EventHandler clearWaitScanList = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            synchronized (pendingAddresses) {
                pendingAddresses.clear();
            }
            // Applies the filters staged by setScanFilters. This stays null if setScanFilters was
            // never called.
            scanFilters = pendingScanFilters;
        }
    };
    /**
     * Handles CMD_START_SCAN in WAIT_SCAN and SCANNING. args are service UUIDs, manufacturer IDs,
     * timeout in milliseconds (startScan multiplies seconds by 1000) and the listener. Each
     * listener holds at most one scan object. When its timer fires, EVT_SCAN_TIMEOUT is dispatched
     * with that listener and object.
     */
    public final EventHandler startScanCommand = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            @NonNull String[] serviceUuids = (String[]) args[0];
            @Nullable String[] manufacturerIds = (String[]) args[1];
            int timeout = (Integer) args[2];
            @NonNull ScanListener listener = (ScanListener) args[3];
            BleScanObject.TimeoutCallback callback = new BleScanObject.TimeoutCallback() {
                @Override
                public void onTimeout(@NonNull ScanListener listener, @NonNull BleScanObject scanObject) {
                    dispatchEvent("EVT_SCAN_TIMEOUT", listener, scanObject);
                }
            };
            // The scan-object map is static and shared with other BleScanObject users, so it is
            // locked on the class.
            synchronized (BleScanObject.class) {
                HashMap<ScanListener, BleScanObject> map = BleScanObject.scanObjects;

                // すでにリストにあるか確認
                BleScanObject old = map.remove(listener);
                // Cancels the replaced object's timer so that it cannot later fire
                // EVT_SCAN_TIMEOUT for an entry no longer in the map.
                if (old != null) {
                    old.cancelTimeout();
                }
                // タイムアウトを追加
                BleScanObject scanObject = new BleScanObject(listener, serviceUuids, manufacturerIds);
                scanObject.startTimeout(timeout, callback);
                map.put(listener, scanObject);
            }
        }
    };
    /**
     * Accepted in BLUETOOTH_OFF, WAIT_SCAN and SCANNING. When args do not match a single
     * ScanListener, null is passed on to BleScanObject.stopScan.
     */
    public final EventHandler stopScanCommand = new EventHandler() {
        @SuppressWarnings("checkstyle:JavadocMethod")
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            @Nullable ScanListener listener = StateMachine.matchesTypes(new Class<?>[]{ScanListener.class}, args) ? (ScanListener) args[0] : null;
            BleScanObject.stopScan(listener, 14);
        }
    };
    /**
     * Logs per-address advertisement counts, then resets them so each report covers only the time
     * since the previous one. For example, two addresses seen 3 and 5 times give "A/3, B/5,
     * <<Adv:8/Device:2>>". It runs on the TIMEOUT_SCAN_REPORT timer and on the SCANNING to
     * WAIT_SCAN transition.
     */
    public final EventHandler reportScanResult = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            synchronized (BleScanObject.class) {
                Collection<String> addresses = BleScanObject.deviceCounts.keySet();
                StringBuilder sb = new StringBuilder();
                int sum = 0;
                for (String address : addresses) {
                    int count = BleScanObject.deviceCounts.getInt(address, 0);
                    sum += count;

                    // アドレスと出現回数を出力用に文字列に追加
                    sb.append(address).append("/").append(count).append(", ");
                }
                sb.append("<<Adv:").append(sum).append("/Device:").append(addresses.size()).append(">>");
                BleScanObject.deviceCounts.clear();
                DebugLog.logInfo("[BLE]", "BLEScanObject", "outputScanReport", DebugLog.eLogKind.M, sb.toString());
            }
        }
    };

    /**
     * Entry action of SCAN_RUNNING. It re-reads bleScanMode so isScanTimeout compares against the
     * mode actually used. lastScanStartTime advances only when startScan does not throw.
     */
    public final EventHandler runScan = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            try {
                scanMode = settings.getInt("bleScanMode");
                scanSession.startScan(getAdapter(), scanFilters, scanMode);
                lastScanStartTime = SystemClock.elapsedRealtime();
            } catch (IllegalStateException e) {
                DebugLog.logWarn("[BLE]", "BLEManager", "callStartScan", DebugLog.eLogKind.M, e.getMessage());
            }
        }
    };
    /**
     * Exit action of SCAN_RUNNING, so the platform scan stops whenever the run ends, by timeout,
     * by END_SCANNING or by Bluetooth turning off.
     */
    public final EventHandler stopScanAction = new EventHandler() {
        /**
         * BLEデバイスのスキャンを停止します。
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            try {
                scanSession.stopScan(getAdapter());
            } catch (IllegalStateException e) {
                DebugLog.logWarn("[BLE]", "BLEManager", "callStopScan", DebugLog.eLogKind.M, e.getMessage());
            }
        }
    };
    /**
     * Exit action of SCANNING. It calls BleScanObject.stopScan for every listener (null) with code
     * 2.
     */
    public final EventHandler scanningStart = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            BleScanObject.stopScan(null, 2);
        }
    };
    /**
     * Entry action of SCAN_BREAKING, which keeps the CPU awake across the break timer. A timeout
     * of zero or less acquires the lock with no expiry, so releaseScanWakeLock must end it.
     */
    public final EventHandler acquireScanWakeLock = new EventHandler() {
        /**
         * スキャン中断タイマ用のスリープ禁止ロックを取得します。
         *
         * @param args なし
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (settings.getBoolean("bleWakeLockForScan")) {
                int timeout = settings.getInt("bleWakeLockForScanTimeout");
                if (timeout > 0) {
                    scanWakeLock.acquire(timeout);
                } else {
                    scanWakeLock.acquire();
                }
            }
        }
    };
    /**
     * Exit action of SCAN_BREAKING. The isHeld check is needed because acquire is skipped when
     * bleWakeLockForScan is false or an acquire timeout has expired, and releasing an unheld
     * PowerManager wake lock throws.
     */
    public final EventHandler releaseScanWakeLock = new EventHandler() {
        /**
         * スキャン中断タイマ用のスリープ禁止ロックを解放します。
         *
         * @param args なし
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (scanWakeLock.isHeld()) {
                scanWakeLock.release();
            }
        }
    };
    /**
     * Handles EVT_FIND_DEVICE in SCANNING, with args from scanCallback (device, RSSI, raw record).
     * The raw record is parsed once and both forms go to BleScanObject.onDeviceFound.
     */
    public final EventHandler findDevice = new EventHandler() {
        /**
         * スキャン結果からBLEデバイスを取得します。
         *
         * @param args {@link #findDevice}
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {

            if (!StateMachine.matchesTypes(new Class<?>[]{BluetoothDevice.class, Integer.class, byte[].class}, args)) {
                return;
            }

            BluetoothDevice bluetoothDevice = (BluetoothDevice) args[0];
            int rssi = (Integer) args[1];
            byte[] scanRecord = (byte[]) args[2];
            Bundle advRecord = BleScanner.parseScanRecord(scanRecord);
            try {
                BleScanObject.onDeviceFound(bluetoothDevice, rssi, scanRecord, advRecord, context);
                synchronized (pendingAddresses) {
                    pendingAddresses.remove(bluetoothDevice.getAddress());
                }
            } catch (NullPointerException e) {
                // If a NullPointerException is thrown, the address is not removed from
                // pendingAddresses.
                DebugLog.logWarnThrowable("[BLE]", "BLEManager", "findDevice", DebugLog.eLogKind.M, e, e.getMessage());
            }
        }
    };
    /**
     * Handles EVT_SCAN_TIMEOUT raised by a BleScanObject timer in startScanCommand.
     */
    public final EventHandler scanTimeout = new EventHandler() {
        /**
         * タイムアウトによるスキャン停止を処理。
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (!StateMachine.matchesTypes(new Class<?>[]{ScanListener.class, BleScanObject.class}, args)) {
                return;
            }
            BleScanObject.cancelScan((ScanListener) args[0], (BleScanObject) args[1]);
        }
    };

    /**
     * Handles CMD_ADD_DEVICE in BLUETOOTH_ON. A device already waiting, connecting or connected is
     * ignored, and its earlier task and priority are kept. The same event then runs
     * execNextConnect.
     */
    public final EventHandler addDevice = new EventHandler() {
        /**
         * 接続待ちリストへBLEデバイスを追加します。
         *
         * @param args {@link #addDevice}
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (!StateMachine.matchesTypes(new Class<?>[]{BleDevice.class, PriorityQueue.Priority.class, ConnectTask.class}, args)) {
                return;
            }
            BleDevice device = (BleDevice) args[0];
            PriorityQueue.Priority priority = (PriorityQueue.Priority) args[1];
            ConnectTask task = (ConnectTask) args[2];

            if (device != null) {
                device.getAddress();
            }
            if (device != null && !isKnownDevice(device)) {
                waitQueue.add(device, priority);
                connectTasks.put(device, task);
            }
        }
    };

    /**
     * Drops the device from the queue, the task map, the connected list and the connecting slot.
     * In BLUETOOTH_ON, execNextConnect follows, so a freed slot is filled right away. In
     * BLUETOOTH_OFF nothing follows.
     */
    public final EventHandler removeDevice = new EventHandler() {
        /**
         * 接続待ちリスト／接続済デバイスリストから BLE デバイスを削除します。
         *
         * @param args {@link #removeDevice}
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (!StateMachine.matchesTypes(new Class<?>[]{BleDevice.class}, args)) {
                return;
            }
            BleDevice device = (BleDevice) args[0];
            if (device != null) {
                waitQueue.remove(device);
                connectTasks.remove(device);

                connectedDevices.remove(device);

                if (isConnectingDevice(device)) {
                    connectingDevice = null;
                }
            } else {
                DebugLog.logError("[BLE]", "BLEManager", "removeConnectionDevice", DebugLog.eLogKind.M, "device is null");
            }
        }
    };
    /**
     * Promotes only the current connecting device. Any other device is left where it is. Clearing
     * the slot lets the execNextConnect that follows start the next queued device.
     */
    public final EventHandler transitToConnected = new EventHandler() {
        /**
         * 接続中デバイスを接続済リストへ移動します。
         *
         * @param args {@link #transitDevice}
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (!StateMachine.matchesTypes(new Class<?>[]{BleDevice.class}, args)) {
                return;
            }
            BleDevice device = (BleDevice) args[0];
            if (device != null) {
                if (isConnectingDevice(device)) {
                    connectedDevices.add(connectingDevice);
                    connectingDevice = null;
                }
            } else {
                DebugLog.logError("[BLE]", "BLEManager", "transitToConnected", DebugLog.eLogKind.M, "device is null");
            }
        }
    };

    /**
     * 接続待ちリスト内のBLEデバイスに対して接続開始処理を行います。
     * ただし、
     * 1. 接続待ちリストが空の場合
     * 2. 接続中デバイスがある場合
     * 3. 接続済デバイスリストが満杯の場合
     * は、何もせずリターンします。
     *
     * @param args 使用しません
     */
    public final EventHandler execNextConnect = new EventHandler() {
        // Besides the listed cases, it also returns when the head of the queue has no task or
        // SERVER_RUNNING is not active. For example, with bleConnectionLimit 3 and three connected
        // devices, nothing is polled.
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (waitQueue.isEmpty()
                    || hasConnectingDevice()
                    || isConnectionLimitReached()
                    || connectTasks.get(waitQueue.peek()) == null
                    || !isServerStateActive(BleManager.this)) {
                DebugLog.logInfo("[BLE]", "BLEManager", "execNextConnect", DebugLog.eLogKind.M, "connected:", connectedDevices, ", connecting:", connectingDevice, ", wait:", waitQueue, ", serverRunning:", isServerStateActive(BleManager.this));
                return;
            }

            // connectingDevice is set before the task runs, so any re-entrant execNextConnect sees
            // a connecting device and returns.
            connectingDevice = waitQueue.poll();
            final BleDevice targetDevice = connectingDevice;
            connectTasks.get(targetDevice).execute();
            DebugLog.logInfo("[BLE]", "BLEManager", "execNextConnect", DebugLog.eLogKind.M, "connected:", connectedDevices, ", connecting:", connectingDevice, ", wait:", waitQueue, ", serverRunning:", isServerStateActive(BleManager.this));
        }
    };
    /**
     * Runs while in SERVER_STARTUP. It clears paused, then starts server 1 if bleCTSServerEnabled
     * is set and server 2 if bleCANSServerEnabled is set, waiting 500 ms after each. A cancel
     * during the first wait skips the second start.
     */
    public final TimedEventHandler startServer = new TimedEventHandler() {
        /**
         * GATTサーバー起動処理のEntry Eventを処理します。
         * <ol>
         * <li>CTSサーバー起動</li>
         * <li>CANSサーバー起動</li>
         * </ol>
         *
         * @param timer タイマーハンドルクラス
         * @param args  使用しません
         */
        @Override
        public void handle(@NonNull TimerHandle timer, @NonNull Object source, @Nullable Object... args) {
            setPaused(BleManager.this, false);
            if (settings.getBoolean("bleCTSServerEnabled")) {
                gattServer.start(1);
                timer.waitMillis(500L);
            }
            if (timer.isCancelled()) {
                return;
            }
            if (settings.getBoolean("bleCANSServerEnabled")) {
                gattServer.start(2);
                timer.waitMillis(500L);
            }
        }
    };
    /**
     * Entry action of SERVER_BREAKING and exit action of BLUETOOTH_ON. Each server is stopped and
     * its reference cleared under its own lock, then the subscriber list is emptied.
     */
    public final EventHandler stopServer = new EventHandler() {
        /**
         * GATTサーバー停止処理のEntry Eventを処理します。
         * <ol>
         * <li>CTSサーバー停止</li>
         * <li>CANSサーバー停止</li>
         * <li>通知購読デバイスリストをクリア</li>
         * </ol>
         *
         * @param args 使用しません
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            GattServerManager server = gattServer;
            synchronized (server.ctsLock) {
                server.stopServer(server.ctsServer);
                server.ctsServer = null;
            }
            synchronized (server.cansLock) {
                server.stopServer(server.cansServer);
                server.cansServer = null;
            }
            synchronized (server.subscribedDevices) {
                server.subscribedDevices.clear();
            }
        }
    };

    /**
     * Handles EVT_DEVICE_CONNECTING. Any connect in progress un-pauses the server.
     */
    public final EventHandler connecting = new EventHandler() {

        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            refCount++;
            setPaused(BleManager.this, false);
        }
    };

    /**
     * For example, refCount 1 drops to 0 and sets paused. An extra disconnect at 0 gives -1, which
     * is reset to 0 without pausing again.
     */
    public final EventHandler disconnected = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (--refCount == 0) {
                setPaused(BleManager.this, true);
            } else if (refCount < 0) {
                refCount = 0;
            }
        }
    };

    /**
     * Handles EVT_DEVICE_CONNECTED. It only counts; resetCounters zeroes it on each Bluetooth on.
     */
    public final EventHandler connected = new EventHandler() {
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            connectedCount++;
        }
    };

    /**
     * Registered only on SERVER_RUNNING, so CMD_SEND_NOTIFICATION is handled only while the GATT
     * server runs. args come from sendNotification.
     */
    public final EventHandler sendNotificationEvent = new EventHandler() {
        /**
         * 通知データを送信します。
         *
         * @param args {@link #sendNotification}
         */
        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            if (!StateMachine.matchesTypes(new Class<?>[]{UUID.class, UUID.class, byte[].class, BluetoothDevice.class},
                    args)) {
                return;
            }
            UUID serviceUuid = (UUID) args[0];
            UUID characteristicUuid = (UUID) args[1];
            byte[] values = (byte[]) args[2];
            BluetoothDevice bluetoothDevice = (BluetoothDevice) args[3];
            gattServer.sendNotification(serviceUuid, characteristicUuid, values, bluetoothDevice);
        }
    };

    /**
     * Handles CMD_SET_BLUETOOTH_STATE_CALLBACK in both top states. After storing the callback it
     * posts the current bluetoothState, so a new callback hears the state at once.
     */
    public final EventHandler setStateCallbackEvent = new EventHandler() {
        /**
         * 状態コールバックの変化を通知する。
         */
        private void notifyStateChanged() {
            // 状態コールバックを呼び出す
            synchronized (stateLock) {
                if (stateCallback != null) {
                    stateCallback.onBluetoothStateChange(bluetoothState);
                }
            }
        }

        @Override
        public void handle(@NonNull Object source, @Nullable Object... args) {
            synchronized (stateLock) {
                stateCallback = (BluetoothStateCallback) args[0];
            }
            handler.post(this::notifyStateChanged);
        }
    };

    /**
     * Guard of the top-level branch that chooses BLUETOOTH_ON or BLUETOOTH_OFF.
     */
    public final ConditionGuard isBluetoothOn = new ConditionGuard() {
        @Override
        public boolean check(@NonNull Object source, @Nullable Object... args) {
            return getBluetoothState() == 2;
        }
    };

    /**
     * True when no BleScanObject remains. It guards SCAN_RUNNING and SCAN_BREAKING moving to
     * END_SCANNING, so scanning ends once all listeners have stopped or timed out.
     */
    public final ConditionGuard isNoConnection = new ConditionGuard() {
        @Override
        public boolean check(@NonNull Object source, @Nullable Object... args) {
            boolean result;
            synchronized (BleScanObject.class) {
                HashMap<ScanListener, BleScanObject> map = BleScanObject.scanObjects;
                result = map.size() != 0;
            }
            return !result;
        }
    };

    /**
     * Returns paused, so SERVER_RUNNING moves to SERVER_BREAKING after the last device
     * disconnects.
     */
    public final ConditionGuard isServerRunning = new ConditionGuard() {

        @Override
        public boolean check(@NonNull Object source, @Nullable Object... args) {
            return paused;
        }
    };

    /**
     * BLEデバイススキャンのスキャンタイムアウトを確認します。
     *
     * @return 判定結果(<tt>true</tt> : スキャンタイムアウト発生 / <tt>false</tt> : 発生なし)
     */
    public final ConditionGuard isScanTimeout = new ConditionGuard() {
        // Polled every scanPollingInterval in SCAN_RUNNING. For example, screen on with a 10000 ms
        // limit, a start at 50000 and now 61000 give a runtime of 11000, so it returns true.
        // SCANNING then moves to SCAN_BREAKING, and after bleScanBreakTimeout moves back to
        // SCAN_RUNNING.
        @Override
        public boolean check(@NonNull Object source, @Nullable Object... args) {
            // スキャンモードが変更された場合はスキャンを再実行させる。
            if (scanMode != settings.getInt("bleScanMode")) {
                return true;
            }

            long now = SystemClock.elapsedRealtime();
            long runtime = now - lastScanStartTime;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            int runTimeout =
                    powerManager.isScreenOn() ?
                            settings.getInt("bleScanRunTimeout") :
                            settings.getInt("bleScanRunTimeoutScreenOff");
            boolean result =
                    // タイムアウトを超過してる？
                    runtime > runTimeout;
            return result;
        }
    };

    /**
     * イベント発行結果の通知に利用されるコールバック
     */
    public final EventListener eventCallback = new EventListener() {
        // Passed with every postEvent, and called directly by startScan. It only logs whether the
        // event caused a transition.
        @Override
        public void onResult(@NonNull Object source, @Nullable EIssueEventResult result) {
            if (result == EIssueEventResult.SUCCESS) {
                // 遷移が発生
                DebugLog.logInfo("[BLE]", "BLEManager", "eventCallback", DebugLog.eLogKind.M, "change:", stateMachine, "/", source);
            } else {
                // 遷移が発生しない
                DebugLog.logInfo("[BLE]", "BLEManager", "eventCallback", DebugLog.eLogKind.M, "keep:", stateMachine, "/", source);
            }
        }
    };

    /**
     * BLEデバイスのスキャンレポート間隔を取得します。
     */
    public final IntProvider reportInterval = new IntProvider() {
        // Settings below one second are raised to it. For example, 500 becomes 1000.
        @Override
        public int get() {
            int ms = settings.getInt("bleScanReportInterval");
            // 小さすぎる値のタイムアウトは実行しない
            return Math.max(ms, 1000);
        }
    };

    /**
     * BLEデバイスのスキャンタイムアウト確認ポーリング間隔を取得します。
     */
    public final IntProvider scanPollingInterval = new IntProvider() {
        // Used both as the first delay and as the repeat delay of TIMEOUT_RUN_SCAN.
        @Override
        public int get() {
            int ms = settings.getInt("bleScanRunPollingInterval");
            if (ms <= 0) {
                // スキャンタイムアウト時に中断を行わない
                return -1;
            }
            return ms;
        }
    };

    /**
     * BLEデバイスのスキャン中断時間を取得します。
     */
    public final IntProvider scanBreakTimeout = new IntProvider() {
        @Override
        public int get() {
            // Negative settings become 0. This is the delay before SCAN_BREAKING returns to
            // SCAN_RUNNING.
            int ms = settings.getInt("bleScanBreakTimeout");
            return Math.max(ms, 0);
        }
    };

    /**
     * GATTサーバー再起動時までの中断時間を取得します。
     */
    public final IntProvider serverBreakTimeout = new IntProvider() {
        @Override
        public int get() {
            // Negative settings become 0. This is the delay before SERVER_BREAKING restarts the
            // server.
            int ms = settings.getInt("bleServerBreakTimeout");
            return Math.max(ms, 0);
        }
    };

    public final Random random = new Random();

    /**
     * サーバー再起動を行う時間を乱数算出します。
     */
    public final IntProvider randomDelay = new IntProvider() {
        // nextInt(1000) gives 0 to 999, so the delay is 1000 to 1999 ms.
        @Override
        public int get() {
            return random.nextInt(1000) + 1000;
        }
    };

    /**
     * Called from the constructor after this.context is set. The local broadcast registration uses
     * that field, not the parameter. The field initializers, including scanCallback, have already
     * run, so the scan session gets a non-null callback.
     */
    @SuppressLint("NewApi")
    public final void registerReceivers(@NonNull Context context) {
        // Bluetoothの有効状態を検知するレシーバの登録
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);

        // BLEデバイス受信用のレシーバの登録
        IntentFilter deviceEventFilter = new IntentFilter();
        deviceEventFilter.addAction("ACTION_DEVICE_DISCONNECTED");
        deviceEventFilter.addAction("ACTION_DEVICE_CONNECTING");
        deviceEventFilter.addAction("ACTION_DEVICE_CONNECTED");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(deviceEventReceiver, deviceEventFilter);

        // スキャン機能の取得
        BleScanner.ScanSession session;
        synchronized (BleScanner.class) {
            session = new BleScanner.ScanSession(scanCallback);
        }
        scanSession = session;
        gattServer = new GattServerManager(context);
    }

    /**
     * ステートマシンを生成します。<br>
     * このメソッドはステートマシンの作成、変更を担当します。内容を更新する場合、このメソッドを編集して修正して下さい。
     *
     * @return ステートマシン
     */
    @NonNull
    public final synchronized StateMachine getStateMachine() {
        // Synchronized lazy build, triggered by the first dispatchEvent or startScan. Under a
        // branch on isBluetoothOn, BLUETOOTH_ON holds two regions: a scan region (WAIT_SCAN,
        // SCANNING) and a server region (WAIT_RANDOM, SERVER_STARTUP, SERVER_RUNNING,
        // SERVER_BREAKING). SCANNING in turn holds a region of SCAN_RUNNING, SCAN_BREAKING and
        // END_SCANNING. Keyed transactions with no target state run an action without leaving the
        // state.
        if (stateMachine == null) {
            stateMachine = new StateMachine("BLEManager");

            // 1層目のノード
            BranchState node_branchBluetoothState = new BranchState(stateMachine, "BRANCH_BLUETOOTH_STATE");
            // Bluetoothの状態
            CompositeState node_bluetoothOff = new CompositeState(stateMachine, bluetoothOffEvent, null, null, "BLUETOOTH_OFF");
            CompositeState node_bluetoothOn = new CompositeState(stateMachine, bluetoothOnEvent, null, stopServer, "BLUETOOTH_ON")
                    .addEntryAction(resetCounters);
            // 2層目のノード
            StateMachine2 profile2 = node_bluetoothOn.addRegion();
            CompositeState node_waitScan = new CompositeState(profile2, null, null, clearWaitScanList, "WAIT_SCAN");
            CompositeState node_scanning = new CompositeState(profile2, null, null, scanningStart, "SCANNING");
            StateMachine2 profile2_2 = node_bluetoothOn.addRegion();
            CompositeState node_waitRandom = new CompositeState(profile2_2, null, null, null, "WAIT_RANDOM");
            CompositeState node_serverStartup = new CompositeState(profile2_2, null, startServer, null, "SERVER_STARTUP");
            serverState = new CompositeState(profile2_2, execNextConnect, null, null, "SERVER_RUNNING");
            CompositeState node_serverBreaking = new CompositeState(profile2_2, stopServer, null, null, "SERVER_BREAKING");
            // 3層目のノード
            StateMachine2 profile3 = node_scanning.addRegion();
            CompositeState node_scanRunning = new CompositeState(profile3, runScan, null, stopScanAction, "SCAN_RUNNING");
            CompositeState node_scanBreaking = new CompositeState(profile3, acquireScanWakeLock, null, releaseScanWakeLock, "SCAN_BREAKING");
            EndState node_endScanning = new EndState(profile3, "END_SCANNING");

            // ステートマシンの構築
            node_branchBluetoothState.addBranch(isBluetoothOn, node_bluetoothOn, null, null,
                    node_bluetoothOff, null, null);
            node_bluetoothOff.createKeyedTransaction("EVT_BLUETOOTH_ON",
                    null, node_bluetoothOn, null, null);
            node_bluetoothOff.createKeyedTransaction("CMD_REMOVE_DEVICE",
                    null, null, removeDevice, null);
            // 状態コールバックを追加
            node_bluetoothOff.createKeyedTransaction("CMD_SET_BLUETOOTH_STATE_CALLBACK",
                    null, null, setStateCallbackEvent, null);
            // BLEデバイスのスキャン停止コマンドをBLEOFF状態で受け付ける
            node_bluetoothOff.createKeyedTransaction("CMD_STOP_SCAN",
                    null, null, stopScanCommand, null);

            node_bluetoothOn.createKeyedTransaction("EVT_BLUETOOTH_OFF",
                    null, node_bluetoothOff, null, null);
            node_bluetoothOn.createKeyedTransaction("CMD_SET_BLUETOOTH_STATE_CALLBACK",
                    null, null, setStateCallbackEvent, null);
            node_bluetoothOn.createKeyedTransaction("EVT_DEVICE_CONNECTING",
                    null, null, connecting, null);
            node_bluetoothOn.createKeyedTransaction("EVT_DEVICE_DISCONNECTED",
                    null, null, disconnected, null);
            node_bluetoothOn.createKeyedTransaction("EVT_DEVICE_CONNECTED",
                    null, null, connected, null);
            // Adding, removing and promoting a device each run execNextConnect after their own
            // action, so the queue advances after every change.
            node_bluetoothOn.createKeyedTransaction("CMD_ADD_DEVICE",
                    null, null, addDevice, null)
                    .addAction(execNextConnect);
            node_bluetoothOn.createKeyedTransaction("CMD_REMOVE_DEVICE",
                    null, null, removeDevice, null)
                    .addAction(execNextConnect);
            node_bluetoothOn.createKeyedTransaction("CMD_TRANSIT_DEVICE",
                    null, null, transitToConnected, null)
                    .addAction(execNextConnect);

            serverState.createKeyedTransaction("CMD_SEND_NOTIFICATION",
                    null, null, sendNotificationEvent, null);
            // Unkeyed transition guarded by isServerRunning, which reads paused.
            serverState.createTransaction(isServerRunning, node_serverBreaking,
                    null, null);
            node_serverStartup.createTransaction(null, serverState,
                    null, null);
            // 停止済からスキャンへの遷移を追加
            node_waitScan.createKeyedTransaction("CMD_START_SCAN",
                    null, node_scanning, startScanCommand, null);
            // BLEデバイスのスキャン停止コマンドを受け付ける
            node_waitScan.createKeyedTransaction("CMD_STOP_SCAN",
                    null, null, stopScanCommand, null);

            node_scanning.createKeyedTransaction("EVT_SCAN_TIMEOUT",
                    null, null, scanTimeout, null);
            node_scanning.createKeyedTransaction("EVT_FIND_DEVICE",
                    null, null, findDevice, null);
            // スキャン中のスキャン開始の場合は、すでにあるスキャンを破棄して新しいスキャンを開始する
            node_scanning.createKeyedTransaction("CMD_START_SCAN",
                    null, null, startScanCommand, null);
            // BLEデバイスのスキャン停止コマンドを受け付ける
            node_scanning.createKeyedTransaction("CMD_STOP_SCAN",
                    null, null, stopScanCommand, null);
            // Unkeyed, unguarded transition back to WAIT_SCAN. It carries a final reportScanResult
            // so the counts from the last cycle are logged.
            node_scanning.createTransaction(null, node_waitScan,
                    reportScanResult, null);

            node_scanRunning.createTransaction(isNoConnection, node_endScanning,
                    null, null);

            node_scanBreaking.createTransaction(isNoConnection, node_endScanning,
                    null, null);

            // Logs the scan report every reportInterval while SCANNING is active, without changing
            // state.
            node_scanning.createTimedActionTransaction(null, null,
                    reportScanResult, reportInterval, reportInterval, eventCallback,
                    "TIMEOUT_SCAN_REPORT");
            node_scanRunning.createTimedActionTransactionNoCallback(isScanTimeout, node_scanBreaking,
                    null, scanPollingInterval, scanPollingInterval,
                    "TIMEOUT_RUN_SCAN");
            // After scanBreakTimeout the break ends and runScan starts a fresh platform scan.
            node_scanBreaking.createTimedActionTransactionNoCallback(null, node_scanRunning,
                    null, scanBreakTimeout, null,
                    "TIMEOUT_BREAK_SCAN");
            node_serverBreaking.createTimedActionTransaction(null, node_serverStartup,
                    null, serverBreakTimeout, null, eventCallback,
                    "TIMEOUT_BREAK_SERVER");
            // 1秒～2秒の間のどこかでGATTサーバーを起動する
            node_waitRandom.createTimedActionTransaction(null, node_serverStartup,
                    null, randomDelay, null, eventCallback,
                    "TIMEOUT_RANDOM_1_2_SEC");

            // Started only once, since the build is skipped when stateMachine is already set.
            stateMachine.start();
        }
        return stateMachine;
    }

    /**
     * Bluetoothの状態変更を通知するレシーバ
     */
    @NonNull
    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, @NonNull Intent intent) {
            // TURNING_OFF is treated like OFF, so scanning and the server stop as soon as
            // disabling begins. TURNING_ON is ignored until STATE_ON arrives.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            DebugLog.logInfo("[BLE]", "BLEManager", "mBluetoothStateReceiver:onReceive", DebugLog.eLogKind.M, state);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    dispatchEvent("EVT_BLUETOOTH_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    // nop
                    break;
                case BluetoothAdapter.STATE_ON:
                    dispatchEvent("EVT_BLUETOOTH_ON");
                    break;
                default:
                    DebugLog.logError("[BLE]", "BLEManager", "mBluetoothStateReceiver:onReceive", DebugLog.eLogKind.M,
                            "Bluetooth STATE_CHANGED: UNKNOWN");
            }
        }
    };

    @NonNull
    public final BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, @NonNull Intent intent) {
            String action = intent.getAction();
            // The intent filter from registerReceivers limits actions to these three.
            switch (action) {
                case "ACTION_DEVICE_CONNECTING":
                    dispatchEvent("EVT_DEVICE_CONNECTING");
                    break;
                case "ACTION_DEVICE_CONNECTED":
                    dispatchEvent("EVT_DEVICE_CONNECTED");
                    break;
                case "ACTION_DEVICE_DISCONNECTED":
                    dispatchEvent("EVT_DEVICE_DISCONNECTED");
                    break;
                default:
                    // never reach
            }
        }
    };

    /**
     * 端末のBluetooth状態を取得します。
     *
     * @return 2 - Bluetooth on<br>
     * 1 - Bluetooth off<br>
     * 0 - Bluetooth状態取得エラー
     */
    public int getBluetoothState() {
        // Queries the adapter only while the state is unknown (0), then caches it. The on and off
        // entry actions keep it current. A missing adapter returns 0 without caching.
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            DebugLog.logInfo("[BLE]", "BLEManager", "getBluetoothState", DebugLog.eLogKind.M, "bluetooth is not available");
            return 0;
        } else {
            if (bluetoothState == 0) {
                if (adapter.isEnabled()) {
                    bluetoothState = 2;
                } else {
                    bluetoothState = 1;
                }
            }
            return bluetoothState;
        }
    }

    /**
     * Handler for stateCallback notifications, so callbacks run on this thread rather than the
     * caller's.
     */
    public final void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("BLEManagerHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * BleDeviceのインスタンスを返す
     *
     * @param address {String} BLEデバイスのアドレス
     * @return BluetoothDeviceからのBleDeviceインスタンス
     */
    @Nullable
    public BleDevice getRemoteDevice(@NonNull String address) {
        // Returns null when there is no adapter. BluetoothAdapter.getRemoteDevice throws for a
        // malformed address.
        BluetoothDevice localDevice = null;

        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            localDevice = adapter.getRemoteDevice(address);
        } else {
            DebugLog.logWarn("[BLE]", "BLEManager", "getRemoteDevice", DebugLog.eLogKind.M, "bluetoothAdapter is null");
        }

        BleDevice remoteDevice = null;
        if (localDevice != null) {
            remoteDevice = BleDevice.createBleDevice(localDevice, localDevice.getName(), 0L, context);
        }

        return remoteDevice;
    }

    /**
     * ペアリング済みデバイスから指定アドレスのBLEデバイスを取得します。
     *
     * @param address BLEデバイスのアドレス
     * @return 該当するBLEデバイス（見つからない場合はnull）
     */
    @Nullable
    public BleDevice getBondedDevice(@NonNull String address) {
        // Linear search of bonded devices by exact String equality of the address. Returns null
        // with no adapter, an empty set or no match.
        Set<BluetoothDevice> bondedDevices = null;

        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            bondedDevices = adapter.getBondedDevices();
        } else {
            DebugLog.logWarn("[BLE]", "BLEManager", "getBondedDevices", DebugLog.eLogKind.M, "bluetoothAdapter is null");
        }

        BluetoothDevice localDevice = null;
        if (bondedDevices != null && !bondedDevices.isEmpty()) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equals(address)) {
                    localDevice = device;
                    break;
                }
            }
        }

        BleDevice bondedDevice = null;
        if (localDevice != null) {
            bondedDevice = BleDevice.createBleDevice(localDevice, localDevice.getName(), 0L, context);
        }

        return bondedDevice;
    }

    /**
     * GATTノーティフィケーションを送出します。
     *
     * @param serviceUuid        送信対象のサービスのUUID
     * @param characteristicUuid 送信対象のキャラクタリスティックのUUID
     * @param values             送信するデータ
     * @param device             送信対象デバイス
     */
    public void sendNotification(@NonNull UUID serviceUuid, @NonNull UUID characteristicUuid,
                                 @NonNull byte[] values, @Nullable BleDevice device) {
        // A null device leaves bluetoothDevice null. sendNotificationToAll relies on this to
        // target every device.
        BluetoothDevice bluetoothDevice = null;
        if (device != null) {
            bluetoothDevice = device.bluetoothDevice;
        }
        dispatchEvent("CMD_SEND_NOTIFICATION",
                serviceUuid, characteristicUuid, values, bluetoothDevice);
    }

    /**
     * 全 BLE デバイスにノーティフィケーションを送出します。
     *
     * @param serviceUuid        送信対象のサービスのUUID
     * @param characteristicUuid 送信対象のキャラクタリスティックのUUID
     * @param values             送信するデータ
     */
    public void sendNotificationToAll(@NonNull UUID serviceUuid, @NonNull UUID characteristicUuid,
                                      @NonNull byte[] values) {
        sendNotification(serviceUuid, characteristicUuid, values, null);
    }

    /**
     * BluetoothStateの通知先となるクラスをセットします。
     *
     * @param callback BluetoothStateを受け取るクラス
     */
    public void setBluetoothStateCallback(@NonNull BluetoothStateCallback callback) {
        dispatchEvent("CMD_SET_BLUETOOTH_STATE_CALLBACK", callback);
    }

    /**
     * Posts asynchronously. The outcome reaches only eventCallback, so callers get no result.
     */
    public final void dispatchEvent(@NonNull Object event, @Nullable Object... args) {
        getStateMachine().postEvent(event, eventCallback, args);
    }

    /**
     * Staged only; clearWaitScanList applies it when the next scan cycle starts.
     */
    public void setScanFilters(@NonNull List<ScanFilter> scanFilter) {
        pendingScanFilters = scanFilter;
    }

    /**
     * BLEデバイスのスキャンを開始します。
     *
     * @param serviceUuids    BLEサービスのUUIDの配列（スキャンフィルタとして使用）
     * @param manufacturerIds BLE ManufacturerIdの配列（スキャンフィルタとして使用）
     * @param timeout         スキャン実行時間[秒]
     * @param listener        スキャン結果の通知先
     * @return エラーコード
     */
    @NonNull
    public ErrorCode startScan(@NonNull String[] serviceUuids, @Nullable String[] manufacturerIds, int timeout,
                               @NonNull ScanListener listener) {
        // timeout is in seconds. For example, 30 becomes 30000 ms before CMD_START_SCAN is issued.
        DebugLog.logInfo("[BLE]", "BLEManager", "startScan", DebugLog.eLogKind.S, serviceUuids, ",", manufacturerIds, ",", timeout);
        final boolean isSupportedBLE = getAdapter() != null;
        if (isSupportedBLE == false) {
            DebugLog.logError("[BLE]", "BLEManager", "startScan", DebugLog.eLogKind.M, "bluetooth unsupported");
            return ResultFactory2.createError(1, "BluetoothUnsupported BLEManager.startScan");
        }

        // A timeout of 0 is accepted.
        if (timeout < 0 || listener == null) {
            DebugLog.logError("[BLE]", "BLEManager", "startScan", DebugLog.eLogKind.M, "illegal argument");
            return ResultFactory2.createError(4, "IllegalArgument BLEManager.startScan");
        }
        int t = timeout * 1000;
        // 実際のスキャン処理を開始
        EIssueEventResult result = getStateMachine().issueEvent(
                "CMD_START_SCAN", serviceUuids, manufacturerIds, t, listener);
        boolean isScanStarted = result == EIssueEventResult.SUCCESS;
        // issueEvent takes no listener, so the result is logged through eventCallback by hand.
        eventCallback.onResult("CMD_START_SCAN", result);
        ErrorCode code = isScanStarted ?
                ResultFactory2.create(0) :
                ResultFactory2.createError(2, "BluetoothStateIsOFF BLEManager.startScan");
        DebugLog.logInfo("[BLE]", "BLEManager", "startScan", DebugLog.eLogKind.E, code);
        return code;
    }

    /**
     * BLEデバイスのスキャンを停止します。
     *
     * @param listener スキャン開始時のリスナー
     */
    public void stopScan(@Nullable ScanListener listener) {
        // Dispatched even with a null listener, which stopScanCommand passes on unchanged.
        dispatchEvent("CMD_STOP_SCAN", listener);
    }

    /**
     * BLEデバイスを接続待ちリストから接続済リストへ移動します。
     */
    public void transitDevice(@NonNull BleDevice device) {
        // Call after the connecting device's connection succeeds, so the next queued device can
        // start.
        dispatchEvent("CMD_TRANSIT_DEVICE", device);
    }

    /**
     * スキャンリスナー。
     */
    public final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        // Records the address before dispatching. findDevice removes it when the posted event is
        // handled.
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            synchronized (pendingAddresses) {
                pendingAddresses.add(result.getDevice().getAddress());
            }
            dispatchEvent("EVT_FIND_DEVICE",
                    result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    };

    /**
     * Checks all three places a device can be held. addDevice uses it to reject duplicates.
     */
    public final boolean isKnownDevice(@NonNull BleDevice device) {
        synchronized (connectedDevices) {
            boolean result = waitQueue.contains(device) ||
                    isConnectingDevice(device) ||
                    connectedDevices.contains(device);
            return result;
        }
    }

    @Nullable
    public final BluetoothAdapter getAdapter() {
        // Looked up on every call, so it reflects the current system service.
        BluetoothManager bluetoothManager = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public final boolean isConnectingDevice(@NonNull BleDevice device) {
        synchronized (deviceLock) {
            // Calling equals on the argument keeps this false, without throwing, when no device is
            // connecting.
            boolean result = device.equals(connectingDevice);
            return result;
        }
    }

    public final boolean hasConnectingDevice() {
        synchronized (deviceLock) {
            boolean result = connectingDevice != null;
            return result;
        }
    }

    public final synchronized boolean isConnectionLimitReached() {
        synchronized (connectedDevices) {
            // For example, with limit 3 a list of 3 or more devices counts as full.
            boolean result = settings.getInt("bleConnectionLimit") <= connectedDevices.size();
            return result;
        }
    }

    public static synchronized BleManager peekInstance() {
        return instance;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setPaused(BleManager bleManager, boolean paused) {
        return bleManager.paused = paused;
    }

    /**
     * Only the first call creates the instance, and it throws IllegalArgumentException for a null
     * context. Later calls ignore the argument.
     */
    @NonNull
    public static synchronized BleManager getInstance(@Nullable Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /**
     * False until getStateMachine has created SERVER_RUNNING.
     */
    public static Boolean isServerStateActive(BleManager bleManager) {
        return bleManager.serverState != null && bleManager.serverState.isActive();
    }

    /**
     * A null key collection returns all settings.
     */
    public static synchronized Bundle getSettings(@Nullable Collection<String> keys) {
        if (keys == null) {
            keys = settings.keySet();
        }
        Bundle subset = BundleUtil.extract(settings, keys);
        return subset;
    }

    /**
     * スレッドセーフで設定値を更新します。
     *
     * @param newSettings 更新する設定値
     */
    public static synchronized void updateSettings(@Nullable Bundle newSettings) {
        Bundle delta = BundleUtils.merge(BundleUtil.copy(settings),
                newSettings, Boolean.FALSE, Boolean.TRUE);
        settings.putAll(BundleUtil.extract(delta, settings.keySet()));
        BleDevice.setDefaultSettings(delta);
    }

    public BleManager(@NonNull Context context) {
        LogUtils.logDisabled("BLEManager", DebugLog.eLogKind.S);

        if (context == null) {
            throw new IllegalArgumentException("context = " + context);
        }

        this.context = context;

        // Started before receivers are registered, so handler is set before any on, off or
        // callback action can post to it.
        startHandlerThread();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        scanWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLEManager");

        long nano = System.nanoTime();
        // Milliseconds from the monotonic nanoTime clock, not wall time. For example, 5000000000
        // ns becomes 5000.
        this.createdAt = nano / 1000_000;
        registerReceivers(context);
        LogUtils.logDisabled("BLEManager", DebugLog.eLogKind.E);
    }

    @Override
    public final void finalize() throws Throwable {
        // Unregisters the system Bluetooth state receiver when the instance is finalized.
        // super.finalize still runs if that throws.
        try {
            context.unregisterReceiver(bluetoothStateReceiver);
        } finally {
            super.finalize();
        }
    }
}
