package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCAutoBooter;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;

import static jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind.E;
import static jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind.M;
import static jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind.S;
import static jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind.SE;

/**
 * Entry class to obtain the OGSC library.
 */
public class OgscManager {
    /**
     * Whether initialization is complete
     */
    public static Boolean initialized = false;
    /**
     * Dictionary for notification callback on search for OGSCManager
     */
    public static final HashMap<OgscScanListener, ScanListener2> scanCallbacks = new HashMap<OgscScanListener, ScanListener2>();
    /**
     * Dictionary for notification callback for device monitoring
     */
    public static final HashMap<String, ScanListener2> monitoringCallbacks = new HashMap<String, ScanListener2>();
    /**
     * Callback (Bluetooth state change and initialization end notification)
     */
    public static OgscManagerCallback callback = null;
    /**
     * Background automatic connector
     */
    public static OGSCAutoBooter autoBooter = null;
    /**
     * Bluetooth state change notification
     */
    public static final BluetoothStateCallback stateListener = state -> {
        // Runs under the class lock, so a state change cannot interleave with the synchronized
        // static methods. callback is set in initialize before this listener is registered, so it
        // is non-null here.
        synchronized (OgscManager.class) {
            // Notify the change of Bluetooth state
            callback.onBluetoothStateChanged(state);
            // On Bluetooth state 2, restart monitoring of the registered devices
            if (state == 2) {
                // getMonitoringList returns null only before initialization completes. It reads
                // the stored set on each call, so the loop walks a second, separate read.
                if (getMonitoringList() != null) {
                    // startMonitoring re-enters the same class lock. Re-adding a UID already in
                    // the stored set leaves the set unchanged.
                    for (String info : getMonitoringList()) {
                        // Start background automatic connection
                        startMonitoring(info);
                    }
                }
            }
        }
    };

