/*
 * Wraps one BLE device in a hierarchical state machine that drives connecting, protocol setup and
 * connected-mode command handling, and reports top-level state changes to a listener. Public calls
 * such as connect, connectCancel and setDeviceParameter issue named commands synchronously, and a
 * command that is not accepted comes back as error 12. Link events from the BLE layer and GATT
 * callbacks are posted into the same machine. createStateMachine builds the machine on the first
 * event, and its handlers share lastResult, parameters, trackingData and protocol. Instances are
 * cached per address, and class-wide default parameters seed and later reset each instance's own
 * parameters.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQCustomPairing;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * getInstance hands out one instance per address from deviceCache. Constructing one registers it
 * as the device's connection-state callback but does not build the state machine; the first event
 * does that.
 */
public class OhqBleDevice implements ScanDevice {

    /**
     * Shared by getInstance and refresh, keyed by the BLE address string and created with a size
     * argument of 20. Two BleDevice objects with the same address therefore map to one
     * OhqBleDevice.
     */
    public static final jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<String, OhqBleDevice> deviceCache = new jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<>(20);
    /**
     * Used by handlers to reach SharedPreferences and the broadcast registry.
     * waitBleConnectedHandler and saveMsdData both open the per-address preference file through
     * it.
     */
    public final Context context;
    /**
     * Log tag of the form OHQBleDevice(<address>), built once in the constructor.
     */
    public final String tag;
    /**
     * The link object behind this instance: connect, connectCancel, characteristic reads,
     * parameter setting and alias changes all go through it. Its address keys the cache, the
     * preference file and the broadcast registry.
     */
    public BleDevice device;
    public BleManager commManager;
    /**
     * OHQBleDevice device specific operations
     */
    public final OhqBleWlpDevice deviceManager;
    /**
     * Holds the handlers that STP_MODE dispatches its STP events to, plus the connect and
     * disconnect handlers used on entry to SETTING_STP and on leaving STP_MODE.
     */
    public final StpDevice stpDevice;
    /**
     * Written in setBleEventAdapter and read in notifyState, both under callbackLock, so a
     * listener swap never races a notification.
     */
    public ConnectionListener2 deviceCallback = null;
    public final Object callbackLock = new Object();
    /**
     * Maps the BLE layer's numeric connection events onto the named EVT_BLE_* events of the
     * machine. Codes other than the four listed are dropped, and bleType and direction are not
     * looked at. Posting builds the machine on demand if no event has done so yet.
     */
    public final BleEventAdapter bleEventListener = new BleEventAdapter() {
        @Override
        public final void onStateChanged(int bleType, int event, int direction, ErrorCode result) {
            switch (event) {
                case 48:
                    postEventWithListener("EVT_BLE_CONNECTED", result);
                    break;
                case 64:
                    postEventWithListener("EVT_BLE_DISCONNECTING", result);
                    break;
                case 32:
                    postEventWithListener("EVT_BLE_CONNECTING", result);
                    break;
                case 16:
                    postEventWithListener("EVT_BLE_DISCONNECTED", result);
                    break;
            }
        }
    };
    /**
     * Numeric form of the top-level state as set by stateNotifier: 1 DISCONNECTED, 2 CONNECTING, 3
     * CONNECTED, 4 DISCONNECTING. It stays 0 until stateNotifier first runs, and getState returns
     * it without locking.
     */
    public int state = 0;
    /**
     * Installed on the device by connectHandler at the start of every connection.
     */
    public OhqGattListener gattListener = new OhqGattListener(this);
    /**
     * Result of the current or last connection. connectHandler resets it to zero and
     * connectFailHandler replaces it with the failing result. stateNotifier and disconnectHandler
     * may overwrite its code and message, and finalizeHandler attaches the tracking record to it.
     * The listener then receives it.
     */
    public ErrorCode lastResult = ResponseResultFactory.create(0);
    /**
     * Null until the first CMD_CONNECT. connectHandler replaces it on each connection.
     * finalizeHandler reads it, and that handler is reached only after CONNECTING, so by then it
     * is set.
     */
    public TrackingData trackingData = null;
    /**
     * Guards parameters in setParameterHandler, finalizeHandler, getDeviceParameter,
     * getIntParameter and OhqGattListener.
     */
    public final Object paramLock = new Object();
    /**
     * Per-instance parameters, copied from DEFAULT_PARAMS as it stands when the instance is
     * created. CMD_SET_DEVICE_PARAMETER updates only keys already present, and finalizeHandler
     * resets the whole bundle to the defaults after each connection.
     */
    public final Bundle parameters = BundleUtil.copy(DEFAULT_PARAMS);
    /**
     * This reference and the state references below stay null until createStateMachine runs.
     * OhqGattListener reads settingWlState and wlpModeState, but it is only installed by
     * connectHandler, a transition action, so the machine already exists by then.
     */
    public StateMachine stateMachine = null;
    public CompositeState disconnectedState = null;
    public CompositeState connectingState = null;
    public CompositeState connectedState = null;
    public CompositeState disconnectingState = null;
    public CompositeState settingWlState = null;
    public CompositeState settingStpState = null;
    public CompositeState wlpModeState = null;
    public CompositeState stpModeState = null;
    /**
     * Top-level state last recorded by stateNotifier. It is compared with the newly entered state
     * to decide whether to notify.
     */
    public CompositeState currentState = null;
    /**
     * Advertising data from the latest CMD_CONNECT, stored by waitBleConnectedHandler whatever the
     * protocol.
     */
    public byte[] msdData = null;
    /**
     * Starts as STP and is replaced on each connect by the protocol that waitBleConnectedHandler
     * resolves. notStpGuard and disconnectHandler read it to choose between the STP and WL paths.
     */
    public OHQProtocol protocol = OHQProtocol.OHQLIB_PROTOCOL_STP;
    /**
     * Class-wide defaults shared by all instances. setDefaultParameters mutates it, each new
     * instance copies it, and finalizeHandler copies it again to reset an instance after a
     * connection.
     */
    public static final Bundle DEFAULT_PARAMS;

    static {
        // With ohqMtuSize at 16, waitBleConnectedHandler chooses WLP4COM for any non-STP request.
        // ohqUseCustomPairing set to true allows the WLP1COM_PAIR choice. ohqUseCheckFlag set to
        // true makes OhqGattListener offer each WL notification to EVT_CHECK_OTHER_APP_CONNECTING
        // first.
        Bundle defaultParams = new Bundle();
        defaultParams.putInt("bleCommunicationPreparationTimeOut", 60);
        defaultParams.putInt("bleSystemCommunicationTimeOut", 10);
        defaultParams.putInt("bleSystemCommunicationRetryCount", 3);
        defaultParams.putInt("ohqWlCommandReceivingTimeout", 5);
        defaultParams.putInt("ohqMtuSize", 16);
        defaultParams.putInt("ohqUserAuthenticationDelayTime", 50);
        defaultParams.putInt("ohqUserRegistrationDelayTime", 50);
        defaultParams.putBoolean("ohqUseCheckFlag", true);
        defaultParams.putInt("ohqWaitWakeupDeviceTime", 500);
        defaultParams.putBoolean("ohqUseCustomPairing", true);
        DEFAULT_PARAMS = defaultParams;
    }


