package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.CompositeState;
import com.torvolio.ecg.pdf.buildconfig.ConditionGuard;
import com.torvolio.ecg.pdf.buildconfig.EquipmentParameterType;
import com.torvolio.ecg.pdf.buildconfig.EquipmentParameterValue;
import com.torvolio.ecg.pdf.buildconfig.ErrorCodes;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.EventListener;
import com.torvolio.ecg.pdf.buildconfig.IntProvider;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device session for the WLP protocol. The ConditionGuard and IntProvider fields are read from
 * state-machine transitions, so each must answer from the current field values each time it is
 * called.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public Handler handler;
    public MessageSink guard = new MessageSink();

    public Bundle deviceSettings = createDeviceSettings();
    
    public Bundle commandConfig = createCommandConfig();
    /**
     * Guards lock on this list, so any other code that changes it must lock the same object.
     */
    public final ArrayList<SendCommand> commandList = new ArrayList<>();
    /**
     * Guarded by its own monitor, in the same way as commandList.
     */
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<>();
    
    public boolean busy = false;
    public int state = 1;
    public byte[] pendingData = null;
    public String deviceId = null;
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public final Bundle resultBundle = new Bundle();
    public Bundle pendingBundle = null;
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public int currentTransferIndex = 0;
    public WlpMeasurement pendingCallback = null;
    public boolean ready = false;
    public int sequenceNumber2 = 0;

    public OGSCOnGetProductIndexCallback productIndexCallback = null;
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    /**
     * Starts as the same code that keepConnectionCheck writes back when it clears an ignorable
     * error.
     */
    public ErrorCode lastResult = ResultFactory.create(0);
    public int connectionType = 0;
    public int dciMode = 0;

    public final EventHandler setDeviceSettingListener = new EventHandler() {
        private void notifySetDeviceSettingResult(
                final OGSCOnSetDeviceSettingCallback setDeviceSettingCallback,
                final Boolean timeSettingResult,
                final ErrorCode lastResult,
                final Bundle setDeviceSettingBundle,
                final OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallbackLocal,
                final OCLTimeSetting timeSetting) {
            if (setDeviceSettingCallback != null) {
                DebugLog.logInfo("[OGSC]", logTag, "onSetDeviceSetting:callback.onSetDeviceSetting", DebugLog.eLogKind.S, timeSettingResult,
                        ",", lastResult);
                setDeviceSettingCallback.onSetDeviceSetting(setDeviceSettingBundle, timeSettingResult, lastResult);
                DebugLog.logInfo("[OGSC]", logTag, "onSetDeviceSetting:callback.onSetDeviceSetting", DebugLog.eLogKind.E);
            } else if (vitalDataCompletedCallbackLocal != null) {
                DebugLog.logInfo("[OGSC]", logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted",
                        DebugLog.eLogKind.S, timeSetting, ",", Boolean.FALSE, ",", lastResult);
                // This path always reports false for its boolean argument, whatever
                // timeSettingResult was.
                vitalDataCompletedCallbackLocal.onGetVitalDataCompleted(setDeviceSettingBundle, timeSetting, false, lastResult);
                DebugLog.logInfo("[OGSC]", logTag, "onSetDeviceSetting:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", logTag, "onSetDeviceSetting",
                        DebugLog.eLogKind.M, "callback is null.");
            }
        }

        @Override
        public final void onEvent(Object arg1, Object... args) {
            // When isConnectionReady reports false, no callback is delivered for this event.
            if (!OGSCWlpDevice.isConnectionReady(OGSCWlpDevice.this)) {
                return;
            }

            final Bundle setDeviceSettingBundle;
            // Callers get a settings bundle only on success with stored settings; otherwise they
            // receive null.
            if (lastResult.isSuccess() && settingBundle != null) {
                setDeviceSettingBundle = OGSCWlpDevice.processSettingBundle(OGSCWlpDevice.this, BundleUtil.copy(settingBundle));
            } else {
                setDeviceSettingBundle = null;
            }

            final OGSCOnSetDeviceSettingCallback setDeviceSettingCallback;
            final OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallbackLocal;
            // A set-setting callback takes priority. The vital-data-completed callback is used
            // only when no set-setting callback is registered, and never both.
            if (OGSCWlpDevice.this.setDeviceSettingCallback != null) {
                setDeviceSettingCallback = OGSCWlpDevice.this.setDeviceSettingCallback;
                vitalDataCompletedCallbackLocal = null;
            } else {
                setDeviceSettingCallback = null;
                vitalDataCompletedCallbackLocal = vitalDataCompletedCallback;
            }

            // The fields are read into finals here, so the posted runnable reports the values from
            // event time, even if the fields change before it runs.
            final OCLTimeSetting timeSetting = OGSCWlpDevice.this.timeSetting;
            // A missing time setting counts as not set.
            final Boolean timeSettingResult = timeSetting != null && timeSetting.getIsSetting();
            final ErrorCode lastResult = OGSCWlpDevice.this.lastResult;

            // Callbacks are delivered on the handler's thread
            Runnable onSetDeviceSetting = () -> notifySetDeviceSettingResult(setDeviceSettingCallback,
                    timeSettingResult,
                    lastResult,
                    setDeviceSettingBundle,
                    vitalDataCompletedCallbackLocal,
                    timeSetting);

            // Without a handler the result is dropped and no callback runs.
            if (handler != null) {
                handler.post(onSetDeviceSetting);
            }
        }
    };

    public final ConditionGuard commandsEmptyCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret;
            synchronized(OGSCWlpDevice.this.commandList) {
                ret = OGSCWlpDevice.this.commandList.isEmpty();
            }
            return ret;
        }
    };

    public final ConditionGuard requestsEmptyCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret;
            synchronized(OGSCWlpDevice.this.commandQueue) {
                ret = OGSCWlpDevice.this.commandQueue.isEmpty();
            }
            return ret;
        }
    };

    public final ConditionGuard connectedCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.ready;
            return ret;
        }
    };

    public final ConditionGuard canRequestCheck = new ConditionGuard() {

        @Override
        public final boolean evaluate(Object arg1, Object ... arg2) {
            boolean ret = true;

            if (!OGSCWlpDevice.hasPendingSend(OGSCWlpDevice.this) || OGSCWlpDevice.this.busy) {
                ret = false;
            }
            return ret;
        }
    };

    public final ConditionGuard operationsPendingCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.connectionType != 0;
            return ret;
        }
    };

    public final ConditionGuard deviceIdPresentCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            String deviceId = OGSCWlpDevice.this.deviceId;
            boolean ret = deviceId != null && !deviceId.isEmpty();
            return ret;
        }
    };

    public final ConditionGuard productIndexSetCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.productIndexCallback != null;
            return ret;
        }
    };

    public final ConditionGuard deviceSettingSetCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.deviceSettingCallback != null;
            return ret;
        }
    };

    public final ConditionGuard setDeviceSettingSetCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.setDeviceSettingCallback != null;
            return ret;
        }
    };

    public final ConditionGuard vitalDataCallbackSetCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = false;
            if (OGSCWlpDevice.this.vitalDataCallback != null || OGSCWlpDevice.this.vitalDataResumeCallback != null) {
                ret = true;
            }
            return ret;
        }
    };

    public final ConditionGuard keepConnectionCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = false;

            // Bundle.getBoolean returns false for a missing key, so an absent flag disables
            // keeping the connection.
            if (!OGSCWlpDevice.this.commandConfig.getBoolean("keep_connection_support")) {
                return false;
            }

            if (OGSCWlpDevice.this.dciMode == 1) {
                return false;
            }

            if (OGSCWlpDevice.this.connectionType != 0) {
                return false;
            }

            // These result codes do not prevent keeping the connection
            long resultCode = OGSCWlpDevice.this.lastResult.getCode();
            if (resultCode == ErrorCodes.IGNORABLE_ERROR_6 || resultCode == ErrorCodes.IGNORABLE_ERROR_1 || resultCode == ErrorCodes.IGNORABLE_ERROR_2
                    || resultCode == ErrorCodes.IGNORABLE_ERROR_3 || resultCode == ErrorCodes.IGNORABLE_ERROR_4 || resultCode == ErrorCodes.IGNORABLE_ERROR_5) {
                OGSCWlpDevice.this.lastResult = ResultFactory.create(0);
            }

            if (!OGSCWlpDevice.this.lastResult.isSuccess()) {
                return ret;
            }

            ret = true;
            return ret;
        }
    };

    public final ConditionGuard wlIdCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = false;

            // Without wl_id_support the guard is always false, even if a product index exists.
            if (!OGSCWlpDevice.this.commandConfig.getBoolean("wl_id_support")) {
                return ret;
            }

            String productIndex = OGSCWlpDevice.getProductIndexString(OGSCWlpDevice.this, OGSCWlpDevice.this.pendingData);
            // No product index at all counts as having an ID.
            if (productIndex == null || productIndex.isEmpty()) {
                return true;
            }

            // Checks 16 characters at offsets 12 to 27 inclusive. The guard is false only when all
            // of them are F, in any letter case.
            String productIndexSubstr = productIndex.substring(12, 28);
            ret = !productIndexSubstr.equalsIgnoreCase("FFFFFFFFFFFFFFFF");
            return ret;
        }
    };

    public final ConditionGuard firmwareUpdateCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.commandConfig.getBoolean("firmware_update_support");
            return ret;
        }
    };

    public final ConditionGuard settingsPresentCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            Bundle deviceBundle = OGSCWlpDevice.this.deviceBundle;
            boolean ret = deviceBundle != null && !deviceBundle.isEmpty();
            return ret;
        }
    };


    public final ConditionGuard queuesEmptyCheck = new ConditionGuard() {

        @Override
        public final boolean evaluate(Object arg1, Object ... arg2) {
            boolean ret;
            boolean indexesEmpty;
            // The two locks are taken one after the other and never held together, so the result
            // can combine states from different moments.
            synchronized(OGSCWlpDevice.this.pendingIndexes) {
                indexesEmpty = OGSCWlpDevice.this.pendingIndexes.size() == 0;
            }
            synchronized(OGSCWlpDevice.this.commandList) {
                ret = indexesEmpty && OGSCWlpDevice.this.commandList.size() == 0;
            }
            return ret;
        }
    };

    public StateMachine stateMachine = null;

    public CompositeState disconnectedState = null;
    public CompositeState connectingState = null;
    public CompositeState connectedState = null;
    public CompositeState disconnectingState = null;

    public final ConditionGuard statusCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = false;

            // Any argument list whose first value is not an Integer evaluates to false.
            if (!StateMachine.checkArgTypes(new Class[]{Integer.class}, args)) {
                return ret;
            }

            if ((Integer)args[0] == 1) {
                ret = true;
            }
            return ret;
        }
    };


    public final ConditionGuard pairingCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            boolean ret = OGSCWlpDevice.this.device.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR;
            return ret;
        }
    };

    public final ConditionGuard phaseCheck = new ConditionGuard() {
        @Override
        public final boolean evaluate(Object arg1, Object ... args) {
            // Only state 4 passes. The field starts at 1.
            boolean isConnected = OGSCWlpDevice.this.state == 4;
            return isConnected;
        }
    };

    public final IntProvider defaultTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            // Fixed value, not read from commandConfig or deviceSettings.
            int timeout = 29000;
            return timeout;
        }
    };

    public final IntProvider cancelDelayProvider = new IntProvider() {
        @Override
        public final int get() {
            // Falls back to 0 when the key is missing.
            int ret = OGSCWlpDevice.this.commandConfig.getInt("ogscConnectionCancelDelayTime", 0);
            return ret;
        }
    };

    public final IntProvider authTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            // Bundle.getInt gives 0 for a missing key. Zero and negative values both become -1, so
            // only a positive timeout passes through.
            int authTimeout = OGSCWlpDevice.this.deviceSettings.getInt("ogscAuthenticationTimeout");
            int i1 = -1;
            if (authTimeout > 0) {
                i1 = authTimeout;
            }

            return i1;
        }
    };

    public final EventListener issueEventListener = new EventListener() {
        @Override
        public final void onIssueEvent(Object arg1, EIssueEventResult eIssueEventResult) {
            EIssueEventResult result = EIssueEventResult.SUCCESS;

            // The result above is not used; this only touches guard.
            OGSCWlpDevice.this.guard.getClass();
        }
    };

    public long pendingTimestamp = 0L;
    public final ArrayList<String> pendingDeviceNames = new ArrayList<>();
    public final ScanDevice device;
    public final String logTag;
    public final SharedPreferences preferences;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public int status;
    public EquipmentParameterType equipmentParameterType;
    public EquipmentParameterValue equipmentParameterValue;

    /**
     * The default is the analyzer's highest sequence number plus one, for example 7 gives 8. A
     * value stored for the record's user replaces it when it parses to zero or more. For example,
     * "3" gives 3, while "-1" keeps 8.
     */
    public static int getNextVitalDataIndex(final OGSCWlpDevice device, int seq) {
        int nextIndex = device.memoryMapAnalyzer.getMaxSequenceNumber(seq) + 1;

        if (device.pendingBundle != null) {
            MemoryMapAnalyzer analyzer = device.memoryMapAnalyzer;
            int vitalDataIndex = analyzer.getBaseVitalDataIndex(seq);
            Bundle vitalDataIndexBundle = analyzer.vitalDataIndexBundle.getBundle(
                    String.format(Locale.US, "vitalDataIndex%d", Integer.valueOf(vitalDataIndex)));
            int userId = -1;
            if (vitalDataIndexBundle != null) {
                // Without an index bundle, or without a userID entry, the user is -1 and the
                // default is kept.
                userId = vitalDataIndexBundle.getInt("userID", -1);
            }
            // Only positive user IDs are looked up. User bundles are keyed by the decimal ID, for
            // example "2".
            if (userId > 0) {
                Bundle userBundle = device.pendingBundle.getBundle(String.format(Locale.US, "%d", Integer.valueOf(userId)));
                if (userBundle != null) {
                    // The key is the hexadecimal form of 4113, which is "1011".
                    Bundle memoryMapBundle = userBundle.getBundle(String.format(Locale.US, "%x", Integer.valueOf(4113)));
                    if (memoryMapBundle != null && memoryMapBundle.containsKey("data")) {
                        // The fallback applies only when "data" maps to null. The containsKey
                        // check above already excludes a missing key.
                        String seqNum = memoryMapBundle.getString("data", Integer.toString(nextIndex));
                        if (Integer.parseInt(seqNum) >= 0) {
                            nextIndex = Integer.parseInt(seqNum);
                        }
                    }
                }
            }
        }
        return nextIndex;
    }
}
