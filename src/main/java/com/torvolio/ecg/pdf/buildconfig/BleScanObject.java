/*
 * Tracks active BLE scan requests and routes each discovered device to the listeners whose filters
 * accept it. Requests live in the static scanObjects map, keyed by their ScanListener.
 * onDeviceFound walks that map, builds a BleDevice for each match and posts the delivery to a
 * lazily created scan handler thread, so listeners are called on that thread rather than the
 * caller's. stopScan and cancelScan remove requests and post a final result with a null device and
 * an error code. startTimeout and cancelTimeout schedule and withdraw a per-request timeout on a
 * second handler.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class BleScanObject {
    public final ScanListener callback;
    public final String[] addressFilter;
    public final Pattern nameFilter;
    /**
     * Raw map from each ScanListener to its BleScanObject; it is guarded only by the class lock
     * that the synchronized static methods hold.
     */
    public static final HashMap scanObjects = new HashMap();
    /**
     * Per-address sighting counter keyed by the device address string, e.g. a third advertisement
     * from one address stores 3.
     */
    public static final Bundle deviceCounts = new Bundle();
    /**
     * Created on first use by getTimeoutHandler and null until then.
     */
    public static Handler timeoutHandler = null;
    /**
     * Created on first use by getScanHandler and null until then.
     */
    public static Handler scanHandler = null;
    /**
     * Set by startTimeout only for a positive timeout; while it stays null, cancelTimeout does
     * nothing.
     */
    public Runnable timeoutTask;

    /**
     * Runs under the class lock, so stopScan and cancelScan cannot change the map during the
     * iteration below. Each matching request gets its own new BleDevice, and results reach
     * listeners asynchronously in posting order.
     */
    public static synchronized void onDeviceFound(
            BluetoothDevice device, int rssi, byte[] scanRecord, Bundle parseDatas, Context context) {
        String deviceName = device.getName();
        String deviceAddr = device.getAddress();
        String scanDatas = DataConvert.bytesToHex(scanRecord);
        String uuid = device.getAddress();
        int count = deviceCounts.getInt(uuid, 0);
        ++count;
        deviceCounts.putInt(uuid, count);
        // The parsed advertised local name wins; the device's own name is only the fallback and
        // may itself be null, which skips the name filter.
        String bdAddress = parseDatas.getString("localName", null);
        if (bdAddress == null) {
            bdAddress = device.getName();
        }

        Iterator entryIterator = scanObjects.entrySet().iterator();
        while (entryIterator.hasNext()) {
            final Map.Entry finalEntry = (Map.Entry) entryIterator.next();
            final BleScanObject entrys = (BleScanObject) finalEntry.getValue();
            if (entrys != null) {
                // Without filters every device matches; otherwise the name pattern or a listed address must match.
                boolean match = false;
                if ((entrys.nameFilter == null && (entrys.addressFilter == null
                        || entrys.addressFilter.length == 0))
                        || (entrys.nameFilter != null && bdAddress != null
                            && bdAddress.length() != 0 && entrys.nameFilter.matcher(bdAddress)
                                .find())) {
                    match = true;
                } else if (entrys.addressFilter != null && deviceAddr != null) {
                    String[] filters = entrys.addressFilter;
                    int filterCount = filters.length;

                    for (int index = 0; index < filterCount; ++index) {
                        String addr = filters[index];
                        if (addr != null && addr.equals(deviceAddr)) {
                            match = true;
                            break;
                        }
                    }
                }

                if (match) {
                    final BleDevice finalDevice = BleDevice.createBleDevice(device, bdAddress,
                            rssi, context);
                    // createBleDevice may return null; the post below still happens, so the
                    // listener then receives a null device with a success result.
                    if (finalDevice != null) {
                        finalDevice.pendingPin = parseDatas.containsKey("")
                                ? DataConvert.bytesToHex(parseDatas.getByteArray("")) : "";
                    }

                    // Copies for the anonymous Runnable, which can capture only final locals.
                    final int finalRssi = rssi;
                    final String finalBdAddress = bdAddress;
                    final Bundle finalParseDatas = parseDatas;
                    final byte[] finalScanRecord = scanRecord;
                    final BluetoothDevice finalBDevice = device;
                    getScanHandler().post(new Runnable() {
                        public void run() {
                            notifyScanResult(finalBdAddress, finalBDevice, finalScanRecord,
                                    finalParseDatas, finalEntry, finalDevice, finalRssi);
                        }
                    });
                }
            }
        }

    }

    /**
     * Runs on the timeout handler thread and hands the callback this request's listener together
     * with the request itself; a null callback makes the timeout do nothing.
     */
    private void onScanTimeout(TimeoutCallback callback) {
        if (callback != null) {
            ScanListener listener = this.callback;
            callback.onTimeout(listener, this);
        }

    }

    /**
     * With a listener, only that request is removed; with null, every request is ended and the map
     * is emptied. Each affected listener gets a posted result with a null device, rssi 0 and the
     * given error code. An unregistered listener still receives that result, and only a log line
     * marks that nothing was found.
     */
    public static synchronized void stopScan(ScanListener cb, final int err) {
        if (cb != null) {
            BleScanObject so = (BleScanObject) scanObjects.remove(cb);
            if (so != null) {
                so.cancelTimeout();
            } else {
                DebugLog.logInfo("", "BLEScanObject", "removeBLEScanObject",
                        DebugLog.eLogKind.M, "bleScanObject is null");
            }

            final ScanListener finalCb = cb;
            getScanHandler().post(new Runnable() {
                public void run() {
                    finalCb.onScanResult((BleDevice) null, 0, (Bundle) null,
                            ResultFactory2.create(err));
                }
            });
        } else {
            // The map is cleared after the loop rather than changed during iteration; entries with
            // a null value get neither a timeout cancel nor a notification.
            Iterator entryIterator = scanObjects.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                BleScanObject so = (BleScanObject) entry.getValue();
                if (so != null) {
                    so.cancelTimeout();
                    final Map.Entry finalEntry = entry;
                    getScanHandler().post(new Runnable() {
                        public void run() {
                            ((ScanListener) finalEntry.getKey()).onScanResult((BleDevice) null,
                                    0, (Bundle) null, ResultFactory2.create(err));
                        }
                    });
                }
            }

            scanObjects.clear();
        }

    }

    /**
     * Filters are stored as given. A null or empty name array leaves nameFilter null, and with no
     * addresses either, every device matches.
     */
    public BleScanObject(ScanListener callBack, String[] addresses, String[] names) {
        this.callback = callBack;
        this.addressFilter = addresses;
        Pattern pattern;
        if (names != null && names.length != 0) {
            // Names are joined into one alternation pattern.
            StringBuilder nameFilterStringBuilder = new StringBuilder();
            for (String name : names) {
                nameFilterStringBuilder.append(name);
                nameFilterStringBuilder.append("|");
            }
            // The trailing '|' is dropped, e.g. {"ECG", "HR"} becomes "ECG|HR". Names act as
            // regular expressions, and matching uses find(), so "ECG" also accepts "MyECG-01". An
            // invalid name makes Pattern.compile throw.
            pattern = Pattern.compile(
                    nameFilterStringBuilder.substring(0, nameFilterStringBuilder.length() - 1));
        } else {
            pattern = null;
        }
        this.nameFilter = pattern;
    }

    /**
     * Lazy creation under the class lock starts at most one scan thread; its looper is not quit
     * anywhere in this class.
     */
    public static synchronized Handler getScanHandler() {
        if (scanHandler == null) {
            HandlerThread looper = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            looper.start();
            scanHandler = new Handler(looper.getLooper());
        }

        return scanHandler;
    }

    /**
     * Removes the entry only if this listener still maps to this exact object, so an older request
     * cannot end a newer scan registered with the same listener. The posted result uses code 17.
     */
    public static synchronized void cancelScan(ScanListener cb, BleScanObject so) {
        if (scanObjects.get(cb) == so) {
            scanObjects.remove(cb);
            final ScanListener finalCb = cb;
            getScanHandler().post(new Runnable() {
                public void run() {
                    finalCb.onScanResult((BleDevice) null, 0, (Bundle) null,
                            ResultFactory2.create(17));
                }
            });
        }

    }

    /**
     * Runs on the scan handler thread without the class lock. The device address goes into the
     * bundle under both "uuid" and "bdAddress", and the result code is 0.
     */
    public static void notifyScanResult(String localName, BluetoothDevice device, byte[] scanRecord,
            Bundle parseDatas, Map.Entry entry, BleDevice bleDevice, int rssi) {
        Bundle bundle = new Bundle();
        bundle.putString("localName", localName);
        bundle.putString("uuid", device.getAddress());
        bundle.putString("bdAddress", device.getAddress());
        bundle.putByteArray("datas", scanRecord);
        bundle.putBundle("parseDatas", parseDatas);
        ((ScanListener) entry.getKey()).onScanResult(bleDevice, rssi, bundle, ResultFactory2.create(0));
    }

    /**
     * Same lazy pattern as getScanHandler but on its own thread, so timeouts queue separately from
     * result delivery.
     */
    public static synchronized Handler getTimeoutHandler() {
        if (timeoutHandler == null) {
            HandlerThread looper = new HandlerThread("SCAN_TIMEOUT_HANDLER");
            looper.start();
            timeoutHandler = new Handler(looper.getLooper());
        }

        return timeoutHandler;
    }

    /**
     * A zero or negative timeout schedules nothing; the value is in milliseconds for postDelayed.
     * A second call replaces timeoutTask, so cancelTimeout can withdraw only the latest one.
     */
    public final void startTimeout(int timeOut, final TimeoutCallback callback) {
        if (timeOut > 0) {
            this.timeoutTask = new Runnable() {
                public void run() {
                    BleScanObject.this.onScanTimeout(callback);
                }
            };
            getTimeoutHandler().postDelayed(this.timeoutTask, (long) timeOut);
        }

    }

    /**
     * removeCallbacks drops only a run that has not started; after onScanTimeout has run, there is
     * nothing left to withdraw.
     */
    public final void cancelTimeout() {
        if (this.timeoutTask != null) {
            getTimeoutHandler().removeCallbacks(this.timeoutTask);
        }

    }

    public interface TimeoutCallback {
        void onTimeout(ScanListener listener, BleScanObject scanObject);
    }
}