    /**
     * Passed as the first handler of all four top-level states. It works out which of them is
     * active and turns that into state and a listener callback.
     */
    public final EventHandler stateNotifier = new EventHandler() {
        // Runs on the callback thread and holds callbackLock throughout. lastResult is read here
        // at run time, so the listener receives whatever lastResult holds when the runnable
        // executes.
        private void notifyState(final int before, final int after) {
            synchronized (callbackLock) {
                ConnectionListener2 listener = deviceCallback;
                if (listener != null) {
                    listener.onConnectionState(before, after, 1, lastResult);
                } else {
                    DebugLog.logInfo("[OHQ]", tag, "notifyState", eLogKind.M, "mOnDeviceStateChangeCallback is null");
                }
            }
        }

        @Override
        public final void handle(Object o, Object... args) {
            // Taken before the branches below overwrite state, so it is the number of the state
            // being left.
            final int stateBefore = state;
            CompositeState nextState = null;
            // On entering DISCONNECTED, an error held by deviceManager is copied into lastResult
            // whenever wlpLastResult is not zero, so the listener receives it with the state
            // change.
            if (disconnectedState.isActive()) {
                nextState = disconnectedState;
                state = 1;
                if (!deviceManager.wlpLastResult.isZero()) {
                    lastResult.setCodeAndMessage(deviceManager.wlpLastResult.getCode(), deviceManager.wlpLastResult.getMessage());
                }
            } else if (connectingState.isActive()) {
                nextState = connectingState;
                state = 2;
            } else if (connectedState.isActive()) {
                nextState = connectedState;
                state = 3;
            } else if (disconnectingState.isActive()) {
                nextState = disconnectingState;
                state = 4;
            }

            // There is no notification on the first run, while currentState is still null, nor
            // when the same top-level state is recorded again. Example: going from DISCONNECTED to
            // CONNECTING gives stateBefore 1 and stateAfter 2, so the listener gets (1, 2).
            if (currentState != null && nextState != null && currentState != nextState) {
                final int stateAfter = state;
                DebugLog.logVerbose("[OHQ]", tag, "notifyState", eLogKind.M, stateAfter, " <- ", stateBefore);
                // The listener is called on the OHQ_DEVICE_CALLBACK thread started in
                // createStateMachine, not inside this handler.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyState(stateBefore, stateAfter);
                    }
                });
            }
            // Updated even when no notification is sent, so the next run compares against the
            // state just recorded.
            currentState = nextState;
        }
    };

    /**
     * [transition] set device parameters on disconnected or connected state
     */
    public final EventHandler setParameterHandler = new EventHandler() {
        // Used as an internal transition action in DISCONNECTED and CONNECTED, so setting
        // parameters never changes the state.
        @Override
        public final void handle(Object o, Object... args) {
            // The event is ignored unless its arguments match a single Bundle.
            if (!StateMachine.matchesTypes(new Class[]{Bundle.class}, args)) {
                return;
            }
            // validParam starts as a copy of the current parameters with the caller's bundle
            // merged in. The live Bundle is not touched until paramLock is held.
            Bundle validParam = jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils.merge(BundleUtil.copy(parameters),
                    (Bundle) args[0],
                    Boolean.FALSE, Boolean.TRUE);
            synchronized (paramLock) {
                // Only keys this instance already holds are written back. A key missing from
                // parameters still reaches the device below but is not kept here.
                parameters.putAll(BundleUtil.extract(validParam, parameters.keySet()));
            }
            // The whole merged bundle goes to the BLE layer, outside paramLock.
            device.setDeviceParameter(validParam);
        }
    };
    /**
     * [transition] begin connect
     */
    public final EventHandler connectHandler = new EventHandler() {
        // Action of the CMD_CONNECT transition from DISCONNECTED to CONNECTING. It clears what the
        // previous connection left before WAIT_BLE_CONNECTED starts the link.
        @Override
        public final void handle(Object o, Object... args) {
            // Registers two broadcast actions for this address with the shared registry.
            // finalizeHandler reads their counters and unregisters the same two.
            BroadcastRegistry.getInstance(context).registerAction(device.getAddress(), 1);
            BroadcastRegistry.getInstance(context).registerAction(device.getAddress(), 2);

            // Reset the WLP state left from the previous connection
            OhqBleWlpDevice dm = OhqBleDevice.this.deviceManager;
            dm.currentWlCommand = null;
            dm.currentSysCommand = null;
            dm.wlCommandQueue.clear();
            dm.sysCommandQueue.clear();
            dm.blockLength = 16;
            dm.ltkKey = null;
            dm.authRandom = null;
            dm.registrationRandom = null;
            dm.wlResponseBlockMap.clear();
            dm.wlExBlocks.clear();
            dm.wlpLastResult = ResponseResultFactory.create(0);
            // pendingInfoKeys may be null, so it is cleared only when present.
            ArrayList<String> appList = dm.pendingInfoKeys;
            if (appList != null) {
                appList.clear();
            }

            // A fresh zero result, so an error from the previous connection is not reported for
            // this one.
            lastResult = ResponseResultFactory.create(0);
            trackingData = new TrackingData();
            TrackingData data = new TrackingData();
            trackingData = data;
            // Both fields hold the live Bundles, not copies. finalizeHandler reads them when it
            // builds the tracking record, which has to happen before parameters is reset to the
            // defaults.
            data.sessionParameters = OhqDeviceManager.parameters;
            data.deviceParameters = parameters;

            // From here on, GATT callbacks for this device reach OhqGattListener, which posts them
            // into this machine.
            device.setGattCallback(gattListener);
        }
    };

    /**
     * [transition] finalize device
     */
    public final EventHandler finalizeHandler = new EventHandler() {
        // Action of the only transition out of DISCONNECT_JUNCTION. It therefore runs after every
        // failed connect and every disconnect, on the way back into DISCONNECTED.
        @Override
        public final void handle(Object o, Object... args) {

            OhqBleWlpDevice dm = OhqBleDevice.this.deviceManager;
            // Any exception from unregistering the two receivers is caught and dropped, for
            // example when the platform receiver was never registered. The rest of the cleanup
            // still runs.
            try {
                dm.bleContext.context.unregisterReceiver(dm.phoneReceiver);
                LocalBroadcastManager.getInstance(dm.bleContext.context).unregisterReceiver(dm.notificationReceiver);
            } catch (Exception e) {
                e.getMessage();
            }

            // Refreshes this address's registry entry before reading its counters. If the record
            // is null, no tracking record is built.
            BroadcastRegistry.getInstance(context).refresh(device.getAddress());
            BroadcastRegistry.BleStateChangeListener changeListener = BroadcastRegistry.getInstance(context).getRecord(device.getAddress());

            if (lastResult != null && changeListener != null) {
                final String tag2 = tag;
                final eLogKind kind2 = eLogKind.M;
                DebugLog.logVerbose("[OHQ]", tag2, "finalize", kind2, "broadcast detected : (actionUuid:", changeListener.actionUuidCount, ", aclConnected:", changeListener.aclConnectedCount);
                TrackingData data = trackingData;
                // blockLength is read here, before it is reset to 16 further down, so the record
                // shows the block length the connection ended with.
                data.wlCommand.mtu = OhqBleDevice.this.deviceManager.blockLength;
                TrackingData.PeripheralCounter peripheral = data.peripheral;
                peripheral.aclConnectedCount = changeListener.aclConnectedCount;
                peripheral.actionUuidCount = changeListener.actionUuidCount;
                // result is the same object as lastResult, so the record attached to it travels
                // with the result the listener later receives.
                ErrorCode result = lastResult;

                // Build the tracking record of this connection
                BleRequest record = new BleRequest();
                // Device parameters go in first and session parameters second, so a key present in
                // both ends up with the session value. When both are empty, no param entry is
                // written.
                Bundle bundle = new Bundle();
                Bundle deviceParams = data.deviceParameters;
                if (deviceParams != null) {
                    bundle.putAll(deviceParams);
                }
                Bundle sessionParams = data.sessionParameters;
                if (sessionParams != null) {
                    bundle.putAll(sessionParams);
                }
                if (bundle.size() > 0) {
                    // Each key/value pair becomes one record, and the list is copied into a
                    // BleRequest array for putRecordArray.
                    ArrayList list = DataConvert.bundleToRecords(bundle, "key", "value");
                    record.putRecordArray(Arrays.asList(list.toArray()).toArray(new BleRequest[list.size()]), "param");
                }
                // The version string and the counter sub-records follow. Each wlCommand counter is
                // also logged as it is added.
                record.putString("09.02.003_009", "version");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.version is ", "09.02.003_009", ".");
                TrackingData.PeripheralCounter counter = data.peripheral;
                BleRequest peripheralRecord = new BleRequest();
                peripheralRecord.putNumber(counter.aclConnectedCount, "cntAclConnected");
                peripheralRecord.putNumber(counter.actionUuidCount, "cntActionUuid");
                record.putRecord(peripheralRecord, "peripheral");
                TrackingData.WlCommandCounter wlCommand = data.wlCommand;
                BleRequest wlCommandRecord = new BleRequest();
                wlCommandRecord.putNumber(wlCommand.requestCount, "requestCnt");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.requestCnt is ", wlCommand.requestCount, ".");
                wlCommandRecord.putNumber(wlCommand.responseCount, "responseCnt");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.responseCnt is ", wlCommand.responseCount,
                        ".");
                wlCommandRecord.putNumber(wlCommand.timeoutCount, "timeoutCnt");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.timeoutCnt is ", wlCommand.timeoutCount, ".");
                wlCommandRecord.putNumber(wlCommand.responseBrokenCount, "responseBrokenCnt");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.responseBrokenCnt is ",
                        wlCommand.responseBrokenCount, ".");
                wlCommandRecord.putNumber(wlCommand.responseLossCount, "rspLossCnt");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.rspLossCnt is ", wlCommand.responseLossCount, ".");
                wlCommandRecord.putNumber(wlCommand.mtu, "mtu");
                DebugLog.logDebug("[OHQ]", "OHQTrackingData", "makeBQRecord", kind2, "ohq.wlCommand.mtu is ", wlCommand.mtu, ".");
                record.putRecord(wlCommandRecord, "wlCommand");
                record.putNumber(data.interferenceCount, "interferenceCnt");
                // The finished record is attached to lastResult under the name ohq.
                result.setCallback(record, "ohq");
            }

            // Reset the broadcast counters
            BroadcastRegistry registry = BroadcastRegistry.getInstance(context);
            String address = device.getAddress();
            // The counters are zeroed and written back so the next connection counts from zero.
            // This runs whether or not a record was built above.
            BroadcastRegistry.BleStateChangeListener counters = registry.getRecord(address);
            if (counters != null) {
                counters.actionUuidCount = 0;
                counters.aclConnectedCount = 0;
                registry.putRecord(counters);
            }

            // The default block length is restored only after the record has read the old value.
            OhqBleDevice.this.deviceManager.blockLength = 16;
            // These match the two registrations made in connectHandler.
            BroadcastRegistry.getInstance(context).unregisterAction(device.getAddress(), 1);
            BroadcastRegistry.getInstance(context).unregisterAction(device.getAddress(), 2);

            // Resets parameters to the class defaults. Because trackingData holds this same
            // Bundle, the record above had to be built before this point.
            synchronized (paramLock) {
                parameters.clear();
                parameters.putAll(BundleUtil.copy(DEFAULT_PARAMS));
            }

            OhqBleWlpDevice dm2 = OhqBleDevice.this.deviceManager;
            // An active custom pairing is cancelled and dropped, so OhqGattListener stops
            // decrypting payloads.
            OHQCustomPairing pairing = dm2.customPairing;
            if (pairing != null) {
                pairing.cancelEncryption();
                dm2.customPairing = null;
            }

        }
    };

    /**
     * [transition] start BLE connection
     */
    public final EventHandler waitBleConnectedHandler = new EventHandler() {
        // Handler given to WAIT_BLE_CONNECTED. Its arguments are those of CMD_CONNECT as issued by
        // connect: mode, advertising data, protocol and timeout.
        @Override
        public final void handle(Object o, Object... args) {
            int bleCommand;
            OHQProtocol protocol;
            int timeout;

            // Returns without connecting if the arguments do not match these four types.
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, byte[].class, OHQProtocol.class, Integer.class}, args)) {
                return;
            }
            bleCommand = (int) args[0];
            msdData = (byte[]) args[1];
            protocol = (OHQProtocol) args[2];
            timeout = (int) args[3];

            // For STP, option stays empty and uuids stays an empty list, so the link is opened
            // with no characteristic filters.
            Bundle option = new Bundle();

            ArrayList<UuidFilter> uuids = new ArrayList<>();
            // Any requested non-STP protocol is replaced here. ohqMtuSize 16 gives WLP4COM;
            // otherwise WLP1COM, raised to WLP1COM_PAIR when ohqUseCustomPairing is true and
            // either the stored data has 0x08 at index 2 or hasStoredLtk() is true.
            if (protocol != OHQProtocol.OHQLIB_PROTOCOL_STP) {
                OhqBleDevice self = OhqBleDevice.this;
                if (16 == self.parameters.getInt("ohqMtuSize")) {
                    protocol = OHQProtocol.OHQLIB_PROTOCOL_WLP4COM;
                } else {
                    protocol = OHQProtocol.OHQLIB_PROTOCOL_WLP1COM;
                    byte[] storedMsd;
                    // Reads the stored advertising data under this instance's monitor, the one
                    // saveMsdData and getProtocol also use.
                    synchronized (self) {
                        String prefName = "OHQBleDevice_" + self.device.getAddress();
                        storedMsd = DataConvert.hexStringToBytes(self.context.getSharedPreferences(prefName, 0).getString("OHQBleDeviceMsdData", ""));
                    }
                    // Example: with ohqMtuSize at 20, stored data whose index-2 byte is 0x08 and
                    // ohqUseCustomPairing true, the result is WLP1COM_PAIR. With the same data but
                    // ohqUseCustomPairing false, it stays WLP1COM. The length check keeps the
                    // index-2 read in range.
                    if ((storedMsd.length >= 3 && storedMsd[2] == 0x08 || self.deviceManager.hasStoredLtk())
                            && self.parameters.getBoolean("ohqUseCustomPairing")) {
                        protocol = OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR;
                    }
                }

                // Characteristics to be discovered for the WL services
                uuids = new ArrayList<>();
                // Filter for WL_SERVICE. The system command and the four response characteristics
                // are listed with the client characteristic configuration descriptor; the four
                // command characteristics have no descriptor.
                UuidFilter filter1 = new UuidFilter();
                filter1.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE, BleUuids.CharacteristicUuids.SYS_COMMAND,
                        BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
                UUID[] comIn1 = {BleUuids.CharacteristicUuids.WL_RESPONSE_1, BleUuids.CharacteristicUuids.WL_RESPONSE_2,
                        BleUuids.CharacteristicUuids.WL_RESPONSE_3, BleUuids.CharacteristicUuids.WL_RESPONSE_4};
                for (int i = 0; i < 4; i++) {
                    UUID uuid = comIn1[i];
                    filter1.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE, uuid,
                            BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
                }
                UUID[] comOut1 = {BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC, BleUuids.CharacteristicUuids.WL_COMMAND_2,
                        BleUuids.CharacteristicUuids.WL_COMMAND_3, BleUuids.CharacteristicUuids.WL_COMMAND_4};
                for (int i = 0; i < 4; i++) {
                    UUID uuid = comOut1[i];
                    filter1.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE, uuid, null);
                }
                uuids.add(filter1);
                // Same layout as filter1, on WL_SERVICE_ALT.
                UuidFilter filter2 = new UuidFilter();
                filter2.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE_ALT, BleUuids.CharacteristicUuids.SYS_COMMAND,
                        BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
                UUID[] comIn2 = {BleUuids.CharacteristicUuids.WL_RESPONSE_1, BleUuids.CharacteristicUuids.WL_RESPONSE_2,
                        BleUuids.CharacteristicUuids.WL_RESPONSE_3, BleUuids.CharacteristicUuids.WL_RESPONSE_4};
                for (int i = 0; i < 4; i++) {
                    UUID uuid = comIn2[i];
                    filter2.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE_ALT, uuid,
                            BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
                }
                UUID[] comOut2 = {BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC, BleUuids.CharacteristicUuids.WL_COMMAND_2,
                        BleUuids.CharacteristicUuids.WL_COMMAND_3, BleUuids.CharacteristicUuids.WL_COMMAND_4};
                for (int i = 0; i < 4; i++) {
                    UUID uuid = comOut2[i];
                    filter2.addCharacteristic(BleUuids.ServiceUuids.WL_SERVICE_ALT, uuid, null);
                }
                uuids.add(filter2);
                // A smaller set on WL_SERVICE_ALT: the system command, the first response and the
                // first command only.
                UuidFilter filter3 = new UuidFilter();
                UUID service = BleUuids.ServiceUuids.WL_SERVICE_ALT;
                UUID systemCom = BleUuids.CharacteristicUuids.SYS_COMMAND;
                UUID cccd = BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG;
                filter3.addCharacteristic(service, systemCom, cccd);
                filter3.addCharacteristic(service, BleUuids.CharacteristicUuids.WL_RESPONSE_1, cccd);
                filter3.addCharacteristic(service, BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC, null);
                uuids.add(filter3);
                // WL_SERVICE_ALT again, with the high-reliability response and command
                // characteristics.
                UuidFilter filter4 = new UuidFilter();
                filter4.addCharacteristic(service, systemCom, cccd);
                filter4.addCharacteristic(service, BleUuids.CharacteristicUuids.WL_RESPONSE_HIGH_RELIABILITY, cccd);
                filter4.addCharacteristic(service, BleUuids.CharacteristicUuids.WL_COMMAND_HIGH_RELIABILITY, null);
                uuids.add(filter4);

                // Only WLP1COM waits for pair confirmation. WLP1COM_PAIR also sets
                // bleCallCreateBondFlag to false, and for WLP4COM both flags it sets are false.
                boolean waitPairConfirm;
                if (protocol == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM) {
                    waitPairConfirm = true;
                } else {
                    if (protocol == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR) {
                        option.putBoolean("bleCallCreateBondFlag", false);
                    }
                    waitPairConfirm = false;
                }
                option.putBoolean("bleWaitPairConfirmFlag", waitPairConfirm);
            }

            // Written under this instance's monitor because getProtocol is synchronized on it.
            synchronized (OhqBleDevice.this) {
                OhqBleDevice.this.protocol = protocol;
            }

            // Options are applied to the device before connect, so they hold for this attempt. For
            // STP the bundle is empty.
            device.setDeviceParameter(option);

            // A non-zero result is posted as EVT_CONNECT_FAILED. CONNECTING handles it with
            // connectFailHandler and goes through the junction, so finalizeHandler also runs for a
            // link that never came up.
            ErrorCode result = device.connect(bleCommand, timeout, uuids);
            if (!result.isZero()) {
                postEventWithListener("EVT_CONNECT_FAILED", result);
            }
        }
    };

    /**
     * [transition] connect cancel
     */
    public final EventHandler cancelHandler = new EventHandler() {
        // Internal action for CMD_CONNECT_CANCEL in CONNECTING and CONNECTED. It only asks the
        // device to cancel; no state change happens here.
        @Override
        public final void handle(Object o, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ErrorCode.class}, args)) {
                return;
            }
            ErrorCode result = (ErrorCode) args[0];
            device.connectCancel(result);
        }
    };
    /**
     * [activity] read device name
     */
    public final TimedEventHandler readDeviceNameHandler = new TimedEventHandler() {
        // Timed handler of READING_DEVICE_NAME. When it returns, the unkeyed transition to
        // BRANCH_STP_SETTING can fire.
        @Override
        public final void handle(final TimedEventHandler.TimerHandle timerHandle, Object o, Object... args) {
            BleDevice bleDevice = device;
            UUID serviceUuid = BleUuids.ServiceUuids.PERIPHERAL_EXTRA_SERVICE;
            UUID charUuid = BleUuids.CharacteristicUuids.PERIPHERAL_EXTRA_INFO;

            BleQuery query = bleDevice.searchCharacteristic(serviceUuid, charUuid);
            // When the characteristic is not present, the handler ends at once without reading.
            if (query == null) {
                return;
            }
            // A value that is already present is not read again; changeAliasHandler uses it as it
            // is.
            if (query.getValue() != null) {
                return;
            }
            device.readCharacteristic(serviceUuid, charUuid);

            // Allows the read up to 3000 ms. An EVT_ON_CHARACTERISTIC_CHANGED that passes
            // deviceNameGuard leaves the state before then.
            timerHandle.waitMillis(3000L);
        }
    };
    /**
     * [transition] update alias name
     */
    public final EventHandler changeAliasHandler = new EventHandler() {
        // Registered as the last handler of READING_DEVICE_NAME. It copies the value the read
        // obtained into the device alias.
        @Override
        public final void handle(Object o, Object... args) {
            BleQuery query;

            query = device.searchCharacteristic(BleUuids.ServiceUuids.PERIPHERAL_EXTRA_SERVICE, BleUuids.CharacteristicUuids.PERIPHERAL_EXTRA_INFO);

            if (query == null) {
                DebugLog.logInfo("[OHQ]", tag, "changeAliasName", eLogKind.M, "characteristic is null");
                return;
            }

            byte[] value = query.getValue();
            // There is nothing to apply when no value arrived or the value is empty.
            if (value == null || value.length == 0) {
                DebugLog.logInfo("[OHQ]", tag, "changeAliasName", eLogKind.M, "characteristic value is null or empty");
                return;
            }

            String alias = device.getAlias();
            // The alias is replaced only while it is null or equal to the device name, ignoring
            // case. Example: alias abc with name ABC takes the characteristic text; alias xyz with
            // name ABC is kept.
            if (alias == null || alias.equalsIgnoreCase(device.getDeviceName())) {
                try {
                    // The bytes are decoded as UTF-8; the catch decodes them with the platform
                    // charset instead.
                    device.setAliasName(new String(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    DebugLog.logDebug("[OHQ]", tag, "changeAliasName", eLogKind.M, e.getMessage());
                    device.setAliasName(new String(value, Charset.defaultCharset()));
                }
                DebugLog.logVerbose("[OHQ]", tag, "changeAliasName", eLogKind.M, "changed alias ");
            } else {
                DebugLog.logVerbose("[OHQ]", tag, "changeAliasName", eLogKind.M, "alias is already changed");
            }
        }
    };
    /**
     * [transition] keep the result of a failed or closed connection
     */
    public final EventHandler connectFailHandler = new EventHandler() {
        // Action for EVT_CONNECT_FAILED in CONNECTING and for EVT_BLE_DISCONNECTED in
        // DISCONNECTING. It stores the event's ErrorCode as lastResult for finalizeHandler and the
        // listener.
        @Override
        public final void handle(Object o, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ErrorCode.class}, args)) {
                return;
            }
            lastResult = (ErrorCode) args[0];

        }
    };
    /**
     * [transition] disconnect
     */
    public final EventHandler disconnectHandler = new EventHandler() {
        // Runs after connectFailHandler on the EVT_BLE_DISCONNECTED transition, so lastResult here
        // is the disconnect result just stored.
        @Override
        public final void handle(Object o, Object... args) {
            // WL connections leave lastResult unchanged.
            if (OhqBleDevice.this.protocol == OHQProtocol.OHQLIB_PROTOCOL_STP) {
                StpDevice stp = stpDevice;
                ErrorCode result = lastResult;
                if (stp.basService != null) {
                    // Example: BAS is present, a battery listener is set and no notification is
                    // pending. The code is then replaced with that of ResultFactory2.result(13),
                    // together with a NotGetBatteryLevel message.
                    if (stp.batteryLevelListener != null && !stp.notificationPending) {
                        DebugLog.logVerbose("[OHQ]", stp.tag, "updateDisconnectError", eLogKind.M, "not get BatteryLevel.");
                        result.setCodeAndMessage(ResultFactory2.result(13).getCode(), "NotGetBatteryLevel OHQBleStpDevice.updateDisconnectError");
                    }
                } else if (result.getCode() == ResultFactory2.result(6).getCode() && stp.blsMeasurementListener != null
                        && stp.blsService != null) {
                    DebugLog.logVerbose("[OHQ]", stp.tag, "updateDisconnectError", eLogKind.M,
                            "not complete getMeasurement.");
                }
                lastResult = result;
            }
        }
    };
    /**
     * [condition] protocol is not STP
     */
    public final ConditionGuard notStpGuard = new ConditionGuard() {
        @Override
        public final boolean check(Object o, Object... args) {
            // Used by the branch after EVT_BLE_CONNECTED, by the branch after reading the name,
            // and by BRANCH_CONNECT_MODE.
            return protocol != OHQProtocol.OHQLIB_PROTOCOL_STP;
        }
    };
    /**
     * [condition] characteristic is the device name
     */
    public final ConditionGuard deviceNameGuard = new ConditionGuard() {
        @Override
        public final boolean check(Object o, Object... args) {
            // The arguments are those posted by OhqGattListener.onCharacteristicChanged: query,
            // payload and result.
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, args)) {
                return false;
            }
            BleQuery query = (BleQuery) args[0];
            if (query == null) {
                DebugLog.logInfo("[OHQ]", tag, "isDeviceName", eLogKind.M, "characteristic is null");
                return false;
            }

            // The UUIDs are compared as text, ignoring case.
            if (!query.getUuidString().equalsIgnoreCase(BleUuids.CharacteristicUuids.PERIPHERAL_EXTRA_INFO.toString())) {
                DebugLog.logInfo("[OHQ]", tag, "isDeviceName", eLogKind.M,
                        new StringBuilder("not match characteristic ").append(query.getUuid()).toString());
                return false;
            }
            return true;
        }
    };

    /**
     * Its onResult does nothing. sendEventWithListener still calls it with each outcome, and
     * postEventWithListener passes it to the machine.
     */
    public EventListener issueEventListener = new EventListener() {
        @Override
        public final void onResult(final Object transition, final EIssueEventResult result) {
        }
    };
    public MessageSink eventDispatcher = new MessageSink();
    /**
     * Null until createStateMachine starts the HandlerThread, which is also when stateNotifier
     * first needs it.
     */
    public Handler callbackHandler;

    /**
     * constructor
     *
     * @param device {@link BleDevice}
     * @param context  {@link Context}
     */
    public OhqBleDevice(BleDevice device, Context context) {
        tag = new StringBuilder("OHQBleDevice(").append(device.getAddress()).append(")").toString();
        this.device = device;
        this.context = context;
        // The connection-state callback is set before any state machine exists. The first event it
        // posts builds the machine.
        device.setOnDeviceStateChangeCallback(bleEventListener);

        commManager = BleManager.getInstance(context);
        // Both helpers receive this instance and are created once per instance.
        deviceManager = new OhqBleWlpDevice(this);
        stpDevice = new StpDevice(this);
    }

    /**
     * OhqBleDevice get factory instance
     *
     * @param device {@link BleDevice}
     * @param context  {@link Context}
     * @return cached or new instance, null if device is null
     */
    public static synchronized OhqBleDevice getInstance(BleDevice device, Context context) {
        OhqBleDevice result = null;

        // A null device yields null instead of an instance.
        if (device == null) {
            return null;
        }

        jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<String, OhqBleDevice> cache = deviceCache;
        // A cached instance for the address is returned as it is; otherwise a new one is created
        // and cached. The static lock keeps two getInstance callers from both creating one for the
        // same address.
        result = cache.get(device.getAddress());
        if (result != null) {
            device.getAddress();
        } else {
            DebugLog.logVerbose("[OHQ]", "OHQBleDevice", "createOHQBleDevice", eLogKind.M, "new OHQBleDevice(", device.getAddress(), ")");
            result = new OhqBleDevice(device, context);
            cache.put(device.getAddress(), result);
        }

        return result;
    }

    /**
     * OHQBleDevice connect
     * <p>
     * Parameters
     * ohqUseCustomPairing if this value is true, OHQBleDevice process pairing.
     *
     * @param bleCommand    connect method
     * @param deviceName    advertising data of the device
     * @param protocol      protocol to connect
     * @param connectTimeout timeout to connect
     * @return result of the request
     */
    @Override
    public ErrorCode connect(int bleCommand, byte[] deviceName, OHQProtocol protocol, int connectTimeout) {
        String tag1 = tag;
        final eLogKind kind2 = eLogKind.M;

        DebugLog.logVerbose("[OHQ]", tag1, "connect", kind2, "(", bleCommand, ", ", DataConvert.bytesToHex(deviceName), ", ", protocol, ", ", connectTimeout, ")");
        DebugLog.logVerbose("[OHQ]", tag, "connect", kind2, "Param : ", parameters);
        // Any non-zero bleCommand becomes mode 1. For example, 0 stays 0 and 2 becomes 1.
        int connectMode = bleCommand == 0 ? 0 : 1;
        ErrorCode result = ResponseResultFactory.create(0);
        // CMD_CONNECT has a transition only in DISCONNECTED. When issueEvent does not report
        // SUCCESS, the call returns error 12 instead of zero.
        if (!sendEventWithListener("CMD_CONNECT", connectMode, deviceName, protocol, connectTimeout)) {
            DebugLog.logInfo("[OHQ]", tag, "connect", kind2, "can not call");
            result = ResponseResultFactory.createError(12, "EventCannotCall OHQBleDevice.connect");
        }
        return result;
    }


    /**
     * OHQBleDevice connect cancel
     *
     * @param result stop connect with result.
     * @return result of the request
     */
    @Override
    public ErrorCode connectCancel(ErrorCode result) {
        DebugLog.logVerbose("[OHQ]", tag, "connectCancel", eLogKind.S, result);
        // A null result is replaced by a zero result before it is sent.
        if (result == null) {
            result = ResponseResultFactory.create(0);
        }
        ErrorCode val = ResponseResultFactory.create(0);
        // CMD_CONNECT_CANCEL is handled only in CONNECTING and CONNECTED, by cancelHandler.
        if (!sendEventWithListener("CMD_CONNECT_CANCEL", result)) {
            DebugLog.logInfo("[OHQ]", tag, "connectCancel", eLogKind.M, "can not call");
            val = ResponseResultFactory.createError(12, "EventCannotCall OHQBleDevice.connectCancel");
        }
        DebugLog.logVerbose("[OHQ]", tag, "connectCancel", eLogKind.E, val);
        return val;
    }


    /**
     * Builds the whole state machine on the first call and returns the same one afterwards. The
     * post and send helpers call it, so the first event of any kind creates it. Synchronized, so
     * concurrent first events build it only once.
     */
    public final synchronized StateMachine createStateMachine() {

        if (stateMachine == null) {
            // init callbackHandler
            HandlerThread handlerThread = new HandlerThread("OHQ_DEVICE_CALLBACK");
            // The thread for listener callbacks, started together with the machine.
            handlerThread.start();
            callbackHandler = new Handler(handlerThread.getLooper());


            // init stateMachine
            StateMachine machine = stateMachine = new StateMachine(new StringBuilder("OHQ:").append(device.getAddress()).toString(), -4);

            // top level states
            disconnectedState = new CompositeState(machine, stateNotifier, null, null, "DISCONNECTED");
            // The four top-level states share stateNotifier. The junction merges a failed connect
            // and a completed disconnect into one path through finalizeHandler.
            connectingState = new CompositeState(stateMachine, stateNotifier, null, null, "CONNECTING");
            connectedState = new CompositeState(stateMachine, stateNotifier, null, null, "CONNECTED");
            disconnectingState = new CompositeState(stateMachine, stateNotifier, null, null, "DISCONNECTING");
            Junction disconnectedJunction = new Junction(stateMachine, "DISCONNECT_JUNCTION");

            // CONNECTING sub-states
            StateMachine2 subStateMachine2 = connectingState.addRegion();

            // Entered first in CONNECTING; its handler starts the BLE connection.
            CompositeState waitBleConnectedState = new CompositeState(subStateMachine2, waitBleConnectedHandler, null, null, "WAIT_BLE_CONNECTED");

            // WL settings
            settingWlState = new CompositeState(subStateMachine2, null, null, null, "SETTING_WL");
            // Chooses SETTING_WL for WL protocols; otherwise goes straight to READING_DEVICE_NAME.
            BranchState branchWlpSettingState = new BranchState(subStateMachine2, "BRANCH_WL_SETTING");

            CompositeState readingDeviceNameState = new CompositeState(subStateMachine2, null, readDeviceNameHandler, changeAliasHandler, "READING_DEVICE_NAME");
            // After the name read, WL protocols end CONNECTING, while STP first passes through
            // SETTING_STP.
            BranchState branchStpSettingState = new BranchState(subStateMachine2, "BRANCH_STP_SETTING");
            settingStpState = new CompositeState(subStateMachine2, null, null, null, "SETTING_STP");
            EndState endConnectingState = new EndState(subStateMachine2, "END_CONNECTING");

            // SETTING_WL sub-states
            OhqBleWlpDevice dev = deviceManager;
            // SETTING_WL selects the WL characteristics on entry and runs waitWakeupDevice while
            // its nested steps run.
            CompositeState wlState = settingWlState;
            wlState
                    .addEntryAction(dev.selectWlCharacteristic);
            wlState
                    .addDoActivity(dev.waitWakeupDevice);

            StateMachine2 subStateMachine3 = wlState.addRegion();
            // CHANGE_CONNECTION_PRIORITY leads to CHANGE_MTU, where ensureMtu runs, and then to
            // WL_SETTING_JUNCTION, which picks one of the three protocol setups.
            CompositeState changeConnectionPriorityState = new CompositeState(subStateMachine3, dev.setConnectPriority, null, null, "CHANGE_CONNECTION_PRIORITY");
            CompositeState changeMtuState = new CompositeState(subStateMachine3, null, dev.ensureMtu, null, "CHANGE_MTU");
            Junction wlSettingJunctionState = new Junction(subStateMachine3, "WL_SETTING_JUNCTION");


            // There is one composite per resolved protocol, and each leaves through
            // END_SETTING_WL.
            CompositeState settingWlp1comState = new CompositeState(subStateMachine3, null, null, null, "SETTING_WLP1COM");
            CompositeState settingWlp1comPairState = new CompositeState(subStateMachine3, null, null, null, "SETTING_WLP1COM_PAIR");
            CompositeState settingWlp4comState = new CompositeState(subStateMachine3, null, null, null, "SETTING_WLP4COM");
            EndState endSettingWlState = new EndState(subStateMachine3, "END_SETTING_WL");

            // SETTING_WLP1COM sub-states
            StateMachine2 subStateMachine4 = settingWlp1comState.addRegion();

            // WLP1COM order: ENABLING_BLOCK_COM_1, ENABLING_SYSTEM_COM, WAIT_WAKEUP,
            // CHECKING_TRANSACTION, end.
            CompositeState enableBlockCom1State = new CompositeState(subStateMachine4, dev.enableExNotify0, null, null, "ENABLING_BLOCK_COM_1");
            CompositeState enableSystemCom3 = new CompositeState(subStateMachine4, dev.enableCommandNotify, null, null, "ENABLING_SYSTEM_COM");
            CompositeState waitWakeupState = new CompositeState(subStateMachine4, null, dev.waitWakeupDevice, null, "WAIT_WAKEUP");
            CompositeState checkingTransactionWlp1comState = new CompositeState(subStateMachine4, null, null, null, "CHECKING_TRANSACTION");
            EndState endSettingWlp1comState = new EndState(subStateMachine4, "END_SETTING_WLP1COM");

            // buildTransactionStates fills CHECKING_TRANSACTION with its own sub-states. It is
            // called for both WLP1COM variants.
            dev.buildTransactionStates(checkingTransactionWlp1comState);


            // Each enable step moves on only after EVT_ON_SET_NOTIFICATION passes
            // enabledFilter.
            enableBlockCom1State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableSystemCom3, null, null);
            enableSystemCom3.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, waitWakeupState, null, null);
            waitWakeupState.createTransaction(null, checkingTransactionWlp1comState, null, null);
            checkingTransactionWlp1comState.createTransaction(null, endSettingWlp1comState, null, null);


            // SETTING_WLP1COM_PAIR sub-states
            StateMachine2 subStateMachine5 = settingWlp1comPairState.addRegion();

            // WLP1COM_PAIR order: CHECKING_TRANSFER_SIZE, then ENABLING_SYSTEM_COM before
            // ENABLING_BLOCK_COM_1 (the reverse of WLP1COM), then CHECKING_TRANSACTION.
            // WAITING_ENCRYPTED calls startEncryption and is left only on an
            // EVT_ON_START_ENCRYPTION that passes enabledFilter.
            CompositeState checkingTransferSizePairState = new CompositeState(subStateMachine5, null, dev.checkPairingTimeout, null, "CHECKING_TRANSFER_SIZE");
            CompositeState enableSystemCom4 = new CompositeState(subStateMachine5, dev.enableCommandNotify, null, null, "ENABLING_SYSTEM_COM");
            CompositeState enableBlockCom3 = new CompositeState(subStateMachine5, dev.enableExNotify0, null, null, "ENABLING_BLOCK_COM_1");
            CompositeState checkingTransactionPairState = new CompositeState(subStateMachine5, null, null, null, "CHECKING_TRANSACTION");
            CompositeState waitingEncryptedState = new CompositeState(subStateMachine5, dev.startEncryption, null, dev.afterEncryption, "WAITING_ENCRYPTED");
            EndState endSettingWlp1comPairState = new EndState(subStateMachine5, "END_SETTING_WLP1COM_PAIR");

            dev.buildTransactionStates(checkingTransactionPairState);


            checkingTransferSizePairState.createTransaction(null, enableSystemCom4, null, null);
            enableSystemCom4.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableBlockCom3, null, null);
            enableBlockCom3.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, checkingTransactionPairState, null, null);
            checkingTransactionPairState.createTransaction(null, waitingEncryptedState, null, null);
            waitingEncryptedState.createKeyedTransaction("EVT_ON_START_ENCRYPTION", dev.enabledFilter, endSettingWlp1comPairState, null, null);


            // SETTING_WLP4COM sub-states
            StateMachine2 subStateMachine6 = settingWlp4comState.addRegion();

            // WLP4COM order: block 1 notify, system notify, CONFIRMING_WL_USER, system notify off,
            // block 2 to 4 notify, then USE_CHECKING.
            CompositeState enableBlockCom12State = new CompositeState(subStateMachine6, dev.enableExNotify0, null, null, "ENABLING_BLOCK_COM_1");
            CompositeState enableSystemCom4State = new CompositeState(subStateMachine6, dev.enableCommandNotify, null, null, "ENABLING_SYSTEM_COM");
            CompositeState confirmingWlUserState = new CompositeState(subStateMachine6, dev.resetSysRetry, null, null, "CONFIRMING_WL_USER");
            CompositeState disablingSystemCom1State = new CompositeState(subStateMachine6, dev.disableCommandNotify, null, null, "DISABLING_SYSTEM_COM");
            CompositeState enableBlockCom2State = new CompositeState(subStateMachine6, dev.enableExNotify1, null, null, "ENABLING_BLOCK_COM_2");
            CompositeState enableBlockCom3wlp4State = new CompositeState(subStateMachine6, dev.enableExNotify2, null, null, "ENABLING_BLOCK_COM_3");
            CompositeState enableBlockCom4State = new CompositeState(subStateMachine6, dev.enableExNotify3, null, null, "ENABLING_BLOCK_COM_4");
            CompositeState useCheckingState = new CompositeState(subStateMachine6, null, dev.sendUseCheckCommand, null, "USE_CHECKING");
            EndState endSettingWlp4comState = new EndState(subStateMachine6, "END_SETTING_WLP4COM");


            // CONFIRMING_WL_USER sub-states
            StateMachine2 subStateMachine7 = confirmingWlUserState.addRegion();

            // CONFIRMING_WL_USER confirms encryption, then registers or authenticates the user. A
            // failure of either lands in CONFIRM_FAILED with a cancel action; success reaches
            // END_CONFIRM_WL_USER.
            CompositeState confirmingEncryption = new CompositeState(subStateMachine7, null, dev.sendConfirmEncryption, null, "CONFIRMING_ENCRYPTION");
            BranchState branchEncrypted = new BranchState(subStateMachine7, "BRANCH_ENCRYPTED");
            CompositeState registeringUser = new CompositeState(subStateMachine7, null, dev.sendRegisterUser, null, "REGISTERING_USER");
            BranchState branchRegistered = new BranchState(subStateMachine7, "BRANCH_REGISTERED");
            CompositeState authenticatingUser = new CompositeState(subStateMachine7, null, dev.sendAuthenticateUser, null, "AUTHENTICATING_USER");
            BranchState branchAuthenticated = new BranchState(subStateMachine7, "BRANCH_AUTHENTICATED");
            BranchState branchPairingMode = new BranchState(subStateMachine7, "BRANCH_PAIRING_MODE");
            CompositeState confirmFailState = new CompositeState(subStateMachine7, null, null, null, "CONFIRM_FAILED");
            EndState endWlUserState = new EndState(subStateMachine7, "END_CONFIRM_WL_USER");

            // Every notification step, including DISABLING_SYSTEM_COM, waits for an
            // EVT_ON_SET_NOTIFICATION that passes enabledFilter.
            enableBlockCom12State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableSystemCom4State, null, null);
            enableSystemCom4State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, confirmingWlUserState, null, null);
            confirmingWlUserState.createTransaction(null, disablingSystemCom1State, null, null);
            disablingSystemCom1State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableBlockCom2State, null, null);
            enableBlockCom2State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableBlockCom3wlp4State, null, null);
            enableBlockCom3wlp4State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, enableBlockCom4State, null, null);
            enableBlockCom4State.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter, useCheckingState, null, null);
            // USE_CHECKING ends on an EVT_CHECK_OTHER_APP_CONNECTING that passes
            // isPairingResponse, or when its activity completes.
            useCheckingState.createKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", dev.isPairingResponse, endSettingWlp4comState, null, null);
            useCheckingState.createTransaction(null, endSettingWlp4comState, null, null);


            // A pair-ready response runs resetSysRetry and goes to BRANCH_ENCRYPTED. If
            // isEncrypted fails, control returns to CONFIRMING_ENCRYPTION and the confirmation is
            // sent again.
            confirmingEncryption.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isPairReadyResponse, branchEncrypted, dev.resetSysRetry, null);
            branchEncrypted.addBranch(dev.isEncrypted, branchPairingMode, null, null, confirmingEncryption, null, null);

            // A command status of zero leads to registration; any other status leads to
            // authentication.
            branchPairingMode.addBranch(dev.isCommandStatusZero, registeringUser, null, null, authenticatingUser, null, null);

            registeringUser.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isPairResponse128, branchRegistered, null, null);
            branchRegistered.addBranch(dev.isRegistered, endWlUserState, null, null, confirmFailState, dev.cancelByRegisterFailed, null);

            authenticatingUser.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isPairResponse127, branchAuthenticated, null, null);
            branchAuthenticated.addBranch(dev.isAuthenticated, endWlUserState, null, null, confirmFailState, dev.cancelByAuthenticateFailed, null);

            // Each user-confirmation step re-enters itself whenever bleSysTimeout expires,
            // reporting TIMEOUT_SYSTEM_COM.
            IntProvider encryptionTimeout = dev.bleSysTimeout;
            confirmingEncryption.createTimedActionTransaction(null, confirmingEncryption, null, encryptionTimeout, encryptionTimeout, dev.bleContext.issueEventListener, "TIMEOUT_SYSTEM_COM");
            IntProvider registrationTimeout = dev.bleSysTimeout;
            registeringUser.createTimedActionTransaction(null, registeringUser, null, registrationTimeout, registrationTimeout, dev.bleContext.issueEventListener, "TIMEOUT_SYSTEM_COM");
            IntProvider authenticationTimeout = dev.bleSysTimeout;
            authenticatingUser.createTimedActionTransaction(null, authenticatingUser, null, authenticationTimeout, authenticationTimeout, dev.bleContext.issueEventListener, "TIMEOUT_SYSTEM_COM");
            // SETTING_WLP4COM as a whole is bounded by bleCommPrepTimeout; on expiry
            // settingWlTimeout runs, with no target state.
            settingWlp4comState.createTimedActionTransaction(null, null, dev.settingWlTimeout, dev.bleCommPrepTimeout, null, dev.bleContext.issueEventListener, "TIMEOUT_SETTING_WL");
            // USE_CHECKING re-enters itself on each timeoutSupplier expiry.
            useCheckingState.createTimedActionTransaction(null, useCheckingState, null, dev.timeoutSupplier, null, dev.bleContext.issueEventListener, "TIMEOUT_USE_CHECK_COMMAND_SENDING");


            // Internal transition on SETTING_WL: an EVT_ON_START_ENCRYPTION that passes
            // disabledFilter runs afterEncryption without leaving any state.
            wlState.createKeyedTransaction("EVT_ON_START_ENCRYPTION", dev.disabledFilter, null, dev.afterEncryption, null);

            changeConnectionPriorityState.createTransaction(null, changeMtuState, null, null);
            // Whether MTU_CHANGED arrives or the activity completes, both paths run
            // updateBlockLengthOnMtu and reach the junction.
            changeMtuState.createKeyedTransaction("EVT_ON_MTU_CHANGED", null, wlSettingJunctionState, dev.updateBlockLengthOnMtu, null);
            changeMtuState.createTransaction(null, wlSettingJunctionState, dev.updateBlockLengthOnMtu, null);


            // The first two transitions are guarded by the resolved protocol. The unguarded one
            // takes every protocol that neither guard accepts.
            wlSettingJunctionState.createTransaction(dev.isWlp1Protocol, settingWlp1comState, null, null);
            wlSettingJunctionState.createTransaction(dev.isWlp1PairProtocol, settingWlp1comPairState, null, null);
            wlSettingJunctionState.createTransaction(null, settingWlp4comState, null, null);


            settingWlp1comState.createTransaction(null, endSettingWlState, null, null);
            settingWlp1comPairState.createTransaction(null, endSettingWlState, null, null);


            // While SETTING_WLP4COM is active, an EVT_CHECK_OTHER_APP_CONNECTING that passes
            // isWlCharacteristic runs bleCancelOtherApp as an internal transition.
            settingWlp4comState.createKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", dev.isWlCharacteristic, null, dev.bleCancelOtherApp, null);
            settingWlp4comState.createTransaction(null, endSettingWlState, null, null);

            // The overall SETTING_WL timeout, taken from bleCommPrepTimeout.
            wlState.createTimedActionTransaction(null, null, dev.settingWlTimeout, dev.bleCommPrepTimeout, null, dev.bleContext.issueEventListener, "TIMEOUT_SETTING_WL");


            // SETTING_STP
            StpDevice stpDevice = this.stpDevice;
            // SETTING_STP runs the STP connect handler on entry; its unkeyed transition then ends
            // CONNECTING.
            settingStpState
                    .addEntryAction(stpDevice.connectHandler);

            // CONNECTED sub-states
            StateMachine2 stmTemp8 = connectedState.addRegion();
            // On entering CONNECTED, this branch picks WLP_MODE for WL protocols and STP_MODE for
            // STP.
            BranchState connectModeState = new BranchState(stmTemp8, "BRANCH_CONNECT_MODE");

            wlpModeState = new CompositeState(stmTemp8, null, null, null, "WLP_MODE");
            CompositeState stpMode = new CompositeState(stmTemp8, null, null, null, "STP_MODE");
            stpModeState = stpMode;
            StpDevice stp = this.stpDevice;
            // Leaving STP_MODE, for example when EVT_BLE_DISCONNECTING arrives, runs the STP
            // disconnect handler.
            stpMode.addExitAction(stp.disconnectHandler);

            // Each STP request and each STP result is an internal transition of STP_MODE,
            // dispatched to its StpDevice handler, so none of them changes the state.
            stpMode.createKeyedTransaction("EVT_DIS_GET_SYSTEM_ID", null, null, stp.systemIdHandler, null);
            stpMode.createKeyedTransaction("EVT_CTS_SET_TIME", null, null, stp.setTimeHandler, null);
            stpMode.createKeyedTransaction("EVT_CTS_NOTIFY_TIME", null, null, stp.notifyTimeHandler, null);
            stpMode.createKeyedTransaction("EVT_BAS_GET_BATTERY_LEVEL", null, null, stp.batteryLevelHandler, null);
            stpMode.createKeyedTransaction("EVT_BAS_NOTIFY_BATTERY_LEVEL", null, null, stp.batteryNotifyHandler, null);
            stpMode.createKeyedTransaction("EVT_BLS_GET_MEASUREMENT", null, null, stp.blsMeasurementHandler, null);
            stpMode.createKeyedTransaction("EVT_GLS_GET_MEASUREMENT", null, null, stp.glsMeasurementHandler, null);
            stpMode.createKeyedTransaction("EVT_GLS_GET_NUMBER_OF_STORED_RECORDS", null, null, stp.glsRecordCountHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_GET_MEASUREMENT", null, null, stp.plxsMeasurementHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_DELETE_STORED_RECORDS", null, null, stp.plxsDeleteHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_GET_NUMBER_OF_STORED_RECORDS", null, null, stp.plxsRecordCountHandler, null);
            stpMode.createKeyedTransaction("EVT_DIS_ON_GET_SYSTEM_ID", null, null, stp.systemIdResultHandler, null);
            stpMode.createKeyedTransaction("EVT_CTS_ON_SET_TIME", null, null, stp.setTimeResultHandler, null);
            stpMode.createKeyedTransaction("EVT_CTS_ON_NOTIFY_ENABLE", null, null, stp.notifyEnableResultHandler, null);
            stpMode.createKeyedTransaction("EVT_CTS_ON_NOTIFY_TIME", null, null, stp.notifyTimeResultHandler, null);
            stpMode.createKeyedTransaction("EVT_BAS_ON_GET_BATTERY_LEVEL", null, null, stp.batteryLevelResultHandler, null);
            stpMode.createKeyedTransaction("EVT_BLS_ON_GET_MEASUREMENT", null, null, stp.blsMeasurementResultHandler, null);
            stpMode.createKeyedTransaction("EVT_BLS_ON_FINISH_MEASUREMENT", null, null, stp.blsFinishHandler, null);
            stpMode.createKeyedTransaction("EVT_GLS_ON_GET_MEASUREMENT", null, null, stp.glsMeasurementResultHandler, null);
            stpMode.createKeyedTransaction("EVT_GLS_ON_FINISH_MEASUREMENT", null, null, stp.glsFinishHandler, null);
            stpMode.createKeyedTransaction("EVT_GLS_ON_GET_NUMBER_OF_STORED_RECORDS", null, null, stp.glsRecordCountResultHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_ON_GET_MEASUREMENT", null, null, stp.plxsMeasurementResultHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_ON_FINISH_MEASUREMENT", null, null, stp.plxsFinishHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_ON_DELETE_STORED_RECORDS", null, null, stp.plxsDeleteResultHandler, null);
            stpMode.createKeyedTransaction("EVT_PLXS_ON_GET_NUMBER_OF_STORED_RECORDS", null, null, stp.plxsRecordCountResultHandler, null);

            // WLP_MODE sub-states
            StateMachine2 stmTemp14 = (dev.transactionMachine = wlpModeState).addRegion();
            // WLP_MODE holds WLP_MODE_COMMAND, which clears the WL queues on entry, and
            // GET_DEVICE_DETAILS. deviceManager.transactionMachine refers to WLP_MODE.
            CompositeState wlpCommandState = new CompositeState(stmTemp14, dev.clearWlQueues,
                    null, null, "WLP_MODE_COMMAND");
            CompositeState readDeviceInfoState = new CompositeState(stmTemp14, dev.setResultCallback,
                    null, null, "GET_DEVICE_DETAILS");

            StateMachine2 stmTemp15 = wlpCommandState.addRegion();
            // WAIT_WL_COMMAND is the idle point of command handling. On each entry it starts a
            // transaction and resets the WL and system command state, then waits for queued work.
            CompositeState waitWlCommandState = new CompositeState(stmTemp15,
                    dev.ohqStartTransactionAction, null, null, "WAIT_WL_COMMAND").addEntryAction(dev.resetWlState).addEntryAction(dev.resetSysState);

            // WL_COMMAND_SENDING resets the block index on entry and writes the blocks in
            // WRITING_COM_OUT.
            CompositeState wlpComSendingState = new CompositeState(stmTemp15,
                    dev.resetBlockIndex, null, null, "WL_COMMAND_SENDING");
            BranchState retryWlpComSendingState = new BranchState(stmTemp15, "BRANCH_RETRY_WL_COMMAND");
            BranchState branchActionModeState = new BranchState(stmTemp15, "BRANCH_WL_EX_COMMAND");
            // WL_COMMAND_RECEIVING reads the first block on entry and collects the remaining
            // blocks in its own region.
            CompositeState receivingWlpComInState = new CompositeState(stmTemp15,
                    dev.readFirstBlock, null, null, "WL_COMMAND_RECEIVING");
            CompositeState receivingWlpComInExState = new CompositeState(stmTemp15,
                    null, null, null, "WL_EX_COMMAND_RECEIVING");
            // CHECKING_SYS_COM waits for notification to be enabled before the system command is
            // sent.
            CompositeState waitSysCommandState = new CompositeState(stmTemp15,
                    null, dev.waitNotificationEnabled, null, "CHECKING_SYS_COM");

            CompositeState sysComSendingState = new CompositeState(stmTemp15,
                    dev.countSysRetry, null, null, "SYS_COMMAND_SENDING");
            BranchState retrySysComSendingState = new BranchState(stmTemp15,
                    "BRANCH_RETRY_SYS_COMMAND");

            BranchState branchResponseBroken = new BranchState(stmTemp15,
                    "BRANCH_CHECK_WL_RESPONSE_BROKEN");

            BranchState retryWlpComForBccState = new BranchState(stmTemp15,
                    "BRANCH_RETRY_WL_COMMAND_FOR_BCC_ERROR");
            BranchState branchStoreLtkState = new BranchState(stmTemp15, "BRANCH_CHECK_STORE_LTK");


            // WL_COMMAND_SENDING sub-states
            StateMachine2 stmTemp16 = wlpComSendingState.addRegion();
            // WRITING_COM_OUT sends the next block on each entry and re-enters itself on every OK
            // write result, stepping through the command's blocks.
            CompositeState writingComOutState = new CompositeState(stmTemp16, dev.sendNextWlBlock,
                    null, null, "WRITING_COM_OUT");

            // WL_COMMAND_RECEIVING sub-states
            StateMachine2 stmTemp17 = receivingWlpComInState.addRegion();
            CompositeState readingWlpComInState = new CompositeState(stmTemp17,
                    null, null, null, "RECEIVING_COM_IN");
            // BRANCH_READ_COMPLETED joins the blocks when all are read, or asks for the missing
            // ones. BRANCH_CHECK_RESPONSE_LENGTH then ends the receive, or returns to
            // WAIT_WL_COMMAND running both updateBlockLength and wlBlockSizeCallback.
            BranchState readCompleteState = new BranchState(stmTemp17, "BRANCH_READ_COMPLETED");
            BranchState checkResponseLengthState = new BranchState(stmTemp17, "BRANCH_CHECK_RESPONSE_LENGTH");
            CompositeState readingMissWlpComInState = new CompositeState(stmTemp17, dev.readMissingBlock,
                    null, null, "READING_MISS_COM_IN");
            EndState endWLCommandReceivingState = new EndState(stmTemp17, "END_WL_COMMAND_RECEIVING");

            // WL_EX_COMMAND_RECEIVING sub-states
            StateMachine2 stmTemp18 = receivingWlpComInExState.addRegion();
            // The extended receive loops on itself once per block until isWlExEnd holds or its
            // timeout ends it.
            CompositeState readingWlpComInExState = new CompositeState(stmTemp18,
                    null, null, null, "RECEIVING_COM_IN_EX");

            EndState endWlExCommandReceivingState = new EndState(stmTemp18,
                    "END_WL_EX_COMMAND_RECEIVING");

            // SYS_COMMAND_SENDING sub-states
            StateMachine2 stmTemp20 = sysComSendingState.addRegion();
            CompositeState writingSysComOutState = new CompositeState(stmTemp20,
                    dev.writeSysCommand, null, null, "WRITING_SYSTEM_COM");

            // GET_DEVICE_DETAILS sub-states
            StateMachine2 stmTemp21 = readDeviceInfoState.addRegion();
            // READING_DEVICE_INFORMATION re-enters itself for each response until isInfoKeysEmpty
            // or isInfoReadFailed holds.
            CompositeState readingDeviceInfoState = new CompositeState(stmTemp21,
                    dev.selectInfoCharacteristic, null, null, "READING_DEVICE_INFORMATION");
            EndState endGetDeviceDetailsState = new EndState(stmTemp21, "END_GET_DEVICE_DETAILS");

            // ----------------------------------------
            // WLP Mode command
            // ----------------------------------------

            // Check other application connection commands
            wlpCommandState.createKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", dev.isOtherResponse,
                    null, dev.bleCancelOtherAppWl, null);
            // These internal transitions stay in force in every sub-state of WLP_MODE_COMMAND.
            // Streaming notifications, other-app checks and incoming commands are handled without
            // leaving a transfer in progress.
            wlpCommandState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isWlNotifyUuid,
                    null, dev.onStreamingResponse, null);
            wlpCommandState.createKeyedTransaction("CMD_SEND_WL_COMMAND", null, null, dev.addWlCommand, null);

            wlpCommandState.createKeyedTransaction("CMD_SEND_SYS_COMMAND", null, null, dev.addSysCommand, null);

            wlpCommandState.createKeyedTransaction("CMD_CLEAR_COMMAND_LIST", null, null, dev.clearWlQueues, null);

            wlpCommandState.createKeyedTransaction("CMD_OPEN_STREAMING", null, null, dev.setStreamingCallback, null);

            // Queued WL commands go to WL_COMMAND_SENDING and queued system commands go to
            // CHECKING_SYS_COM. Each transition action dequeues its item.
            waitWlCommandState.createTransaction(dev.hasWlQueued, wlpComSendingState, dev.dequeueWlCommand, null);

            waitWlCommandState.createTransaction(dev.hasSysQueued, waitSysCommandState, dev.dequeueSysCommand, null);

            // CMD_GET_DEVICE_DETAILS is taken only while idle in WAIT_WL_COMMAND.
            waitWlCommandState.createKeyedTransaction("CMD_GET_DEVICE_DETAILS", null,
                    readDeviceInfoState, null, null);

            // A notification on a WL command UUID during sending ends the send.
            // BRANCH_WL_EX_COMMAND then chooses normal or extended receive and stores that first
            // block.
            ConditionGuard comInGuard = dev.isWlCommandUuid;
            wlpComSendingState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", comInGuard,
                    branchActionModeState, null, null);

            // A write result during sending that does not take WRITING_COM_OUT's OK-result loop
            // returns to WAIT_WL_COMMAND through wlFailCallback.
            wlpComSendingState.createKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", null,
                    waitWlCommandState, dev.wlFailCallback, null);

            // Both receive states end in BRANCH_CHECK_WL_RESPONSE_BROKEN. A broken response counts
            // an error and is resent while hasWlRetryLeft holds. Otherwise the result callback
            // runs and, when isPostCheck holds, storeLtk runs too; either way control returns to
            // WAIT_WL_COMMAND.
            receivingWlpComInState.createTransaction(null, branchResponseBroken, null, null);
            receivingWlpComInExState.createTransaction(null, branchResponseBroken, null, null);

            // RETRY_WL_COMMAND
            retryWlpComSendingState.addBranch(dev.hasWlRetryLeft, wlpComSendingState, null, null,
                    waitWlCommandState, dev.wlTimeoutCallback, null);

            // CHECK_WL_RESPONSE_BROKEN
            branchResponseBroken.addBranch(dev.hasWlError, retryWlpComForBccState, dev.countError, null,
                    branchStoreLtkState, dev.wlResultCallback, null);

            // Both outcomes go to WAIT_WL_COMMAND; only storeLtk differs.
            branchStoreLtkState.addBranch(dev.isPostCheck, waitWlCommandState, dev.storeLtk, null,
                    waitWlCommandState, null, null);

            // RETRY_WL_COMMAND_FOR_BCC_ERROR
            retryWlpComForBccState.addBranch(dev.hasWlRetryLeft, wlpComSendingState, null, null,
                    waitWlCommandState, dev.wlResultWithClear, null);

            // WL_EX_COMMAND
            branchActionModeState.addBranch(dev.isStage3, receivingWlpComInExState, dev.storeWlExBlock, null,
                    receivingWlpComInState, dev.storeWlBlock, null);

            // CHECKING_SYS_COM
            waitSysCommandState.createKeyedTransaction("EVT_ON_SET_NOTIFICATION", dev.enabledFilter,
                    sysComSendingState, null, null);


            // The unkeyed transition lets the system command go out once waitNotificationEnabled
            // completes, even without a matching EVT_ON_SET_NOTIFICATION.
            waitSysCommandState.createTransaction(null, sysComSendingState, null, null);

            // SYS_COMMAND_SENDING
            sysComSendingState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isInfoCharacteristic,
                    waitWlCommandState, dev.onSysResponse, null);

            // An error result on the system command write returns to idle with sysFailCallback. A
            // response on the info characteristic returns to idle with onSysResponse.
            sysComSendingState.createKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", dev.isErrorResult,
                    waitWlCommandState, dev.sysFailCallback, null);

            // RETRY_SYS_COMMAND
            retrySysComSendingState.addBranch(dev.hasSysRetryLeft, sysComSendingState, null, null,
                    waitWlCommandState, dev.sysTimeoutCallback, null);

            // When GET_DEVICE_DETAILS reaches its end state, postResultCallback runs and control
            // returns to WLP_MODE_COMMAND.
            readDeviceInfoState.createTransaction(null, wlpCommandState, dev.postResultCallback, null);

            // WRITING_COM_OUT
            writingComOutState.createKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", dev.isOkResult,
                    writingComOutState, null, null);

            // RECEIVING_COM_IN
            readingWlpComInState.createTransaction(dev.lastBlockPresent,
                    readCompleteState, null, null);

            // Each further block is stored without leaving RECEIVING_COM_IN. The state is left
            // once lastBlockPresent holds, or the receive timeout moves it to READING_MISS_COM_IN.
            readingWlpComInState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isWlCommandUuid, null,
                    dev.storeWlBlock, null);

            // READING_MISS_COM_IN
            readingMissWlpComInState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isWlCommandUuid, readCompleteState,
                    dev.storeWlBlock, null);

            // BRANCH_READ_COMPLETED
            readCompleteState.addBranch(dev.allBlocksRead, checkResponseLengthState,
                    dev.joinWlCommand, null, readingMissWlpComInState, null, null);

            // BRANCH_CHECK_RESPONSE_LENGTH
            checkResponseLengthState.addBranch(dev.isResponseLengthOk, endWLCommandReceivingState, dev.joinWlCommand,
                    null, waitWlCommandState, dev.updateBlockLength, null)[1]
                    .addAction(dev.wlBlockSizeCallback);

            // RECEIVING_COM_IN_EX
            readingWlpComInExState.createTransaction(dev.isWlExEnd, endWlExCommandReceivingState, dev.joinWlExCommand, null);
            // Each extended block is stored and RECEIVING_COM_IN_EX is re-entered. Its timeout
            // runs wlExResponseTimeout and ends the receive.
            readingWlpComInExState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isWlCommandUuid, readingWlpComInExState,
                    dev.storeWlExBlock, null);

            // READING_DEVICE_INFORMATION
            readingDeviceInfoState.createTransaction(dev.isInfoKeysEmpty, endGetDeviceDetailsState, null, null);
            // A failed read also ends the detail reading. Each response on the command
            // characteristic is stored, and the state is re-entered for the next key.
            readingDeviceInfoState.createTransaction(dev.isInfoReadFailed, endGetDeviceDetailsState, null, null);
            readingDeviceInfoState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", dev.isCommandCharacteristic, readingDeviceInfoState,
                    dev.storeDeviceInformation, null);



            // WRITING_COM_OUT
            writingComOutState.createTimedActionTransaction(null, retryWlpComSendingState,
                    dev.countEvent, dev.wlTimeoutFromVal, null, dev.bleContext.issueEventListener, "TIMEOUT_WL_COMMAND_SENDING");

            // RECEIVING_COM_IN
            readingWlpComInState.createTimedActionTransaction(null, readingMissWlpComInState, null, dev.wlReceiveTimeout,
                    null, dev.bleContext.issueEventListener, "TIMEOUT_WL_COMMAND_RECEIVING");

            // RECEIVING_COM_IN_EX
            readingWlpComInExState.createTimedActionTransaction(null, endWlExCommandReceivingState, dev.wlExResponseTimeout, dev.wlReceiveTimeout,
                    null, dev.bleContext.issueEventListener, "TIMEOUT_WL_EX_COMMAND_RECEIVING");

            // WRITING_SYSTEM_COM
            writingSysComOutState.createTimedActionTransaction(null, retrySysComSendingState,
                    null, dev.sysTimeoutFromStatus, null, dev.bleContext.issueEventListener, "TIMEOUT_SYS_COMMAND_SENDING");


            // DISCONNECTED
            disconnectedState.createKeyedTransaction("CMD_CONNECT", null, connectingState, connectHandler, null);
            // In DISCONNECTED, CMD_CONNECT goes to CONNECTING through connectHandler, and
            // parameters can be set without leaving.
            disconnectedState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParameterHandler, null);
            // CONNECTING
            connectingState.createKeyedTransaction("EVT_BLE_DISCONNECTING", null, disconnectingState, null, null);
            // CONNECTING finishes when its region reaches END_CONNECTING. A failed connect goes
            // through the junction, and EVT_BLE_DISCONNECTING leaves for DISCONNECTING from any
            // step.
            connectingState.createTransaction(null, connectedState, null, null);
            connectingState.createKeyedTransaction("EVT_CONNECT_FAILED", null, disconnectedJunction, connectFailHandler, null);
            connectingState.createKeyedTransaction("CMD_CONNECT_CANCEL", null, null, cancelHandler, null);

            // CONNECTED
            connectedState.createKeyedTransaction("EVT_BLE_DISCONNECTING", null, disconnectingState, null, null);
            // CONNECTED has no unkeyed exit: among its transitions, only EVT_BLE_DISCONNECTING
            // leaves it.
            connectedState.createKeyedTransaction("CMD_CONNECT_CANCEL", null, null, cancelHandler, null);
            // DISCONNECTING then waits for EVT_BLE_DISCONNECTED and runs connectFailHandler
            // followed by disconnectHandler on the way to the junction. The junction's only
            // transition runs finalizeHandler into DISCONNECTED.
            connectedState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParameterHandler, null);

            // DISCONNECTING
            disconnectingState.createKeyedTransaction("EVT_BLE_DISCONNECTED", null, disconnectedJunction, connectFailHandler, null).addAction(disconnectHandler);

            // Junction
            disconnectedJunction.createTransaction(null, disconnectedState, finalizeHandler, null);


            // Path through CONNECTING: EVT_BLE_CONNECTED, then SETTING_WL for WL protocols,
            // READING_DEVICE_NAME for all protocols, SETTING_STP for STP only, and finally
            // END_CONNECTING.
            waitBleConnectedState.createKeyedTransaction("EVT_BLE_CONNECTED", null, branchWlpSettingState, null, null);

            branchWlpSettingState.addBranch(notStpGuard, settingWlState, null, null, readingDeviceNameState, null, null);

            settingWlState.createTransaction(null, readingDeviceNameState, null, null);

            // The name read ends on a matching notification, or when the read handler finishes.
            readingDeviceNameState.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", deviceNameGuard, branchStpSettingState, null, null);

            readingDeviceNameState.createTransaction(null, branchStpSettingState, null, null);

            branchStpSettingState.addBranch(notStpGuard, endConnectingState, null, null, settingStpState, null, null);

            settingStpState.createTransaction(null, endConnectingState, null, null);

            // CONNECTED
            connectModeState.addBranch(notStpGuard, wlpModeState, null, null, stpModeState, null, null);
            // On stateNotifier's first run currentState is null, so the listener gets no callback
            // for the starting state.
            stateMachine.start();
        }

        return stateMachine;
    }

    /**
     * Stores the value in the per-address preference file that waitBleConnectedHandler reads,
     * under the same monitor. Strings and primitive wrappers are stored as they are; anything else
     * is cast to a byte array and stored as hex, the form waitBleConnectedHandler decodes. apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    public final synchronized void saveMsdData(Object msdData) {
        String prefName = new StringBuilder("OHQBleDevice_").append(device.getAddress()).toString();
        SharedPreferences pref = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        if (msdData instanceof String) {
            editor.putString("OHQBleDeviceMsdData", (String) msdData);
        } else if (msdData instanceof Boolean) {
            editor.putBoolean("OHQBleDeviceMsdData", (boolean) msdData);
        } else if (msdData instanceof Integer) {
            editor.putInt("OHQBleDeviceMsdData", (int) msdData);
        } else if (msdData instanceof Float) {
            editor.putFloat("OHQBleDeviceMsdData", (float) msdData);
        } else if (msdData instanceof Long) {
            editor.putLong("OHQBleDeviceMsdData", (long) msdData);
        } else {
            editor.putString("OHQBleDeviceMsdData", DataConvert.bytesToHex((byte[]) msdData));
        }

        editor.apply();

    }

    /**
     * Returns the BLE layer defaults for the requested keys, with the OHQ defaults laid over them.
     * A null collection asks for every OHQ key.
     */
    public static synchronized Bundle getDefaultParameters(Collection<String> parameters) {
        Bundle defaultParameter = BleDevice.getDefaultSettings(parameters);
        Collection<String> argParam = parameters;
        if (argParam == null) {
            argParam = DEFAULT_PARAMS.keySet();
        }
        defaultParameter.putAll(BundleUtil.extract(DEFAULT_PARAMS, argParam));
        return defaultParameter;
    }

    /**
     * Only keys already in DEFAULT_PARAMS change it, while the full merged bundle goes to the
     * BleDevice defaults. Instances created later copy the new values, and each instance reverts
     * to them in finalizeHandler.
     */
    public static synchronized void setDefaultParameters(Bundle parameters) {
        Bundle validParam = jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils.merge(BundleUtil.copy(DEFAULT_PARAMS),
                parameters,
                Boolean.FALSE, Boolean.TRUE);
        DEFAULT_PARAMS.putAll(BundleUtil.extract(validParam, DEFAULT_PARAMS.keySet()));
        BleDevice.setDefaultSettings(validParam);
    }

    /**
     * CMD_SET_DEVICE_PARAMETER has transitions only in DISCONNECTED and CONNECTED. During
     * CONNECTING or DISCONNECTING, issueEvent does not report SUCCESS and this returns error 12.
     */
    @Override
    public ErrorCode setDeviceParameter(Bundle parameters) {
        ErrorCode result;
        result = ResponseResultFactory.create(0);
        if (!sendEventWithListener("CMD_SET_DEVICE_PARAMETER", parameters).booleanValue()) {
            result = ResponseResultFactory.createError(12, "EventCannotCall OHQBleDevice.setDeviceParameter");
        }

        return result;

    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public synchronized DeviceManagerApi getDeviceManager() {
        return this.deviceManager;
    }

    @Override
    public Bundle getDeviceParameter(Collection<String> parameters) {
        // BLE layer values come first, then the OHQ values under paramLock, so for a shared key
        // the instance parameter wins.
        Bundle retval = device.getDeviceParameter(parameters);
        synchronized (paramLock) {
            retval.putAll(BundleUtil.extract(this.parameters, parameters));
        }

        return retval;
    }

    @Override
    public ErrorCode connect(int bleCommand, OHQProtocol protocol, int connectTimeout) {
        // Same as the four-argument connect, with no advertising data.
        return connect(bleCommand, null, protocol, connectTimeout);
    }

    @Override
    public synchronized OHQProtocol getProtocol() {
        return protocol;
    }

    @Override
    public void setConnectionListener(ConnectionListener2 listener) {
        synchronized (callbackLock) {
            deviceCallback = listener;
        }
    }

    @Override
    public synchronized OhqDevice getStpDevice() {
        return stpDevice;
    }

    /** Keeps this instance cached for its address, so a device seen again by a scan is the same one. */
    public final void refresh() {
        deviceCache.put(device.getAddress(), this);
    }

    public final int getIntParameter(String key) {
        // A missing key reads as 0, the Bundle default.
        synchronized (paramLock) {
            return parameters.getInt(key);
        }
    }

    /**
     * Hands the event to the machine with no listener and returns no outcome. OhqGattListener
     * relies on it for callbacks that only need delivery.
     */
    public final void postEvent(Object transition, Object... args) {
        String.valueOf(transition);
        createStateMachine().postEvent(transition, null, args);
    }


    /**
     * Same as postEvent, with issueEventListener attached.
     */
    public final void postEventWithListener(Object transition, Object... args) {
        String.valueOf(transition);
        createStateMachine().postEvent(transition, issueEventListener, args);
    }

    /**
     * True only when issueEvent returns SUCCESS. OhqGattListener uses this to decide whether to
     * fall back to posting.
     */
    public final Boolean sendEvent(Object transition, Object... args) {
        return createStateMachine().issueEvent(transition, args) == EIssueEventResult.SUCCESS;
    }

    /**
     * As sendEvent, and the outcome is also passed to issueEventListener before returning.
     */
    public final Boolean sendEventWithListener(Object transition, Object... args) {
        EIssueEventResult result = createStateMachine().issueEvent(transition, args);
        final boolean retval = result == EIssueEventResult.SUCCESS;
        issueEventListener.onResult(transition, result);
        return retval;
    }
}
