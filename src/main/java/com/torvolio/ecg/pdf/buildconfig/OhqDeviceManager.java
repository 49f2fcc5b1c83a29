/*
 * Manages BLE device discovery: it fixes the seven advertised service UUIDs scanned for, maps a
 * configured scan mode onto the BleManager setting, and filters and annotates each scan result
 * using the manufacturer-specific data (MSD) in the advertisement. A process-wide instance comes
 * from getInstance. Its constructor builds a screen-driven state machine, fed by
 * SCREEN_ON/SCREEN_OFF broadcasts, whose state actions re-evaluate the scan mode and hold a wake
 * lock for a while after the screen goes off. Each caller's ScanListener2 is wrapped in a
 * ScanListener that hands results to a dedicated handler thread, where they are checked against
 * the caller's filter bundles, enriched with parsed MSD fields and passed back. The static
 * parameters are shared with ShallowScreenOffTimeoutProvider, and setParameter pushes changes to
 * BleManager and to the live instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public class OhqDeviceManager {

    /**
     * Values of the "ohqDeviceScanMode" parameter; updateScanMode turns OFF, LOW and HIGH directly
     * into bleScanMode 0, 1 and 2.
     */
    public static final int SCAN_MODE_OFF = 0;

    public static final int SCAN_MODE_LOW = 1;

    public static final int SCAN_MODE_HIGH = 2;

    /**
     * Makes scanning follow the screen: bleScanMode 2 while the screen is on, 0 while it is off,
     * decided when updateScanMode runs.
     */
    public static final int SCAN_MODE_SCREEN_DEPENDENT = 3;

    /**
     * Set once by getInstance and read by setParameter, which refreshes the scan mode only when an
     * instance exists.
     */
    public static OhqDeviceManager instance = null;
    private static final String TAG = "OHQBleManager";

    public MessageSink helper = new MessageSink();

    public final Context context;

    /**
     * Written and invoked only while holding callbackLock, so the callback cannot be swapped out
     * halfway through a notification.
     */
    public BluetoothStateCallback stateChangeCallback = null;

    public final Object callbackLock = new Object();

    /**
     * Registered with BleManager by setOnBluetoothStateChangeCallback; translates the raw state
     * through convertOhqBluetoothState before forwarding, and drops the event when no callback is
     * set.
     */
    public final BluetoothStateCallback bluetoothStateListener = new BluetoothStateCallback() {

        @Override
        public void onBluetoothStateChange(int state) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            int ohqState = convertOhqBluetoothState(state);
            synchronized (callbackLock) {
                if (null != stateChangeCallback) {
                    DebugLog.logVerbose("[OHQ]", "OHQBleManager", "callback.onBluetoothStateChange", logKind, ohqState);
                    stateChangeCallback.onBluetoothStateChange(ohqState);
                    DebugLog.logVerbose("[OHQ]", "OHQBleManager", "callback.onBluetoothStateChange", DebugLog.eLogKind.E);
                }
            }
        }
    };

    public final BleManager bleManager;

    /**
     * Uses the looper of a dedicated HandlerThread started in the constructor; every scan result
     * is posted here, so deliveries run one at a time off the calling thread.
     */
    public final Handler handler;

    /**
     * Maps each caller's ScanListener2 to the ScanListener wrapper handed to BleManager, guarded
     * by synchronizing on the map itself. An entry is added only after BleManager.startScan
     * succeeds, and it is removed by stopScan or by a failed result.
     */
    public final HashMap<ScanListener2, ScanListener> scanCallbacks = new HashMap<>();

    /**
     * Shared by wakeAcquireAction and wakeReleaseAction of the SHALLOW screen-off state.
     */
    public final PowerManager.WakeLock wakeLock;

    /**
     * Turns screen broadcasts into EVT_SCREEN_OFF and EVT_SCREEN_ON events, which move the machine
     * between the SCREEN_ON and SCREEN_OFF states.
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCREEN_OFF")) {
                // Goes through getStateMachine, which builds the machine first if it does not
                // exist yet.
                getStateMachine().postEvent("EVT_SCREEN_OFF", OhqDeviceManager.this.issueResultListener, new Object[0]);
            } else if (action.equals("android.intent.action.SCREEN_ON")) {
                getStateMachine().postEvent("EVT_SCREEN_ON", OhqDeviceManager.this.issueResultListener, new Object[0]);
            }
        }
    };

    public StateMachine stateMachine = null;

    /**
     * Action the state machine runs to re-read the scan-mode parameter and push the resulting
     * bleScanMode to BleManager.
     */
    public final EventHandler scanRefreshAction = new EventHandler() {

        @Override
        public void handle(final Object holder, final Object... args) {
            OhqDeviceManager.this.updateScanMode();
        }
    };

    public final EventHandler wakeAcquireAction = new EventHandler() {

        @Override
        public void handle(final Object holder, final Object... args) {
            // The default timeout of 60000 ms gives a timed lock of 120000 ms, twice the time
            // SHALLOW waits before moving to DEEP, so a lock left held still expires by itself. A
            // timeout of 0 or less takes the lock with no time limit.
            int timeoutTime = parameters.getInt("ohqShallowScreenOffTimeout");
            if (0 < timeoutTime) {
                OhqDeviceManager.this.wakeLock.acquire(timeoutTime * 2L);
            } else {
                OhqDeviceManager.this.wakeLock.acquire();
            }
        }
    };

    public final EventHandler wakeReleaseAction = new EventHandler() {

        @Override
        public void handle(final Object holder, final Object... args) {
            // A timed acquire may already have expired, and releasing a lock that is not held
            // throws, so release only when it is still held.
            if (OhqDeviceManager.this.wakeLock.isHeld()) {
                OhqDeviceManager.this.wakeLock.release();
            }
        }
    };

    /**
     * Picks the first state when the machine starts: SCREEN_ON if the display is on, otherwise
     * SCREEN_OFF.
     */
    public final ConditionGuard screenOnCondition = new ConditionGuard() {

        @Override
        public boolean check(final Object holder, final Object... args) {
            return ((PowerManager) OhqDeviceManager.this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    };

    /**
     * Reads the parameters on every get() call, so a timeout changed through setParameter applies
     * to later timers.
     */
    public final ShallowScreenOffTimeoutProvider screenOffTimeout = new ShallowScreenOffTimeoutProvider();

    public final EventListener issueResultListener = new EventListener() {

        @Override
        public void onResult(final Object holder, final EIssueEventResult result) {
        }
    };

    /**
     * Collects scan conditions in a Bundle that checkMsdWithFilter reads back by the same keys.
     * Setters that validate input log an out-of-range value and leave the bundle unchanged, and
     * every setter returns the builder for chaining.
     */
    public static class ScanFilterBuilder {

        public final Bundle filterBundle = new Bundle();

        /**
         * Stores a category id (0..255) with its allowed model ids (0..65535) under
         * CATEGORY_FILTER, replacing any earlier category filter. Out-of-range models are dropped
         * one by one. An empty or fully rejected list is still stored and later matches every
         * model of the category; for example, category 5 with models [3, 70000] keeps only [3].
         */
        public ScanFilterBuilder categoryAndModel(int localCategory, @NonNull ArrayList<Integer> data) {
            Bundle categoryBundle = new Bundle();
            if (0 <= localCategory && 255 >= localCategory) {
                categoryBundle.putInt("CATEGORY_ID", localCategory);
                ArrayList<Integer> value = new ArrayList<>();
                if (!data.isEmpty()) {
                    Iterator<Integer> sourceItr = data.iterator();
                    while (sourceItr.hasNext()) {
                        Integer model = sourceItr.next();
                        if (0 <= model.intValue() && 65535 >= model.intValue()) {
                            value.add(model);
                        } else {
                            DebugLog.logInfo("[OHQ]", "OHQBleManager", "categoryAndModel", DebugLog.eLogKind.M, "modelId(", model, ") is out of range");
                        }
                    }
                }
                categoryBundle.putIntegerArrayList("MODEL_IDS", value);
                synchronized (filterBundle) {
                    filterBundle.putBundle("CATEGORY_FILTER", categoryBundle);
                }
            } else {
                DebugLog.logInfo("[OHQ]", "OHQBleManager", "categoryAndModel", DebugLog.eLogKind.M, "categoryId(", localCategory, ") is out of range");
            }
            return this;
        }

        /**
         * Records, for user slot 1..4, a sequence number the advertised one must differ from,
         * keyed NOT_EQUAL_SEQUENCE_NO_ plus the slot, so userNo 2 writes NOT_EQUAL_SEQUENCE_NO_2.
         * A second call for the same slot overwrites the first.
         */
        public ScanFilterBuilder notEqualSequenceNo(int userNo, int sequenceNo) {
            DebugLog.eLogKind logKind2 = DebugLog.eLogKind.M;
            if (userNo < 1 || userNo > 4) {
                DebugLog.logInfo("[OHQ]", "OHQBleManager", "notEqualSequenceNoFilter", logKind2, "userNo(", userNo, ") is out of range");
                return this;
            }
            if (sequenceNo < 0 || 65535 < sequenceNo) {
                DebugLog.logInfo("[OHQ]", "OHQBleManager", "notEqualSequenceNoFilter", logKind2, "sequenceNo(", sequenceNo, ") is out of range");
                return this;
            }
            String key = "NOT_EQUAL_SEQUENCE_NO_" + userNo;
            synchronized (filterBundle) {
                filterBundle.putInt(key, sequenceNo);
            }
            return this;
        }

        /**
         * The boolean setters are compared in checkMsdWithFilter against MSD flag bits:
         * INVALID_TIME 0x04, PAIRING_MODE 0x08, STREAMING_MODE 0x10, SERVICE_UUID_MODE 0x20,
         * FORCED_TRANSFER 0x40.
         */
        public ScanFilterBuilder setInvalidTime(Boolean invalidTime) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("INVALID_TIME", invalidTime);
            }
            return this;
        }

        public ScanFilterBuilder setPairingMode(Boolean pairingMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("PAIRING_MODE", pairingMode);
            }
            return this;
        }

        public ScanFilterBuilder setStreamingMode(Boolean streamingMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("STREAMING_MODE", streamingMode);
            }
            return this;
        }

        public ScanFilterBuilder setServiceUuidMode(Boolean serviceUuidMode) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("SERVICE_UUID_MODE", serviceUuidMode);
            }
            return this;
        }

        public ScanFilterBuilder setForcedTransfer(Boolean forcedTransfer) {
            synchronized (filterBundle) {
                filterBundle.putBoolean("FORCED_TRANSFER", forcedTransfer);
            }
            return this;
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so setters called after build2
         * change a bundle that was already returned.
         */
        public Bundle build2() {
            synchronized (filterBundle) {
                return filterBundle;
            }
        }
    }

    /**
     * Throws on a null context. The context and wakeLock are assigned before getStateMachine
     * starts the machine, because starting runs the initial branch, and the state actions use both
     * fields.
     */
    public OhqDeviceManager(Context context) {
        LogUtils.logDisabled(TAG, DebugLog.eLogKind.S);
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }
        this.context = context;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(1, "OHQBleManager");
        this.bleManager = BleManager.getInstance(context);
        this.bleManager.setScanFilters(buildScanFilters());
        HandlerThread handlerThread = new HandlerThread("OHQBLEManagerHandler");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        BroadcastRegistry.getInstance(context);
        BigQueryLogger.initialize(context, context.getPackageName());
        getStateMachine();
        registerScreenReceiver(context);
    }

    /**
     * Creates the shared instance on first call; the context passed on any later call is ignored.
     */
    public static synchronized OhqDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new OhqDeviceManager(context);
        }
        return instance;
    }

    /**
     * Static and shared by every instance and by ShallowScreenOffTimeoutProvider. Its key set is
     * fixed by the defaults below, because setParameter writes back only keys already present.
     */
    public static final Bundle parameters;

    static {
        Bundle defaultParam = new Bundle();
        defaultParam.putInt("ohqDeviceScanMode", SCAN_MODE_SCREEN_DEPENDENT);
        // 60000 ms is both the SHALLOW-to-DEEP delay and, doubled, the wake-lock timeout.
        defaultParam.putInt("ohqShallowScreenOffTimeout", 60000);
        parameters = defaultParam;
    }

    /**
     * Starts from BleManager's settings for the same keys and overlays this class's own values, so
     * an own key wins when both define it. A null key collection requests every own parameter.
     */
    public static synchronized Bundle getParameter(Collection<String> keys) {
        Bundle requestedBundle = BleManager.getSettings(keys);
        Collection<String> currentKeys = keys == null ? parameters.keySet() : keys;
        requestedBundle.putAll(BundleUtil.extract(parameters, currentKeys));
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "getParameter", DebugLog.eLogKind.M, parameters);
        return requestedBundle;
    }

    /**
     * Merges the caller's bundle into a copy of the current parameters, then keeps only keys this
     * class already knows. Unknown keys are not added here, but the whole merged bundle goes to
     * BleManager.updateSettings. The live instance then re-evaluates its scan mode, so a new
     * ohqDeviceScanMode applies at once.
     */
    public static synchronized void setParameter(Bundle parameter) {
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "setParameter", DebugLog.eLogKind.S);
        Bundle mergedParameters = jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils.merge(BundleUtil.copy(parameters), parameter, Boolean.FALSE, Boolean.TRUE);
        parameters.putAll(BundleUtil.extract(mergedParameters, parameters.keySet()));
        BleManager.updateSettings(mergedParameters);
        OhqDeviceManager liveInstance = instance;
        if (liveInstance != null) {
            liveInstance.updateScanMode();
        }
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "setParameter", DebugLog.eLogKind.E);
    }

    /**
     * SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, so the receiver is
     * registered on the given context here.
     */
    public final void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        context.registerReceiver(this.screenReceiver, filter);
    }

    @SuppressLint(value = {"NewApi"})
    public final List<ScanFilter> buildScanFilters() {
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter filter1 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.WL_SERVICE)).build();
        scanFilters.add(filter1);
        ScanFilter filter2 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.WL_SERVICE_ALT)).build();
        scanFilters.add(filter2);
        ScanFilter filter3 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.BLS)).build();
        scanFilters.add(filter3);
        ScanFilter filter4 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.GLS)).build();
        scanFilters.add(filter4);
        ScanFilter filter5 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.PLXS_SPOT)).build();
        scanFilters.add(filter5);
        ScanFilter filter6 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.WEIGHT_SCALE)).build();
        scanFilters.add(filter6);
        ScanFilter filter7 = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleUuids.ServiceUuids.HEALTH_THERMOMETER)).build();
        scanFilters.add(filter7);
        return scanFilters;
    }

    /**
     * Passes raw states 1 and 2 through unchanged and folds every other value into 0, logging it.
     */
    public final int convertOhqBluetoothState(int state) {
        if (2 == state) {
            return 2;
        }
        if (1 == state) {
            return 1;
        }
        DebugLog.logDebug("[OHQ]", "OHQBleManager", "convertOHQBluetoothState", DebugLog.eLogKind.M, "Other state : " + state);
        return 0;
    }

    /**
     * In screen-dependent mode this reads the screen at call time, so it is current only when
     * called after a screen change: by the SCREEN_ON and DEEP state actions, or by setParameter.
     * An unknown mode falls back to 2. For example, mode 3 with the screen off gives bleScanMode
     * 0.
     */
    public final void updateScanMode() {
        int scanMode = parameters.getInt("ohqDeviceScanMode");
        int bleScanMode = 0;
        switch (scanMode) {
            case SCAN_MODE_OFF /* 0 */:
                bleScanMode = 0;
                break;
            case SCAN_MODE_LOW /* 1 */:
                bleScanMode = 1;
                break;
            case SCAN_MODE_HIGH /* 2 */:
                bleScanMode = 2;
                break;
            case SCAN_MODE_SCREEN_DEPENDENT /* 3 */:
                if (!((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    bleScanMode = 0;
                    break;
                } else {
                    bleScanMode = 2;
                    break;
                }
            default:
                bleScanMode = 2;
                break;
        }
        Bundle settings = new Bundle();
        settings.putInt("bleScanMode", bleScanMode);
        BleManager.updateSettings(settings);
    }

    /**
     * Builds and starts the machine once, on first call; synchronized so that the constructor and
     * the screen receiver cannot build two.
     */
    public final synchronized StateMachine getStateMachine() {
        if (null == this.stateMachine) {
            this.stateMachine = new StateMachine("OHQBleManager");
            // When the machine starts, screenOnCondition chooses between onState and offState.
            BranchState checker = new BranchState(this.stateMachine, "BRANCH_SCREEN_STATE");
            CompositeState onState = new CompositeState(this.stateMachine, this.scanRefreshAction, null, null, "SCREEN_ON");
            CompositeState offState = new CompositeState(this.stateMachine, null, null, null, "SCREEN_OFF");
            // SCREEN_OFF holds an inner region with SHALLOW and DEEP; EVT_SCREEN_ON leaves
            // SCREEN_OFF from either of them.
            StateMachine2 offStateContainer = offState.addRegion();
            // SHALLOW carries the wake-lock acquire and release actions, keeping the device awake
            // for the shallow screen-off period.
            CompositeState shallowState = new CompositeState(offStateContainer, this.wakeAcquireAction, null, this.wakeReleaseAction, "SHALLOW");
            CompositeState deepState = new CompositeState(offStateContainer, this.scanRefreshAction, null, null, "DEEP");
            checker.addBranch(this.screenOnCondition, onState, null, null, offState, this.scanRefreshAction, null);
            onState.createKeyedTransaction("EVT_SCREEN_OFF", null, offState, null, null);
            offState.createKeyedTransaction("EVT_SCREEN_ON", null, onState, null, null);
            // After the delay from screenOffTimeout (default 60000 ms), SHALLOW moves to DEEP.
            // DEEP's action re-evaluates the scan mode, so in screen-dependent mode scanning drops
            // to 0 only here, not when the screen first goes off.
            shallowState.createTimedActionTransaction(null, deepState, null, this.screenOffTimeout, null, this.issueResultListener, null);
            this.stateMachine.start();
        }
        return this.stateMachine;
    }

    // A filter is passed as soon as any one of its conditions matches the manufacturer data.
    public final boolean checkMsdWithFilter(Bundle filterBundle, Bundle advertisementData) {
        // Absent advertisement data, parsed data or MSD, or a null or empty filter, all count as a
        // pass, so a filter can reject only advertisements whose MSD it reads.
        if (advertisementData != null) {
            Bundle adDataParse = advertisementData.getBundle("parseDatas");
            if (adDataParse != null) {
                byte[] msd = adDataParse.getByteArray("MSD");
                if (filterBundle != null && !filterBundle.isEmpty() && msd != null) {
                    // Bytes 0..1 hold a little-endian company id. Only id 526 goes through the
                    // command-specific checks, where byte 2 selects the layout and byte 3 holds
                    // flag bits.
                    byte[] manufacturer = Arrays.copyOfRange(msd, 0, 2);
                    boolean matches;
                    try {
                        if (526 == DataConvert.bytesToUnsignedInt16(manufacturer, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN)) {
                            byte cmd = msd[2];
                            byte flag = msd[3];
                            switch (cmd) {
                                case 1:
                                case 2:
                                case 6:
                                    // The low two flag bits hold the user count minus one; for
                                    // example, flag 0x06 gives (0x06 & 3) + 1 = 3 users.
                                    int userCount = (flag & 3) + 1;
                                    matches = false;
                                    for (int i = 0; i < userCount; i++) {
                                        String sequenceKey = "NOT_EQUAL_SEQUENCE_NO_" + (i + 1);
                                        if (filterBundle.containsKey(sequenceKey)) {
                                            int excludedSequenceNo = filterBundle.getInt(sequenceKey);
                                            // User i's sequence number sits at bytes 4+3i and
                                            // 5+3i, so user 2 (i = 1) is at bytes 7..8.
                                            // copyOfRange zero-pads a range that runs past the
                                            // end, but throws when the start itself is past the
                                            // end, which fails the whole check.
                                            byte[] sequenceNoArray = Arrays.copyOfRange(msd, (i * 3) + 4, (i * 3) + 4 + 2);
                                            int sequenceNo = DataConvert.bytesToUnsignedInt16(sequenceNoArray, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                                            // A sequence number of 0 never satisfies this
                                            // condition.
                                            if (sequenceNo > 0 && sequenceNo != excludedSequenceNo) {
                                                matches = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Each later condition is tested only while nothing has
                                    // matched yet, and its result replaces matches.
                                    if (!matches && filterBundle.containsKey("INVALID_TIME")) {
                                        boolean manufacturerInvalid = (flag & 4) != 0;
                                        matches = filterBundle.getBoolean("INVALID_TIME") == manufacturerInvalid;
                                    }
                                    if (!matches && filterBundle.containsKey("PAIRING_MODE")) {
                                        boolean manufacturerPairing = (flag & 8) != 0;
                                        matches = filterBundle.getBoolean("PAIRING_MODE") == manufacturerPairing;
                                    }
                                    if (!matches && filterBundle.containsKey("STREAMING_MODE")) {
                                        boolean manufacturerStreaming = (flag & 0x10) != 0;
                                        matches = filterBundle.getBoolean("STREAMING_MODE") == manufacturerStreaming;
                                    }
                                    if (!matches && filterBundle.containsKey("SERVICE_UUID_MODE")) {
                                        boolean manufacturerUuid = (flag & 0x20) != 0;
                                        matches = filterBundle.getBoolean("SERVICE_UUID_MODE") == manufacturerUuid;
                                    }
                                    if (!matches && filterBundle.containsKey("FORCED_TRANSFER")) {
                                        boolean manufacturerTransfer = (flag & 0x40) != 0;
                                        matches = filterBundle.getBoolean("FORCED_TRANSFER") == manufacturerTransfer;
                                    }
                                    // For these commands a category filter passes without reading
                                    // any category or model bytes.
                                    if (!matches && filterBundle.containsKey("CATEGORY_FILTER")) {
                                        matches = true;
                                    }
                                    break;
                                case 3:
                                    ArrayList<String> sequenceKeys = new ArrayList<>(Arrays.asList("NOT_EQUAL_SEQUENCE_NO_1", "NOT_EQUAL_SEQUENCE_NO_2", "NOT_EQUAL_SEQUENCE_NO_3", "NOT_EQUAL_SEQUENCE_NO_4"));
                                    // For command 3, the mere presence of any sequence-number
                                    // condition counts as a match; no sequence numbers are read
                                    // from the MSD.
                                    matches = !BundleUtil.intersection(new ArrayList<>(filterBundle.keySet()), sequenceKeys).isEmpty();
                                    if (!matches && filterBundle.containsKey("INVALID_TIME")) {
                                        boolean manufacturerInvalid3 = (flag & 4) != 0;
                                        matches = filterBundle.getBoolean("INVALID_TIME") == manufacturerInvalid3;
                                    }
                                    if (!matches && filterBundle.containsKey("PAIRING_MODE")) {
                                        boolean manufacturerPairing3 = (flag & 8) != 0;
                                        matches = filterBundle.getBoolean("PAIRING_MODE") == manufacturerPairing3;
                                    }
                                    // Streaming, service-UUID and forced-transfer bits are not
                                    // read for command 3, so these conditions pass only when the
                                    // filter asks for false.
                                    if (!matches && filterBundle.containsKey("STREAMING_MODE")) {
                                        matches = !filterBundle.getBoolean("STREAMING_MODE");
                                    }
                                    if (!matches && filterBundle.containsKey("SERVICE_UUID_MODE")) {
                                        matches = !filterBundle.getBoolean("SERVICE_UUID_MODE");
                                    }
                                    if (!matches && filterBundle.containsKey("FORCED_TRANSFER")) {
                                        matches = !filterBundle.getBoolean("FORCED_TRANSFER");
                                    }
                                    if (!matches && filterBundle.containsKey("CATEGORY_FILTER")) {
                                        matches = true;
                                    }
                                    break;
                                case 8:
                                    // Byte 4 is read as an extended flag byte; its bit 0 is the
                                    // permit-pairing bit used by the pairing check below.
                                    byte extFlag = msd[4];
                                    int userCount8 = (flag & 3) + 1;
                                    matches = false;
                                    for (int i8 = 0; i8 < userCount8; i8++) {
                                        String sequenceKey8 = "NOT_EQUAL_SEQUENCE_NO_" + (i8 + 1);
                                        if (filterBundle.containsKey(sequenceKey8)) {
                                            int excludedSequenceNo8 = filterBundle.getInt(sequenceKey8);
                                            // In this layout user i's number sits at bytes 8+2i
                                            // and 9+2i, so user 2 (i = 1) is at bytes 10..11.
                                            byte[] sequenceNoArray8 = Arrays.copyOfRange(msd, (i8 * 2) + 8, (i8 * 2) + 8 + 2);
                                            int sequenceNo8 = DataConvert.bytesToUnsignedInt16(sequenceNoArray8, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                                            if (sequenceNo8 > 0 && sequenceNo8 != excludedSequenceNo8) {
                                                matches = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!matches && filterBundle.containsKey("INVALID_TIME")) {
                                        boolean manufacturerInvalid8 = (flag & 4) != 0;
                                        matches = filterBundle.getBoolean("INVALID_TIME") == manufacturerInvalid8;
                                    }
                                    if (!matches && filterBundle.containsKey("PAIRING_MODE")) {
                                        boolean pairingFilter8 = filterBundle.getBoolean("PAIRING_MODE");
                                        boolean manufacturerPairing8 = (flag & 8) != 0;
                                        boolean permitPairingMode = (extFlag & 1) != 0;
                                        // When the filter is true, the check passes if the device
                                        // is in pairing mode or its permit bit is clear; for
                                        // example, flag 0x00 with extFlag 0x01 fails. When the
                                        // filter is false, it passes only if the pairing bit is
                                        // clear.
                                        if (pairingFilter8) {
                                            matches = manufacturerPairing8 || !permitPairingMode;
                                        } else {
                                            matches = !manufacturerPairing8;
                                        }
                                    }
                                    if (!matches && filterBundle.containsKey("STREAMING_MODE")) {
                                        boolean manufacturerStreaming8 = (flag & 0x10) != 0;
                                        matches = filterBundle.getBoolean("STREAMING_MODE") == manufacturerStreaming8;
                                    }
                                    if (!matches && filterBundle.containsKey("SERVICE_UUID_MODE")) {
                                        boolean manufacturerUuid8 = (flag & 0x20) != 0;
                                        matches = filterBundle.getBoolean("SERVICE_UUID_MODE") == manufacturerUuid8;
                                    }
                                    if (!matches && filterBundle.containsKey("FORCED_TRANSFER")) {
                                        boolean manufacturerTransfer8 = (flag & 0x40) != 0;
                                        matches = filterBundle.getBoolean("FORCED_TRANSFER") == manufacturerTransfer8;
                                    }
                                    if (!matches && filterBundle.containsKey("CATEGORY_FILTER")) {
                                        Bundle categoryFilter = filterBundle.getBundle("CATEGORY_FILTER");
                                        // msd[5] is masked to 0..255 and compared with the stored
                                        // int category.
                                        if (categoryFilter != null && categoryFilter.containsKey("CATEGORY_ID")
                                                && categoryFilter.getInt("CATEGORY_ID") == (msd[5] & 0xff)
                                                && categoryFilter.containsKey("MODEL_IDS")) {
                                            // The model id is the little-endian value at bytes
                                            // 6..7 and must equal one listed id. An empty list
                                            // accepts any model of the matching category.
                                            ArrayList<Integer> categoryModelIdList = categoryFilter.getIntegerArrayList("MODEL_IDS");
                                            if (categoryModelIdList != null && !categoryModelIdList.isEmpty()) {
                                                byte[] modelIdArray = Arrays.copyOfRange(msd, 6, 6 + 2);
                                                Integer modelId = DataConvert.bytesToUnsignedInt16(modelIdArray, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                                                for (Integer categoryModelId : categoryModelIdList) {
                                                    if (modelId.equals(categoryModelId)) {
                                                        matches = true;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                matches = true;
                                            }
                                        }
                                    }
                                    break;
                                // Any other command passes unfiltered.
                                default:
                                    matches = true;
                                    break;
                            }
                        } else {
                            byte[] company = Arrays.copyOfRange(msd, 0, 2);
                            int companyId = DataConvert.bytesToUnsignedInt16(company, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
                            // For other company ids, only 76 is rejected; every other id passes.
                            if (76 == companyId) {
                                matches = false;
                            } else {
                                matches = true;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Reading a byte or range that starts past the end of a short MSD lands
                        // here and rejects the advertisement.
                        DebugLog.logInfo("[OHQ]", "OHQBleManager", "checkMSDWithFilter", DebugLog.eLogKind.M, "MSD is too short.");
                        matches = false;
                    } catch (IllegalArgumentException e) {
                        DebugLog.logInfo("[OHQ]", "OHQBleManager", "checkMSDWithFilter", DebugLog.eLogKind.M, "MSD is too short.");
                        matches = false;
                    }
                    return matches;
                }
                return true;
            }
            DebugLog.logInfo("[OHQ]", "OHQBleManager", "checkMSDWithFilter", DebugLog.eLogKind.M, "adDataParse is null.");
            return true;
        }
        DebugLog.logInfo("[OHQ]", "OHQBleManager", "checkMSDWithFilter", DebugLog.eLogKind.M, "advertisementData is null.");
        return true;
    }

    /**
     * Wraps BleManager's remote device for the address in an OhqBleDevice, and returns null with a
     * log line when BleManager has none.
     */
    public ScanDevice getDevice(String address) {
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "getOhqBleDevice", DebugLog.eLogKind.S, address);
        OhqBleDevice ohqBleDevice = null;
        BleDevice bleDevice = this.bleManager.getRemoteDevice(address);
        if (null != bleDevice) {
            ohqBleDevice = OhqBleDevice.getInstance(bleDevice, this.context);
        } else {
            DebugLog.logVerbose("[OHQ]", "OHQBleManager", "getOhqBleDevice", DebugLog.eLogKind.M, "not found the device :" + address);
        }
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "getOhqBleDevice", DebugLog.eLogKind.E, ohqBleDevice);
        return ohqBleDevice;
    }

    /**
     * Prefers a bonded device. Otherwise it falls back to getDevice and keeps that result only
     * when its device manager reports a stored LTK, so an address with neither a bond nor a stored
     * key yields null.
     */
    public ScanDevice retrieve(String address) {
        ScanDevice ohqBleDevice;
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "retrieve", DebugLog.eLogKind.S, address);
        BleDevice bondedDeviceInfo = this.bleManager.getBondedDevice(address);
        if (bondedDeviceInfo != null) {
            ohqBleDevice = OhqBleDevice.getInstance(bondedDeviceInfo, this.context);
        } else {
            ohqBleDevice = getDevice(address);
            if (ohqBleDevice != null && !((OhqBleWlpDevice) ohqBleDevice.getDeviceManager()).hasStoredLtk()) {
                ohqBleDevice = null;
            }
        }
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "retrieve", DebugLog.eLogKind.E, ohqBleDevice);
        return ohqBleDevice;
    }

    /**
     * Each call re-registers the internal listener with BleManager. Passing null clears the
     * caller's callback, while the listener stays registered and then drops events.
     */
    public void setOnBluetoothStateChangeCallback(BluetoothStateCallback callback) {
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "setOnBluetoothStateChangeCallback", DebugLog.eLogKind.S, callback);
        synchronized (this.callbackLock) {
            this.stateChangeCallback = callback;
        }
        this.bleManager.setBluetoothStateCallback(this.bluetoothStateListener);
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "setOnBluetoothStateChangeCallback", DebugLog.eLogKind.E);
    }

    /**
     * Uses the same mapping as the state-change callback, so polled and pushed values agree.
     */
    public int getBluetoothState() {
        int state = this.bleManager.getBluetoothState();
        return convertOhqBluetoothState(state);
    }

    public void setAllowBluetoothAddresses(String[] allowBluetoothAddressArray) {
    }

    public ErrorCode startScanDefault(String[] advServiceUuids, String[] bluetoothAddress, int timeoutSec, ScanListener2 scanListener) {
        return startScanWithFilter(advServiceUuids, bluetoothAddress, null, timeoutSec, scanListener);
    }

    public ErrorCode startScanWithFilter(String[] advServiceUuids, String[] bluetoothAddress, Bundle scanFilter, int timeoutSec, ScanListener2 scanListener) {
        // A single filter is wrapped in a one-element array; a null filter means no MSD filtering
        // at all.
        return startScan(advServiceUuids, bluetoothAddress, scanFilter != null ? new Bundle[]{scanFilter} : null, timeoutSec, scanListener);
    }

    /**
     * Returns an error built with code 8 when no listener is given. A listener with a running
     * wrapper reuses it, keeping the filters captured when that wrapper was built, so filters
     * passed on a repeat call are ignored. The wrapper is stored only when BleManager.startScan
     * reports success.
     */
    public ErrorCode startScan(String[] advServiceUuids, String[] bluetoothAddress, Bundle[] scanBundleFilter, int timeoutSec, ScanListener2 scanListener) {
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "startScan", DebugLog.eLogKind.S, advServiceUuids, ",", bluetoothAddress, ",", scanBundleFilter, ",", timeoutSec, ",", scanListener);
        if (scanListener == null) {
            DebugLog.logDebug("[OHQ]", "OHQBleManager", "startScan", DebugLog.eLogKind.M, "scanListener is null");
            return ResponseResultFactory.create(8, "ScanListenerIsNULL OHQBleManager.startScan");
        }
        final List<Bundle> scanBundleFilterList = scanBundleFilter != null ? BundleUtil.copyList(Arrays.asList(scanBundleFilter)) : null;
        ErrorCode result;
        synchronized (this.scanCallbacks) {
            ScanListener scanListener2 = this.scanCallbacks.get(scanListener);
            if (scanListener2 == null) {
                final List<Bundle> filters = scanBundleFilterList;
                scanListener2 = new ScanListener() {

                    // Holds devices whose result is queued on the handler but not yet delivered; a
                    // repeat result for such a device is dropped, so each device has at most one
                    // pending delivery.
                    private final ArrayList<BleDevice> activeDevices = new ArrayList<>();

                    private void deliverResult(ErrorCode errorCode, ScanListener2 scanListener, BleDevice device, List<Bundle> list, Bundle bundle, int rssi) {
                        byte[] manD;
                        synchronized (OhqDeviceManager.this.scanCallbacks) {
                            // A null or zero error code counts as success. Any failure removes
                            // this listener's mapping, so a later startScan builds a fresh
                            // wrapper.
                            boolean isSuccess = errorCode == null || errorCode.isZero();
                            if (!isSuccess) {
                                OhqDeviceManager.this.scanCallbacks.remove(scanListener);
                            }
                            boolean mngetMsd = true;
                            OhqBleDevice ohqBleDevice = OhqBleDevice.getInstance(device, OhqDeviceManager.this.context);
                            // A device in state 4 is only refreshed: no filter check and no
                            // callback to the listener.
                            if (ohqBleDevice != null && ohqBleDevice.getState() == 4) {
                                ohqBleDevice.refresh();
                            } else {
                                if (ohqBleDevice != null) {
                                    // Filters are checked only when a device wrapper exists; with
                                    // a null wrapper the result is passed on unfiltered.
                                    mngetMsd = checkAllFilters(OhqDeviceManager.this, list, bundle);
                                }
                                if (mngetMsd) {
                                    if (bundle != null) {
                                        // Parsed MSD fields are added to the advertisement bundle
                                        // under "parseMsd", and the raw MSD is stored on the
                                        // device, before the listener sees the result.
                                        Bundle msdParseDatas = parseMsd(OhqDeviceManager.this, bundle);
                                        bundle.putBundle("parseMsd", msdParseDatas);
                                        if (ohqBleDevice != null) {
                                            Bundle advertisement = bundle.getBundle("parseDatas");
                                            if (advertisement != null && (manD = advertisement.getByteArray("MSD")) != null) {
                                                ohqBleDevice.saveMsdData(manD);
                                            }
                                        }
                                    }
                                    if (ohqBleDevice != null) {
                                        ohqBleDevice.refresh();
                                    }
                                    scanListener.onScanResult(ohqBleDevice, rssi, bundle, errorCode);
                                }
                            }
                        }
                        // Frees the device for its next result whether it was delivered, filtered
                        // out or only refreshed.
                        synchronized (activeDevices) {
                            if (device != null) {
                                activeDevices.remove(device);
                            }
                        }
                    }

                    @Override
                    public void onScanResult(final BleDevice device, final int rssi, final Bundle bundle, final ErrorCode errorCode) {
                        synchronized (activeDevices) {
                            if (device != null) {
                                if (activeDevices.contains(device)) {
                                    return;
                                }
                                activeDevices.add(device);
                            }
                        }
                        // Posting lets the calling thread return at once and makes results reach
                        // the listener one at a time, in posting order.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliverResult(errorCode, scanListener, device, filters, bundle, rssi);
                            }
                        });
                    }
                };
            }
            result = OhqDeviceManager.this.bleManager.startScan(advServiceUuids, bluetoothAddress, timeoutSec, scanListener2);
            if (result.isZero()) {
                OhqDeviceManager.this.scanCallbacks.put(scanListener, scanListener2);
            }
        }
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "startScan", DebugLog.eLogKind.E, result);
        return result;
    }

    /**
     * Removes and stops the wrapper started for this listener. If none is running, a new wrapper
     * is passed instead, which reports any result with a null device through the handler. A null
     * listener is passed on as null to BleManager.stopScan.
     */
    public void stopScan(ScanListener2 scanListener) {
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "stopScan", DebugLog.eLogKind.S, scanListener);
        if (scanListener != null) {
            synchronized (this.scanCallbacks) {
                ScanListener scanListener2 = this.scanCallbacks.remove(scanListener);
                if (scanListener2 == null) {
                    DebugLog.logInfo("[OHQ]", "OHQBleManager", "stopScan", DebugLog.eLogKind.M, "scan is not running.");
                    scanListener2 = new ScanListener() {

                        @Override
                        public void onScanResult(final BleDevice device, final int rssi, final Bundle bundle, final ErrorCode errorCode) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    scanListener.onScanResult(null, rssi, bundle, errorCode);
                                }
                            });
                        }
                    };
                }
                this.bleManager.stopScan(scanListener2);
            }
        } else {
            this.bleManager.stopScan(null);
        }
        DebugLog.logVerbose("[OHQ]", "OHQBleManager", "stopScan", DebugLog.eLogKind.E);
    }

    /**
     * Returns an empty bundle when there is no MSD, the MSD is 3 bytes or shorter, the company id
     * is not 526, or the command is neither 3 nor 8. Any exception while reading clears partial
     * fields, so the result is either complete or empty.
     */
    public static Bundle parseMsd(OhqDeviceManager manager, Bundle advertisementData) {
        Bundle parseData = new Bundle();
        Bundle adDataParse;
        byte[] msd;
        if (advertisementData != null && (adDataParse = advertisementData.getBundle("parseDatas")) != null) {
            msd = adDataParse.getByteArray("MSD");
        } else {
            msd = null;
        }
        if (msd != null && msd.length > 3) {
            try {
                byte[] manufacturer = Arrays.copyOfRange(msd, 0, 2);
                if (526 == DataConvert.bytesToUnsignedInt16(manufacturer, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN)) {
                    byte cmd = msd[2];
                    byte flag = msd[3];
                    switch (cmd) {
                        case 3:
                            // Here the count is the raw low two bits, without the +1 used when
                            // filtering. For example, flag 0x2D gives count 1, invalid time and
                            // pairing set, and guidance (0x20 >> 4) = 2.
                            int count = flag & 3;
                            boolean invalidTime = (flag & 4) != 0;
                            boolean pairingMode = (flag & 8) != 0;
                            int guideMode = (flag & 0x30) >> 4;
                            // Masked with 0xff so the byte reads as 0..255 rather than negative.
                            long resultNo = msd[4] & 0xff;
                            parseData.putInt("USER_REGISTER_COUNT", count);
                            parseData.putBoolean("INVALID_TIME", invalidTime);
                            parseData.putBoolean("PAIRING_MODE", pairingMode);
                            parseData.putInt("GUIDANCE_MODE", guideMode);
                            parseData.putLong("RESULT_IDENTIFIER_NUM", resultNo);
                            break;
                        case 8:
                            int userRegisterCount = flag & 3;
                            // Fields are parsed only for count 0 with a 12-byte MSD or count 1
                            // with a 15-byte MSD; any other length leaves the bundle empty.
                            if (userRegisterCount == 0 && msd.length == 12 || userRegisterCount == 1 && msd.length == 15) {
                                boolean invalidMode = (flag & 4) != 0;
                                boolean isPairing = (flag & 8) != 0;
                                boolean streaming = (flag & 0x10) != 0;
                                boolean usesService = (flag & 0x20) != 0;
                                boolean forcedTransfer = (flag & 0x40) != 0;
                                parseData.putInt("USER_REGISTER_COUNT", userRegisterCount);
                                parseData.putBoolean("INVALID_TIME", invalidMode);
                                parseData.putBoolean("PAIRING_MODE", isPairing);
                                parseData.putBoolean("STREAMING_MODE", streaming);
                                parseData.putBoolean("SERVICE_UUID_MODE", usesService);
                                parseData.putBoolean("FORCED_TRANSFER", forcedTransfer);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                parseData.clear();
            } catch (IllegalArgumentException e) {
                parseData.clear();
            } catch (NullPointerException e) {
                parseData.clear();
            }
        }
        return parseData;
    }

    /**
     * Every filter must pass, so filters combine with AND while conditions inside one filter
     * combine with OR. A null or empty list passes everything.
     */
    public static boolean checkAllFilters(OhqDeviceManager manager, List<Bundle> filters, Bundle advertisementData) {
        if (filters == null) {
            return true;
        }
        for (Bundle filter : filters) {
            if (!manager.checkMsdWithFilter(filter, advertisementData)) {
                return false;
            }
        }
        return true;
    }
}
