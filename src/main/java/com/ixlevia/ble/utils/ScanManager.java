/*
 * A process-wide singleton that runs one shared BLE scan for many listeners. startScan registers a
 * listener, stores its timeout in stopMap on the main handler, and starts the platform scan only
 * when none is running. Each result passes through handleScanResult, which takes the name from the
 * advertisement or else from the device, and filters it against one name list shared by every
 * listener. stopInternal removes one listener and stops the platform scan once none remain. Any
 * failure, whether a missing permission (-4), an unavailable scanner (-2) or a platform error, is
 * reported to every listener and wipes all listeners, timeouts and filter names.
 */
package com.ixlevia.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlevia.ble.bean.ScanResult;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanManager {
    /**
     * A new request is dropped only while a scan is running and the last start was under 500 ms
     * earlier. For example, after a start at t=1000, a call at t=1300 is ignored and a call at
     * t=1600 joins the running scan.
     */
    private static final long MIN_SCAN_INTERVAL = 500;
    private static final String TAG = "ScanManager";

    private static ScanManager mInstance;

    private BluetoothAdapter.LeScanCallback mScanCallback = new MyLeScanCallback();
    private BluetoothLeScanner bluetoothLeScanner;
    private List<OnScanListener> onScanListeners = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    private boolean isScanning = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is one filter for all listeners, and each startScan replaces it, so the latest
     * caller's names decide what every listener receives.
     */
    private List<String> searchNames = new ArrayList<>(1);
    /**
     * Each listener's pending timeout is kept here so it can be cancelled when that listener stops
     * early or starts again.
     */
    private Map<OnScanListener, Runnable> stopMap = new HashMap<>(); // 存放关联的定时任务
    private long lastScanStartTime = 0;
    private android.content.Context applicationContext;

    /**
     * Only the first call builds the instance; the contexts passed to later calls are ignored.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (ScanManager.class) {
                if (mInstance == null) {
                    mInstance = new ScanManager(context);
                }
            }
        }
    }

    /**
     * 单例模式初始化ScanManager
     * @param context 安卓应用上下文
     * @return ScanManager 提供给外部调用的接口
     */
    public static ScanManager getInstance(android.content.Context context) {
        init(context);
        return mInstance;
    }

    private ScanManager(android.content.Context context) {
        // The application context is kept rather than the caller's context, because the singleton
        // outlives any single screen.
        applicationContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when the service is missing, and checkBluetoothAdapter then
        // reports Bluetooth as not ready.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    private boolean checkBluetoothAdapter() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.w(TAG, "Bluetooth adapter is not enabled.");
            return false;
        }
        return true;
    }

    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Permissions are checked again for each result because they can be revoked mid-scan.
            // A failure here ends the scan for every listener, not just one.
            if (!hasRequiredScanPermissions()) {
                notifyScanFailedAndClear(-4);
                return;
            }

            try {
                handleScanResult(new ScanResult(device, rssi, scanRecord));
            } catch (SecurityException e) {
                Log.e(TAG, "Bluetooth permission was revoked while handling scan result.", e);
                notifyScanFailedAndClear(-4);
            }
        }
    }

    /**
     * 5.0 以上使用新扫描
     */
    @SuppressLint("NewApi")
    private class MyScanCallback extends ScanCallback {
        @Override
        public void onScanFailed(int error) {
            super.onScanFailed(error);
            Log.e(TAG, "Scan failed with error code: " + error);
            // The platform error code is passed through to every listener, and all scan state is
            // then cleared.
            notifyScanFailedAndClear(error);
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            if (!hasRequiredScanPermissions()) {
                notifyScanFailedAndClear(-4);
                return;
            }

            try {
                // A missing scan record becomes an empty array, so the parser finds no name and
                // the device name is used instead.
                byte[] scanRecord = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
                handleScanResult(new ScanResult(result.getDevice(), result.getRssi(), scanRecord));
            } catch (SecurityException e) {
                Log.e(TAG, "Bluetooth permission was revoked while handling scan result.", e);
                notifyScanFailedAndClear(-4);
            }
        }
    }

    /**
     * For example, with filter ["Tag"], a device advertising "TAG" reaches every listener, and one
     * with no name from either source is dropped. With no filter, every result is delivered,
     * including unnamed ones.
     */
    private void handleScanResult(ScanResult scanResult) {
        String deviceName = BleAdvertisementParser.parseDeviceName(scanResult.getScanRecord());
        if (deviceName == null && scanResult.getDevice() != null) {
            deviceName = scanResult.getDevice().getName();
        }
        if (deviceName != null) {
            scanResult.setName(deviceName);
        }

        if (searchNames.isEmpty()) {
            // The loop runs over a copy, so a listener may add or remove listeners inside its
            // callback.
            for (OnScanListener onScanListener : getListeners()) {
                onScanListener.onDeviceFound(scanResult);
            }
            return;
        }

        if (deviceName == null) {
            return;
        }

        // 如果有搜索名字，且名字不为空
        for (String name : searchNames) {
            if (!name.equalsIgnoreCase(deviceName)) {
                continue;
            }
            for (OnScanListener onScanListener : getListeners()) {
                onScanListener.onDeviceFound(scanResult);
            }
            break;
        }
    }

    private MyScanCallback mNewScanCallback = new MyScanCallback();

    /**
     * 添加事件监听器
     * @param listener 扫描事件监听器
     */
    public void addScanListener(OnScanListener listener) {
        // Duplicates are refused, so each listener is notified once per result.
        if (listener != null && !onScanListeners.contains(listener)) {
            onScanListeners.add(listener);
        }
    }

    /**
     * 移除事件监听器
     * @param listener 扫描事件监听器
     */
    public void removeScanListener(OnScanListener listener) {
        if (listener != null) {
            // This sends onScanCanceled and may already stop the platform scan. The check below
            // also covers a null listener while a scan is still flagged as running.
            stopInternal(listener, true);
            onScanListeners.remove(listener);
        }
        // 如果所有Listener都已移除，并且当前正在扫描，则停止扫描
        if (onScanListeners.isEmpty() && isScanning) {
            stopBluetoothScan();
            isScanning = false;
        }
    }

    /***
     * 扫描带有指定名字的设备
     * @param scanTime 扫描超时时长，扫描指定时间后自动停止（毫秒）
     * @param names 搜索设备的名称
     */
    public void startScan(final OnScanListener listener, int scanTime, String... names) {
        // Precondition failures are reported only to this caller; other listeners and any running
        // scan are left alone.
        if (listener == null) return;
        if (!hasRequiredScanPermissions()) {
            Log.e(TAG, "Missing BLUETOOTH_SCAN or BLUETOOTH_CONNECT permission.");
            listener.onScanFailed(-4);
            return;
        }

        // Check if adapter is valid and enabled
        if (!checkBluetoothAdapter()) {
            listener.onScanFailed(-1); // Bluetooth not ready
            return;
        }

        // Debounce / guard: If scanning is already active or started too recently, ignore
        long currentTime = System.currentTimeMillis();
        if (isScanning && (currentTime - lastScanStartTime < MIN_SCAN_INTERVAL)) {
            Log.w(TAG, "Scan already active or started recently, ignoring new scan request for listener: " + listener);
            return;
        }

        // When names is null or empty, the filter is cleared and every device passes.
        searchNames.clear();
        if (names != null) {
            for (String name : names) {
                if (!searchNames.contains(name)) {
                    searchNames.add(name);
                }
            }
        }

        addScanListener(listener);

        final Runnable stopRunnable = new Runnable() {
            @Override
            public void run() {
                stopInternal(listener, false); // Time up, so it's not a manual cancel
            }
        };
        // If the same listener starts again, its old timeout is replaced, so only the latest
        // scanTime counts. For example, a listener started for 10000 ms and then again for 5000 ms
        // stops 5000 ms after the second call.
        Runnable previousRunnable = stopMap.put(listener, stopRunnable);
        if (previousRunnable != null) {
            mainHandler.removeCallbacks(previousRunnable);
        }
        // scanTime is in milliseconds. When it expires, stopInternal runs on the main thread with
        // isManual false, so the listener gets onScanStopped.
        mainHandler.postDelayed(stopRunnable, scanTime);

        if (!isScanning) {
            Log.i(TAG, "Starting scan for listener: " + listener + (searchNames.isEmpty() ? "" : ", filtering by names: " + searchNames));
            // 通知所有 Listener 扫描开始
            for (OnScanListener onScanListener : getListeners()) {
                onScanListener.onScanStart();
            }
            // isScanning is set only when the start succeeds, and the debounce clock starts only
            // then.
            if (startBluetoothScan()) {
                isScanning = true;
                lastScanStartTime = currentTime; // Record start time
            }
        } else {
            Log.i(TAG, "Scan already in progress, adding listener: " + listener + (searchNames.isEmpty() ? "" : ", filtering by names: " + searchNames));
            // The new listener joins the running scan, and the filter names have just been
            // replaced by this call's names.
            listener.onScanStart(); // Still notify about scan start for the new listener
        }
    }

    /**
     * 停止扫描
     * @param listener 扫描事件监听器
     */
    public void stopScan(OnScanListener listener) {
        // The listener gets onScanCanceled even if it has no scan pending. The platform scan stops
        // only when the last listener leaves.
        stopInternal(listener, true); // Manual cancel
    }

    private List<OnScanListener> getListeners() {
        return new ArrayList<>(onScanListeners);
    }

    private boolean hasRequiredScanPermissions() {
        return BlePermissionUtils.hasScanPermissions(applicationContext);
    }

    /**
     * 开始蓝牙扫描
     * @return true if the scan started successfully, false if already scanning or the scan could not start.
     */
    private boolean startBluetoothScan() {
        if (!hasRequiredScanPermissions()) {
            notifyScanFailedAndClear(-4);
            return false;
        }

        // When the adapter is off or a scan is already running, it returns false without notifying
        // anyone.
        if (checkBluetoothAdapter() && !isScanning) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // No hardware name filter: names are matched in software against the
                // name from the scan record or the device name.
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();

                try {
                    // A null filter list asks for every advertisement; the names are matched
                    // afterward in handleScanResult.
                    bluetoothLeScanner.startScan(null, settings, mNewScanCallback);
                } catch (SecurityException e) {
                    Log.e(TAG, "Bluetooth scan permission was revoked before startScan.", e);
                    notifyScanFailedAndClear(-4);
                    return false;
                }
                Log.i(TAG, "Started Lollipop+ BLE scan (no hardware name filter)"
                        + (searchNames.isEmpty() ? "" : ", software filter names: " + searchNames));
                return true;
            } else {
                Log.e(TAG, "BluetoothLeScanner is null.");
                notifyScanFailedAndClear(-2); // Scanner not available
                return false;
            }
        }
        return false; // Already scanning or adapter not ready
    }

    private void stopBluetoothScan() {
        // Calling this when no scan is running does nothing.
        if (!isScanning) return;

        // Without permission, only the local flags are reset and the scanner is not called.
        if (!hasRequiredScanPermissions()) {
            Log.e(TAG, "Missing Bluetooth permission while stopping scan.");
            resetScanState();
            return;
        }

        if (!checkBluetoothAdapter()) {
            resetScanState();
            return;
        }

        try {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(mNewScanCallback);
                Log.i(TAG, "Stopped Lollipop+ BLE scan.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Bluetooth scan permission was revoked before stopScan.", e);
        } finally {
            // The state is reset even after a SecurityException, so isScanning can never stay true
            // after a stop attempt.
            resetScanState(); // Reset state regardless of SecurityException to ensure clean state
        }
    }

    /**
     * Every listener is told the code, every timeout is cancelled, and all listeners and filter
     * names are dropped. As a result, the next startScan begins from an empty state.
     */
    private void notifyScanFailedAndClear(int errorCode) {
        for (OnScanListener onScanListener : getListeners()) {
            onScanListener.onScanFailed(errorCode);
        }
        // Also clear any pending stop runnables
        for (Runnable runnable : stopMap.values()) {
            mainHandler.removeCallbacks(runnable);
        }
        stopMap.clear();
        onScanListeners.clear(); // Clear all listeners on failure
        searchNames.clear();
        resetScanState(); // Ensure scan state is reset
    }

    private void resetScanState() {
        isScanning = false;
        lastScanStartTime = 0; // Reset last scan start time
    }
    
    private void stopInternal(OnScanListener listener, boolean isManual) {
        if (listener == null) return;
        Log.i(TAG, "Stopping scan for listener: " + listener + ", isManual: " + isManual);

        // Cancelling the timeout keeps it from firing later for a listener that has already
        // stopped, such as after a manual stop before it expires.
        if (stopMap.containsKey(listener)) {
            mainHandler.removeCallbacks(stopMap.get(listener));
            stopMap.remove(listener);
        }

        if (isManual) {
            // The callback fires even if the listener was not registered.
            listener.onScanCanceled();
        } else {
            listener.onScanStopped();
        }
        
        onScanListeners.remove(listener);

        // The platform scan ends only when this was the last remaining listener.
        if (onScanListeners.isEmpty() && isScanning) {
            stopBluetoothScan();
            isScanning = false;
            Log.i(TAG, "All listeners removed, stopping Bluetooth scan.");
        }
        Logger.R(TAG, "Scan listeners size after stop: " + onScanListeners.size() + ", isScanning: " + isScanning);
    }
}
