/*
 * Keeps a Bluetooth LE scan for a set of device addresses running, with results delivered as a
 * PendingIntent broadcast. It also ties a periodic WorkManager job to whether that scan is active.
 * The constructor starts a dedicated HandlerThread and initializes the static state of
 * ScanPendingIntentReceiver (scanner, PendingIntent) and PeriodicWorker (work request, context).
 * That state is shared by all instances and overwritten on each construction. startScan and
 * stopScan post to the handler thread, which edits the shared filter list, restarts the scan with
 * the remaining filters, then starts or cancels the worker.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torvolio.ecg.pdf.buildconfig.BluetoothHelper;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class OGSCAutoBooter {
    /**
     * Looper of the thread started in the constructor; posting through it runs every scan change
     * of this instance on that one thread, in posting order.
     */
    public final Handler handler;

    @SuppressLint("NewApi")
    public OGSCAutoBooter(@NonNull Context context) {
        HandlerThread handlerThread = new HandlerThread("OGSCAutoBooter");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        // Must run before any scan call: startScanForAddress and stopScanForAddress return early
        // while scanner is still null.
        OGSCAutoBooter.ScanPendingIntentReceiver.initialize(context);
        OGSCAutoBooter.PeriodicWorker.initialize(context);
    }

    @SuppressLint("NewApi")
    public final synchronized void startScan(@NonNull String deviceAddress) {
        // synchronized guards only the post; the filter work runs later on the handler thread. A
        // true result means the scan restarted with at least one filter, so the worker is started;
        // otherwise every job under the tag is cancelled.
        this.handler.post(() -> {
            if (ScanPendingIntentReceiver.startScanForAddress(deviceAddress)) {
                PeriodicWorker.startWorker();
            } else {
                PeriodicWorker.stopWorker();
            }

        });
    }

    public final synchronized void stopScan(@NonNull String deviceAddress) {
        this.handler.post(() -> {
            // True means no scan remains: no scanner, no filters, or a failed restart. While other
            // addresses are still scanned the result is false and the worker keeps running.
            if (ScanPendingIntentReceiver.stopScanForAddress(deviceAddress)) {
                PeriodicWorker.stopWorker();
            }

        });
    }

    public static final class ScanPendingIntentReceiver extends BroadcastReceiver {
        public static PendingIntent scanPendingIntent;
        public static OGSCAutoBooter.BluetoothScannerForPendingIntent scanner;
        /**
         * Filters for the addresses currently requested, one entry per address, because
         * startScanForAddress skips an address already present.
         */
        public static final ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        public static BluetoothHelper lock = new BluetoothHelper();

        public static void initialize(@NonNull Context context) {
            lock.getClass();
            scanner = new OGSCAutoBooter.BluetoothScannerForPendingIntent(context);

            // Uses request code 222 with an explicit Intent for this receiver class; the flag sum
            // gains an extra bit only when SDK_INT is 31 or higher.
            scanPendingIntent = PendingIntent.getBroadcast(context, 222, new Intent(context, ScanPendingIntentReceiver.class), 134217728 | (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0));
        }

        @SuppressLint("NewApi")
        public static boolean restartScan() {
            lock.getClass();
            scanner.stopScan(scanPendingIntent);
            if (scanFilters.size() == 0) {
                return false;
            } else {
                try {
                    // Waits 100 ms between stopping and starting the scan.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }

                return scanner.startScan(scanFilters, scanPendingIntent);
            }
        }

        @SuppressLint("NewApi")
        public static boolean stopScanForAddress(@NonNull String deviceAddress) {
            lock.getClass();
            if (scanner == null) {
                return true;
            } else {
                if (scanFilters.size() == 0) {
                    return true;
                } else {
                    ScanFilter target = null;

                    // Takes the first filter whose address equals deviceAddress; String.equals is
                    // case-sensitive, so a differently cased address counts as unknown.
                    for (ScanFilter sf : scanFilters) {
                        if (sf.getDeviceAddress().equals(deviceAddress)) {
                            target = sf;
                            break;
                        }
                    }

                    if (target == null) {
                        // An address that was never added leaves the scan untouched and returns
                        // false, so stopScan does not cancel the worker.
                        return false;
                    } else {
                        scanFilters.remove(target);
                        // Inverted result: removing one of two addresses restarts with one filter
                        // and returns false, while removing the last address leaves no filters and
                        // returns true.
                        return !restartScan();
                    }
                }
            }
        }

        public static boolean startScanForAddress(@NonNull String deviceAddress) {
            lock.getClass();
            if (scanner == null) {
                return false;
            } else {
                boolean alreadyAdded = false;

                // Checks every filter without stopping early; alreadyAdded only prevents a second
                // filter for the same address.
                for (ScanFilter sf : scanFilters) {
                    if (sf.getDeviceAddress().equals(deviceAddress)) {
                        alreadyAdded = true;
                    }
                }

                if (!alreadyAdded) {
                    scanFilters.add(new ScanFilter.Builder().setDeviceAddress(deviceAddress).build());
                }

                // The restart happens even for an address already present, so a repeated call
                // stops and restarts the scan again.
                return restartScan();
            }
        }

        @Override
        public final void onReceive(Context context, @NonNull Intent intent) {
            intent.getParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT");
        }
    }

    public static final class PeriodicWorker extends Worker {
        public static BluetoothHelper lock = new BluetoothHelper();
        public static PeriodicWorkRequest workRequest;
        public static Context appContext;

        @SuppressLint("NewApi")
        public static void initialize(@NonNull Context context) {
            lock.getClass();
            // Built once; the 15-minute period sets how often WorkManager repeats the job, and the
            // tag lets startWorker and stopWorker find it.
            PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(PeriodicWorker.class, 15L, TimeUnit.MINUTES);
            workRequest = workRequestBuilder.addTag("PeriodicWorkerOGSC").build();
            appContext = context;
        }

        public static void startWorker() {
            lock.getClass();
            if (appContext == null) {
                DebugLog.logError("[OGSC]", "PeriodicWorker", "startWorker", DebugLog.eLogKind.M, "uninitialized PeriodicWorker");
            } else {
                try {
                    WorkManager workManager = WorkManager.getInstance(appContext);
                    // ret.get() blocks the calling thread until WorkManager answers; for calls
                    // from startScan that is the handler thread.
                    Future<List<WorkInfo>> ret = workManager.getWorkInfosByTag("PeriodicWorkerOGSC");

                    for (WorkInfo workInfo : ret.get()) {
                        // Any job under the tag that is not CANCELLED, even a finished one, counts
                        // as already started, so nothing is enqueued. If the query throws, the
                        // error is logged and the request is enqueued anyway.
                        if (workInfo.getState() != WorkInfo.State.CANCELLED) {
                            lock.getClass();
                            return;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logError("[OGSC]", "PeriodicWorker", "startWorker", DebugLog.eLogKind.M, e.getMessage());
                }

                lock.getClass();
                // Enqueues the same workRequest object that initialize built.
                WorkManager.getInstance(appContext).enqueue(workRequest);
            }
        }

        public static void stopWorker() {
            lock.getClass();
            if (appContext == null) {
                DebugLog.logError("[OGSC]", "PeriodicWorker", "stopWorker", DebugLog.eLogKind.M, "uninitialized PeriodicWorker");
            } else {
                lock.getClass();
                // Cancels every job carrying the tag, whether or not this class enqueued it.
                WorkManager.getInstance(appContext).cancelAllWorkByTag("PeriodicWorkerOGSC");
            }
        }

        public PeriodicWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
            super(appContext, params);
            lock.getClass();
        }

        @NonNull
        public final Result doWork() {
            return Result.success();
        }
    }

    public static final class BluetoothScannerForPendingIntent {
        public BluetoothLeScanner scanner;
        public ScanSettings matchLostSettings;
        public ScanSettings firstMatchSettings;
        public static BluetoothHelper lock = new BluetoothHelper();

        @SuppressLint("NewApi")
        public BluetoothScannerForPendingIntent(Context context) {
            // The two settings differ only in callback type and share the same scan mode;
            // startScan tries matchLostSettings first and falls back to firstMatchSettings.
            this.matchLostSettings = (new ScanSettings.Builder()).setCallbackType(2).setScanMode(0).build();
            this.firstMatchSettings = (new ScanSettings.Builder()).setCallbackType(1).setScanMode(0).build();
            BluetoothManager manager =  (BluetoothManager) context.getSystemService("bluetooth");
            // scanner stays null when the BluetoothManager or its adapter is missing; startScan
            // then returns false and stopScan does nothing.
            if (manager == null) {
                LogUtils.logError("BluetoothScannerForPendingIntent", "BluetoothScannerForPendingIntent", DebugLog.eLogKind.E, "BluetoothManager is null");
                this.scanner = null;
            } else {
                BluetoothAdapter adapter = manager.getAdapter();
                if (adapter == null) {
                    LogUtils.logError("BluetoothScannerForPendingIntent", "BluetoothScannerForPendingIntent", DebugLog.eLogKind.E, "BluetoothAdapter is null");
                    this.scanner = null;
                } else {
                    this.scanner = adapter.getBluetoothLeScanner();
                }

            }
        }

        @SuppressLint("NewApi")
        public final boolean startScan(@NonNull List<ScanFilter> scanFilterList, @NonNull PendingIntent matchLostPendingIntent) {
            // Copied to a local so the null check and both start attempts use the same scanner
            // object.
            BluetoothLeScanner nowScanner = this.scanner;
            if (nowScanner == null) {
                return false;
            } else {
               ScanSettings usingScanSettings = this.matchLostSettings;

                try {
                    nowScanner.startScan(scanFilterList, usingScanSettings, matchLostPendingIntent);
                } catch (SecurityException securityException) {
                    // Retry with the other settings.
                    usingScanSettings = this.firstMatchSettings;

                    try {
                        nowScanner.startScan(scanFilterList, usingScanSettings, matchLostPendingIntent);
                    } catch (Exception retryException) {
                        DebugLog.logError("[OGSC]", "BluetoothScannerForPendingIntent", "startScan", DebugLog.eLogKind.M, retryException.getMessage());
                        DebugLog.logError("[OGSC]", "BluetoothScannerForPendingIntent", "startScan", DebugLog.eLogKind.E, "can not call startScan");
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception other than SecurityException from the first attempt is logged
                    // and returns false without a retry.
                    DebugLog.logError("[OGSC]", "BluetoothScannerForPendingIntent", "startScan", DebugLog.eLogKind.E, e.getMessage());
                    return false;
                }

                // True only means one of the two startScan calls returned without throwing.
                return true;
            }
        }

        @SuppressLint("NewApi")
        public final void stopScan(@NonNull PendingIntent pendingIntent) {
            BluetoothLeScanner nowScanner = this.scanner;
            if (nowScanner == null) {
                return;
            }

            try {
                // A failure while stopping is logged and swallowed, so restartScan still goes on
                // to start the new scan.
                nowScanner.stopScan(pendingIntent);
            } catch (Exception e) {
                lock.getClass();
                DebugLog.logError("[OGSC]", "BluetoothScannerForPendingIntent", "stopScan", DebugLog.eLogKind.E, e.getMessage());
            }
        }
    }
}