    /**
     * Context obtained during initialization
     */
    public static Context context;
    /**
     * Handler of the callback thread
     */
    public static Handler handler;
    /**
     * Start a scan to search for devices that match the conditions specified by the parameters.
     *
     * @param scanSetting Specifying scan information
     * @param timeout Scan time (ms)
     * @param listenId Asynchronous listener ID
     * @return Execution result Success/failure and failure factor
     */
    public static synchronized jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode startScan(@androidx.annotation.NonNull ScanSetting scanSetting, int timeout, @androidx.annotation.NonNull OgscScanListener listenId) {
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            // initialized turns true only on the callback thread after initialize has posted its
            // task, so calls made just after initialize returns can still land here.
            DebugLog.logError("[OGSC]", "OGSCManager",
                    "startScan", M, "OGSCManager is uninitialized.");
            // Initialization not completed error
            return ResultFactory.create(32, "OGSCManagerIsUninitialized OGSCManager.startScan");
        }
        // Notify callback for searching for devices
        ScanListener2 listener = scanCallbacks.get(listenId);
        // Generate callback instance as required
        if (listener == null) {
            // The handler is built only for a listener not seen before. An existing entry keeps
            // the scanSetting it was first created with.
            listener = new BleScanResultHandler(listenId, scanSetting);
            scanCallbacks.put(listenId, listener);
        }
        // Execute start of scan for nearby devices
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode returnValue = OhqDeviceManager.getInstance(null).startScan(scanSetting.scanFilter, scanSetting.resumeList, scanSetting.scanMode, timeout, listener);
        // On a non-zero result the entry is dropped, so the next start for the same listener
        // builds a fresh handler.
        if (!returnValue.isZero()) {
            // Remove the callback
            scanCallbacks.remove(listenId);
        }
        // End process
        return returnValue;
    }

    /**
     * Check whether the Bluetooth permissions needed for device search are granted.
     *
     * @return Whether the application has the permissions
     */
    public static synchronized boolean hasBluetoothPermission() {
        // Returns true when the answer cannot be checked: below API 31, or with no context. Only
        // an explicit denial on 31+ yields false.
        // For OS versions lower than API version 31 (Android 12)
        if (Build.VERSION.SDK_INT < 31) {
            // Processing during library operation is not prohibited, so set it to true
            return true;
        }
        // Permissions required since API version 31
        ArrayList<String> list = new ArrayList<>(Arrays.asList("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"));
        // Array of insufficient permissions
        ArrayList<String> missing;
        // Default return value
        boolean ret = true;

        if (context == null) {
            // If the context cannot be obtained, processing during library operation is not prohibited, so keep true
            DebugLog.logInfoAuto("[OGSC]", "OGSCManager", M, "Unable to check permissions.(return true)");
        } else {
            // Permissions copied to a dedicated array to use
            missing = new ArrayList<>(list);
            for (String permission : list) {
                // 0 is PackageManager.PERMISSION_GRANTED. Any other result leaves the permission
                // in the missing list.
                if (context.checkSelfPermission(permission) == 0) {
                    // Permission has been granted.
                    // Delete the granted permission from an array of missing permission
                    missing.remove(permission);
                } else {
                    // Show insufficient permission in log
                    DebugLog.logInfoAuto("[OGSC]", "OGSCManager", M, permission," is insufficient.");
                }
            }
            // If all permissions are granted, return value will be true.
            ret = missing.isEmpty();
        }
        return ret;
    }

    /**
     * Get the Bluetooth state
     *
     * @return 2 or 1 as reported by the BLE manager, 0 when uninitialized or in any other state
     */
    public static synchronized int getBluetoothState() {
        // Result is 2 or 1 as reported by the BLE manager. It is 0 when uninitialized, when there
        // is no context, or for any other reported state.
        // Default return value
        int state = 1;
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "getBluetoothState", M,
                    "OGSCManager is uninitialized.");
            return 0;
        }
        Context appContext = context;
        if (appContext == null) {
            DebugLog.logError("[OGSC]", "OGSCManager", "getBluetoothState", M,
                    "OGSCManager has not context.");
            return 0;
        }
        // Convert the state of the BLE manager
        int bleState = OhqDeviceManager.getInstance(appContext).getBluetoothState();
        // The default 1 survives only when the manager reports exactly 1.
        if (bleState == 2) {
            state = 2;
        } else if (bleState != 1) {
            DebugLog.logWarn("[OGSC]", "OGSCManager", "convertOGSCBluetoothState", M, "Other state : " + bleState);
            state = 0;
        }
        return state;
    }

    /**
     * Constructor
     */
    public OgscManager() {
        BluetoothHelper bluetoothHelper = new BluetoothHelper();
    }
    
    /**
     * Parse the error index numbers from the manufacturer specific data
     *
     * @param errorBundle Bundle holding the parsed advertisement data
     * @return Processed information
     */
    public static Bundle parseErrorBundle(Bundle errorBundle) {
        // Returns an empty bundle for null input, missing "parseDatas" or "MSD", a short array, a
        // different first-two-byte value, or an unknown layout. It never returns null.
        byte[] msdData;
        // Error index numbers
        Bundle bundle = new Bundle();
        Bundle parse;
        // Detailed error
        if (errorBundle == null || (parse = errorBundle.getBundle((String) "parseDatas")) == null) {
            msdData = null;
        } else {
            // Get Msd data
            msdData = parse.getByteArray("MSD");
        }
        try {
            // Check if there is Msd data
            if (msdData != null) {
                // Must be longer than 3 bytes
                if (msdData.length > 3) {
                    // Company code
                    if (DataConvert.bytesToUnsignedInt16(Arrays.copyOfRange(msdData, 0, 2), DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 526) {

                        // -1 marks "not present". Keys are written only in index/number pairs, and
                        // only for users whose index was set.
                        int user1ErrorIndex = -1;
                        int user2ErrorIndex = -1;
                        int user1ErrorNumber = -1;
                        int user2ErrorNumber = -1;

                        // Layout 6 accepts only total lengths 9 or 14, and layout 8 only 12 or 15.
                        // Any other length adds nothing.
                        if (msdData[2] == 6) {
                            if (msdData.length == 9) {
                                // User 1
                                user1ErrorNumber = msdData[7];
                                user1ErrorIndex = (int) DataConvert.byteToUnsignedInt(msdData[8]);
                            } else if ((msdData.length == 14)) {
                                // User 1
                                user1ErrorNumber = msdData[10];
                                user1ErrorIndex = (int) DataConvert.byteToUnsignedInt(msdData[11]);
                                // User 2
                                user2ErrorNumber = msdData[12];
                                user2ErrorIndex = (int) DataConvert.byteToUnsignedInt(msdData[13]);
                            }
                        } else if (msdData[2] == 8) {
                            if (msdData.length == 12) {
                                // User 1
                                user1ErrorNumber = msdData[10];
                                user1ErrorIndex = (int) (0x0F & DataConvert.byteToUnsignedInt(msdData[11]));
                            } else if ((msdData.length == 15)) {
                                // User 1
                                user1ErrorNumber = msdData[12];
                                // In the 15-byte form both users share byte 14. The low four bits
                                // go to user 1 and the high four to user 2; if k yields 0x52, user
                                // 1 gets 2 and user 2 gets 5.
                                user1ErrorIndex = (int) (0x0F & DataConvert.byteToUnsignedInt(msdData[14]));
                                // User 2
                                user2ErrorNumber = msdData[13];
                                user2ErrorIndex = (int) (0x0F & (DataConvert.byteToUnsignedInt(msdData[14]) >> 4));
                            }
                        }
                        if (user1ErrorIndex != -1) {
                            bundle.putInt("error_index_number_user1", user1ErrorIndex);
                            bundle.putInt("numberOfErrorUser1", user1ErrorNumber);
                        }
                        if (user2ErrorIndex != -1) {
                            bundle.putInt("error_index_number_user2", user2ErrorIndex);
                            bundle.putInt("numberOfErrorUser2", user2ErrorNumber);
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A partial result is discarded, so callers see either a complete bundle or an empty
            // one.
            bundle.clear();
        } catch (IllegalArgumentException e1) {
            bundle.clear();
        } catch (NullPointerException e2) {
            bundle.clear();
        }
        return bundle;
    }
    /**
     * Set parameter values
     *
     * @param parameter Set value
     */
    public static synchronized void setParameter(Bundle parameter) {
        eLogKind logKind = S;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "setParameter", logKind);
        OhqDeviceManager.setParameter(parameter);
        DebugLog.logInfo("[OGSC]", "OGSCManager", "setParameter", E);
    }

    /**
     * Obtain parameter value
     *
     * @param parameter Key list of parameter names to acquire
     * @return Acquired value
     */
    public static synchronized Bundle getParameter(Collection<String> parameter) {
        eLogKind logKind = SE;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "getParameter", logKind);
        return OhqDeviceManager.getParameter(parameter);
    }

    /**
     * Initialization
     *
     * @param context Context of the application
     * @param callback Callback for completion of asynchronous processing
     */
    public static synchronized void initialize(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull OgscManagerCallback callback) {
        // Beginning of initialization process
        eLogKind logKind = S;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "initialize", logKind);
        // If the context has not been acquired when the initialize method is executed for the first time.
        if (OgscManager.context == null) {
            // Only the first call stores context and callback. Later calls, even with different
            // arguments, are logged and ignored, and onInitialized is never sent again.
            OgscManager.context = context;
            OgscManager.callback = callback;
            synchronized (AppContextHolder.class) {
                AppContextHolder.context = context;
            }

            // Thread for the callbacks of OGSCManager
            HandlerThread callbackThread = new HandlerThread("OGSC_MANAGER_CALLBACK");
            // The thread is started once and never quit. All initialization callbacks are
            // delivered on it.
            callbackThread.start();//Execute thread execution start
            // Generate Handler with thread's Looper
            handler = new Handler(callbackThread.getLooper());

            // Process start
            handler.post(() -> {
                // The listener is registered before initialized is set, so no method sees
                // initialized without the state listener in place.
                synchronized (OgscManager.class) {
                    // Register to receive notification of change in Bluetooth status
                    OhqDeviceManager.getInstance(context).setOnBluetoothStateChangeCallback(stateListener);
                    // Complete initialization
                    initialized = true;
                    // Initialization completion notification
                    OgscManager.callback.onInitialized(OgscManager.context, new Bundle());
                }
            });

        } else {
            // Log output that initialization has already been executed
            DebugLog.logError("[OGSC]", "OGSCManager", "initialize", M, "OGSCManager is already initialized.");
        }
        DebugLog.logInfo("[OGSC]", "OGSCManager", "initialize", E);
    }

    /**
     * Generate device using parameters
     *
     * @param listenId Device UID
     * @return OGSC device created/null
     */
    public static synchronized OgscDevice retrieve(@androidx.annotation.NonNull String listenId) {
        // Log process start
        DebugLog.logInfo("[OGSC]", "OGSCManager", "retrieve", S, listenId);
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "retrieve", M, "OGSCManager is uninitialized.");
            return null;
        }
        // Confirm whether the Bluetooth permissions are granted.
        if (!hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCManager", M, "BluetoothPermission is insufficient.");
            return null;
        }
        // Get profile, MAC address
        int num = AppContextHolder.getIntValue(listenId, "profile");
        // A profile of -1 or a null address means the UID has no stored pairing record.
        String MacAdr = AppContextHolder.getAddress(listenId, null);
        // Return null when the pairing information is missing
        if (num == -1 || MacAdr == null) {
            DebugLog.logError("[OGSC]", "OGSCManager", "retrieve", M, "not found pairing device information.");
            return null;
        }
        // Device information acquisition object
        final ScanDevice deviceContext = OhqDeviceManager.getInstance(context).retrieve(MacAdr);
        if (deviceContext == null) {
            DebugLog.logError("[OGSC]", "OGSCManager", "retrieve", M, "fail to create OHQDevice.");
            return null;
        }
        // Generate device object for OGSC
        OgscDevice device = OgscDeviceCreator.createDevice(num,deviceContext);
        // End process
        DebugLog.logInfo("[OGSC]", "OGSCManager", "retrieve", E);
        return device;
    }

    /**
     * Scan with specified CategoryID
     *
     * @param Category Category ID
     * @param CategoryIdList CategoryID list
     * @param scanMode Mode
     * @param timeout Scan time (ms)
     * @param listenId Asynchronous listener ID
     * @return Execution result
     */
    public static synchronized jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode startScanWithCategoryID(final int Category, @androidx.annotation.Nullable final ArrayList<Integer> CategoryIdList, final int scanMode, int timeout, @androidx.annotation.NonNull OgscScanListener listenId) {
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "startScanWithCategoryID", M, "OGSCManager is uninitialized.");
            // Initialization not completed error
            return ResultFactory.create(32, "OGSCManagerUnInitialized OGSCManager.startScanWithCategoryID");
        }
        // Confirm whether the Bluetooth permissions are granted.
        if (!hasBluetoothPermission()) {
                DebugLog.logWarnAuto("[OGSC]", "OGSCManager", M, "BluetoothPermission is insufficient.");
            // Return an error if permission is insufficient
            return ResultFactory.create(35, "InsufficientBTPermission OGSCManager.startScanWithCategoryID");
        }
        ScanSetting.Builder ScanSettingBuilder;
        // Category -1 means "no category". A null or empty list falls back to the category-only
        // builder.
        if (Category != -1 && CategoryIdList != null && !CategoryIdList.isEmpty()) {
            // With category ID list
            ScanSettingBuilder = new ScanSetting.Builder(Category, CategoryIdList);
        } else if (Category != -1) {
            // With category only
            ScanSettingBuilder = new ScanSetting.Builder(Category);
        } else {
            // Without category
            ScanSettingBuilder = new ScanSetting.Builder();
        }
        // Build device scanning information
        ScanSetting scanSetting;
        try {
            // build rejects a scanMode outside the accepted values with IllegalArgumentException,
            // which becomes error 2.
            scanSetting = ScanSettingBuilder.build(scanMode);
        } catch (IllegalArgumentException ae) {
            // Log output failure to specify scan mode
            DebugLog.logError("[OGSC]", "OGSCManager", "startScanWithCategoryID", M, "must specify scanMode using the value of OGSCScanMode.");
            // Invalid argument
            return ResultFactory.create(2, "ScanModeUnspecified OGSCManager.startScanWithCategoryID");
        }
        // startScan re-checks initialization under the same re-entrant lock.
        return startScan(scanSetting, timeout, listenId);
    }

    /**
     * Scan with designated device information
     *
     * @param UUID UID of device
     * @param resumeAuthenticationList Resume list
     * @param scanMode Mode
     * @param timeout Scan time (ms)
     * @param listenId ID of the callback
     * @return Execution result
     */
    public static synchronized jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode startScanWithDeviceUID(@androidx.annotation.NonNull final String UUID, @androidx.annotation.Nullable final ArrayList<OGSCResume> resumeAuthenticationList, final int scanMode, int timeout, @androidx.annotation.NonNull OgscScanListener listenId) {
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "startScanWithDeviceUID", M, "OGSCManager is uninitialized.");
            // Initialization not completed error
            return ResultFactory.create(32, "OGSCManagerUninitialized OGSCManager.startScanWithDeviceUID");
        }
        // Confirm whether the Bluetooth permissions are granted
        if (!hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCManager", M, "BluetoothPermission is insufficient.");
            // Return an error if permission is insufficient
            return ResultFactory.create(35, "InsufficientBTPermission OGSCManager.startScanWithDeviceUID");
        }
        // Check whether the specified UID is already registered
        if (AppContextHolder.getAddress(UUID, null) == null) {
            // UID is not registered
            DebugLog.logError("[OGSC]", "OGSCManager", "startScanWithDeviceUID", M
                    , UUID," is not found in paired device information.");
            // Argument is incorrect
            return ResultFactory.create(34, "SelectNotRegisteredDeviceUId OGSCManager.startScanWithDeviceUID");
        }
        ScanSetting.Builder ScanSettingBuilder;
        // Resume information is used only with scan mode 1
        if (scanMode == 1 && resumeAuthenticationList != null) {
            // With resume information
            ScanSettingBuilder = new ScanSetting.Builder(UUID, resumeAuthenticationList);
        } else {
            // Without resume information
            ScanSettingBuilder = new ScanSetting.Builder(UUID);
        }
        // Build device scanning information
        ScanSetting scanSetting;
        try {
            scanSetting = ScanSettingBuilder.build(scanMode);
        } catch (IllegalArgumentException ae) {
            // Log output failure to specify scan mode
            DebugLog.logError("[OGSC]", "OGSCManager", "startScanWithDeviceUID", M, "must specify scanMode using the value of OGSCScanMode.");
            // Invalid argument
            return ResultFactory.create(2, "ScanModeUnspecified OGSCManager.startScanWithDeviceUID");
        }
        return startScan(scanSetting, timeout, listenId);
    }

    /**
     * Search for devices of the given category.
     *
     * @param Category Category to connect to
     * @param scanMode Scan mode
     * @param timeout Scan time (ms)
     * @param listenId ID for callback
     * @return Scan start result Success/failure and failure factor
     */
    public static synchronized jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode startScanWithCategory(final int Category, final int scanMode, int timeout, @androidx.annotation.NonNull OgscScanListener listenId) {
        // Set Category ID
        ArrayList<Integer> CategoryList = new ArrayList<>();
        // A category of -1 leaves the list empty, so startScanWithCategoryID builds a scan with no
        // category.
        if (Category != -1) {
            // Add Category ID
            CategoryList.add(Category);
        }
        return startScanWithCategoryID(Category, CategoryList, scanMode, timeout, listenId);
    }

    /**
     * Stop scanning equipment
     *
     * @param listenId ID passed as a parameter to start scanning
     */
    public static synchronized void stopScan(@androidx.annotation.Nullable OgscScanListener listenId) {
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "stopScan", M, "OGSCManager is uninitialized.");
            return;
        }
        // All stops
        if (listenId == null) {
            // null stops every scan.
            OhqDeviceManager.getInstance(null).stopScan(null);
        } else {
            // Process only the section specified by ID
            // Get callback
            ScanListener2 listener = scanCallbacks.remove(listenId);
            // Generate callback instance as required
            if (listener == null) {
                // The entry is removed from scanCallbacks when stopping, so a later startScan builds
                // a fresh handler.
                listener = new BleScanResultHandler(listenId, null);
            }
            OhqDeviceManager.getInstance(null).stopScan(listener);
        }
    }

    /**
     * Start device monitoring
     * It is necessary that your device has been registered in advance.
     *
     * @param MacAdr Device UID
     * @return Registration result/Failure (when the specified device is unregistered)
     */
    public static synchronized Boolean startMonitoring(String MacAdr) {
        // Log process start
        DebugLog.logInfo("[OGSC]", "OGSCManager", "startMonitoring", S,
                MacAdr);
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "startMonitoring", M, "OGSCManager is uninitialized.");
            return false;
        }
        // Confirm whether the Bluetooth permissions are granted
        if (!hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCManager", M, "BluetoothPermission is insufficient.");
            return false;
        }
        // MacAdr is the UID key. The stored list and monitoringCallbacks are keyed by it, while
        // uuid receives the address looked up for it.
        if (MacAdr == null) {
            // Inappropriate arguments
            return false;
        }
        // Gets the MAC address from the AppContext by specifying a UID.
        String uuid = AppContextHolder.getAddress(MacAdr, null);
        // If the specified device is not yet registered
        if (uuid == null) {
            // Inappropriate arguments
            return false;
        }
        // Register monitoring information in storage
        SharedPreferences prefs = context.getSharedPreferences("OGSCMonitoringList", 0);
        // The set from getStringSet must not be modified in place, so it is copied before editing.
        // Writing back a new instance makes the change persist.
        HashSet addresses = new HashSet();
        addresses.addAll(prefs.getStringSet("list", new HashSet<>()));
        addresses.add(MacAdr);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("list", addresses);
        // commit writes synchronously, so getMonitoringList sees the UID right after this returns.
        editor.commit();

        // Created lazily on first use and shared by start and stop.
        if (autoBooter == null) {
            // If necessary, create the object
            autoBooter = new OGSCAutoBooter(context);
        }
        // Register a device to enable background automatic connections
        autoBooter.startScan(uuid);
        // Get callback
        ScanListener2 listener = monitoringCallbacks.get(MacAdr);
        // Generate callback instance as required
        if (listener == null) {
            // Device search result handling
            listener = new MonitoringScanHandler(MacAdr);
            // Manage callback instances
            monitoringCallbacks.put(MacAdr, listener);
        }
        // Start for specified device
        eLogKind logKind2 = E;
        // Scans only for this one address, reusing the per-UID listener so stopMonitoring can stop
        // the same instance.
        OhqDeviceManager.getInstance(null).startScanDefault(new String[]{uuid}, null, 0, listener);
        // Log process end
        DebugLog.logInfo("[OGSC]", "OGSCManager", "startMonitoring", logKind2, MacAdr);
        return true;
    }

    /**
     * Stop device monitoring
     *
     * @param MacAdr Device UID
     */
    public static synchronized void stopMonitoring(String MacAdr) {
        // Log process start
        eLogKind logKind = S;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "stopMonitoring", logKind,
                MacAdr);
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "stopMonitoring", M, "OGSCManager is uninitialized.");
            return;
        }
        // Confirm whether the Bluetooth permissions are granted
        if (!hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCManager", M, "BluetoothPermission is insufficient.");
            return;
        }
        if (MacAdr == null) {
            // Inappropriate arguments
            return;
        }
        // Gets the MAC address from the AppContext by specifying a UID.
        String uuid = AppContextHolder.getAddress(MacAdr, null);
        // If the specified device is not yet registered
        if (uuid == null) {
            // Inappropriate arguments
            return;
        }
        // If necessary, create the object
        if (autoBooter == null) {
            // Created here if absent so stopScan can be called even when no monitoring was started this
            // session.
            autoBooter = new OGSCAutoBooter(context);
        }
        // Cancel device registration to enable background automatic connections
        autoBooter.stopScan(uuid);
        // Delete monitoring information from storage
        SharedPreferences prefs = context.getSharedPreferences("OGSCMonitoringList", 0);
        // A copied set again, so the stored set is not mutated. Removing a UID not in the list
        // leaves it unchanged.
        HashSet addresses = new HashSet();
        addresses.addAll(prefs.getStringSet("list", new HashSet<>()));
        addresses.remove(MacAdr);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("list", addresses);
        edit.commit();
        // Get callback
        ScanListener2 listener = monitoringCallbacks.get(MacAdr);
        // Generate callback instance as required
        if (listener == null) {
            // Device search result handling
            listener = new MonitoringScanHandler(MacAdr);
            // Manage callback instances
            monitoringCallbacks.put(MacAdr, listener);
        }
        // Stop scan
        eLogKind logKind2 = E;
        // A listener created above just for this call is removed again below.
        OhqDeviceManager.getInstance(null).stopScan(listener);
        // Clear callback
        monitoringCallbacks.remove(MacAdr);
        // Clear the error number of monitoring devices
        Bundle bundle = new Bundle();
        // -1 matches the "not present" value parseErrorBundle uses for a missing index.
        bundle.putInt("error_index_number_user1", -1);
        bundle.putInt("error_index_number_user2", -1);
        AppContextHolder.saveDeviceInfo(MacAdr, bundle);
        // Log process end
        DebugLog.logInfo("[OGSC]", "OGSCManager", "stopMonitoring", logKind2
                , MacAdr);
    }

    /**
     * Get the list of devices currently being monitored
     *
     * @return Monitoring device ID list
     */
    public static synchronized ArrayList<String> getMonitoringList() {
        // If the initialized property is false, an error will be returned
        if (!initialized) {
            DebugLog.logError("[OGSC]", "OGSCManager", "getMonitoringList", M
                    , "OGSCManager is uninitialized.");
            // null, not an empty list, means uninitialized. Callers must tell the two apart.
            return null;
        }
        // Log process start
        eLogKind logKind = S;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "getMonitoringList", logKind);
        // Information list
        ArrayList<String> list;
        SharedPreferences prefs = context.getSharedPreferences("OGSCMonitoringList", 0);
        HashSet addresses = new HashSet();
        addresses.addAll(prefs.getStringSet("list", new HashSet<>()));
        // Order comes from a HashSet and is not stable between calls.
        list = new ArrayList<>(addresses);
        eLogKind logKind2 = E;
        DebugLog.logInfo("[OGSC]", "OGSCManager", "getMonitoringList", logKind2
                , addresses.toString());
        return list;
    }
}
