/*
 * Drives one device connection through a nested state machine: the public request methods check
 * their arguments and issue CMD_ events, EventHandler actions run on state entry and on
 * transitions, and device and link callbacks come back as EVT_ and INNER_EVT_ events through
 * sendEvent. Results reach the caller's callbacks only through Runnables posted to deviceHandler,
 * whose thread getOrCreateStateMachine starts together with the machine. The actions share state
 * through the instance's public fields, and the entry action of DISCONNECTED clears them through
 * resetFields. Subclasses fill in the device-setting and measurement sub-machines and may override
 * the hook methods that the guards consult.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public abstract class BaseDevice implements OgscDevice {

    /**
     * Handler on the OGSC_DEVICE_HANDLER thread, created together with the state machine. Every
     * post site in this class checks it for null, so a callback posted before
     * getOrCreateStateMachine has run is dropped without notice.
     */
    public Handler deviceHandler;

    /**
     * Taken from connectionManager.getStpDevice() in the constructor. While it is null the request
     * methods return error code 1 and getDeviceState returns 0, and no event is issued.
     */
    public OhqDevice device = null;

    public BluetoothHelper bluetoothHelper = new BluetoothHelper();

    /**
     * System ID of the device, filled by onSystemIdAction. hasSerialIdGuard skips the system-ID
     * read when it is non-empty, and resetFields does not clear it, so a later session on the same
     * instance reuses it. It is also the key under which the disconnect path saves device info.
     */
    public String serialId = null;

    /**
     * User IDs of the current request. filterUserBundle treats null as all users and returns the
     * whole settings bundle. The read actions turn a non-null list into userIdArray and
     * recordCounts.
     */
    public ArrayList<Integer> userIds = null;

    /**
     * Request bundle of the measurement read. The resume path copies it and adds one entry per
     * user holding that user's next sequence number.
     */
    public Bundle requestParams = null;

    /**
     * Collected settings, keyed by decimal user ID and then by a lowercase hex category key, each
     * value a bundle of data, exponent and unit. storeUserSetting writes it, the result actions
     * filter and report it, and hasUserSettingsGuard tests it for emptiness.
     */
    public Bundle userSettingBundle = null;

    /**
     * Cleared when the time service is enabled, and set once a time write has completed, whether
     * or not it succeeded. canNotifyTimeGuard fails while it is set, so a device notification
     * after the write does not trigger a second write.
     */
    public boolean ctsWritePending = false;

    /**
     * Records received since the last read request. onReceiveVitalData increments it and the read
     * actions zero it. Its sum with lostVitalDataCount is the total handed to the resume callback
     * and logged on completion.
     */
    public int vitalDataCount = 0;

    /**
     * Zeroed together with vitalDataCount by each read request and by resetFields, and added to it
     * in the total reported to the resume callback.
     */
    public int lostVitalDataCount = 0;

    /**
     * Set by each received record and consumed by hasResumeGuard, which then makes the vital-data
     * timer skip one tick. connectedEnterAction clears it so a new connection does not inherit a
     * pending skip.
     */
    public boolean skipNextRead = false;

    /**
     * True once the transfer or the setting write counts as finished. stateChangeListener then
     * reports an unexpected or lost-connection disconnect as an expected one. connectedEnterAction
     * clears it on each connection.
     */
    public boolean resetResultPending = false;

    /**
     * Resume entries of the current read, one per requested user, each rebuilt from a string form.
     * onReceiveVitalData searches it to find the user of a record, and readCompleteAction turns it
     * into the resume info it reports.
     */
    public ArrayList<OGSCResume> resumeList = null;

    /**
     * Connection-state callback captured from CMD_CONNECT. stateChangeListener reads it when
     * posting each state change, and resetFields leaves it set.
     */
    public OgscConnectCallback stateCallback = null;

    /**
     * Each read action sets one of this and vitalDataResumeCallback and clears the other. The pair
     * also steers hasVitalDataCallbackGuard and hasProductIndexGuard.
     */
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;

    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;

    /**
     * Set only by readMeasurementAction. readCompleteAction uses it only while
     * vitalDataResumeCallback is null.
     */
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;

    /**
     * Set only by CMD_GET_PRODUCT_INDEX. A non-null value makes BRANCH_ON_GET_PRODUCT_INDEX end
     * the request after the product-index stage.
     */
    public OGSCOnGetProductIndexCallback productIndexCallback = null;

    /**
     * Set by CMD_GET_DEVICE_SETTING. A non-null value makes BRANCH_ON_GET_DEVICE_SETTING end the
     * request after the settings stage.
     */
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;

    /**
     * Set by CMD_SET_DEVICE_SETTING and read by setDeviceSettingResultAction on either of its two
     * paths back to WAITING_REQUEST.
     */
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;

    // Maps the link state reported by the connection manager to state machine events.
    public final ConnectionListener2 connectionStateListener = (oldState, newState, reason, result) -> {
        // Only new-state numbers 1 to 4 become events: 1 disconnected, 2 connecting, 3 connected
        // and 4 disconnecting, the same numbering stateChangeListener reports. Other values are
        // dropped. The link result travels as the event argument, which stateChangeListener reads
        // as args[0] when it enters DISCONNECTED from another state.
        switch (newState) {
            case 1:
                sendEvent("EVT_DISCONNECTED", result);
                break;
            case 2:
                sendEvent("EVT_CONNECTING", result);
                break;
            case 3:
                sendEvent("EVT_CONNECTED", result);
                break;
            case 4:
                sendEvent("EVT_DISCONNECTING", result);
                break;
            default:
                break;
        }
    };

    /**
     * Equipment parameters for this session. setEquipmentParameters stores a set only when the
     * connection manager accepts it. Both sets go into the tracking record and return to PATTERN_0
     * in resetFields.
     */
    public OGSCEquipmentParameterSet1 parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0;

    public OGSCEquipmentParameterSet2 parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;

    /**
     * Last segment of the wlpDefinitionFolderPath parameter, reported as the device name in the
     * tracking record.
     */
    public String definitionFolderName = null;

    /**
     * Parallel to userIdArray: recordCounts[i] counts the records received for userIdArray[i]. The
     * read actions build both arrays, and connectedAction reads them once and then nulls them.
     */
    public int[] recordCounts = null;

    public int[] userIdArray = null;

    /**
     * Set by CMD_DISCONNECT. On entering DISCONNECTED it stops device info from being saved, and
     * it is reported as the cancel flag of the tracking record.
     */
    public boolean disconnectRequested = false;

    /**
     * Result handed to the completion callbacks and to the link cancel. communicationErrorAction
     * stores error results here, readCompleteAction can replace it with code 0, and resetFields
     * restores code 0.
     */
    public ErrorCode lastResult = null;

    /**
     * Stamped on each entry to CONNECTED and copied into every received record. It is null outside
     * a session.
     */
    public Calendar communicationStartTime = null;

    /**
     * Last successful battery reading. The device-setting result and the read-complete result both
     * store it as a user setting before they report.
     */
    public BatteryLevel batteryLevel = null;

    /**
     * Custom dimension strings from the device parameters. Only the first is used, as the transfer
     * mode of the tracking record.
     */
    public ArrayList<String> customDimensions = new ArrayList<>();

    /**
     * Entry action shared by the four top-level states. It works out the state number from which
     * top-level state is active, posts any change to stateCallback on deviceHandler, and on
     * reaching DISCONNECTED may save the device info.
     */
    public final EventHandler stateChangeListener = new EventHandler() {
        // Runs on the handler thread with the values captured at the state change. The third
        // argument of onConnectStateChange is always 1 here.
        private static void notifyConnectState(OgscConnectCallback callback, int oldState, int newState, ErrorCode result) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "callback.onConnectStateChange",
                        DebugLog.eLogKind.S,
                        oldState,
                        ",",
                        newState,
                        ",",
                        1,
                        ",",
                        result);
                callback.onConnectStateChange(oldState, newState, 1, result);
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "callback.onConnectStateChange",
                        DebugLog.eLogKind.E);
            } else {
                DebugLog.logError("[OGSC]",
                        "OGSCStpDevice",
                        "notifyState",
                        DebugLog.eLogKind.M,
                        "callback is null.");
            }
        }

        @Override
        public void handle(Object source, Object... args) {
            // Stays code 0 unless this entry into DISCONNECTED comes from another state; only then
            // is the event's ErrorCode read.
            ErrorCode result = ResultFactory.of(0);
            int oldState = deviceState;
            int newState;
            // Checked in order from DISCONNECTED to DISCONNECTING. If none of the four is active,
            // newState keeps the old value and no callback is posted.
            if (disconnectedState.isActive()) {
                newState = 1;
                // Example: going from CONNECTED (3) to DISCONNECTED takes the link result from
                // args[0]. A repeated DISCONNECTED entry keeps code 0, so the check below sees a
                // zero result.
                if (oldState != 1) {
                    result = (ErrorCode) args[0];
                    // A device-side disconnect after a finished transfer is reported as a normal one.
                    if ((result.getCode() == ConnectionFlags.UNEXPECTED_DISCONNECT || result.getCode() == ConnectionFlags.CONNECTION_LOST) && resetResultPending) {
                        result.setCodeAndMessage(ConnectionFlags.EXPECTED_DISCONNECT, null);
                    }
                }

                // Device info is saved only when the disconnect result passes isZero(), the user did
                // not request the disconnect, and a serial ID is known. The stored values are the
                // link address and deviceType.
                if (result.isZero()) {
                    if (!disconnectRequested && serialId != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("bdaddr", connectionManager.getAddress());
                        bundle.putInt("profile", deviceType);
                        AppContextHolder.saveDeviceInfo(serialId, bundle);
                    }
                }
            } else if (connectingState.isActive()) {
                newState = 2;
            } else if (connectedState.isActive()) {
                newState = 3;
                // Reset on every connection, so record timestamps refer to the start of the
                // current connection.
                communicationStartTime = Calendar.getInstance();
            } else if (disconnectingState.isActive()) {
                newState = 4;
            } else {
                newState = oldState;
            }

            // newState is reassigned above, so the lambda needs the effectively final copy.
            // Reading stateCallback and result into locals also fixes what the handler thread will
            // deliver, even if the fields change before it runs.
            if (oldState != newState) {
                OgscConnectCallback callbackCopy = stateCallback;
                int newStateCopy = newState;
                ErrorCode resultCopy = result;
                Runnable runnable = () -> notifyConnectState(callbackCopy, oldState, newStateCopy, resultCopy);
                Handler handler = deviceHandler;
                if (handler != null) {
                    handler.post(runnable);
                }
            }
            // Updated even when nothing is posted, so the next entry compares against the state
            // just entered.
            deviceState = newState;
        }
    };

    /**
     * Entry action of DISCONNECTED. It builds a tracking record of the session from the instance
     * fields and the event's ErrorCode, hands it to that result, then clears the session. An entry
     * whose arguments are not a single ErrorCode returns early and clears nothing.
     */
    public final EventHandler connectedAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[] {ErrorCode.class}, args)) {
                return;
            }
            ErrorCode result = (ErrorCode) args[0];
            jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.OGSCTrackingData tracking =
                    new jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.OGSCTrackingData();
            tracking.version = "09.02.003_009_005";
            tracking.equipmentParameterSet1 = parameterSet1;
            tracking.equipmentParameterSet2 = parameterSet2;
            tracking.deviceName = definitionFolderName;
            tracking.cancel = disconnectRequested;
            tracking.errorCode = result.getCode();
            tracking.errorMessage = result.getMessage();
            ArrayList<String> dimensions = customDimensions;
            // Only the first dimension is used; an empty or null list leaves transferMode unset.
            if (dimensions != null && dimensions.size() > 0) {
                tracking.transferMode = customDimensions.get(0);
            }
            String userCounts = "";
            tracking.wlpPointer = "";
            // Builds comma-separated user<ID>:<count> pairs. Example: userIdArray {1, 2} and
            // recordCounts {3, 0} give user1:3,user2:0. The loop walks recordCounts, so both
            // arrays must have the same length, as the read actions build them.
            if (userIdArray != null && recordCounts != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < recordCounts.length; i++) {
                    // The builder is empty only before the first pair, so a comma goes before
                    // every later pair.
                    if (!builder.toString().equals("")) {
                        builder.append(",");
                    }
                    builder.append("user");
                    builder.append(userIdArray[i]);
                    builder.append(":");
                    builder.append(recordCounts[i]);
                }
                userCounts = builder.toString();
            }
            tracking.transferCount = userCounts;
            // Cleared so these counts cannot be reported a second time; resetFields below clears
            // them as well.
            recordCounts = null;
            userIdArray = null;
            // The record is attached under the ogsc tag, then validated and sent with the same
            // three destination names.
            result.setCallback(tracking.toBqRecord(), "ogsc");
            result.validate("ohq-mat-comm-tracking",
                    "ds_IXDADEX_CONNECT_BLE",
                    "tbl_IXDADEX_CONNECT_BLE", 20);
            result.sendBigQuery("ohq-mat-comm-tracking",
                    "ds_IXDADEX_CONNECT_BLE",
                    "tbl_IXDADEX_CONNECT_BLE", "Kj<@Z&-)b&", "esNSD;pEb5");
            // Reset runs last because the tracking record above is built from the very fields it
            // clears.
            BaseDevice.this.resetFields();
        }
    };

    /**
     * Handles CMD_SET_DEVICE_PARAMETER in DISCONNECTED and WAITING_REQUEST without a state change.
     * It picks out the keys this class keeps, then forwards the whole bundle, those keys included,
     * to the connection manager.
     */
    public final EventHandler deviceParameterAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{Bundle.class}, args)) {
                return;
            }
            Bundle params = (Bundle) args[0];
            if (params.containsKey("ogscGACustomDimensionInfo")) {
                customDimensions = params.getStringArrayList("ogscGACustomDimensionInfo");
            }
            if (params.containsKey("ogscGetVitalDataRetryMax")) {
                params.getInt("ogscGetVitalDataRetryMax");
            }
            if (params.containsKey("wlpDefinitionFolderPath")) {
                String path = params.getString("wlpDefinitionFolderPath");
                // split with limit 0 drops trailing empty strings, so a/b/defs gives defs and a/b/
                // gives b.
                String[] parts = path.split("/", 0);
                if (parts != null && parts.length != 0) {
                    BaseDevice.this.definitionFolderName = parts[parts.length - 1];
                }
            }
            BaseDevice.this.connectionManager.setDeviceParameter(params);
        }
    };

    /**
     * First action of the CMD_CONNECT transition into CONNECTING. It stores the connect mode and
     * state callback, registers connectionStateListener so link changes become events, and sends
     * the link options. connectFailedAction, added after it on the same transition, starts the
     * connection.
     */
    public final EventHandler connectAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[] {Integer.class, Integer.class, OgscConnectCallback.class}, args)) {
                return;
            }
            // The arguments follow connect(...): connect mode, timeout, callback.
            lastEventState = (Integer) args[0];
            stateCallback = (OgscConnectCallback) args[2];
            connectionManager.setConnectionListener(connectionStateListener);
            Bundle bundle = new Bundle();
            // Sent on every connect: duplicate connections allowed and a service-discovery timeout
            // of 13000.
            bundle.putBoolean("bleDuplicateConnection", true);
            bundle.putInt("bleDiscoverServiceTimeout", 13000);
            // These OnePlus models need a delay before connecting GATT.
            String model = Build.MODEL;
            if (model.equals("ONE E1001") || model.equals("ONE E1003") || model.equals("ONE E1005")
                    || model.equals("ONE A2001") || model.equals("ONE A2003") || model.equals("ONE A2005")
                    || model.equals("ONEPLUS A3000") || model.equals("ONEPLUS A3003")
                    || model.equals("ONEPLUS A3005") || model.equals("A0001") || model.equals("One")) {
                // Build.MODEL is compared with equals, so only these exact model strings get the
                // wait interval.
                bundle.putInt("bleWaitConnectGattInterval", 1000);
            }
            connectionManager.setDeviceParameter(bundle);
        }
    };

    /**
     * Starts the link with the converted connect mode, the STP protocol and args[1], which is the
     * timeout given to connect(...). A non-zero result is posted as INNER_EVT_COMMUNICATE_ERROR,
     * which CONNECTING handles by storing the error, cancelling and passing through the junction
     * to DISCONNECTED.
     */
    public final EventHandler connectFailedAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[] {Integer.class, Integer.class, OgscConnectCallback.class}, args)) {
                return;
            }
            int code = ErrorCodes.fromDciMode((Integer) args[0]);
            int protocol = (Integer) args[1];
            ErrorCode res = connectionManager.connect(code, OHQProtocol.OHQLIB_PROTOCOL_STP, protocol);
            if (!res.isZero()) {
                DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.M, "connect error.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", res);
                return;
            }
        }
    };

    /**
     * Cancels the link with lastResult. On the error transitions it is added after
     * communicationErrorAction, so the error just stored is what the connection manager receives.
     */
    public final EventHandler disconnectAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            connectionManager.connectCancel(lastResult);
        }
    };

    /**
     * Only marks the disconnect as requested by the caller. The transition has no target, and the
     * state changes when the link reports it through connectionStateListener.
     */
    public final EventHandler disconnectRequestAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            disconnectRequested = true;
        }
    };

    /**
     * A null argument leaves the previous lastResult in place.
     */
    public final EventHandler communicationErrorAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[] {ErrorCode.class}, args)) {
                return;
            }
            if (args[0] != null) {
                lastResult = (ErrorCode) args[0];
            }
        }
    };

    /**
     * Entry action of WAITING_REQUEST. It clears the request callbacks so that the branch guards
     * testing them react only to the next command. The result actions copy the callbacks into
     * locals before this clears them.
     */
    public final EventHandler resetAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            productIndexCallback = null;
            deviceSettingCallback = null;
            vitalDataCallback = null;
            vitalDataResumeCallback = null;
            setDeviceSettingCallback = null;
        }
    };

    /**
     * Sets the only field hasProductIndexCallbackGuard checks, so this command alone ends at the
     * product-index result.
     */
    public final EventHandler setProductIndexCallbackAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{OGSCOnGetProductIndexCallback.class}, args)) {
                return;
            }
            productIndexCallback = (OGSCOnGetProductIndexCallback) args[0];
        }
    };

    /**
     * Entry action of GETTING_SYSTEM_ID, reached when no serial ID is known yet. It asks the
     * device for its system ID, and the answer arrives as EVT_ON_GET_SYSTEM_ID. When the request
     * cannot even start, the ID is derived from the link address instead.
     */
    public final EventHandler getSystemIdAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            SystemIdCallback callback = new SystemIdCallback() {
                @Override
                public void onSystemId(StringPayload systemId, boolean status) {
                    sendEvent("EVT_ON_GET_SYSTEM_ID", systemId, status);
                }
            };

            if (!device.disGetSystemId(callback).isZero()) {
                // No system ID service: derive the ID from the Bluetooth address.
                StringPayload systemId = new StringPayload();
                String bleAddress = connectionManager.getAddress();
                String serial = null;
                // Only the 17-character form of six two-character hex groups with separators is
                // parsed; substring(i * 3, i * 3 + 2) takes each pair and skips the separator.
                if (bleAddress != null && !bleAddress.equals("") && bleAddress.length() == 17) {
                    byte[] data = new byte[6];
                    for (int i = 0; i < 6; i++) {
                        String tempData = bleAddress.substring(i * 3, (i * 3) + 2);
                        data[i] = DataConvert.hexStringToBytes(tempData)[0];
                    }
                    // Example: 11:22:33:44:55:66 gives the bytes 11 22 33 44 55 66, reversed to
                    // 665544332211, and the insertion below makes 665544feff332211.
                    data = DataConvert.reverseBytes(data);
                    serial = DataConvert.bytesToHex(data);
                    serial = serial.substring(0, 6) + "feff" + serial.substring(6, 12);
                }

                // A null serial, from a missing or malformed address, becomes an error event
                // instead of a system ID.
                systemId.value = serial;
                if (serial != null) {
                    sendEvent("EVT_ON_GET_SYSTEM_ID", systemId, Boolean.TRUE);
                } else {
                    DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getSystemId", DebugLog.eLogKind.M, "SystemID is not found");
                    sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "SystemIDIsNotFound OGSCStpDevice.createActions.getSystemId"));
                }
            }
        }
    };

    /**
     * Transition action of EVT_ON_GET_SYSTEM_ID. The transition to END_GETTING_PRODUCT_INDEX is
     * taken either way. On failure, the posted error event is handled later by COMMUNICATION,
     * which records it and cancels the link.
     */
    public final EventHandler onSystemIdAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{StringPayload.class, Boolean.class}, args)) {
                return;
            }
            StringPayload id = (StringPayload) args[0];
            boolean status = (Boolean) args[1];

            if (status) {
                serialId = id.value;
            } else {
                DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "onGetSystemId", DebugLog.eLogKind.M, "SystemID can not got");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "FailedToGetSystemID OGSCStpDevice.createActions.onGetSystemId"));
            }
        }
    };

    /**
     * Branch action on the way from BRANCH_ON_GET_PRODUCT_INDEX to WAITING_REQUEST. It copies the
     * callback, serial ID and result into locals before posting, because the entry action of
     * WAITING_REQUEST clears productIndexCallback.
     */
    public final EventHandler productIndexResultAction = new EventHandler() {
        // Runs on the handler thread and reports the serial ID together with lastResult as it was
        // at the branch.
        private static void notifyProductIndex(OGSCOnGetProductIndexCallback callback, String serialId, ErrorCode result) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "callback.onGetProductIndex", DebugLog.eLogKind.S, serialId, ",", result);
                callback.onGetProductIndex(serialId, result);
                DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "callback.onGetProductIndex", DebugLog.eLogKind.E);
            } else {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "onGetSerialID", DebugLog.eLogKind.M, "callback is null.");
            }
        }

        @Override
        public void handle(Object source, Object... args) {
            OGSCOnGetProductIndexCallback callback = productIndexCallback;
            String serialId = BaseDevice.this.serialId;
            ErrorCode result = lastResult;
            Runnable runnable = () -> notifyProductIndex(callback, serialId, result);
            Handler handler = deviceHandler;
            if (handler != null) {
                handler.post(runnable);
            }
        }
    };

    /**
     * Like every request, CMD_GET_DEVICE_SETTING enters GETTING_PRODUCT_INDEX first, so the serial
     * ID is known before the settings stage. userIds later limits which users filterUserBundle
     * reports.
     */
    public final EventHandler getDeviceSettingAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, OGSCOnGetDeviceSettingCallback.class}, args)) {
                return;
            }
            userIds = (ArrayList) args[0];
            deviceSettingCallback = (OGSCOnGetDeviceSettingCallback) args[1];
        }
    };

    /**
     * Branch action from BRANCH_ON_GET_DEVICE_SETTING to WAITING_REQUEST. It adds the battery
     * level to the settings, filters them to the requested users and posts them with lastResult.
     */
    public final EventHandler deviceSettingResultAction = new EventHandler() {
        private static void notifyDeviceSetting(OGSCOnGetDeviceSettingCallback callback, ErrorCode result, Bundle settingBundle) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "callback.onGetDeviceSetting", DebugLog.eLogKind.S, result);
                callback.onGetDeviceSetting(settingBundle, result);
                DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "callback.onGetDeviceSetting", DebugLog.eLogKind.E);
            } else {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "onGetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
            }
        }

        @Override
        public void handle(Object source, Object... args) {
            // The battery level is stored as a setting of the common user under a fixed category
            // before filtering, so it is part of the reported bundle.
            if (batteryLevel != null) {
                storeUserSetting(OCLEquipmentData.EquipmentDataUser.COMMON.ordinal(),
                        4129,
                        batteryLevel.level);
            }
            // Captured before the entry action of WAITING_REQUEST clears deviceSettingCallback.
            OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
            Bundle settingBundle = BaseDevice.filterUserBundle(BaseDevice.this, userSettingBundle);
            ErrorCode result = lastResult;
            Runnable runnable = () -> notifyDeviceSetting(callback, result, settingBundle);
            Handler handler = deviceHandler;
            if (handler != null) {
                handler.post(runnable);
            }
        }
    };

    /**
     * Transition action of CMD_READ_MEASUREMENT. It clears the resume callback so
     * readCompleteAction reports through the completed callback. It also builds one resume entry
     * per user even for a plain read, so onReceiveVitalData can tell which user a record belongs
     * to.
     */
    public final EventHandler readMeasurementAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, Bundle.class, OGSCOnGetVitalDataCallback.class, OGSCOnGetVitalDataCompletedCallback.class}, args)) {
                return;
            }
            userIds = (ArrayList) args[0];
            requestParams = (Bundle) args[1];
            vitalDataCallback = (OGSCOnGetVitalDataCallback) args[2];
            vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback) args[3];
            vitalDataResumeCallback = null;
            resumeList = new ArrayList<>();
            if (userIds != null) {
                for (int userId : userIds) {
                    OGSCResume item = new OGSCResume(userId);
                    resumeList.add(item);
                }
            }

            // Example: userIds [1, 3] give userIdArray {1, 3}, recordCounts {0, 0} and two resume
            // entries. Null userIds leave both arrays null and the tracked transfer count empty.
            vitalDataCount = 0;
            lostVitalDataCount = 0;
            if (userIds != null) {
                userIdArray = new int[userIds.size()];
                recordCounts = new int[userIds.size()];
                for (int i = 0; i < userIds.size(); i++) {
                    userIdArray[i] = userIds.get(i);
                    recordCounts[i] = 0;
                }
            } else {
                userIdArray = null;
                recordCounts = null;
            }
        }
    };

    /**
     * Transition action of CMD_READ_MEASUREMENT_RSM. It copies the caller's resume entries,
     * skipping null ones, and takes the user list from them. It clears the plain-read callbacks so
     * readCompleteAction reports through the resume callback.
     */
    public final EventHandler readMeasurementResumeAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, OGSCOnGetVitalDataResumeCallback.class}, args)) {
                return;
            }
            ArrayList<OGSCResume> list = (ArrayList) args[0];
            vitalDataResumeCallback = (OGSCOnGetVitalDataResumeCallback) args[1];
            vitalDataCallback = null;
            vitalDataCompletedCallback = null;
            resumeList = new ArrayList<>();
            ArrayList<Integer> resumeUserIds = new ArrayList<>();
            if (list != null) {
                for (OGSCResume resume : list) {
                    if (resume != null) {
                        // Each entry is rebuilt from its string form rather than stored as given.
                        OGSCResume info = new OGSCResume(resume.toString());
                        resumeList.add(info);
                        resumeUserIds.add(resume.getUserId());
                    }
                }
            }
            userIds = resumeUserIds;

            // Pass each user's next sequence number on as a request parameter.
            if (resumeList != null) {
                if (requestParams == null) {
                    requestParams = new Bundle();
                }
                Bundle bundle = new Bundle(requestParams);

                for (OGSCResume resume : resumeList) {
                    // Example: a resume entry for user 2 with nextSequenceNo 15 adds
                    // bundle["2"][category key] = {data "15", exponent 0, unit 0}, the same shape
                    // storeUserSetting writes. Entries without a sequence number add nothing.
                    Integer nextSequenceNo = (Integer) resume.getVitalData(resume.getUserId(), "nextSequenceNo");
                    if (nextSequenceNo != null) {
                        String userKey = Integer.toString(resume.getUserId());
                        String categoryKey = Integer.toHexString(562069505);
                        Bundle userBundle = new Bundle();
                        Bundle valueBundle = new Bundle();
                        valueBundle.putString("data", nextSequenceNo.toString());
                        valueBundle.putInt("exponent", 0);
                        valueBundle.putInt("unit", 0);
                        userBundle.putBundle(categoryKey, valueBundle);
                        bundle.putBundle(userKey, userBundle);
                    }
                }
                requestParams = bundle;
            }

            vitalDataCount = 0;
            lostVitalDataCount = 0;
            // userIds is the list built above, so it is never null here; an empty list gives empty
            // arrays.
            userIdArray = new int[userIds.size()];
            recordCounts = new int[userIds.size()];
            for (int i = 0; i < userIds.size(); i++) {
                userIdArray[i] = userIds.get(i);
                recordCounts[i] = 0;
            }
        }
    };

    /**
     * Entry action of CONNECTED. It calls the subclass hook first, then clears the skip and
     * pending-reset flags so a new connection starts without them.
     */
    public final EventHandler connectedEnterAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            onDisconnectRequested();
            skipNextRead = false;
            BaseDevice.setResetResultPending(BaseDevice.this, false);
        }
    };

    /**
     * Entry action of both ENABLING_CURRENT_TIME states. It clears ctsWritePending and subscribes
     * to time notifications. A successful enable posts EVT_ON_ENABLE_CURRENT_TIME. Each later time
     * notification posts EVT_ON_NOTIFY_CURRENT_TIME, which READING_MEASUREMENT answers with
     * notifyTimeAction and WAITING_CURRENT_TIME_DEVICE answers by moving on to write the time.
     */
    public final EventHandler enableCurrentTimeAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            BaseDevice.setCtsWritePending(BaseDevice.this, false);
            CtsNotifyListener listener = new CtsNotifyListener() {
                @Override
                public void onTimeNotify(CurrentTimeInfo timeInfo, boolean status) {
                    if (status) {
                        sendEvent("EVT_ON_NOTIFY_CURRENT_TIME");
                    } else {
                        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "notifyTime", DebugLog.eLogKind.M, "error occurred in ctsNotifyTime:onGet.");
                        sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "CTSNotifyTimeFailed OGSCStpDevice.onGet"));
                    }
                }

                @Override
                public void onNotifyEnable(boolean status) {
                    if (status) {
                        sendEvent("EVT_ON_ENABLE_CURRENT_TIME");
                    } else {
                        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "notifyTime", DebugLog.eLogKind.M, "error occurred in ctsNotifyTime:onEnable.");
                        sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "CTSNotifyTimeFailed OGSCStpDevice.onEnable"));
                    }
                }
            };
            ErrorCode result = device.ctsNotifyTime(listener);
            // Without the time service, the flow continues without setting the time (see the
            // INNER_EVT_NO_SERVICE transitions in getOrCreateStateMachine).
            if (!result.isZero()) {
                sendEvent("INNER_EVT_NO_SERVICE");
            }
        }
    };

    /**
     * Transition action of EVT_ON_NOTIFY_CURRENT_TIME inside READING_MEASUREMENT, guarded by
     * canNotifyTimeGuard. It writes the phone's current time and posts no event, so the
     * measurement flow does not wait for the write. The listener only marks the write as done, so
     * later notifications are refused.
     */
    public final EventHandler notifyTimeAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            TimeWriteListener listener = new TimeWriteListener() {
                @Override
                public void onTimeWritten(boolean status) {
                    if (!status) {
                        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "onNotifyTime", DebugLog.eLogKind.M, "CTS write error.");
                    }
                    BaseDevice.setCtsWritePending(BaseDevice.this, true);
                }
            };
            Time time = new Time();
            time.setToNow();
            ErrorCode result = device.ctsSetTime(time, listener);
            if (!result.isZero()) {
                DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "onNotifyTime", DebugLog.eLogKind.M, "no CTS service.");
            }
        }
    };

    /**
     * Entry action of both SETTING_CURRENT_TIME states. EVT_ON_SET_CURRENT_TIME is posted after a
     * write completes, successful or not, and at once when the write cannot start, so both flows
     * always move on. A write error is only logged.
     */
    public final EventHandler setTimeAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            TimeWriteListener listener = new TimeWriteListener() {
                @Override
                public void onTimeWritten(boolean status) {
                    if (!status) {
                        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "setTime:listener:onSet", DebugLog.eLogKind.M, "CTS write error.");
                    }
                    BaseDevice.setCtsWritePending(BaseDevice.this, true);
                    sendEvent("EVT_ON_SET_CURRENT_TIME");
                }
            };
            Time time = new Time();
            time.setToNow();
            ErrorCode result = device.ctsSetTime(time, listener);
            if (!result.isZero()) {
                sendEvent("EVT_ON_SET_CURRENT_TIME");
            }
        }
    };

    /**
     * Entry action of GETTING_BATTERY_LEVEL. isBatteryLevelSupported chooses between a
     * notification subscription and a single read; with the default false it is a single read. The
     * state leaves through an untriggered transition, so the answer is handled at the level of
     * READING_MEASUREMENT.
     */
    public final EventHandler getBatteryLevelAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            BatteryLevelListener listener = new BatteryLevelListener() {
                @Override
                public void onBatteryLevel(BatteryLevel batteryLevel, boolean status) {
                    sendEvent("EVT_ON_READ_BATTERY_LEVEL", batteryLevel, status);
                }
            };
            ErrorCode result;
            if (isBatteryLevelSupported()) {
                result = device.basNotifyBatteryLevel(listener);
            } else {
                result = device.basGetBatteryLevel(listener);
            }
            // A failed start is only logged; the flow goes on without a battery level.
            if (!result.isZero()) {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "getBatteryLevel", DebugLog.eLogKind.M, "no Battery Level.");
            }
        }
    };

    /**
     * Transition action of EVT_ON_READ_BATTERY_LEVEL on READING_MEASUREMENT without a state
     * change, so it applies in whichever substate the answer arrives. A failed read becomes a
     * communication error.
     */
    public final EventHandler batteryLevelResultAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{BatteryLevel.class, Boolean.class}, args)) {
                return;
            }

            boolean status = (Boolean) args[1];
            if (status) {
                batteryLevel = (BatteryLevel) args[0];
            } else {
                DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "onGetBatteryLevel", DebugLog.eLogKind.M, "BatteryLevel can not got");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "GetBatteryLevelFailed OGSCStpDevice.createActions.onGetBatteryLevel"));
            }
        }
    };

    /**
     * Branch action from BRANCH_ON_FINISH_READ_MEASUREMENT to WAITING_REQUEST. It sets the
     * finished flag, adds the battery level, builds resume info with each user's next sequence
     * number, posts the completion to one callback, and cancels the link if it is still connected.
     */
    public final EventHandler readCompleteAction = new EventHandler() {
        // Calls exactly one callback: the completed callback when it is non-null, otherwise the
        // resume callback. Both get false as the flag, and the completed callback gets null in
        // place of resume info.
        private void notifyReadCompleted(OGSCOnGetVitalDataCompletedCallback completedCallback, ErrorCode result, Bundle bundle, OGSCOnGetVitalDataResumeCallback resumeCallback, ArrayList<OGSCResume> resumes) {
            if (completedCallback != null) {
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "callback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.S,
                        result);
                // The counts are read from the fields when this runs on the handler thread, not
                // when it was posted.
                DebugLog.logDebug("[OGSC]",
                        "OGSCStpDevice",
                        "callback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.M,
                        "VitalDataCount=",
                        vitalDataCount,
                        ", LostVitalDataCount=",
                        lostVitalDataCount);
                completedCallback.onGetVitalDataCompleted(bundle, null, false, result);
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "callback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.E);
            } else if (resumeCallback != null) {
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "rsmCallback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.S,
                        result);
                DebugLog.logDebug("[OGSC]",
                        "OGSCStpDevice",
                        "rsmCallback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.M,
                        "VitalDataCount=",
                        vitalDataCount,
                        ", LostVitalDataCount=",
                        lostVitalDataCount,
                        ", resumeInfo=",
                        resumes);
                resumeCallback.onGetVitalDataCompleted(resumes, bundle, false, result);
            } else {
                DebugLog.logError("[OGSC]",
                        "OGSCStpDevice",
                        "onFinishReadMeasurement",
                        DebugLog.eLogKind.M,
                        "callback is null.");
            }
        }

        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[] {Boolean.class}, args)) {
                return;
            }

            // args[0] decides whether the session counts as finished. When it is true, lastResult
            // is replaced by a code-0 result, and a later device-side disconnect is reported as
            // expected (see stateChangeListener).
            BaseDevice.setResetResultPending(BaseDevice.this, (Boolean) args[0]);
            if (resetResultPending) {
                lastResult = ResultFactory.of(0);
            }
            if (batteryLevel != null) {
                storeUserSetting(OCLEquipmentData.EquipmentDataUser.COMMON.ordinal(),
                        4129,
                        batteryLevel.level);
            }

            // Carry each user's next sequence number over into the resume info.
            ArrayList<OGSCResume> resumes = new ArrayList<>();
            // Example: a resume entry for user 2, with settings holding data "16" under user 2 and
            // the sequence category, gives a copy with nextSequenceNo 16. Without that setting,
            // the copy keeps what the entry already had.
            ArrayList<OGSCResume> currentResumes = resumeList;
            if (currentResumes != null) {
                for (OGSCResume resume : currentResumes) {
                    OGSCResume item = new OGSCResume(resume.toString());
                    int userId = resume.getUserId();
                    Bundle settings = userSettingBundle;
                    Bundle userBundle;
                    if (settings != null) {
                        userBundle = settings.getBundle(Integer.toString(userId));
                    } else {
                        userBundle = null;
                    }
                    Bundle sequenceBundle;
                    if (userBundle != null) {
                        sequenceBundle = userBundle.getBundle(Integer.toHexString(562069505));
                    } else {
                        sequenceBundle = null;
                    }

                    if (sequenceBundle != null) {
                        String sequenceNo = sequenceBundle.getString("data");
                        item.setResumeInfo(resume.getUserId(),
                                "nextSequenceNo",
                                Integer.valueOf(Integer.parseInt(sequenceNo)));
                    }
                    resumes.add(item);
                }
            }

            // An empty list is reported as null, as happens when the read had no users.
            ArrayList<OGSCResume> resumeInfo = resumes.size() == 0 ? null : resumes;

            // Only one callback kind is passed on, and the resume callback is preferred.
            OGSCOnGetVitalDataResumeCallback resumeCallback = vitalDataResumeCallback;
            OGSCOnGetVitalDataCompletedCallback completedCallback;
            if (resumeCallback != null) {
                completedCallback = null;
            } else {
                completedCallback = vitalDataCompletedCallback;
                resumeCallback = null;
            }

            Bundle bundle = userSettingBundle;
            ErrorCode result = lastResult;
            OGSCOnGetVitalDataCompletedCallback completedCallbackCopy = completedCallback;
            OGSCOnGetVitalDataResumeCallback resumeCallbackCopy = resumeCallback;
            // bundle is the unfiltered settings bundle, unlike the device-setting results, which
            // go through filterUserBundle.
            Runnable runnable = () -> notifyReadCompleted(completedCallbackCopy, result, bundle, resumeCallbackCopy, resumeInfo);
            Handler handler = deviceHandler;
            if (handler != null) {
                handler.post(runnable);
            }
            // 3 is the number connectionStateListener turns into EVT_CONNECTED. While the link is
            // still in that state, the session is closed with lastResult, which is code 0 when
            // args[0] was true.
            if (connectionManager.getState() == 3) {
                connectionManager.connectCancel(lastResult);
            }
        }
    };

    /**
     * Action of the timed transition on READING_MEASUREMENT. The error it posts is handled by
     * COMMUNICATION, which stores it and cancels the link.
     */
    public final EventHandler vitalDataTimeoutAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            onCommunicateError(ResultFactory.error(1, "GetVitalDataTimeout OGSCStpDevice.getVitalDataTimeout"));
        }
    };

    /**
     * Transition action of CMD_SET_DEVICE_SETTING. It stores the user IDs and the callback; the
     * request then runs through every stage up to SETTING_DEVICE_SETTING.
     */
    public final EventHandler setDeviceSettingAction = new EventHandler() {
        @Override
        public void handle(Object source, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, OGSCOnSetDeviceSettingCallback.class}, args)) {
                return;
            }
            userIds = (ArrayList) args[0];
            setDeviceSettingCallback = (OGSCOnSetDeviceSettingCallback) args[1];
        }
    };

    /**
     * Runs on two paths back to WAITING_REQUEST: from BRANCH_ON_SET_DEVICE_SETTING when its guard
     * holds, and when SETTING_DEVICE_SETTING completes, where disconnectAction follows it. It
     * reports the filtered settings and whether the setting counts as done.
     */
    public final EventHandler setDeviceSettingResultAction = new EventHandler() {
        private static void notifySetDeviceSetting(OGSCOnSetDeviceSettingCallback callback, ErrorCode result, Bundle userBundle, Boolean isSetting) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "onSetDeviceSetting:callback.onSetDeviceSetting",
                        DebugLog.eLogKind.S,
                        result);
                callback.onSetDeviceSetting(userBundle, isSetting, result);
                DebugLog.logInfo("[OGSC]",
                        "OGSCStpDevice",
                        "onSetDeviceSetting:callback.onSetDeviceSetting",
                        DebugLog.eLogKind.E);
            } else {
                DebugLog.logError("[OGSC]",
                        "OGSCStpDevice",
                        "onSetDeviceSetting",
                        DebugLog.eLogKind.M,
                        "callback is null.");
            }
        }

        @Override
        public void handle(Object source, Object... args) {
            OGSCOnSetDeviceSettingCallback callback = setDeviceSettingCallback;
            // Filtered to the requested users plus the common entry, like the device-setting
            // result.
            Bundle bundle = BaseDevice.filterUserBundle(BaseDevice.this, userSettingBundle);
            OCLTimeSetting setting = new OCLTimeSetting();
            ErrorCode result = lastResult;
            // isSetting becomes true only when lastResult passes isZero(). In that case
            // resetResultPending is also set, so the following disconnect is reported as expected.
            if (result.isZero()) {
                setting.setIsSetting(true);
                BaseDevice.setResetResultPending(BaseDevice.this, true);
            }
            Boolean isSetting = setting.getIsSetting();
            BaseDevice.postToHandler(BaseDevice.this, () -> notifySetDeviceSetting(callback, result, bundle, isSetting));
        }
    };

    /**
     * Guard of the vital-data timer. It is false right after a record arrived (consuming the flag)
     * or while isRequestReady is false, and true otherwise.
     */
    public final ConditionGuard hasResumeGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            boolean result = true;
            if (skipNextRead) {
                skipNextRead = false;
                result = false;
            } else if (!isRequestReady()) {
                result = false;
            }
            return result;
        }
    };

    /**
     * True when the subclass reports readiness and no time write has completed since the service
     * was enabled.
     */
    public final ConditionGuard canNotifyTimeGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            return isReadyForMeasurement() && !ctsWritePending;
        }
    };

    /**
     * True when a read request is active or the subclass asks to wait. It lets the measurement
     * steps run and keeps the request out of the device-setting write stage.
     */
    public final ConditionGuard hasProductIndexGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            return vitalDataCallback != null || vitalDataResumeCallback != null || shouldWaitForResume();
        }
    };

    /**
     * Null and empty both count as no serial ID.
     */
    public final ConditionGuard hasSerialIdGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            String id = serialId;
            boolean result = !(id == null || id.isEmpty());
            return result;
        }
    };

    public final ConditionGuard hasProductIndexCallbackGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            return productIndexCallback != null;
        }
    };

    /**
     * Used twice: to skip the settings sub-machine when settings already exist, and as the
     * completion guard that lets GETTING_DEVICE_SETTING_PROFILE end once they do.
     */
    public final ConditionGuard hasUserSettingsGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            Bundle settings = userSettingBundle;
            return !(settings == null || settings.isEmpty());
        }
    };

    public final ConditionGuard hasDeviceSettingCallbackGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            return deviceSettingCallback != null;
        }
    };

    /**
     * Decides whether the request ends after the measurement stage; either read callback counts.
     */
    public final ConditionGuard hasVitalDataCallbackGuard = new ConditionGuard() {
        @Override
        public boolean check(Object source, Object... args) {
            return vitalDataCallback != null || vitalDataResumeCallback != null;
        }
    };

    /**
     * Supplies both timer delays of the vital-data timeout.
     */
    public final VitalDataDoneAction vitalDataDoneAction = new VitalDataDoneAction();

    /**
     * Created lazily by getOrCreateStateMachine; sendEvent and issueEvent both go through that
     * method.
     */
    public StateMachine stateMachine = null;

    public CompositeState disconnectedState = null;

    public CompositeState connectingState = null;

    public CompositeState connectedState = null;

    public CompositeState disconnectingState = null;

    /**
     * Receives the issue results of sendEvent and issueEvent and does nothing with them.
     */
    public final EventListener eventListener = new EventListener() {
        @Override
        public void onResult(Object source, EIssueEventResult result) {
        }
    };

    /**
     * Stored as profile in the device info saved on disconnect.
     */
    public final int deviceType;

    public ScanDevice connectionManager;

    /**
     * State number last reported: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting. The
     * constructor starts it at 1.
     */
    public int deviceState;

    /**
     * Connect mode from the last CMD_CONNECT.
     */
    public int lastEventState;

    /**
     * The first and the repeat delay of the vital-data timer: the records are checked every 10 s.
     */
    public final class VitalDataDoneAction implements IntProvider {
        @Override
        public int get() {
            return 10000;
        }
    }

    /**
     * synchronized so that concurrent first calls build only one machine and start only one
     * handler thread. The handler is created before any state is built, so actions that post
     * already find deviceHandler set.
     */
    public final synchronized StateMachine getOrCreateStateMachine() {
        if (stateMachine == null) {
            HandlerThread handlerThread = new HandlerThread("OGSC_DEVICE_HANDLER");
            handlerThread.start();
            deviceHandler = new Handler(handlerThread.getLooper());

            StateMachine machine = new StateMachine("OGSC:");
            stateMachine = machine;
            // The four top-level states share stateChangeListener as an entry action. DISCONNECTED
            // and CONNECTED each add their own entry action, one for tracking and one for starting
            // a session.
            disconnectedState = (new CompositeState(machine, stateChangeListener, null, null, "DISCONNECTED"))
                    .addEntryAction(connectedAction);

            connectingState = new CompositeState(stateMachine, stateChangeListener, null, null, "CONNECTING");
            connectedState = (new CompositeState(stateMachine, stateChangeListener, null, null, "CONNECTED")).addEntryAction(connectedEnterAction);
            disconnectingState = new CompositeState(stateMachine, stateChangeListener, null, null, "DISCONNECTING");

            // All disconnect paths gather in this junction, which passes straight on to
            // DISCONNECTED.
            StateNode disconnectJunction = new Junction(stateMachine, "DISCONNECT_JUNCTION");
            StateMachine2 connectedRegion = connectedState.addRegion();
            // COMMUNICATION is the only state of CONNECTED's region and holds the request
            // pipeline, so its disconnect and error transitions apply in every request stage.
            CompositeState communicationState = new CompositeState(connectedRegion, null, null, null, "COMMUNICATION");
            StateMachine2 communicationRegion = communicationState.addRegion();
            CompositeState waitingRequestState = new CompositeState(communicationRegion, resetAction, null, null, "WAITING_REQUEST");
            CompositeState gettingProductIndexState = new CompositeState(communicationRegion, null, null, null, "GETTING_PRODUCT_INDEX");
            CompositeState gettingDeviceSettingState = new CompositeState(communicationRegion, null, null, null, "GETTING_DEVICE_SETTING");
            CompositeState readingMeasurementState = new CompositeState(communicationRegion, null, null, null, "READING_MEASUREMENT");
            CompositeState settingDeviceSettingState = new CompositeState(communicationRegion, null, null, null, "SETTING_DEVICE_SETTING");
            BranchState branchOnGetProductIndex = new BranchState(communicationRegion, "BRANCH_ON_GET_PRODUCT_INDEX");
            BranchState branchOnGetDeviceSetting = new BranchState(communicationRegion, "BRANCH_ON_GET_DEVICE_SETTING");
            BranchState branchOnFinishReadMeasurement = new BranchState(communicationRegion, "BRANCH_ON_FINISH_READ_MEASUREMENT");
            BranchState branchOnSetDeviceSetting = new BranchState(communicationRegion, "BRANCH_ON_SET_DEVICE_SETTING");

            StateMachine2 productIndexRegion = gettingProductIndexState.addRegion();
            BranchState branchGetProductIndex = new BranchState(productIndexRegion, "BRANCH_GET_PRODUCT_INDEX");
            CompositeState gettingSystemIdState = new CompositeState(productIndexRegion, getSystemIdAction, null, null, "GETTING_SYSTEM_ID");
            EndState endGettingProductIndex = new EndState(productIndexRegion, "END_GETTING_PRODUCT_INDEX");

            StateMachine2 deviceSettingRegion = gettingDeviceSettingState.addRegion();
            BranchState branchDeviceSetting = new BranchState(deviceSettingRegion, "BRANCH_DEVICE_SETTING");
            CompositeState gettingDeviceSettingProfileState = new CompositeState(deviceSettingRegion, null, null, null, "GETTING_DEVICE_SETTING_PROFILE");
            EndState endGettingDeviceSetting = new EndState(deviceSettingRegion, "END_GETTING_DEVICE_SETTING");

            // The subclass builds the profile-specific settings steps inside this region.
            addDeviceSettingState(gettingDeviceSettingProfileState.addRegion());

            StateMachine2 readingMeasurementRegion = readingMeasurementState.addRegion();
            BranchState branchReadMeasurement = new BranchState(readingMeasurementRegion, "BRANCH_READ_MEASUREMENT");
            CompositeState enablingCurrentTimeState = new CompositeState(readingMeasurementRegion, enableCurrentTimeAction, null, null, "ENABLING_CURRENT_TIME");
            BranchState branchOnNotifyTime = new BranchState(readingMeasurementRegion, "BRANCH_ON_NOTIFY_TIME");
            CompositeState settingCurrentTimeState = new CompositeState(readingMeasurementRegion, setTimeAction, null, null, "SETTING_CURRENT_TIME");
            CompositeState gettingBatteryLevelState = new CompositeState(readingMeasurementRegion, getBatteryLevelAction, null, null, "GETTING_BATTERY_LEVEL");
            CompositeState readingMeasurementProfileState = new CompositeState(readingMeasurementRegion, null, null, null, "READING_MEASUREMENT_PROFILE");
            EndState endReadingMeasurement = new EndState(readingMeasurementRegion, "END_READING_MEASUREMENT");

            // The subclass builds the profile-specific record transfer inside this region.
            addReadingMeasurementState(readingMeasurementProfileState.addRegion());

            StateMachine2 settingDeviceSettingRegion = settingDeviceSettingState.addRegion();
            CompositeState enablingCurrentTimeDeviceState = new CompositeState(settingDeviceSettingRegion, enableCurrentTimeAction, null, null, "ENABLING_CURRENT_TIME_DEVICE");
            BranchState branchWaitNotifyTimeDevice = new BranchState(settingDeviceSettingRegion, "BRANCH_WAIT_NOTIFY_TIME_DEVICE");
            CompositeState settingCurrentTimeDeviceState = new CompositeState(settingDeviceSettingRegion, setTimeAction, null, null, "SETTING_CURRENT_TIME_DEVICE");
            CompositeState waitingCurrentTimeDeviceState = new CompositeState(settingDeviceSettingRegion, null, null, null, "WAITING_CURRENT_TIME_DEVICE");
            EndState endSettingDeviceSetting = new EndState(settingDeviceSettingRegion, "END_SETTING_DEVICE_SETTING");

            // No target: the parameters are applied without leaving DISCONNECTED.
            disconnectedState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER",
                    null,
                    null,
                    deviceParameterAction,
                    null);

            // Two actions run on this transition: connectAction first, then connectFailedAction.
            disconnectedState.createKeyedTransaction("CMD_CONNECT",
                    null,
                    connectingState,
                    connectAction,
                    null).addAction(connectFailedAction);

            connectingState.createKeyedTransaction("EVT_CONNECTED",
                    null,
                    connectedState,
                    null,
                    null);

            connectingState.createKeyedTransaction("EVT_DISCONNECTING",
                    null,
                    disconnectingState,
                    null,
                    null);

            connectingState.createKeyedTransaction("EVT_DISCONNECTED",
                    null,
                    disconnectJunction,
                    null,
                    null);

            // A connection error while connecting stores the error, cancels the link and goes
            // through the junction to DISCONNECTED.
            connectingState.createKeyedTransaction("INNER_EVT_COMMUNICATE_ERROR",
                    null,
                    disconnectJunction,
                    communicationErrorAction,
                    null).addAction(disconnectAction);

            connectingState.createKeyedTransaction("CMD_DISCONNECT",
                    null,
                    null,
                    disconnectRequestAction,
                    null).addAction(disconnectAction);

            connectedState.createKeyedTransaction("EVT_DISCONNECTING",
                    null,
                    disconnectingState,
                    null,
                    null);

            connectedState.createKeyedTransaction("EVT_DISCONNECTED",
                    null,
                    disconnectJunction,
                    null,
                    null);

            disconnectingState.createKeyedTransaction("EVT_DISCONNECTED",
                    null,
                    disconnectJunction,
                    null,
                    null);

            disconnectJunction.createTransaction(null, disconnectedState, null, null);

            // No target: COMMUNICATION stays active until the link reports the disconnect, which
            // CONNECTED handles.
            communicationState.createKeyedTransaction("CMD_DISCONNECT",
                    null,
                    null,
                    disconnectRequestAction,
                    null).addAction(disconnectAction);

            communicationState.createKeyedTransaction("INNER_EVT_COMMUNICATE_ERROR",
                    null,
                    null,
                    communicationErrorAction,
                    null).addAction(disconnectAction);

            // The four result branches form one pipeline. A request ends at the first stage whose
            // guard holds and otherwise falls through to the next stage: product index when its
            // callback is set, device settings when theirs is, reading when a read callback is
            // set, and the setting write last. Since branchOnFinishReadMeasurement only falls
            // through with both read callbacks null, hasProductIndexGuard there reduces to
            // shouldWaitForResume.
            branchOnGetProductIndex.addBranch(hasProductIndexCallbackGuard, waitingRequestState, productIndexResultAction, null, gettingDeviceSettingState, null, null);
            branchOnGetDeviceSetting.addBranch(hasDeviceSettingCallbackGuard, waitingRequestState, deviceSettingResultAction, null, readingMeasurementState, null, null);
            branchOnFinishReadMeasurement.addBranch(hasVitalDataCallbackGuard, waitingRequestState, readCompleteAction, null, branchOnSetDeviceSetting, null, null);
            branchOnSetDeviceSetting.addBranch(hasProductIndexGuard, waitingRequestState, setDeviceSettingResultAction, null, settingDeviceSettingState, null, null);
            // Every request command enters GETTING_PRODUCT_INDEX, so each passes through the
            // system-ID step before its own stage.
            waitingRequestState.createKeyedTransaction("CMD_GET_PRODUCT_INDEX",
                    null,
                    gettingProductIndexState,
                    setProductIndexCallbackAction,
                    null);
            waitingRequestState.createKeyedTransaction("CMD_GET_DEVICE_SETTING",
                    null,
                    gettingProductIndexState,
                    getDeviceSettingAction,
                    null);
            waitingRequestState.createKeyedTransaction("CMD_READ_MEASUREMENT",
                    null,
                    gettingProductIndexState,
                    readMeasurementAction,
                    null);
            waitingRequestState.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM",
                    null,
                    gettingProductIndexState,
                    readMeasurementResumeAction,
                    null);
            waitingRequestState.createKeyedTransaction("CMD_SET_DEVICE_SETTING",
                    null,
                    gettingProductIndexState,
                    setDeviceSettingAction,
                    null);
            waitingRequestState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER",
                    null,
                    null,
                    deviceParameterAction,
                    null);
            // A known serial ID skips the system-ID read.
            branchGetProductIndex.addBranch(hasSerialIdGuard, endGettingProductIndex, null, null, gettingSystemIdState, null, null);
            gettingSystemIdState.createKeyedTransaction("EVT_ON_GET_SYSTEM_ID",
                    null,
                    endGettingProductIndex,
                    onSystemIdAction,
                    null);
            // Untriggered: taken once the product-index region has reached its end state.
            gettingProductIndexState.createTransaction(null, branchOnGetProductIndex, null, null);
            // Settings already gathered skip the profile sub-machine. The profile state is left
            // only once the settings bundle is non-empty.
            branchDeviceSetting.addBranch(hasUserSettingsGuard, endGettingDeviceSetting, null, null, gettingDeviceSettingProfileState, null, null);
            gettingDeviceSettingProfileState.createTransaction(hasUserSettingsGuard, endGettingDeviceSetting, null, null);
            gettingDeviceSettingState.createTransaction(null, branchOnGetDeviceSetting, null, null);
            // Without a read request, and unless the subclass waits for a resume, the measurement
            // steps are skipped and the stage ends at once.
            branchReadMeasurement.addBranch(hasProductIndexGuard, enablingCurrentTimeState, null, null, endReadingMeasurement, null, null);
            enablingCurrentTimeState.createKeyedTransaction("EVT_ON_ENABLE_CURRENT_TIME",
                    null,
                    branchOnNotifyTime,
                    null,
                    null);
            // A device without the current-time service skips the time steps and continues with
            // the battery read in the reading flow. In the setting flow it ends the flow (see
            // enablingCurrentTimeDeviceState below).
            enablingCurrentTimeState.createKeyedTransaction("INNER_EVT_NO_SERVICE",
                    null,
                    gettingBatteryLevelState,
                    null,
                    null);
            // While the guard holds, the time write is left to the device's notification and the
            // flow moves on to the battery level. Otherwise the time is written now in
            // SETTING_CURRENT_TIME.
            branchOnNotifyTime.addBranch(canNotifyTimeGuard, gettingBatteryLevelState, null, null, settingCurrentTimeState, null, null);
            settingCurrentTimeState.createKeyedTransaction("EVT_ON_SET_CURRENT_TIME",
                    null,
                    gettingBatteryLevelState,
                    null,
                    null);
            // This transition has no trigger. The battery result is handled by READING_MEASUREMENT
            // as a whole (see its EVT_ON_READ_BATTERY_LEVEL transition below), so it may arrive
            // after the flow has moved on to the profile state.
            gettingBatteryLevelState.createTransaction(null, readingMeasurementProfileState, null, null);
            readingMeasurementProfileState.createTransaction(null, endReadingMeasurement, null, null);
            readingMeasurementState.createKeyedTransaction("EVT_ON_NOTIFY_CURRENT_TIME",
                    canNotifyTimeGuard,
                    null,
                    notifyTimeAction,
                    null);
            readingMeasurementState.createKeyedTransaction("EVT_ON_READ_BATTERY_LEVEL",
                    null,
                    null,
                    batteryLevelResultAction,
                    null);
            // Untriggered: once the measurement region ends, the request goes to the finish
            // branch.
            readingMeasurementState.createTransaction(null, branchOnFinishReadMeasurement, null, null);
            enablingCurrentTimeDeviceState.createKeyedTransaction("EVT_ON_ENABLE_CURRENT_TIME",
                    null,
                    branchWaitNotifyTimeDevice,
                    null,
                    null);
            // In the setting flow, a missing time service ends the stage directly.
            enablingCurrentTimeDeviceState.createKeyedTransaction("INNER_EVT_NO_SERVICE",
                    null,
                    endSettingDeviceSetting,
                    null,
                    null);
            // While the guard holds, the flow waits for the device's time notification before
            // writing; otherwise it writes at once.
            branchWaitNotifyTimeDevice.addBranch(canNotifyTimeGuard, waitingCurrentTimeDeviceState, null, null, settingCurrentTimeDeviceState, null, null);
            waitingCurrentTimeDeviceState.createKeyedTransaction("EVT_ON_NOTIFY_CURRENT_TIME",
                    null,
                    settingCurrentTimeDeviceState,
                    null,
                    null);
            settingCurrentTimeDeviceState.createKeyedTransaction("EVT_ON_SET_CURRENT_TIME",
                    null,
                    endSettingDeviceSetting,
                    null,
                    null);
            // The setting stage always reports its result and then cancels the link.
            settingDeviceSettingState.createTransaction(null, waitingRequestState, setDeviceSettingResultAction, null).addAction(disconnectAction);
            // Each tick fires vitalDataTimeoutAction while hasResumeGuard holds. With the 10 s
            // period, a record at 4 s makes the next tick skip; if nothing follows, the tick after
            // that reports the timeout.
            readingMeasurementState.createTimedActionTransaction(hasResumeGuard,
                    null,
                    vitalDataTimeoutAction,
                    vitalDataDoneAction,
                    vitalDataDoneAction,
                    eventListener,
                    "TIMEOUT_GET_VITAL_DATA");

            // Started only after every state and transition exists, so the first event sees the
            // complete machine.
            stateMachine.start();
        }

        return stateMachine;
    }

    /**
     * A null bundle is accepted as success without issuing an event.
     */
    @Override
    public final ErrorCode setDeviceParameter(Bundle bundle) {
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "setDeviceParameter", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.setDeviceParameter");
        }
        if (bundle == null) {
            return ResultFactory.of(0);
        }
        if (!issueEvent("CMD_SET_DEVICE_PARAMETER", bundle)) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "setDeviceParameter", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.setDeviceParameter");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "setDeviceParameter", DebugLog.eLogKind.E, result);
        return result;
    }

    @Override
    public final int getDeviceState() {
        // Returns the connection manager's state, not deviceState.
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getDeviceState", DebugLog.eLogKind.M, "OHQDevice is null.");
            return 0;
        }
        return connectionManager.getState();
    }

    /**
     * null userIds is allowed and passed on; filterUserBundle then reports the settings of every
     * user.
     */
    @Override
    public final ErrorCode getDeviceSetting(ArrayList<Integer> userIds, OGSCOnGetDeviceSettingCallback callback) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.S, callback);
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.getDeviceSetting");
        }
        if (callback == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
            return ResultFactory.error(2, "CallbackIsNULL OGSCStpDevice.getDeviceSetting");
        }
        if (!issueEvent("CMD_GET_DEVICE_SETTING", userIds, callback)) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.getDeviceSetting");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.E, result);
        return result;
    }

    @Override
    public final ErrorCode getProductIndex(OGSCOnGetProductIndexCallback callback) {
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getProductIndex", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.getProductIndex");
        }
        if (callback == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getProductIndex", DebugLog.eLogKind.M, "argument is null.");
            return ResultFactory.error(2, "CallbackIsNULL OGSCStpDevice.getProductIndex");
        }
        if (!issueEvent("CMD_GET_PRODUCT_INDEX", callback)) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "getProductIndex", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.getProductIndex");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getProductIndex", DebugLog.eLogKind.E, result);
        return result;
    }

    /**
     * The Bluetooth permission is checked before the device, so a missing permission gives code 35
     * even when there is no device.
     */
    @Override
    public final ErrorCode connectCancel() {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "connectCancel", DebugLog.eLogKind.S);
        if (!OgscManager.hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCStpDevice", DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
            return ResultFactory.error(35, "InsufficientBTPermission OGSCStpDevice.connectCancel");
        }
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "connectCancel", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.connectCancel");
        }
        if (!issueEvent("CMD_DISCONNECT")) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "connectCancel", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.connectCancel");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "connectCancel", DebugLog.eLogKind.E, result);
        return result;
    }

    @Override
    public final ErrorCode getDeviceSetting(OGSCOnGetDeviceSettingCallback callback) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.S, callback);
        ErrorCode result = getDeviceSetting(null, callback);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getDeviceSetting", DebugLog.eLogKind.E, result);
        return result;
    }

    /**
     * A resume read needs a non-null list, a non-null callback and OGSCResume.hasDuplicateUserId(resumes) returning
     * false. Otherwise the result is error code 2.
     */
    @Override
    public final ErrorCode getVitalData(int mode, ArrayList<OGSCResume> resumes,
            OGSCOnGetVitalDataResumeCallback callback) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.S);
        ErrorCode result = ResultFactory.of(0);
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.getVitalDataWithResume");
        }
        // Example: two resume entries for the same user fail hasDuplicateUserId and give code 2,
        // the same code as a null list or a null callback.
        if (resumes != null && !OGSCResume.hasDuplicateUserId(resumes) && callback != null) {
            if (!issueEvent("CMD_READ_MEASUREMENT_RSM", resumes, callback)) {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "can not call.");
                return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.getVitalDataWithResume");
            }
            DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.E, result);
            return result;
        }
        ErrorCode error = ResultFactory.error(2,
                "ResumesOrVitalDataResumeCallbackIsNULL OGSCStpDevice.getVitalDataWithResume");
        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "argument is null.");
        return error;
    }

    @Override
    public final ErrorCode getVitalData(ArrayList<Integer> userIds, Bundle bundle,
            OGSCOnGetVitalDataCallback callback, OGSCOnGetVitalDataCompletedCallback completedCallback, Boolean fromOldestData) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.S);
        // A request for newest data first is only logged; the request goes ahead as a read from
        // the oldest.
        if (!fromOldestData) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "not support from new data.");
        }
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.E);
        return getVitalData(userIds, bundle, callback, completedCallback);
    }

    @Override
    public final ErrorCode getVitalData(ArrayList<Integer> userIds, Bundle bundle,
            OGSCOnGetVitalDataCallback callback, OGSCOnGetVitalDataCompletedCallback completedCallback) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.S, userIds, ",");
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.getVitalData");
        }
        // Both callbacks are required. userIds may be null, but any negative ID rejects the
        // request; for example, [1, -1] gives code 2 before any event is issued.
        if (callback != null && completedCallback != null) {
            if (userIds != null) {
                for (Integer userId : userIds) {
                    if (userId.intValue() < 0) {
                        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M,
                                "userIds is illegal.");
                        return ResultFactory.error(2, "UserIdsIsIllegal OGSCStpDevice.getVitalData");
                    }
                }
            }
            if (!issueEvent("CMD_READ_MEASUREMENT", userIds, bundle, callback, completedCallback)) {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "can not call.");
                return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.getVitalData");
            }
            ErrorCode result = ResultFactory.of(0);
            DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.E, result);
            return result;
        }
        DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "getVitalData", DebugLog.eLogKind.M, "argument is null.");
        return ResultFactory.error(2, "VitalDataCallbackOrCompletedCallbackIsNULL OGSCStpDevice.getVitalData");
    }

    /**
     * Checks permission, device and callback in that order before issuing CMD_CONNECT. An event
     * refused in the current state gives code 16.
     */
    @Override
    public final ErrorCode connect(int connectMode, int timeout, OgscConnectCallback callback, RawDataCallback optionListener) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.S, connectMode, ",", timeout);
        if (!OgscManager.hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", "OGSCStpDevice", DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
            return ResultFactory.error(35, "InsufficientBTPermission OGSCStpDevice.connect");
        }
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.connect");
        }
        if (callback == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.M, "argument is null.");
            return ResultFactory.error(2, "StateChangeCallbackIsNULL OGSCStpDevice.connect");
        }
        if (!issueEvent("CMD_CONNECT", connectMode, timeout, callback)) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.connect");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "connect", DebugLog.eLogKind.E, result);
        return result;
    }

    /**
     * Among the transitions built here, CMD_SET_DEVICE_SETTING is defined only on WAITING_REQUEST;
     * in any other state issueEvent fails and code 16 is returned.
     */
    @Override
    public final ErrorCode setDeviceSetting(ArrayList<Integer> userIds, Bundle bundle,
            OGSCOnSetDeviceSettingCallback callback) {
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "setDeviceSetting", DebugLog.eLogKind.S, callback);
        if (device == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "setDeviceSetting", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.error(1, "OHQStpDeviceIsNull OGSCStpDevice.setDeviceSetting");
        }
        if (callback == null) {
            DebugLog.logWarn("[OGSC]", "OGSCStpDevice", "setDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
            return ResultFactory.error(2, "CallbackIsNULL OGSCStpDevice.setDeviceSetting");
        }
        if (!issueEvent("CMD_SET_DEVICE_SETTING", userIds, callback)) {
            DebugLog.logError("[OGSC]", "OGSCStpDevice", "setDeviceSetting", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.error(16, "CannotCallEvent OGSCStpDevice.setDeviceSetting");
        }
        ErrorCode result = ResultFactory.of(0);
        DebugLog.logInfo("[OGSC]", "OGSCStpDevice", "setDeviceSetting", DebugLog.eLogKind.E, result);
        return result;
    }

    /**
     * A null connectionManager returns early. device then stays null, so the request methods
     * return error code 1, and the fields keep their initializers.
     */
    public BaseDevice(ScanDevice connectionManager, int deviceType) {
        this.deviceType = deviceType;
        this.connectionManager = connectionManager;
        if (connectionManager == null) {
            return;
        }
        device = connectionManager.getStpDevice();
        deviceState = 1;
        lastEventState = 0;
        resetFields();
    }

    // Keeps only the requested users' settings plus the common ("0") entry.
    public static Bundle filterUserBundle(BaseDevice owner, Bundle bundle) {
        // Example: settings with keys 0, 1 and 2 and userIds [2] give a bundle with 2 and 0. Null
        // userIds give the whole copy, and a null input gives an empty bundle. Requested users
        // without settings are left out.
        Bundle filtered;
        if (bundle == null) {
            filtered = new Bundle();
        } else {
            Bundle copy = BundleUtil.copy(bundle);
            filtered = new Bundle();
            ArrayList<Integer> ids = owner.userIds;
            if (ids != null) {
                for (Integer userId : ids) {
                    String key = userId.toString();
                    Bundle userBundle = copy.getBundle(key);
                    if (userBundle != null) {
                        filtered.putBundle(key, userBundle);
                    }
                }
                Bundle commonBundle = copy.getBundle("0");
                if (commonBundle != null) {
                    filtered.putBundle("0", commonBundle);
                }
            } else {
                filtered = copy;
            }
        }
        return filtered;
    }

    /**
     * Drops the runnable when no handler exists yet.
     */
    public static void postToHandler(BaseDevice owner, Runnable runnable) {
        Handler handler = owner.deviceHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Runs on the handler thread. The plain callback gets only the record. The resume callback
     * also gets the matched resume entry, the index and the running total, read when this runs.
     */
    private void notifyVitalData(OGSCOnGetVitalDataCallback callback, Bundle bundle, OGSCOnGetVitalDataResumeCallback resumeCallback,
            OGSCResume resume, int index) {
        if (callback != null) {
            callback.onGetVitalData(bundle, ResultFactory.of(0));
        } else {
            if (resumeCallback == null) {
                DebugLog.logError("[OGSC]", "OGSCStpDevice", "callOnGetVitalDataCallback", DebugLog.eLogKind.M,
                        "callback is null.");
                return;
            }
            resumeCallback.onGetVitalData(bundle, resume, index, vitalDataCount + lostVitalDataCount, ResultFactory.of(0));
        }
    }

    /**
     * Returns the value just set.
     */
    public static boolean setResetResultPending(BaseDevice owner, boolean pending) {
        owner.resetResultPending = pending;
        return pending;
    }

    public static boolean setCtsWritePending(BaseDevice owner, boolean pending) {
        owner.ctsWritePending = pending;
        return pending;
    }

    /**
     * force makes no difference; both forms issue CMD_DISCONNECT.
     */
    @Override
    public final ErrorCode connectCancel(boolean force) {
        return connectCancel();
    }

    /**
     * Writes one value under userSettingBundle[userId][lowercase hex of category], replacing only
     * that category. Example: storeUserSetting(1, 255, 80) stores {data "80", exponent 0, unit 0}
     * under 1 and ff. The user bundle is put back because it may be new.
     */
    public final void storeUserSetting(int userId, int category, int value) {
        String data = Integer.toString(value);
        if (userSettingBundle == null) {
            userSettingBundle = new Bundle();
        }
        String userKey = Integer.toString(userId);
        Bundle userBundle = userSettingBundle.getBundle(userKey);
        if (userBundle == null) {
            userBundle = new Bundle();
        }
        String categoryKey = Integer.toHexString(category);
        Bundle valueBundle = new Bundle();
        valueBundle.putString("data", data);
        valueBundle.putInt("exponent", 0);
        valueBundle.putInt("unit", 0);
        userBundle.putBundle(categoryKey.toLowerCase(Locale.US), valueBundle);
        userSettingBundle.putBundle(userKey, userBundle);
    }

    /**
     * Called for each received record. It adds serialId and the session start time to the record,
     * marks the timer to skip a tick, counts the record for its user and posts it to the active
     * read callback.
     */
    public final void onReceiveVitalData(Bundle bundle, int index) {
        bundle.putString("serialId", serialId);
        Calendar calendar = communicationStartTime;
        bundle.putSerializable("communicationStartTime", calendar == null ? Calendar.getInstance() : calendar);
        skipNextRead = true;
        vitalDataCount++;

        // The first resume entry whose user appears in the received data.
        OGSCResume resume = null;
        ArrayList<OGSCResume> resumes = resumeList;
        if (resumes != null) {
            // Example: with resumeList for users 1 and 3, a record holding a bundle under key 3
            // matches user 3. A record with no user key matches nothing, and only the total grows.
            for (OGSCResume item : resumes) {
                if (bundle.getBundle(Integer.toString(item.getUserId())) != null) {
                    resume = new OGSCResume(item.toString());
                    break;
                }
            }
        }
        OGSCResume matchedResume = resume;
        if (matchedResume != null && userIdArray != null) {
            int userId = matchedResume.getUserId();
            // Each position holding the user is counted, so a user listed twice in a plain read
            // has both counts raised.
            for (int i = 0; i < userIdArray.length; i++) {
                if (userId == userIdArray[i]) {
                    recordCounts[i]++;
                }
            }
        }
        OGSCOnGetVitalDataCallback callback = vitalDataCallback;
        OGSCOnGetVitalDataResumeCallback resumeCallback = vitalDataResumeCallback;
        Runnable runnable = () -> notifyVitalData(callback, bundle, resumeCallback, matchedResume, index);
        Handler handler = deviceHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Called from getOrCreateStateMachine with the region of GETTING_DEVICE_SETTING_PROFILE.
     */
    public abstract void addDeviceSettingState(StateMachine2 region);

    /**
     * Posts the event and ignores its outcome. Device and link callbacks use it, while the request
     * methods use issueEvent to learn whether the event was accepted.
     */
    public final void sendEvent(Object event, Object... args) {
        getOrCreateStateMachine().postEvent(event, eventListener, args);
        String.valueOf(event);
    }

    /**
     * Each set is stored only when setParameter accepts it, so a rejected set keeps the previous
     * one.
     */
    public final void setEquipmentParameters(OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        if (OGSCEquipmentParameterSet1.setParameter(set1, connectionManager)) {
            parameterSet1 = set1;
        }
        if (OGSCEquipmentParameterSet2.setParameter(set2, connectionManager)) {
            parameterSet2 = set2;
        }
    }

    /**
     * The error goes to the transitions of whichever state is active; in CONNECTING and
     * COMMUNICATION they store it and cancel the link.
     */
    public final void onCommunicateError(ErrorCode result) {
        sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
    }

    /**
     * Called by connectedEnterAction on each entry to CONNECTED, before the session flags are
     * cleared.
     */
    public abstract void onDisconnectRequested();

    /**
     * Called from getOrCreateStateMachine with the region of READING_MEASUREMENT_PROFILE.
     */
    public abstract void addReadingMeasurementState(StateMachine2 region);

    /**
     * True only for SUCCESS; the request methods map false to code 16.
     */
    public final boolean issueEvent(Object event, Object... args) {
        EIssueEventResult result = getOrCreateStateMachine().issueEvent(event, args);
        boolean issued = result == EIssueEventResult.SUCCESS;
        eventListener.onResult(event, result);
        return issued;
    }

    /**
     * Clears everything tied to one session. It leaves serialId, stateCallback, deviceState,
     * lastEventState and the skip, time-write and reset flags alone, because other actions manage
     * those.
     */
    public final void resetFields() {
        communicationStartTime = null;
        resumeList = null;
        productIndexCallback = null;
        deviceSettingCallback = null;
        vitalDataCallback = null;
        vitalDataResumeCallback = null;
        vitalDataCompletedCallback = null;
        setDeviceSettingCallback = null;
        parameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0;
        parameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
        definitionFolderName = null;
        customDimensions = new ArrayList<>();
        recordCounts = null;
        userIdArray = null;
        userIds = null;
        requestParams = null;
        userSettingBundle = null;
        lastResult = ResultFactory.of(0);
        disconnectRequested = false;
        batteryLevel = null;
        vitalDataCount = 0;
        lostVitalDataCount = 0;
    }

    /**
     * Hook for hasProductIndexGuard. Returning true makes the measurement steps run without a read
     * request and keeps the request out of the setting write stage.
     */
    public boolean shouldWaitForResume() {
        return false;
    }

    /**
     * Hook for hasResumeGuard; returning false keeps the vital-data timeout from firing.
     */
    public boolean isRequestReady() {
        return true;
    }

    /**
     * Hook for getBatteryLevelAction: true subscribes to battery notifications, false reads the
     * level once.
     */
    public boolean isBatteryLevelSupported() {
        return false;
    }

    /**
     * Hook for canNotifyTimeGuard; returning false sends both flows to write the time directly.
     */
    public boolean isReadyForMeasurement() {
        return true;
    }

    /**
     * Code 16 is also what the request methods return when an event is refused.
     */
    @Override
    public final ErrorCode sendTaskCommand(byte[] data, DeviceRequestHandler callback) {
        return ResultFactory.of(16);
    }

    @Override
    public final Boolean isKeepConnectionSupported() {
        return Boolean.FALSE;
    }

    /**
     * Applies the equipment parameters first, then connects like the four-argument form.
     */
    @Override
    public final ErrorCode connect(int connectMode, byte[] data, int timeout, OgscConnectCallback callback, RawDataCallback optionListener,
            OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        setEquipmentParameters(set1, set2);
        return connect(connectMode, timeout, callback, optionListener);
    }

    @Override
    public final ErrorCode connect(int connectMode, int timeout, OgscConnectCallback callback, RawDataCallback optionListener,
            OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        setEquipmentParameters(set1, set2);
        return connect(connectMode, timeout, callback, optionListener);
    }

    /**
     * All getVitalDataCompleted forms end in the two-argument one, which returns code 0.
     */
    @Override
    public final ErrorCode getVitalDataCompleted(Bundle bundle, boolean flag) {
        return getVitalDataCompleted(bundle, new OCLTimeSetting());
    }

    @Override
    public final ErrorCode getVitalDataCompleted(Bundle bundle) {
        return getVitalDataCompleted(bundle, new OCLTimeSetting());
    }

    @Override
    public final ErrorCode connect(int connectMode, byte[] data, int timeout, OgscConnectCallback callback) {
        return connect(connectMode, timeout, callback, null);
    }

    @Override
    public final ErrorCode connect(int connectMode, int timeout, OgscConnectCallback callback) {
        return connect(connectMode, timeout, callback, null);
    }

    @Override
    public final ErrorCode setStreamingCallback(ByteArrayCallback callback) {
        return ResultFactory.of(16);
    }

    @Override
    public final ErrorCode setNotificationSetting(ArrayList<NotificationSettingItem> items, NotificationSettingCallback callback) {
        return ResultFactory.of(0);
    }

    @Override
    public final ErrorCode getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting,
            boolean flag) {
        return getVitalDataCompleted(bundle, setting);
    }

    @Override
    public final ErrorCode connect(int connectMode, byte[] data, int timeout, OgscConnectCallback callback,
            OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        setEquipmentParameters(set1, set2);
        return connect(connectMode, timeout, callback, null);
    }

    /**
     * Wraps the single entry in a list and goes through the list form's checks.
     */
    @Override
    public final ErrorCode getVitalData(int mode, OGSCResume resume,
            OGSCOnGetVitalDataResumeCallback callback) {
        ArrayList<OGSCResume> resumes = new ArrayList<>();
        resumes.add(resume);
        return getVitalData(mode, resumes, callback);
    }

    @Override
    public final ErrorCode getVitalDataCompleted(Bundle bundle, OCLTimeSetting setting) {
        return ResultFactory.of(0);
    }

    @Override
    public final ErrorCode connect(int connectMode, byte[] data, int timeout, OgscConnectCallback callback, RawDataCallback optionListener) {
        return connect(connectMode, timeout, callback, optionListener);
    }
}
