package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import com.torvolio.ecg.pdf.buildconfig.AppContextHolder;
import com.torvolio.ecg.pdf.buildconfig.BranchState;
import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.ChecksumCalculator;
import com.torvolio.ecg.pdf.buildconfig.CompositeState;
import com.torvolio.ecg.pdf.buildconfig.ConditionGuard;
import com.torvolio.ecg.pdf.buildconfig.ConnectionFlags;
import com.torvolio.ecg.pdf.buildconfig.ConnectionListener2;
import com.torvolio.ecg.pdf.buildconfig.DefinitionParser;
import com.torvolio.ecg.pdf.buildconfig.DeviceManagerApi;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.EndState;
import com.torvolio.ecg.pdf.buildconfig.ErrorCodes;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.EventListener;
import com.torvolio.ecg.pdf.buildconfig.FirmwareKeys;
import com.torvolio.ecg.pdf.buildconfig.FormatConverter;
import com.torvolio.ecg.pdf.buildconfig.IntProvider;
import com.torvolio.ecg.pdf.buildconfig.Junction;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.BluetoothHelper;
import com.torvolio.ecg.pdf.buildconfig.NotificationSettingCallback;
import com.torvolio.ecg.pdf.buildconfig.NotificationSettingItem;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscManager;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.RawDataCallback;
import com.torvolio.ecg.pdf.buildconfig.RawDataResult;
import com.torvolio.ecg.pdf.buildconfig.ResultCallback2;
import com.torvolio.ecg.pdf.buildconfig.ResultCodes;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.OtherResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ResponseResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import com.torvolio.ecg.pdf.buildconfig.StreamingCallback;
import com.torvolio.ecg.pdf.buildconfig.SysResultCallback;
import com.torvolio.ecg.pdf.buildconfig.WlResultCallback;
import com.torvolio.ecg.pdf.buildconfig.StateNode;
import com.torvolio.ecg.pdf.buildconfig.StateMachine2;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.MeasurementBlock;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.PendingCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.Snapshot;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device front end that turns connection, command and streaming callbacks into named events for
 * its state machine, and reports connect-state changes to the caller.
 */
public final class OGSCWlpDevice implements OgscDevice {
    /**
     * The state-change handler checks these in this order, and the first one that is root decides
     * the reported state.
     */
    public CompositeState disconnectedState = null;
    public CompositeState connectingState = null;
    public CompositeState connectedState = null;
    public CompositeState disconnectingState = null;
    public int activeCommandType = -1;
    public int currentIndex2 = -1;
    public Integer sequenceNumber = 0;

    public final ConnectionListener2 connectStateListener = new ConnectionListener2() {
        @Override
        public final void onConnectionState(int state, int connectionState
                , int result, ErrorCode errorCode) {
            // Maps the connection state 1 to 4 onto events. Any other value is dropped without an
            // event.
            switch (connectionState) {
                case 2:
                    sendEvent("EVT_CONNECTING", errorCode);
                    break;
                case 3:
                    sendEvent("EVT_CONNECTED", errorCode);
                    break;
                case 4:
                    sendEvent("EVT_DISCONNECTING", errorCode);
                    break;
                case 1:
                    sendEvent("EVT_DISCONNECTED", errorCode);
                    break;
            }
        }
    };

    public final ResultCallback2 deviceDetailsListener = new ResultCallback2() {
        @Override
        public final void onResult(Bundle result, ErrorCode errorCode) {
            if (errorCode.isZero()) {
                // The merge holds the bundle's monitor, so other code that locks the same bundle
                // never sees it half updated.
                synchronized (resultBundle) {
                    resultBundle.putAll(result);
                }
                sendEvent("EVT_DEVICE_DETAILS_SUCCESS");
            } else {
                sendEvent("EVT_DEVICE_DETAILS_ERROR", errorCode);
            }
        }
    };

    public final WlResultCallback wlComResponseListener = new WlResultCallback() {
        @Override
        public final void onWlResult(SendCommand command, ErrorCode errorCode) {
            // The argument order is the error first and then the command, and handlers read them
            // in that order.
            OGSCWlpDevice.sendEventSilently(OGSCWlpDevice.this, "EVT_WL_COM_RES", new Object[]{errorCode, command});
        }
    };

    public final SysResultCallback sysComResponseListener = new SysResultCallback() {
        @Override
        public final void onSysResult(OhqSysCommand ohqSysCommand, ErrorCode errorCode) {
            OGSCWlpDevice.sendEventSilently(OGSCWlpDevice.this, "EVT_SYS_COM_RES", new Object[]{errorCode, ohqSysCommand});
        }
    };

    public final StreamingCallback streamingListener = new StreamingCallback() {
        @Override
        public final void onStreamingData(byte[] data, ErrorCode errorCode) {
            if (errorCode.isZero()) {
                // Single access is ended before the stream data is dispatched, so the state
                // machine has left single access when the data arrives.
                if (OGSCWlpDevice.isCommandPending(OGSCWlpDevice.this)) {
                    OGSCWlpDevice.sendEventSilently(OGSCWlpDevice.this, "INNER_EVT_TERM_SINGLE_ACCESS", new Object[]{null});
                }
                OGSCWlpDevice.sendEventSilently(OGSCWlpDevice.this, "EVT_ON_STREAM_SUCCESS", new Object[]{data, errorCode});
            } else {
                // A failed stream is only logged and sends no event.
                DebugLog.logError("[OGSC]", logTag, "mOHQOnStreamingCallback:onStreaming", DebugLog.eLogKind.M
                        , "streaming failed:", errorCode);
            }
        }
    };

    public final EventHandler sendRequestHandler = new EventHandler() {
        @Override
        public final void handle(Object eventFrom, Object... args) {
            Class[] classes = new Class[]{ErrorCode.class};
            // The arguments must be exactly one ErrorCode. Anything else is ignored and nothing is
            // reset.
            if (!StateMachine.matchesTypes(classes, args)) {
                return;
            }

            ErrorCode resultCode = (ErrorCode) args[0];

            // While any single access is open, the reported code is forced to CODE_NONE.
            if (pendingAccessCount > 0) {
                resultCode.setCodeAndMessage(ConnectionFlags.CODE_NONE, null);
            }

            OGSCTrackingData trackingData = new OGSCTrackingData();
            trackingData.version = "09.02.003_009_005";
            trackingData.extraBundle = deviceSettings;
            trackingData.equipmentParameterSet1 = equipmentParameterSet;
            trackingData.equipmentParameterSet2 = parameterSet;
            trackingData.deviceName = definitionFolderName;
            // This is true only for connect type 2.
            trackingData.cancel = connectionType == 2;
            trackingData.errorCode = resultCode.getCode();

            ArrayList<String> customSetting = deviceSettings.getStringArrayList("ogscGACustomDimensionInfo");
            // The first entry of the custom dimension list is the transfer mode. If the list is
            // missing or empty, the field is left unset.
            if (customSetting != null && customSetting.size() > 0) {
                trackingData.transferMode = customSetting.get(0);
            }

            trackingData.errorMessage = resultCode.getMessage();
            // Each counter below is read and then cleared, so the next report starts from zero.
            trackingData.monitor.parityError = memoryMapAnalyzer.parityErrorCount;
            memoryMapAnalyzer.parityErrorCount = 0;
            trackingData.monitor.parityErrorBinary = memoryMapAnalyzer.statusText;
            memoryMapAnalyzer.statusText = "";
            trackingData.monitor.checkSumError = pendingTimestamp;

            pendingTimestamp = 0L;

            trackingData.wlpPointer = extraInfo;
            extraInfo = "";

            // Builds pairs such as "user1:5,user2:3" from blockSizes {1,2} and indexList {5,3}.
            // The loop follows indexList, so blockSizes must be at least as long.
            if (null != blockSizes && null != indexList) {
                StringBuilder userIndex = new StringBuilder();
                for (int idx = 0; idx < indexList.length; ++idx) {
                    if (!userIndex.toString().equals("")) {
                        userIndex.append(",");
                    }
                    userIndex.append("user").append(blockSizes[idx]).append(":").append(indexList[idx]);
                }
                trackingData.transferCount = userIndex.toString();
            } else {
                trackingData.transferCount = "";
            }
            // Block tracking is cleared even when it was not reported.
            indexList = null;
            blockSizes = null;

            resultCode.setCallback(trackingData.toBqRecord(), "ogsc");
            resultCode.validate("example-tracking-project", "ds_EXAMPLE_APP_BLE", "tbl_EXAMPLE_APP_BLE", 20);
            resultCode.sendBigQuery("example-tracking-project", "ds_EXAMPLE_APP_BLE", "tbl_EXAMPLE_APP_BLE", "Kj<@Z&-)b&", "esNSD;pEb5");

            // Receiver and listener are detached before the resets, so the connection stops
            // calling into this device while it is being torn down.
            scanDevice.getDeviceManager().setOnWlCallback(null);
            scanDevice.setConnectionListener(null);

            // resetAll runs before clear.
            OGSCWlpDevice.this.resetAll();

            OGSCWlpDevice.this.clear();
        }
    };

    public final EventHandler stateChangeHandler = new EventHandler() {
        private void notifyConnectState(OgscConnectCallback callback, int oldState, int newState, ErrorCode errorCode) {
            // The status passed to the callback is always 1.
            int connectionStatus = 1;
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", logTag, "callback.onConnectStateChange", DebugLog.eLogKind.S
                        , oldState, ",", newState, ",", connectionStatus, ",", errorCode);
                callback.onConnectStateChange(oldState, newState, connectionStatus, errorCode);
                DebugLog.logInfo("[OGSC]", logTag, "callback.onConnectStateChange", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", logTag, "notifyState", DebugLog.eLogKind.M
                        , "callback is null.");
            }
        }

        @Override
        public final void handle(Object eventFrom, Object... args) {
            ErrorCode resultCode = ResultFactory.create(0);
            // retryLimit holds the state from the last notification and is only updated at the end
            // of this handler.
            int oldState = retryLimit;
            int newState = 1;
            if (disconnectedState.isRootState()) {
                if (oldState != 1) {
                    // When leaving a state other than disconnected, args[0] must be the ErrorCode
                    // that caused the reset.
                    resultCode = (ErrorCode) args[0];
                    if (OGSCWlpDevice.hasPendingData(OGSCWlpDevice.this)) {
                        // A cancel or timeout during a pending connect is replaced by the stored
                        // lastResult, or by CODE_NONE if that code is zero.
                        if ((resultCode.getCode() == ConnectionFlags.CODE_CANCELED
                                || resultCode.getCode() == ConnectionFlags.CODE_TIMEOUT)) {

                            if (lastResult.isZero()) {
                                resultCode.setCodeAndMessage(ConnectionFlags.CODE_NONE, null);
                            } else {
                                resultCode.setCodeAndMessage(lastResult.getCode(), lastResult.getMessage());
                            }
                        }
                    }
                }
                // The device is reported only after a successful reset, with connect type 0 and a
                // known device id.
                if (resultCode.isZero() && connectionType == 0
                        && deviceId != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("bdaddr", scanDevice.getAddress());
                    bundle.putInt("profile", 0);
                    if (settingBundle != null) {
                        // Formatting 0x1013 with "%x" gives the key "1013".
                        String id = String.format(Locale.US, "%x", 0x1013);
                        for (String key : settingBundle.keySet()) {
                            Bundle deviceBundle = settingBundle.getBundle(key);
                            if (deviceBundle.containsKey(id)) {
                                Bundle data = deviceBundle.getBundle(id);
                                if (data != null) {
                                    String strData = data.getString("data");
                                    if (strData != null) {
                                        // The stored "data" string must be a decimal number for
                                        // Long.parseLong.
                                        long dciValue = Long.parseLong(strData);
                                        // An outer key "2" becomes "dci2".
                                        String strKey = "dci" + key;
                                        bundle.putLong(strKey, dciValue);
                                    }
                                }
                            }
                        }
                    }

                    AppContextHolder.saveDeviceInfo(deviceId, bundle);
                }

            } else if (connectingState.isRootState()) {
                // The error from args is taken only while connecting persists. A first entry into
                // connecting carries the success code.
                if (oldState == 2) {
                    resultCode = (ErrorCode) args[0];
                }
                newState = 2;
            } else if (connectedState.isRootState()) {
                newState = 3;
            } else if (disconnectingState.isRootState()) {
                newState = 4;
            } else {
                // An unknown root state keeps the old state, so no notification follows.
                newState = oldState;
            }
            // Notify on any change, on every repeated connected event, and on a repeated
            // connecting event only when it carries an error.
            if (oldState != newState
                    || (oldState == 3 && newState == 3)
                    || oldState == 2 && newState == 2 && !resultCode.isZero()) {

                // Ending single access while connected is reported as code 33 instead of the
                // incoming code.
                if (newState == 3 && eventFrom == "INNER_EVT_TERM_SINGLE_ACCESS") {
                    resultCode = ResultFactory.createWithMessage(33, "TermSingleAccessForStreamingNotify OGSCWlpDevice.notifyState");
                }

                OGSCWlpDevice self = OGSCWlpDevice.this;
                // These values are copied into locals so the posted task uses the callback and
                // states as they were at this event, not later values.
                OgscConnectCallback callback = connectCallback;
                int oldState1 = oldState;
                int newState1 = newState;
                ErrorCode errorCode1 = resultCode;
                OGSCWlpDevice.postToHandler(self, () -> notifyConnectState(callback, oldState1, newState1, errorCode1));
            }
            // Updated after posting, so the next event compares against the state just notified.
            retryLimit = newState;
        }
    };

    public final EventHandler definitionLoadHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{Bundle.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            Bundle parameterBundle = (Bundle) parameter[0];

            // The merge works on a copy, so deviceSettings changes only through the filtered
            // putAll. Only keys deviceSettings already has are written back, while the scanDevice
            // receives the full merged bundle including unknown keys.
            Bundle result = BundleUtils.merge(BundleUtil.copy(deviceSettings), parameterBundle, Boolean.FALSE, Boolean.TRUE);
            deviceSettings.putAll(BundleUtil.extract(result, deviceSettings.keySet()));
            scanDevice.setDeviceParameter(result);

            final String definitionPath = result.getString("wlpDefinitionFolderPath");
            if (definitionPath != null) {
                // With limit 0, trailing empty strings are dropped: "a/b/" gives ["a", "b"] and
                // the name becomes "b". A path of only slashes gives an empty array, and
                // definitionFolderName keeps its old value.
                String[] pathParts = definitionPath.split("/", 0);
                if (pathParts.length != 0) {
                    definitionFolderName = pathParts[pathParts.length - 1];
                }
            }

            // A definition folder path takes precedence over an equipment name. Each source loads
            // four bundles, indexed 0 to 3, and formatVersion falls back to 1 when the config
            // bundle lacks it.
            if (definitionPath != null) {
                FormatConverter formatConverter = new FormatConverter();
                memoryMapAnalyzer.settingsBundle = formatConverter.loadByPath(definitionPath, 0);
                memoryMapAnalyzer.userBundle = formatConverter.loadByPath(definitionPath, 1);
                memoryMapAnalyzer.vitalDataIndexBundle = formatConverter.loadByPath(definitionPath, 2);
                memoryMapAnalyzer.configBundle = formatConverter.loadByPath(definitionPath, 3);
                memoryMapAnalyzer.formatVersion = memoryMapAnalyzer.configBundle.getInt("formatVersion", 1);
            } else if (result.containsKey("ogscEquipmentName")) {
                String equipmentName = result.getString("ogscEquipmentName");
                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setConvertFormatWithEquipmentName",
                        DebugLog.eLogKind.M, equipmentName);

                FormatConverter formatConverter = new FormatConverter();
                memoryMapAnalyzer.settingsBundle = formatConverter.loadByEquipmentName(equipmentName, 0);
                memoryMapAnalyzer.userBundle = formatConverter.loadByEquipmentName(equipmentName, 1);
                memoryMapAnalyzer.vitalDataIndexBundle = formatConverter.loadByEquipmentName(equipmentName, 2);
                memoryMapAnalyzer.configBundle = formatConverter.loadByEquipmentName(equipmentName, 3);
                memoryMapAnalyzer.formatVersion = memoryMapAnalyzer.configBundle.getInt("formatVersion", 1);
            }

            // Definition info passed in the parameters wins over parsing the folder path. With neither
            // present, the bundle stays null or empty and the block below is skipped, so
            // commandConfig and extras keep their previous contents.
            Bundle definitionBundle = parameterBundle.getBundle("ogscEquipmentDefinitionInfo");
            if (definitionBundle == null || definitionBundle.isEmpty()) {
                if (definitionPath != null) {
                    definitionBundle = new DefinitionParser().parse(definitionPath);
                    definitionBundle = getFullDeviceDefinition(OGSCWlpDevice.this, definitionBundle);
                    memoryMapAnalyzer.setMemoryMap(definitionBundle);
                }
            } else {
                definitionBundle = getFullDeviceDefinition(OGSCWlpDevice.this, definitionBundle);
                memoryMapAnalyzer.setMemoryMap(definitionBundle);
            }

            if (definitionBundle != null && !definitionBundle.isEmpty()) {
                Bundle ohqBundle = definitionBundle.getBundle("ohq_parameter");
                Bundle ohqParameters = null;
                if (ohqBundle != null) {
                    ohqParameters = new Bundle();
                    // An MTU is forwarded only when it is positive. For the check flag, only the
                    // exact string "true" gives true, and any other non-null string gives false.
                    int mtuSize = getIntOrDefault(ohqBundle, "ohqMtuSize", -1);
                    if (mtuSize > 0) {
                        ohqParameters.putInt("ohqMtuSize", mtuSize);
                    }
                    String useCheckFlag = ohqBundle.getString("ohqUseCheckFlag");
                    if (useCheckFlag != null) {
                        ohqParameters.putBoolean("ohqUseCheckFlag", useCheckFlag.equals("true"));
                    }
                }

                if (ohqParameters != null) {
                    scanDevice.setDeviceParameter(ohqParameters);
                }

                // deviceSettings stores a copy, so the model and memory_map entries added next do
                // not touch definitionBundle itself.
                Bundle definitionCopy = BundleUtil.copy(definitionBundle);
                deviceSettings.putBundle("ogscEquipmentDefinitionInfo", definitionCopy);

                // Bundle.putBundle stores the reference, so commandConfig and extras stay live
                // inside the stored copy. Later putAll or clear on either field shows through
                // deviceSettings' definition info without storing it again.
                definitionCopy.putBundle("model", commandConfig);
                definitionCopy.putBundle("memory_map", extras);

                // Model section flags and values; a negative frame length or count drops the whole section
                Bundle allowedCommandsConfig = null;
                Bundle selectedModel = new Bundle();
                Bundle modelBundle = definitionBundle.getBundle("model");
                // A break out of this block leaves allowedCommandsConfig null, which clears
                // commandConfig below. A missing model section instead yields an empty bundle, and
                // putAll of that keeps the keys commandConfig already had.
                selectModel:
                {
                    if (modelBundle == null) {
                        DebugLog.logError("[OGSC]", logTag, "selectModelSection", DebugLog.eLogKind.M,
                                "model section is null.");
                        allowedCommandsConfig = selectedModel;
                    } else {
                        String wlIdSupport = modelBundle.getString("wl_id_support");
                        if (wlIdSupport != null) {
                            selectedModel.putBoolean("wl_id_support", wlIdSupport.equals("true"));
                        }
                        String firmwareUpdateSupport = modelBundle.getString("firmware_update_support");
                        if (firmwareUpdateSupport != null) {
                            selectedModel.putBoolean("firmware_update_support", firmwareUpdateSupport.equals("true"));
                        }
                        String splitVitalBlockSupport = modelBundle.getString("split_vital_block_support");
                        if (splitVitalBlockSupport != null) {
                            selectedModel.putBoolean("split_vital_block_support", splitVitalBlockSupport.equals("true"));
                        }
                        String keepConnectionSupport = modelBundle.getString("keep_connection_support");
                        if (keepConnectionSupport != null) {
                            selectedModel.putBoolean("keep_connection_support", keepConnectionSupport.equals("true"));
                        }
                        String adjustUpdateTimeSupport = modelBundle.getString("adjust_updateTime_support");
                        if (adjustUpdateTimeSupport != null) {
                            selectedModel.putBoolean("adjust_updateTime_support", adjustUpdateTimeSupport.equals("true"));
                        }
                        // Presence is tested as a string, and the value is read with a -1 default.
                        // A read that fails counts as negative and drops the whole section, so
                        // keys already gathered here are discarded too.
                        if (modelBundle.getString("single_access_read_frame_length") != null) {
                            int value = getIntOrDefault(modelBundle, "single_access_read_frame_length", -1);
                            if (value < 0) {
                                DebugLog.logError("[OGSC]", logTag, "selectModelSection", DebugLog.eLogKind.M,
                                        "value convert error.");
                                break selectModel;
                            }
                            selectedModel.putInt("single_access_read_frame_length", value);
                        }
                        if (modelBundle.getString("single_access_write_frame_length") != null) {
                            int value = getIntOrDefault(modelBundle, "single_access_write_frame_length", -1);
                            if (value < 0) {
                                DebugLog.logError("[OGSC]", logTag, "selectModelSection", DebugLog.eLogKind.M,
                                        "value convert error.");
                                break selectModel;
                            }
                            selectedModel.putInt("single_access_write_frame_length", value);
                        }
                        if (modelBundle.getString("ogscWlCommandSendRetryCount") != null) {
                            int value = getIntOrDefault(modelBundle, "ogscWlCommandSendRetryCount", -1);
                            if (value < 0) {
                                DebugLog.logError("[OGSC]", logTag, "selectModelSection", DebugLog.eLogKind.M,
                                        "value convert error.");
                                break selectModel;
                            }
                            selectedModel.putInt("ogscWlCommandSendRetryCount", value);
                        }
                        // A negative cancel delay also leaves allowedCommandsConfig null, so
                        // commandConfig is cleared even though this branch does not break.
                        if (modelBundle.getString("ogscConnectionCancelDelayTime") != null) {
                            int value = getIntOrDefault(modelBundle, "ogscConnectionCancelDelayTime", -1);
                            if (value < 0) {
                                DebugLog.logError("[OGSC]", logTag, "selectModelSection", DebugLog.eLogKind.M,
                                        "value convert error.");
                            } else {
                                selectedModel.putInt("ogscConnectionCancelDelayTime", value);
                                allowedCommandsConfig = selectedModel;
                            }
                        } else {
                            allowedCommandsConfig = selectedModel;
                        }
                    }
                }
                // commandConfig is changed under lock, while extras below is updated without
                // it.
                synchronized (lock) {
                    if (allowedCommandsConfig == null) {
                        commandConfig.clear();
                    } else {
                        commandConfig.putAll(allowedCommandsConfig);
                    }
                }

                // A null memory map section clears extras rather than leaving stale entries.
                Bundle memoryMapConfig = selectMemoryMapSection(OGSCWlpDevice.this, definitionBundle);
                if (memoryMapConfig == null) {
                    extras.clear();
                } else {
                    extras.putAll(memoryMapConfig);
                }
            }
        }
    };
    /**
     * This handler takes the same five argument types as connectHandler. It registers the response
     * and connection listeners before the scanDevice is asked to connect.
     */
    public final EventHandler connectSetupHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{Integer.class, byte[].class, Integer.class, OgscConnectCallback.class, RawDataCallback.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            dciMode = (Integer) parameter[0];
            connectCallback = (OgscConnectCallback) parameter[3];
            callback = (RawDataCallback) parameter[4];

            scanDevice.getDeviceManager().setOnWlCallback(wlComResponseListener);
            scanDevice.getDeviceManager().setOnSysCallback(sysComResponseListener);
            scanDevice.setConnectionListener(connectStateListener);

            Bundle connectExtra = new Bundle();
            connectExtra.putBoolean("bleDuplicateConnection", true);
            connectExtra.putInt("bleDiscoverServiceTimeout", 13000);

            // These device models get an extra wait interval before the GATT connection
            String model = Build.MODEL;
            // Build.MODEL is matched exactly and case-sensitively, so any other spelling skips the
            // extra wait.
            if (model.equals("ONE E1001")
                    || model.equals("ONE E1003")
                    || model.equals("ONE E1005")
                    || model.equals("ONE A2001")
                    || model.equals("ONE A2003")
                    || model.equals("ONE A2005")
                    || model.equals("ONEPLUS A3000")
                    || model.equals("ONEPLUS A3003")
                    || model.equals("ONEPLUS A3005")
                    || model.equals("A0001")
                    || model.equals("One")) {
                connectExtra.putInt("bleWaitConnectGattInterval", 1000);
            }
            scanDevice.setDeviceParameter(connectExtra);
        }
    };
    public final EventHandler connectHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{Integer.class, byte[].class, Integer.class, OgscConnectCallback.class, RawDataCallback.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            int connectionTimeout = ErrorCodes.fromDciMode((Integer) parameter[0]);
            byte[] deviceMacAddress = (byte[]) parameter[1];
            int retryCount = (Integer) parameter[2];

            // A failed connect raises INNER_EVT_COMMUNICATE_ERROR with the scanDevice's code. On
            // success nothing more happens here, and progress arrives through
            // connectStateListener.
            ErrorCode connectCode = scanDevice.connect(connectionTimeout, deviceMacAddress, OHQProtocol.OHQLIB_PROTOCOL_WLP, retryCount);
            if (!connectCode.isZero()) {
                DebugLog.logError("[OGSC]", logTag, "connect", DebugLog.eLogKind.M, "connect error.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", connectCode);
                return;
            }
        }
    };
    /**
     * The scanDevice is finished with whatever lastResult holds at that moment. That is code 0
     * unless resultHandler has replaced it.
     */
    public final EventHandler resultReportHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            scanDevice.connectCancel(lastResult);
        }
    };
    public final EventHandler retryCountHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{Integer.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            connectionType = (Integer) parameter[0];
        }
    };
    /**
     * Only an ErrorCode in the first position replaces lastResult; any other first argument leaves
     * it unchanged.
     */
    public final EventHandler resultHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            Object[] fst = parameter;
            if (fst[0] instanceof ErrorCode) {
                lastResult = (ErrorCode) fst[0];
            }
        }
    };
    /**
     * Removing a command makes any later response for it fail the contains check in
     * wlCommandReceiveHandler, so that response is ignored.
     */
    public final EventHandler wlCommandRemoveHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{ErrorCode.class, SendCommand.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            SendCommand command = (SendCommand) parameter[1];
            synchronized (commandList) {
                commandList.remove(command);
            }
        }
    };
    /**
     * Removing a command makes any later response for it fail the contains check in
     * sysCommandReceiveHandler, so that response is ignored.
     */
    public final EventHandler sysCommandRemoveHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            OhqSysCommand cmd = (OhqSysCommand) parameter[1];
            synchronized (commandQueue) {
                commandQueue.remove(cmd);
            }
        }
    };
    public final EventHandler wlCommandReceiveHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{ErrorCode.class, SendCommand.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            ErrorCode errorCode = (ErrorCode) parameter[0];
            SendCommand command = (SendCommand) parameter[1];

            // A null command is still passed along with the error event, so handlers of
            // INNER_EVT_WL_COM_RES_ERROR can receive a null command.
            if (errorCode == null || command == null) {
                DebugLog.logError("[OGSC]", logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "received wlCommand is null.");
                ErrorCode resultError = ResultFactory.createWithMessage(1, "ReceiveWlCommandFailed OGSCWlpDevice.onReceiveWlCommand");
                sendEvent("INNER_EVT_WL_COM_RES_ERROR", resultError, command);
                return;
            }

            byte[] receivedData = command.getResponseData();
            // Sent bytes are processed before received bytes, and both before the membership and
            // error checks. This runs even for responses that are then ignored.
            DataConvert.bytesToHex(command.getRequest());
            DataConvert.bytesToHex(receivedData);
            DataConvert.bytesToHex(receivedData);

            boolean contains;
            synchronized (commandList) {
                contains = commandList.contains(command);
            }
            // Responses to sysCommandList already removed from commandList are dropped here. Their sent
            // and received bytes have still gone through processCommandData above.
            if (!contains) {
                return;
            }

            if (!errorCode.isZero()) {
                DebugLog.logInfo("[OGSC]", logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "receive wlCommand error:", errorCode);
                // A changed block length gets its own event instead of the generic response error,
                // so it can be handled apart from other scanDevice failures.
                if (errorCode.getCode() == ResultCodes.BLOCK_LENGTH_CHANGED) {
                    sendEvent("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", errorCode, command);
                } else {
                    sendEvent("INNER_EVT_WL_COM_RES_ERROR", errorCode, command);
                }
                return;
            }

            byte resultByte = command.getResultCode();
            ErrorCode resultCode;
            if (resultByte == 0) {
                resultCode = ResultFactory.create(0);
            } else {
                // The mask reads the byte as unsigned, so -24 becomes 232 and is logged as "e8".
                int code = resultByte & 0xff;
                DebugLog.logError("[OGSC]", logTag, "checkResultCode", DebugLog.eLogKind.M, "resultCode:", Integer.toHexString(code));
                // -24 is the signed form of 0xE8 and is the only result byte mapped to the
                // setting-reflect codes. Every other nonzero byte becomes an OtherResultFactory
                // code carrying its unsigned value.
                if (resultByte == -24) {
                    // Setting reflect error: the first set flag bit picks the detail code
                    int errorType = 26;
                    // Only command kind 1 inspects the flags; every other kind keeps detail code
                    // 26. The lowest set bit wins, so flags 0x06 gives 22 and 0x11 gives 21. This
                    // needs a payload of at least two bytes.
                    if (command.getCommandType() == 1) {
                        byte[] payload = command.getResponseData();
                        byte flags = payload[1];
                        if ((flags & 1) != 0) {
                            errorType = 21;
                        } else if ((flags & 2) != 0) {
                            errorType = 22;
                        } else if ((flags & 4) != 0) {
                            errorType = 23;
                        } else if ((flags & 8) != 0) {
                            errorType = 24;
                        } else if ((flags & 0x10) != 0) {
                            errorType = 25;
                        }
                    }
                    resultCode = ResultFactory.createWithMessage(errorType, "SettingReflectError OGSCWlpDevice.checkResultCode");
                } else {
                    resultCode = OtherResultFactory.createWithMessage(code, "OtherCheckRusltError OGSCWlpDevice.checkResultCode");
                }
            }

            if (resultCode.isZero()) {
                // Success goes through sendEventSilently with an explicit sender, while every failure
                // path uses sendEvent.
                sendEventSilently(OGSCWlpDevice.this, "INNER_EVT_WL_COM_RES_SUCCESS", new Object[]{resultCode, command});
                return;
            } else if (resultCode.getCode() == ResultCodes.IGNORED_ERROR || resultCode.getCode() == ResultCodes.IGNORED_STATUS) {
                sendEvent("INNER_EVT_IGNORE_ERROR", resultCode, command);
                return;
            } else if (resultCode.getCode() == ResultCodes.TERMINATE_SINGLE_ACCESS) {
                // This event carries a single null argument, neither the result code nor the
                // command.
                sendEvent("INNER_EVT_TERM_SINGLE_ACCESS", new Object[]{null});
                return;
            }

            DebugLog.logError("[OGSC]", logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "command resultCode error.");
            sendEvent("INNER_EVT_WL_COM_RES_ERROR", resultCode, command);
            return;
        }
    };
    public final EventHandler sysCommandReceiveHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.matchesTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            ErrorCode errorCode = (ErrorCode) parameter[0];
            OhqSysCommand command = (OhqSysCommand) parameter[1];

            if (errorCode == null || command == null) {
                DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "received sysCommand is null.");
                ErrorCode resultError = ResultFactory.createWithMessage(1, "ReceiveSysCommandFailed OGSCWlpDevice.onReceiveSysCommand");
                sendEvent("INNER_EVT_SYS_COM_RES_ERROR", resultError, command);
                return;
            }

            byte[] receivedData = command.getResultData();
            DataConvert.bytesToHex(command.getCommandData());
            DataConvert.bytesToHex(receivedData);
            DataConvert.bytesToHex(receivedData);

            boolean contains;
            synchronized (commandQueue) {
                contains = commandQueue.contains(command);
            }
            if (!contains) {
                return;
            }

            if (!errorCode.isZero()) {
                DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command response error.");
                sendEvent("INNER_EVT_SYS_COM_RES_ERROR", errorCode, command);
                return;
            }

            // The checks run in a fixed order: scanDevice error, then the command's own result,
            // then CRC. The CRC is checked only when both earlier checks return zero.
            ErrorCode resultCode = command.getResErrorInfo();

            if (!resultCode.isZero()) {
                DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command resultCode error.");
                sendEvent("INNER_EVT_SYS_COM_RES_ERROR", resultCode, command);
                return;
            }

            // The CRC check uses the value sequenceNumber2 holds when the response arrives.
            ErrorCode crcResult = command.verifyCRC(sequenceNumber2);
            if (crcResult.isZero()) {
                sendEventSilently(OGSCWlpDevice.this, "INNER_EVT_SYS_COM_RES_SUCCESS", new Object[]{crcResult, command});
                return;
            }

            DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "CRC check error");
            sendEvent("INNER_EVT_SYS_COM_RES_ERROR", crcResult, command);
            return;
        }
    };

    /**
     * Each action is created once per device as an inner class instance bound to this object.
     */
    public final SendAuthCommandAction sendAuthenticationHandler = new SendAuthCommandAction();
    public final AuthStatusAction authStatusHandler = new AuthStatusAction();
    public final ConnectedAction connectedHandler = new ConnectedAction();
    public final StreamingAction streamingHandler = new StreamingAction();
    public final ClearCallbacksAction clearCallbacksHandler = new ClearCallbacksAction();
    public final SendConnectionAction sendConnectionHandler = new SendConnectionAction();
    public final SetProductIndexCallbackAction setProductIndexCallbackHandler = new SetProductIndexCallbackAction();
    public final CheckMemoryMapAction checkMemoryMapHandler = new CheckMemoryMapAction();
    public final StartTimerAction startTimerHandler = new StartTimerAction();
    public final StoreResponseAction storeResponseHandler = new StoreResponseAction();
    public final CheckProductIndexAction checkProductIndexHandler = new CheckProductIndexAction();
    public final RequestDeviceIdAction requestDeviceIdHandler = new RequestDeviceIdAction();
    public final SetDeviceIdAction setDeviceIdHandler = new SetDeviceIdAction();
    public final NotifyProductIndexAction notifyProductIndexHandler = new NotifyProductIndexAction();
    public final NotifyIgnoreErrorAction notifyIgnoreErrorHandler = new NotifyIgnoreErrorAction();

    final class SendAuthCommandAction implements EventHandler {
        SendAuthCommandAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // The wait time comes from the "func_SET_BLE_VALUE_command" entry, with 0xA given as
            // the fallback argument. The retry count comes from commandConfig; Bundle.getInt
            // yields 0 when the key is absent.
            OhqSysCommand sysCommand = new OhqSysCommand(OGSCWlpDevice.this.getWaitTime("func_SET_BLE_VALUE_command", 0xA), OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            sysCommand.setCommandData(OhqSysCommand.createPairCommand());
            ErrorCode rc = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, sysCommand);
            // A send failure goes straight to scanDevice.notifyError and not through sendEvent.
            if (!rc.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "sendAuthentication", DebugLog.eLogKind.M, "fail send command.");
                OGSCWlpDevice.this.scanDevice.connectCancel(rc);
            }
        }
    }

    final class AuthStatusAction implements EventHandler {
        AuthStatusAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // Expects exactly (ErrorCode, OhqSysCommand). The ErrorCode is not inspected; only the
            // command's result data decides the state.
            if (StateMachine.matchesTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, args)) {
                byte[] resultData = (((OhqSysCommand) args[1])).getResultData();
                // Byte 0 is compared as a signed Java byte, so -96 matches 0xA0 on the wire. The
                // array needs at least four bytes, and byte 2 is not read. Any other header leaves
                // state untouched and sends no event.
                if ((resultData[0] == -96) && (resultData[1] == 1)) {
                    // Byte 3 selects the new state: 0 gives 3, 1 gives 4 and 2 gives 2. Any other
                    // value only logs a warning and keeps the previous state, so the change check
                    // below compares the old value.
                    switch (resultData[3]) {
                        case 0:
                            OGSCWlpDevice.this.state = 3;
                            break;
                        case 1: {
                            OGSCWlpDevice.this.state = 4;
                            break;
                        }
                        case 2:
                            OGSCWlpDevice.this.state = 2;
                            break;
                        default:
                            DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "receiveAuthenticationStatus", DebugLog.eLogKind.M, "authentication fail.");
                            break;
                    }
                    // connectionState holds the last state already handled, so a status that
                    // repeats the current state raises no event. A change to 2 or 3 is announced.
                    // A change to 4 only updates connectionState.
                    if (OGSCWlpDevice.this.state != OGSCWlpDevice.this.connectionState) {
                        switch (OGSCWlpDevice.this.state) {
                            case 2:
                                // Codes 36 and 37 travel as the payload of EVT_CONNECTING rather
                                // than as a communicate-error event.
                                OGSCWlpDevice.this.sendEvent("EVT_CONNECTING", ResultFactory.error(36, "AuthenticationReject OGSCWlpDevice.receiveAuthenticationStatus"));
                                break;
                            case 3:
                                OGSCWlpDevice.this.sendEvent("EVT_CONNECTING", ResultFactory.error(37, "AuthenticationWaiting OGSCWlpDevice.receiveAuthenticationStatus"));
                                break;
                        }
                        OGSCWlpDevice.this.connectionState = OGSCWlpDevice.this.state;
                    }
                }
            }
        }
    }


    final class ConnectedAction implements EventHandler {
        ConnectedAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // Every connected event runs resetAll before anything else in this action.
            OGSCWlpDevice.this.resetAll();
        }
    }

    final class StreamingAction implements EventHandler {
        StreamingAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            if (StateMachine.matchesTypes(new Class[]{byte[].class, ErrorCode.class}, args)) {
                // Callback and data are taken now; the handler delivers them later.
                final ByteArrayCallback callback = OGSCWlpDevice.this.errorListener;
                final byte[] data = (byte[]) args[0];
                Runnable runnable = new Runnable() {
                    public void run() {
                        StreamingAction.this.notifyStreaming(callback, data);
                    }
                };

                // With no handler the runnable is never posted and the data is lost silently. A
                // null callback is only detected later on the handler's thread, where it logs a
                // warning.
                if (null != OGSCWlpDevice.this.handler) {
                    OGSCWlpDevice.this.handler.post(runnable);
                }
            }
        }

        private void notifyStreaming(ByteArrayCallback callback, byte[] locationData) {
            if (null != callback) {
                callback.onBytesReceived(locationData);
            } else {
                DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onStreaming", DebugLog.eLogKind.M, "callback is null.");
            }
        }
    }


    final class ClearCallbacksAction implements EventHandler {
        ClearCallbacksAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // Clears the per-request callbacks. vitalDataCompletedCallback and errorListener keep
            // their values.
            OGSCWlpDevice.this.productIndexCallback = null;
            OGSCWlpDevice.this.deviceSettingCallback = null;
            OGSCWlpDevice.this.vitalDataCallback = null;
            OGSCWlpDevice.this.commandCallback = null;
            OGSCWlpDevice.this.taskCallback = null;
            OGSCWlpDevice.this.vitalDataResumeCallback = null;
            OGSCWlpDevice.this.setDeviceSettingCallback = null;
        }
    }

    final class SendConnectionAction implements EventHandler {
        SendConnectionAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            SendCommand cmd = OGSCWlpDevice.this.createProductIndexCommand();
            // The built command goes into the scanDevice's queue and is not sent directly from
            // here.
            OGSCWlpDevice.this.scanDevice.getDeviceManager().sendWlCommand(cmd);
        }
    }

    final class SetProductIndexCallbackAction implements EventHandler {
        SetProductIndexCallbackAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            if (StateMachine.matchesTypes(new Class[]{OGSCOnGetProductIndexCallback.class}, args)) {
                // Arguments of any other shape leave the previous callback in place.
                OGSCWlpDevice.this.productIndexCallback = (OGSCOnGetProductIndexCallback) args[0];
            }
        }
    }

    final class CheckMemoryMapAction implements TimedEventHandler {
        CheckMemoryMapAction() {
        }

        @Override
        public void handle(TimedEventHandler.TimerHandle timer, Object sender, Object... args) {
            boolean result = true;
            // An empty analyzer map, or a null or empty extras or commandConfig bundle, is
            // reported as error 12. The timer is then scheduled again 5000 ms ahead. Once all of
            // them are present, result is false and the timer is not rescheduled.
            if ((OGSCWlpDevice.this.memoryMapAnalyzer.settingsBundle.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.userBundle.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.vitalDataIndexBundle.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.configBundle.size() <= 0)) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "memoryMap is null.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "MemoryMapIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else if ((null == OGSCWlpDevice.this.extras) || OGSCWlpDevice.this.extras.isEmpty()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition memory_map section is null.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "DeviceDefinitionMemoryMapSectionIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else if ((null == OGSCWlpDevice.this.commandConfig) || OGSCWlpDevice.this.commandConfig.isEmpty()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition model section is null.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "DeviceDefinitionModelSectionIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else {
                result = false;
            }
            if (result) {
                timer.waitMillis(5000L);
            }
        }
    }

    final class StartTimerAction implements TimedEventHandler {
        StartTimerAction() {
        }

        @Override
        public void handle(TimedEventHandler.TimerHandle timer, Object sender, Object... args) {
            // Both clocks are read before the access-start command is sent. endTime is wall-clock
            // time and startNanos is monotonic for measuring elapsed time. A send failure returns
            // with both values already updated.
            OGSCWlpDevice.this.endTime = Calendar.getInstance();
            OGSCWlpDevice.this.startNanos = System.nanoTime();
            ErrorCode rc = OGSCWlpDevice.sendAccessStartCommand(OGSCWlpDevice.this);
            if (!rc.isZero()) {
                return;
            }
        }
    }


    final class StoreResponseAction implements EventHandler {
        StoreResponseAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // Expects exactly (ErrorCode, SendCommand). Any other argument shape is ignored and
            // pendingData keeps its value.
            if (StateMachine.matchesTypes(new Class[]{ErrorCode.class, SendCommand.class}, args)) {
                SendCommand cmd = (SendCommand) args[1];
                // Each matching response overwrites pendingData, and CheckProductIndexAction reads
                // the latest one.
                OGSCWlpDevice.this.pendingData = cmd.getResponseData();
            }
        }
    }

    final class CheckProductIndexAction implements EventHandler {
        CheckProductIndexAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // The loaded flag is set before the checksum is verified, so it is true even when the
            // index then fails the check.
            OGSCWlpDevice.setAutoReconnect(OGSCWlpDevice.this, true);
            OGSCWlpDevice.this.memoryMapAnalyzer.setChecksumTable(OGSCWlpDevice.this.pendingData);
            // pendingData is whatever StoreResponseAction stored last. A checksum failure dumps it
            // under "P", raises error 10 and leaves deviceId as it was.
            if (!(OGSCWlpDevice.this.memoryMapAnalyzer.checkData(OGSCWlpDevice.this.pendingData, 1, 0))) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkProductIndex", DebugLog.eLogKind.M, "checkSum error.");
                OGSCWlpDevice.this.addHexEntry(OGSCWlpDevice.this.pendingData, "P");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(10, "ProductIndexCheckSumError OGSCWlpDevice.checkProductIndex:callback"));
            } else {
                // An SBCC mismatch does not stop the read: autoReconnect is set and the device ID is
                // still derived from the same data. This action only ever sets the flag to true.
                if (!(OGSCWlpDevice.this.memoryMapAnalyzer.checkSBCC(OGSCWlpDevice.this.pendingData, 1))) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkProductIndex", DebugLog.eLogKind.M, "SBCC error.");
                    OGSCWlpDevice.this.autoReconnect = true;
                }
                OGSCWlpDevice.this.deviceId = OGSCWlpDevice.getProductIndexString(OGSCWlpDevice.this, OGSCWlpDevice.this.pendingData);
            }
        }
    }

    final class RequestDeviceIdAction implements EventHandler {
        RequestDeviceIdAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // The loaded flag and the analyzer's product index are cleared before the request is
            // queued, so nothing from an earlier read stays in place while this one is pending.
            OGSCWlpDevice.setAutoReconnect(OGSCWlpDevice.this, false);
            OGSCWlpDevice.this.memoryMapAnalyzer.setChecksumTable(null);
            // The key depends on the scanDevice protocol. SetDeviceIdAction picks it the same way,
            // and both must stay in step or its lookup in resultBundle finds nothing.
            String deviceIdKey = ((OGSCWlpDevice.this.scanDevice.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP4COM) ? FirmwareKeys.DEVICE_ID_WLP4COM : FirmwareKeys.DEVICE_ID_DEFAULT);
            ArrayList<String> keys = new ArrayList<>();
            keys.add(deviceIdKey);
            OGSCWlpDevice.this.scanDevice.getDeviceManager().getDeviceDetailsWithKey(OGSCWlpDevice.this.deviceDetailsListener, keys);
        }
    }


    final class SetDeviceIdAction implements EventHandler {
        SetDeviceIdAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            String deviceIdKey = (OGSCWlpDevice.this.scanDevice.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP4COM) ? FirmwareKeys.DEVICE_ID_WLP4COM : FirmwareKeys.DEVICE_ID_DEFAULT;
            String deviceId = null;
            // Reads of resultBundle take its own monitor; Bundle itself is not synchronized.
            synchronized (OGSCWlpDevice.this.resultBundle) {
                deviceId = OGSCWlpDevice.this.resultBundle.getString(deviceIdKey, null);
            }
            // A missing ID raises error 1 through INNER_EVT_COMMUNICATE_ERROR and keeps the
            // previous deviceId.
            if (deviceId != null) {
                OGSCWlpDevice.this.deviceId = deviceId;
            } else {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "setDeviceID", DebugLog.eLogKind.M, "deviceID is null.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "DeviceIDIsNULL OGSCWlpDevice.setDeviceID:callback"));
            }
        }
    }


    final class NotifyProductIndexAction implements EventHandler {
        NotifyProductIndexAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // Callback, ID and result are taken now; the handler delivers them later.
            final OGSCOnGetProductIndexCallback callback = OGSCWlpDevice.this.productIndexCallback;
            // deviceId can still be null here, for instance when it was never set, and is passed
            // on unchanged.
            final String deviceID = OGSCWlpDevice.this.deviceId;
            final ErrorCode result = OGSCWlpDevice.this.lastResult;
            Runnable runnable = new Runnable() {
                public void run() {
                    NotifyProductIndexAction.this.deliverProductIndex(callback, deviceID, result);
                }
            };

            // With no handler nothing is delivered. Because the values were captured above, later
            // changes to deviceId or lastResult do not affect this delivery.
            if (null != OGSCWlpDevice.this.handler) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
        }

        private void deliverProductIndex(OGSCOnGetProductIndexCallback callback, String deviceID, jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result) {
            if (null != callback) {
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetProductIndex", DebugLog.eLogKind.S, deviceID, ",", result);
                callback.onGetProductIndex(deviceID, result);
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetProductIndex", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onGetSerialID", DebugLog.eLogKind.M, "callback is null.");
            }
        }
    }

    final class NotifyIgnoreErrorAction implements EventHandler {
        NotifyIgnoreErrorAction() {
        }

        @Override
        public void handle(Object sender, Object... args) {
            // args must hold at least one element. A first argument that is not an ErrorCode makes
            // this a no-op.
            if (args[0] instanceof jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) {
                final jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error = (jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) args[0];
                final OGSCOnGetProductIndexCallback productIndexCallback = OGSCWlpDevice.this.productIndexCallback;

                Runnable runnable1;
                // Only the first non-null callback in this order receives the error: product
                // index, get setting, set setting, vital data completed, vital data resume.
                // vitalDataCallback, commandCallback and taskCallback are never consulted. If
                // all five are null, the error is dropped without a log line.
                if (null != productIndexCallback) {
                    runnable1 = new Runnable() {
                        public void run() {
                            notifyProductIndexError(error, productIndexCallback);
                        }
                    };

                    if (null != OGSCWlpDevice.this.handler) {
                        OGSCWlpDevice.this.handler.post(runnable1);
                    }
                } else {
                    final OGSCOnGetDeviceSettingCallback deviceSettingCallback = OGSCWlpDevice.this.deviceSettingCallback;

                    if (null != deviceSettingCallback) {
                        runnable1 = new Runnable() {
                            public void run() {
                                notifyDeviceSettingError(error, deviceSettingCallback);
                            }
                        };

                        if (null != OGSCWlpDevice.this.handler) {
                            OGSCWlpDevice.this.handler.post(runnable1);
                        }
                    } else {
                        final OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = OGSCWlpDevice.this.setDeviceSettingCallback;

                        if (null != setDeviceSettingCallback) {
                            runnable1 = new Runnable() {
                                public void run() {
                                    notifySetDeviceSettingError(error, setDeviceSettingCallback);
                                }
                            };

                            if (null != OGSCWlpDevice.this.handler) {
                                OGSCWlpDevice.this.handler.post(runnable1);
                            }
                        } else {
                            final OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = OGSCWlpDevice.this.vitalDataCompletedCallback;

                            if (null != vitalDataCompletedCallback) {
                                runnable1 = new Runnable() {
                                    public void run() {
                                        notifyVitalDataCompletedError(error, vitalDataCompletedCallback);
                                    }
                                };

                                if (null != OGSCWlpDevice.this.handler) {
                                    OGSCWlpDevice.this.handler.post(runnable1);
                                }
                            } else {
                                final OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = OGSCWlpDevice.this.vitalDataResumeCallback;

                                if (null != vitalDataResumeCallback) {
                                    runnable1 = new Runnable() {
                                        public void run() {
                                            notifyVitalDataResumeError(error, vitalDataResumeCallback);
                                        }
                                    };

                                    if (null != OGSCWlpDevice.this.handler) {
                                        OGSCWlpDevice.this.handler.post(runnable1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * These helpers run on the handler's thread. Each passes null for the data arguments and
         * the error as the result, and is reached only with a callback already checked to be
         * non-null.
         */
        private void notifyProductIndexError(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error, OGSCOnGetProductIndexCallback productIndexCallback) {
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.S, "null,", error);
            productIndexCallback.onGetProductIndex(null, error);
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetProductIndex", DebugLog.eLogKind.E);
        }

        private void notifyDeviceSettingError(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error, OGSCOnGetDeviceSettingCallback deviceSettingCallback) {
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.S, "null,", error);
            deviceSettingCallback.onGetDeviceSetting(null, error);
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetDeviceSetting", DebugLog.eLogKind.E);
        }

        private void notifySetDeviceSettingError(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error, OGSCOnSetDeviceSettingCallback setDeviceSettingCallback) {
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onSetDeviceSetting", DebugLog.eLogKind.S, "null,null,", error);
            setDeviceSettingCallback.onSetDeviceSetting(null, null, error);
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onSetDeviceSetting", DebugLog.eLogKind.E);
        }

        private void notifyVitalDataCompletedError(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error, OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback) {
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, "null,null,false,", error);
            vitalDataCompletedCallback.onGetVitalDataCompleted(null, null, false, error);
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
        }

        private void notifyVitalDataResumeError(jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error, OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback) {
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.S, "null,null,false,", error);
            vitalDataResumeCallback.onGetVitalDataCompleted(null, null, false, error);
            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "notifyIgnoreError:callback.onGetVitalDataCompleted", DebugLog.eLogKind.E);
        }
    }

    /**
     * Takes the block list and the result callback. Arguments of any other count or type are
     * dropped silently and the previous values stay.
     */
    public final EventHandler deviceSettingSetup = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... args) {
            Class[] inputTypes = new Class[]{
                    ArrayList.class,
                    OGSCOnGetDeviceSettingCallback.class
            };

            if (!StateMachine.matchesTypes(inputTypes, args)) {
                return;
            }

            // Unchecked cast: the list elements are taken to be Integer block numbers.
            OGSCWlpDevice.this.blockIndexes = (ArrayList<Integer>) args[0];
            OGSCWlpDevice.this.deviceSettingCallback = (OGSCOnGetDeviceSettingCallback) args[1];
        }
    };

    /**
     * Must run before the first read. storeReadIndexHandler appends to sendBuffer, so a leftover
     * buffer would be prefixed to the new index data.
     */
    public final EventHandler resetBuffers = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... args) {
            OGSCWlpDevice.this.sendBuffer = new byte[0];
            OGSCWlpDevice.this.deviceBundle = new Bundle();
        }
    };

    /**
     * Reads the index setting area as a series of memory reads. Each response arrives later
     * through storeReadIndexHandler, in send order.
     */
    public final TimedEventHandler readIndexHandler = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timerHandle, Object sender, Object... args) {
            String methodTag = "readReadIndex";
            // Largest number of bytes one read may return.
            int bufferLimit = OGSCWlpDevice.this.getMaxPayloadSize(true, OGSCWlpDevice.this.extras);
            int wordSizeInBytes = OGSCWlpDevice.this.extras.getInt("word_size_in_bytes");
            // The word size is the divisor in the address step below, so zero or a negative value
            // must stop the read before any command is sent.
            if (wordSizeInBytes <= 0) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, methodTag, DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", new Object[]{ResultFactory.error(13, "WordSizeInBytesError OGSCWlpDevice.readReadIndex")});
                return;
            }
            int indexNumOfBlocks = OGSCWlpDevice.this.extras.getInt("index_setting_info_num_of_blocks");
            // This is a word address, since the offset added to it counts words, not bytes.
            int readAddress = OGSCWlpDevice.this.extras.getInt("index_setting_read_address");
            // The first group starts with the pointer area, so those bytes lead the buffer and the
            // block offsets follow them.
            int indexPointerSize = OGSCWlpDevice.this.extras.getInt("index_setting_pointer_unsend_size");
            // Blocks are numbered from 1.
            int blockNo = 1;

            int iByte = 0;
            int iSize;
            // Cancellation is checked only between groups. A group already being split into reads
            // is sent in full.
            while (!timerHandle.isCancelled() && blockNo <= indexNumOfBlocks) {
                // Pack as many consecutive blocks as fit, with the pending bytes, into one read of
                // at most bufferLimit bytes.
                if (OGSCWlpDevice.this.getBlockSize(blockNo) + indexPointerSize <= bufferLimit) {
                    do {
                        if (OGSCWlpDevice.this.getBlockSize(blockNo) + indexPointerSize > bufferLimit) {
                            break;
                        }

                        indexPointerSize += OGSCWlpDevice.this.getBlockSize(blockNo);
                    } while (indexNumOfBlocks >= ++blockNo);
                } else if (indexPointerSize == 0) {
                    indexPointerSize = OGSCWlpDevice.this.getBlockSize(blockNo);
                    ++blockNo;
                }

                // Splits the group into reads of at most bufferLimit bytes. With a limit of 100
                // and 250 pending bytes, that is 100, 100 and 50.
                for (iSize = 0 ; indexPointerSize > 0; indexPointerSize -= iSize) {
                    iSize = Math.min(indexPointerSize, bufferLimit);
                    int address = readAddress + iByte;
                    SendCommand cmd;
                    // The address must fit in 20 bits (0 to 0xFFFFF) and the size in one byte (0
                    // to 255). Outside these ranges no command is built and cmd stays null.
                    if (address >= 0 && iSize >= 0 && 1048575 >= address && 255 >= iSize) {
                        // 3-byte big-endian address
                        byte[] addressBytes = new byte[3];
                        for (int i = 0; i < 3; i++) {
                            // Most significant byte first. For example, 0x012345 gives 0x01, 0x23,
                            // 0x45.
                            addressBytes[i] = (byte) (address >> (2 - i) * 8 & 0xff);
                        }
                        int commandId = OGSCWlpDevice.this.getWaitTime("func_READMEMORYAREA_command", 5);
                        cmd = new SendCommand(commandId, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                        cmd.setData(SendCommand.buildPacket(addressBytes, null, (byte) (iSize & 0xff), true));
                    } else {
                        cmd = null;
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "createSingleAccessReadCommand", DebugLog.eLogKind.M,
                                "illegal argument.", " address:", address, " ,size:", iSize);
                    }
                    ErrorCode result = OGSCWlpDevice.this.sendWlCommand(cmd);
                    if (!result.isZero()) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, methodTag, DebugLog.eLogKind.M, "fail send command.");
                        OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", new Object[]{result});
                        return;
                    }

                    // The address advances in words. With a word size of 2, a 64-byte read moves
                    // it on by 32. The division truncates when the size is not a whole number of
                    // words.
                    iByte += iSize / wordSizeInBytes;
                }

                // Later groups hold block bytes only. The pointer area is read once.
                indexPointerSize = 0;
            }
        }
    };

    /**
     * Appends each read response to sendBuffer. The buffer must already exist, which resetBuffers
     * ensures.
     */
    public final EventHandler storeReadIndexHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... args) {
            String methodTag = "storeReadIndex";

            Class[] inputTypes = new Class[]{
                    ErrorCode.class,
                    SendCommand.class
            };

            if (!StateMachine.matchesTypes(inputTypes, args)) {
                return;
            }

            SendCommand command = (SendCommand) args[1];
            byte[] data = command.getResponseData();
            if (data == null) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag, DebugLog.eLogKind.M,
                        "response data is null.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(1, "GetDataFromResCommandPacketDataFailed OGSCWlpDevice.storeReadIndex:callback")});
                return;
            }

            // Responses are joined in arrival order, so the buffer layout matches the order in
            // which the reads were sent.
            byte[] indexData = OGSCWlpDevice.this.sendBuffer;
            byte[] dataBuffer = new byte[indexData.length + data.length];

            try {
                System.arraycopy(indexData, 0, dataBuffer, 0, indexData.length);
                System.arraycopy(data, 0, dataBuffer, indexData.length, data.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "fail join command.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(13, "FailedToCopyReadIndex OGSCWlpDevice.storeReadIndex:callback")});
                return;
            }

            OGSCWlpDevice.this.sendBuffer = dataBuffer;
        }
    };

    /**
     * Converts and validates the collected index, then parses the setting info from it. Any result
     * other than success or an SBCC error (17) aborts with a communicate error.
     */
    public final EventHandler parseReadIndexHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... args) {
            String methodTag = "parseReadIndex";
            // The converted data replaces the raw buffer. A null result means the conversion
            // failed.
            OGSCWlpDevice.this.sendBuffer = OGSCWlpDevice.this.convertIndexData(OGSCWlpDevice.this.sendBuffer);
            byte[] indexData = OGSCWlpDevice.this.sendBuffer;
            if (indexData == null) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "reverse data error.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(1, "ConvertIndexDataFailed OGSCWlpDevice.parseReadIndex:callback")});
                return;
            }

            // Validates the read index against the memory map
            MemoryMapAnalyzer analyzer = OGSCWlpDevice.this.memoryMapAnalyzer;
            ErrorCode success = ResultFactory.of(0);
            Bundle memoryMap = analyzer.getMemoryMap();
            ErrorCode result;
            check:
            {
                if (memoryMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "memory map is null.");
                    result = ResultFactory.error(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int numOfBlocks = analyzer.getIntOrDefault(memoryMap, "index_setting_info_num_of_blocks", -1);
                if (numOfBlocks < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "block num error.");
                    result = ResultFactory.error(12, "ByteSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int unsendSize = analyzer.getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
                if (unsendSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "pointer unsent size error.");
                    result = ResultFactory.error(12, "UnsendSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                // A missing word size defaults to 2 bytes.
                int wordSize = analyzer.getIntOrDefault(memoryMap, "word_size_in_bytes", 2);
                long lastBlock = numOfBlocks;
                int lastBlockSize = analyzer.getIntOrDefault(memoryMap,
                        String.format(Locale.US, "index_setting_info_block_%d_size", lastBlock), -1);
                if (lastBlockSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "block size error.");
                    result = ResultFactory.error(12, "WordSizeInByteSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int lastBlockOffset = analyzer.getIntOrDefault(memoryMap,
                        String.format(Locale.US, "index_setting_info_block_%d_address_offset", lastBlock), -1);
                if (lastBlockOffset < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "address offset error.");
                    result = ResultFactory.error(12, "AddressOffsetSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                // The buffer must be exactly the pointer area followed by the blocks. The last
                // block's offset is in words. With word size 2, offset 40, size 16 and pointer
                // area 8, the total is 2*40 + 16 + 8 = 104 bytes. This check also guarantees the
                // pointer-area copy further down stays in bounds.
                if (lastBlockOffset * wordSize + lastBlockSize + unsendSize != indexData.length) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "read index size error: indexSize", " != ", indexData.length);
                    result = ResultFactory.error(9, "ReadIndexSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int pointerSize = analyzer.getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
                if (pointerSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "unsentSize error.");
                    result = ResultFactory.error(12, "UnsendSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }

                // Checksum slices are taken from indexCopy. The separate parityData clone goes to
                // checkParity, so the checksum input stays apart from that array.
                byte[] indexCopy = new byte[indexData.length];
                System.arraycopy(indexData, 0, indexCopy, 0, indexData.length);
                ArrayList<Integer> ignoreCheckSumBlocks = analyzer.configBundle.getIntegerArrayList("ignoreCheckSumBlocks");
                byte[] parityData = indexData.clone();

                // Parity of the data pointers
                Bundle dataPointerMap = analyzer.getMemoryMap();
                // In the parity passes, a missing map, layout or offset is only logged. It never
                // changes the result.
                if (dataPointerMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                            "checkParityInReadIndexDataPointer", DebugLog.eLogKind.M, "memoryMap error.");
                } else {
                    int count = analyzer.countSettings("index_%d_data_pointer_byte_offset_in_read");
                    for (int index = 1; index <= count; index++) {
                        long indexNo = index;
                        String layoutKey = String.format(Locale.US, "index_%d_data_pointer_bit_layout", indexNo);
                        String layout = dataPointerMap.getString(layoutKey);
                        if (layout == null) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndexDataPointer", DebugLog.eLogKind.M,
                                    "data pointer bit layout error: ", layoutKey);
                        } else {
                            String offsetKey = String.format(Locale.US,
                                    "index_%d_data_pointer_byte_offset_in_read", indexNo);
                            int offset = analyzer.getIntOrDefault(dataPointerMap, offsetKey, -1);
                            if (offset < 0) {
                                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "checkParityInReadIndexDataPointer",
                                        DebugLog.eLogKind.M, "address error: ", offsetKey);
                            } else {
                                analyzer.checkParity(layout, offset, parityData);
                            }
                        }
                    }
                }

                // Parity of the unsent pointers
                Bundle unsentPointerMap = analyzer.getMemoryMap();
                if (unsentPointerMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                            "checkParityInReadIndexUnsentPointer", DebugLog.eLogKind.M,
                            "memoryMap error.");
                } else {
                    int count = analyzer.countSettings("index_%d_num_of_unsend_byte_offset_in_read");
                    for (int index = 1; index <= count; index++) {
                        long indexNo = index;
                        String layoutKey = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", indexNo);
                        String layout = unsentPointerMap.getString(layoutKey);
                        if (layout == null) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndexUnsentPointer", DebugLog.eLogKind.M,
                                    "data pointer bit layout error: ", layoutKey);
                        } else {
                            String offsetKey = String.format(Locale.US,
                                    "index_%d_num_of_unsend_byte_offset_in_read", indexNo);
                            int offset = analyzer.getIntOrDefault(unsentPointerMap, offsetKey, -1);
                            if (offset < 0) {
                                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "checkParityInReadIndexUnsentPointer",
                                        DebugLog.eLogKind.M, "address error: ", offsetKey);
                            } else {
                                analyzer.checkParity(layout, offset, parityData);
                            }
                        }
                    }
                }

                // With parity mode on, the leading pointer-area bytes are stored as hex in the
                // analyzer.
                if (analyzer.parityErrorCount > 0) {
                    Bundle pointerMap = analyzer.getMemoryMap();
                    if (pointerMap == null) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkParityInReadIndex",
                                DebugLog.eLogKind.M, "memoryMap error.");
                    } else {
                        int blockSize = analyzer.getIntOrDefault(pointerMap, "index_setting_pointer_unsend_size", -1);
                        if (blockSize == -1) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndex", DebugLog.eLogKind.M,
                                    "read index block size error.");
                        } else {
                            byte[] pointerData = new byte[blockSize];
                            System.arraycopy(parityData, 0, pointerData, 0, blockSize);
                            analyzer.statusText = DataConvert.bytesToHex(pointerData);
                        }
                    }
                }

                boolean sbccError = false;
                for (int block = 1; block <= numOfBlocks; block++) {
                    long blockNo = block;
                    int addressOffset = analyzer.getIntOrDefault(memoryMap,
                            String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockNo), -1);
                    if (addressOffset < 0) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex",
                                DebugLog.eLogKind.M, "addressOffset error.");
                        result = ResultFactory.error(12,
                                "AddressOffSetErrorForCheckSum OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                        break check;
                    }
                    // Block offsets are in words and counted from the end of the pointer area.
                    // Offset 10 with word size 2 and an 8-byte pointer area starts at byte 28.
                    int start = addressOffset * wordSize + pointerSize;
                    int blockSize = analyzer.getIntOrDefault(memoryMap,
                            String.format(Locale.US, "index_setting_info_block_%d_size", blockNo), -1);
                    if (blockSize < 0) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex",
                                DebugLog.eLogKind.M, "size error.");
                        result = ResultFactory.error(12,
                                "IndexSettiingInfoBloackSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                        break check;
                    }
                    byte[] blockData = new byte[blockSize];
                    System.arraycopy(indexCopy, start, blockData, 0, blockSize);
                    boolean ignoreCheckSum = ignoreCheckSumBlocks != null && ignoreCheckSumBlocks.contains(block);
                    // An ignored block is skipped only while it is still blank (0xFFFF)
                    if (!ignoreCheckSum || (blockData[0] & 0xff) != 255 || (blockData[1] & 0xff) != 255) {
                        // A checksum failure ends validation at once with code 10. An SBCC failure
                        // is only recorded, so the remaining blocks are still checksummed first.
                        if (!analyzer.checkData(blockData, 1, 0)) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkSettingReadIndex", DebugLog.eLogKind.M, "check sum error.");
                            result = ResultFactory.error(10,
                                    "CheckSumError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                            break check;
                        }
                        if (!analyzer.checkSBCC(blockData, 1)) {
                            sbccError = true;
                        }
                    }
                }
                // The SBCC error is reported only after every block has passed its checksum.
                result = sbccError
                        ? ResultFactory.error(17, "CheckSBCCError OGSCMemoryMapAnalyzer.checkSettingReadIndex")
                        : success;
            }

            // On a checksum error the raw buffer is dumped before the error is sent on.
            if (result.getCode() == 10L) {
                OGSCWlpDevice.this.addHexEntry(OGSCWlpDevice.this.sendBuffer, "R");
            }

            // An SBCC mismatch does not abort. busy2 is set and the index is still parsed.
            if (result.getCode() == 17L) {
                OGSCWlpDevice.this.busy2 = true;
            } else if (!result.isZero()) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "check readIndex error.");
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{result});
                return;
            }

            // Parsing uses the converted buffer, not the raw responses.
            Bundle settingBundle = OGSCWlpDevice.this.memoryMapAnalyzer.parseSettingInfo(OGSCWlpDevice.this.sendBuffer);
            OGSCWlpDevice.this.deviceBundle = OGSCWlpDevice.this.addDeviceInfoWithDictionary(settingBundle);

            // extraInfo holds the pointer-area bytes as hex, one byteToHex string per byte.
            int bufferSize = OGSCWlpDevice.this.extras.getInt("index_setting_pointer_unsend_size");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < bufferSize; ++i) {
                builder.append(DataConvert.byteToHex(OGSCWlpDevice.this.sendBuffer[i]));
            }

            OGSCWlpDevice.this.extraInfo = builder.toString();
        }
    };
    public final DeviceSettingListener deviceSettingListener = new DeviceSettingListener();
    public final VitalDataListener vitalDataListener = new VitalDataListener();
    public final ResumeListener resumeListener = new ResumeListener();
    public final ReadMeasurementListener readMeasurementListener = new ReadMeasurementListener();
    public final TransferInfoListener transferInfoListener = new TransferInfoListener();

    public final class DeviceSettingListener implements EventHandler {
        private void notifyDeviceSetting(OGSCOnGetDeviceSettingCallback callback, ErrorCode result, Bundle bundle) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.S, result);
                callback.onGetDeviceSetting(bundle, result);
                DebugLog.logInfo("[OGSC]", logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", logTag, "onGetDeviceSetting", DebugLog.eLogKind.M, "callback is null.");
            }
        }

        @Override
        public final void handle(Object sender, Object... args) {
            // Fields are read into locals here so the posted callback sees the values from this
            // moment, not later changes.
            OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
            Bundle settings = deviceBundle;
            Bundle bundle = settings != null ? filterBlockBundle(OGSCWlpDevice.this, BundleUtil.copy(settings)) : null;
            ErrorCode result = lastResult;
            Runnable runnable = () -> notifyDeviceSetting(callback, result, bundle);
            Handler currentHandler = handler;
            // Without a handler the callback is never delivered and nothing is logged.
            if (currentHandler != null) {
                currentHandler.post(runnable);
            }
        }
    }

    public final class VitalDataListener implements EventHandler {
        @Override
        public final void handle(Object sender, Object... args) {
            // Arguments of the wrong types leave every field unchanged and start no request.
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, Bundle.class, OGSCOnGetVitalDataCallback.class,
                    OGSCOnGetVitalDataCompletedCallback.class, Boolean.class}, args)) {
                return;
            }
            ArrayList<Integer> userIds = (ArrayList<Integer>) args[0];
            blockIndexes = userIds;
            pendingBundle = (Bundle) args[1];
            vitalDataCallback = (OGSCOnGetVitalDataCallback) args[2];
            vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback) args[3];
            pendingIds = userIds;
            // Base flag value: true maps to 0, false maps to 1. The 0x300 bits may be OR-ed in
            // below.
            sequenceNumber = ((Boolean) args[4]).booleanValue() ? 0 : 1;
            // 0x300 requests a transfer of all records
            if (deviceSettings.getBoolean("ogscForcedAllTransferForDebug")) {
                sequenceNumber = sequenceNumber.intValue() | 0x300;
            }
            // Each request starts a fresh resume list, so state from an earlier request is
            // dropped.
            resumeList = new ArrayList<>();
            ArrayList<Integer> users = blockIndexes;
            if (users != null) {
                for (Integer userId : users) {
                    OGSCResume resume = new OGSCResume(userId.intValue());
                    for (Integer index : memoryMapAnalyzer.getVitalDataIndexIDsByUser(userId)) {
                        int lastSequenceNo = getNextVitalDataIndex(OGSCWlpDevice.this, index);
                        int maxCount = memoryMapAnalyzer.getMaxSequenceNumber(index);
                        // Wraps the stored last sequence number into the range 1..maxCount, e.g.
                        // last 5 with max 100 gives 6, and last 100 with max 100 gives 1. A
                        // negative last number or a zero capacity yields -1.
                        Integer nextSequenceNo = lastSequenceNo >= 0 && maxCount != 0 ? (lastSequenceNo + maxCount) % maxCount + 1 : -1;
                        resume.setResumeInfo(index.intValue(), "nextSequenceNo", nextSequenceNo);
                        resume.setVitalDataIndex(index.intValue(), maxCount);
                        // A stored sequence number above the index capacity cannot be resumed
                        // from, so the flags are widened to the same bits as the debug switch.
                        if (maxCount != 0 && lastSequenceNo > maxCount) {
                            sequenceNumber = sequenceNumber.intValue() | 0x300;
                        }
                    }
                    resumeList.add(resume);
                }
            }
            // Transfer position and retry counter restart for the new request.
            currentTransferIndex = 0;
            retryCount = 0;
        }
    }

    public final class ResumeListener implements EventHandler {
        @Override
        public final void handle(Object sender, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, ArrayList.class, OGSCOnGetVitalDataResumeCallback.class}, args)) {
                return;
            }
            Integer flags = (Integer) args[0];
            // A null flag argument is treated as 0.
            sequenceNumber = flags == null ? 0 : flags.intValue();
            ArrayList resumes = (ArrayList) args[1];
            vitalDataResumeCallback = (OGSCOnGetVitalDataResumeCallback) args[2];
            resumeList = new ArrayList<>();
            ArrayList<Integer> userIds = new ArrayList<>();
            if (resumes != null) {
                for (OGSCResume resume : (ArrayList<OGSCResume>) resumes) {
                    if (resume != null) {
                        // Each resume is rebuilt from its string form instead of keeping the
                        // caller's object. Null entries are skipped and do not add a user id.
                        OGSCResume copy = new OGSCResume(resume.toString());
                        resumeList.add(copy);
                        userIds.add(Integer.valueOf(resume.getUserId()));
                    }
                }
            }
            blockIndexes = userIds;
            // A resumed request carries no settings bundle.
            pendingBundle = null;
            currentTransferIndex = 0;
            retryCount = 0;
        }
    }

    public final class ReadMeasurementListener implements EventHandler {
        @Override
        public final void handle(Object sender, Object... args) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, ArrayList.class, OGSCOnGetVitalDataResumeCallback.class}, args)) {
                return;
            }
            Integer flags = (Integer) args[0];
            ArrayList resumes = (ArrayList) args[1];
            OGSCOnGetVitalDataResumeCallback callback = (OGSCOnGetVitalDataResumeCallback) args[2];
            // The read-measurement event is handed to postRunnable rather than sent inside this
            // action.
            postToHandler(OGSCWlpDevice.this, () -> sendReadMeasurementResume(flags, resumes, callback));
        }

        private void sendReadMeasurementResume(Integer flags, ArrayList resumes, OGSCOnGetVitalDataResumeCallback callback) {
            sendEvent("CMD_READ_MEASUREMENT_RSM", flags, resumes, callback);
        }
    }

    public final class TransferInfoListener implements EventHandler {
        @Override
        public final void handle(Object sender, Object... args) {
            try {
                MemoryMapAnalyzer analyzer = memoryMapAnalyzer;
                Bundle config = commandConfig;
                Bundle extraBundle = extras;
                Bundle equipmentInfo = deviceSettings.getBundle("ogscEquipmentDefinitionInfo");
                byte[] buffer = sendBuffer;
                DeviceManagerApi profile = scanDevice.getDeviceManager();
                pendingCallback = new WlpMeasurement(analyzer, config, extraBundle, equipmentInfo, buffer, profile);
            } catch (IllegalArgumentException e) {
                pendingCallback = null;
                DebugLog.logError("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.M,
                        "fail new OGSCWlpMeasurement");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ResultFactory.create(1, "SetMeasurementTransferInfoFailed OGSCWlpDevice.makeTransferInformations:callback"));
            }
            WlpMeasurement measurement = pendingCallback;
            if (measurement == null) {
                return;
            }
            ArrayList<OGSCResume> resumes = resumeList;
            int flags = sequenceNumber;
            // True only when bit 0x1000 (4096) is set in the flags.
            measurement.complete = (flags & 0x1000) == 4096;
            ArrayList<Integer> indexes = new ArrayList<>();
            // -1 marks totals not yet computed. They are replaced only when collection finishes
            // without an abort.
            measurement.firstIndex = -1;
            measurement.lastIndex = -1;
            // Labelled block: any index or child that fails to build aborts collection for all
            // users. indexes becomes null and the totals stay at -1.
            collect: {
                int totalCount = 0;
                int totalSize = 0;
                if (resumes != null) {
                    for (OGSCResume resume : resumes) {
                        Integer userId = resume.getUserId();
                        WlpMeasurement.MeasurementContext context = measurement.context;
                        WlpMeasurement.DataIndex userTransfer = new WlpMeasurement.DataIndex(userId, context);
                        ArrayList<Integer> userIndexes = new ArrayList<>();
                        ArrayList<Integer> vitalIndexes = userTransfer.context.memoryMap.getVitalDataIndexIDsByUser(userTransfer.index);
                        userTransfer.currentIndex = -1;
                        userTransfer.maxCount = -1;
                        Integer recordCount = 0;
                        Integer dataSize = 0;
                        indexLoop:
                        for (Integer index : vitalIndexes) {
                            WlpMeasurement.MeasurementBlock transfer;
                            try {
                                transfer = new WlpMeasurement.MeasurementBlock(index, resume, flags, userTransfer.context);
                            } catch (IllegalStateException e) {
                                transfer = null;
                            }
                            // An IllegalStateException from the constructor is turned into null so
                            // that both failure paths end in the same abort.
                            if (transfer == null) {
                                userIndexes = null;
                                break;
                            }
                            // Indexes with no records are left out of the index list, and their
                            // child indexes are never built.
                            if (transfer.positions.size() == 0) {
                                continue;
                            }
                            userIndexes.add(index);
                            recordCount = transfer.pendingCount.intValue() + recordCount;
                            // Byte size is record size times record count, e.g. 10 records of 16
                            // bytes add 160.
                            dataSize = transfer.wordCount * transfer.context.dataInfo.getInt("word_size_in_bytes") * transfer.pendingCount + dataSize;
                            for (Integer childIndex : userTransfer.context.memoryMap.getSubVitalDataIndexIDs(index)) {
                                WlpMeasurement.MeasurementBlock child;
                                try {
                                    child = new WlpMeasurement.MeasurementBlock(childIndex, resume, flags, userTransfer.context);
                                } catch (IllegalStateException e) {
                                    child = null;
                                }
                                if (child == null) {
                                    userIndexes = null;
                                    break indexLoop;
                                }
                                child.parent = transfer;
                                // Child records add to the byte total only. recordCount counts
                                // parent records alone.
                                dataSize = child.wordCount * child.context.dataInfo.getInt("word_size_in_bytes") * child.pendingCount + dataSize;
                                transfer.dependents.add(child);
                            }
                            userTransfer.blocks.add(transfer);
                        }
                        if (userIndexes == null) {
                            indexes = null;
                            break collect;
                        }
                        userTransfer.currentIndex = recordCount;
                        userTransfer.maxCount = dataSize;
                        indexes.addAll(userIndexes);
                        measurement.indexGroups.add(userTransfer);
                        // Totals accumulate across users. They are written to the measurement only
                        // after every user succeeds.
                        totalCount += userTransfer.currentIndex.intValue();
                        totalSize += userTransfer.maxCount.intValue();
                    }
                }
                measurement.firstIndex = totalCount;
                measurement.lastIndex = totalSize;
            }
            if (indexes == null) {
                DebugLog.logError("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.M,
                        "fail setMeasurementTransferInfo");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ResultFactory.create(1, "IndexesIsNULL OGSCWlpDevice.makeTransferInformations:callback"));
                return;
            }
            if (indexes.size() != 0) {
                pendingIndexes.addAll(indexes);
            } else {
                DebugLog.logInfo("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.M,
                        "no unsent measurement indexes.");
            }
            // currentIndex receives the total record count and activeCommandType the total byte
            // size of the built transfer.
            currentIndex = pendingCallback.firstIndex;
            activeCommandType = pendingCallback.lastIndex;
            currentIndex2 = 0;
            // One slot per entry of blockIndexes. blockSizes copies each entry, and indexList
            // starts every slot at zero.
            blockSizes = new int[blockIndexes.size()];
            indexList = new int[blockIndexes.size()];
            for (int i = 0; i < blockIndexes.size(); i++) {
                blockSizes[i] = blockIndexes.get(i).intValue();
                indexList[i] = 0;
            }
            DebugLog.logInfo("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.E);
        }
    }

    // Reads the measurements of every pending vital data index, then clears the unsent counters.
    public final TimedEventHandler readMeasurementHandler = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timerHandle, Object eventArgs, Object... params) {
            OGSCWlpDevice device = OGSCWlpDevice.this;
            // Each run starts again from the untouched original image. Edits from an earlier run
            // are dropped, and checkMask becomes null when there is no original.
            byte[] original = device.sendBuffer;
            device.checkMask = original != null ? (byte[]) original.clone() : null;
            byte[] current = OGSCWlpDevice.this.checkMask;
            byte[] workBinary;
            int position;
            if (current != null) {
                // workBinary is a second copy. Counter edits stay out of checkMask until the
                // handler assigns workBinary to it, either after a successful per-index update or
                // at the very end.
                workBinary = (byte[]) current.clone();
                position = 0;
            } else {
                position = 0;
                workBinary = null;
            }
            // In batch mode, position walks through every pending index and wraps to 0. Otherwise
            // it stays put, so the same index is asked for commands again until it returns none
            // and is removed. A cancelled timer only leaves this loop; the unsent-clearing step
            // below still runs.
            while (!timerHandle.isCancelled() && OGSCWlpDevice.this.pendingIndexes.size() != 0) {
                Integer vitalDataIndex = OGSCWlpDevice.this.pendingIndexes.get(position);
                boolean updateEachTime = OGSCWlpDevice.this.extras.getBoolean(
                        String.format(Locale.US, "index_%d_num_of_unsend_update_each_time", vitalDataIndex));
                WlpMeasurement measurementRef = OGSCWlpDevice.this.pendingCallback;
                WlpMeasurement.MeasurementBlock indexInfo = measurementRef.findBlock(vitalDataIndex);
                ArrayList<SendCommand> commands;
                if (indexInfo == null) {
                    commands = null;
                } else {
                    buildCommands: {
                        if (indexInfo.dependents.size() > 0) {
                            commands = new ArrayList<>();
                            if (measurementRef.complete) {
                                for (WlpMeasurement.MeasurementBlock subIndex : indexInfo.dependents) {
                                    if (subIndex.positions.size() > 0) {
                                        int subSize = subIndex.positions.size();
                                        int mainSize = indexInfo.positions.size();
                                        // In batch mode, a sub index is read first only when it
                                        // lags its main index by more than its record ratio. For
                                        // example, with ratio 4 and 2 main records pending, 9 sub
                                        // records (more than 8) are read first and 8 are not.
                                        if (subSize > subIndex.repeatCount.intValue() * mainSize) {
                                            ArrayList<SendCommand> subCommands =
                                                    WlpMeasurement.MeasurementBlock.makeCommands(subIndex);
                                            if (subCommands == null) {
                                                DebugLog.logInfo("[OGSC]", "OGSCWlpMeasurement", "makeSubMeasurementCommands",
                                                        DebugLog.eLogKind.M,
                                                        "error of makeMeasurementCommandsForIndex(SubVitalDataIndex:",
                                                        subIndex.index, ").");
                                                commands = null;
                                                // This break leaves only the for loop. The null
                                                // check just below then leaves the whole
                                                // command-building block.
                                                break;
                                            }
                                            commands.addAll(subCommands);
                                            measurementRef.addCommands(subCommands, subIndex);
                                        }
                                    }
                                }
                            }
                            // A failure, or at least one sub command, ends building here. Main
                            // commands are built only when no sub index produced any.
                            if (commands == null || commands.size() != 0) {
                                break buildCommands;
                            }
                        }
                        ArrayList<SendCommand> mainCommands =
                                WlpMeasurement.MeasurementBlock.makeCommands(indexInfo);
                        if (mainCommands == null) {
                            DebugLog.logInfo("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommands", DebugLog.eLogKind.M,
                                    "error of makeMeasurementCommandsForIndex(VitalDataIndex:", indexInfo.index, ").");
                            commands = null;
                            break buildCommands;
                        }
                        measurementRef.addCommands(mainCommands, indexInfo);
                        commands = new ArrayList<>(mainCommands);
                        // Outside batch mode, one pass sends the commands of a single index. Sub
                        // indexes are tried only once the main index yields nothing.
                        if (commands.size() > 0 && !measurementRef.complete) {
                            break buildCommands;
                        }
                        if (indexInfo.dependents.size() != 0) {
                            Iterator<WlpMeasurement.MeasurementBlock> iterator = indexInfo.dependents.iterator();
                            while (iterator.hasNext()) {
                                WlpMeasurement.MeasurementBlock subIndex = iterator.next();
                                ArrayList<SendCommand> subCommands =
                                        WlpMeasurement.MeasurementBlock.makeCommands(subIndex);
                                if (subCommands == null) {
                                    DebugLog.logInfo("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommands",
                                            DebugLog.eLogKind.M,
                                            "error of makeMeasurementCommandsForIndex(SubVitalDataIndex:",
                                            subIndex.index, ").");
                                    commands = null;
                                    break buildCommands;
                                }
                                measurementRef.addCommands(subCommands, subIndex);
                                commands.addAll(subCommands);
                                if (commands.size() > 0 && !measurementRef.complete) {
                                    // This break stops at the first sub index that gave commands.
                                    // The remaining sub indexes wait for the next pass.
                                    break;
                                }
                            }
                        }
                    }
                }
                // A failure to build commands posts the error and ends the handler. The unsent
                // counters are then neither updated nor cleared.
                if (commands == null) {
                    OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                            ResultFactory.createError(12, "GetMeasurementCommandFailed OGSCWlpDevice.readMeasurement"));
                    return;
                }
                if (commands.size() == 0) {
                    synchronized (OGSCWlpDevice.this.pendingIndexes) {
                        // After removal, the next index moves into the same position, so position
                        // is not advanced. When it runs past the end, it is reset to 0 at the
                        // bottom of the loop.
                        OGSCWlpDevice.this.pendingIndexes.remove(position);
                    }
                    if (position < OGSCWlpDevice.this.pendingIndexes.size()) {
                        continue;
                    }
                } else {
                    for (SendCommand command : commands) {
                        // Commands go out in order. The first failed send posts its error and
                        // abandons the rest of the handler.
                        ErrorCode sendResult = OGSCWlpDevice.this.sendWlCommand(command);
                        if (!sendResult.isZero()) {
                            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                                    "fail send command.");
                            OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", sendResult);
                            return;
                        }
                    }
                    // When this index's setting asks for it, the unsent counter on the device is
                    // rewritten after every read, not only cleared at the end.
                    if (updateEachTime) {
                        OGSCWlpDevice updateDevice = OGSCWlpDevice.this;
                        WlpMeasurement updateMeasurement = updateDevice.pendingCallback;
                        Integer currentIndex = updateDevice.pendingIndexes.get(position);
                        ErrorCode updateResult = ResultFactory.create(1);
                        WlpMeasurement.MeasurementBlock currentInfo = updateMeasurement.findBlock(currentIndex);
                        if (currentInfo == null) {
                            updateResult.setMessage("GetVitalDataIndexInfoFailed OGSCWlpDevice.updateUnsentVitalDataNum");
                        } else if (!currentInfo.isOverwritten(workBinary)) {
                            // Code 16 marks "no update needed". The caller below lets it through
                            // without posting an error.
                            updateResult = ResultFactory.create(16);
                            updateResult.setMessage("NoNeedToUpdate OGSCWlpDevice.updateUnsentVitalDataNum");
                        } else {
                            // Number of records from the first pending one up to the last one, on a ring buffer
                            Integer mainUnsent = 0;
                            if (currentInfo.positions.size() > 0) {
                                int distance = currentInfo.startPosition.intValue()
                                        - currentInfo.positions.get(0).intValue();
                                // Example: with maxRecordCount 100, first pending 98 and last 3,
                                // the result is (100 + 3 - 98) % 100 + 1 = 6, covering records 98,
                                // 99, 0, 1, 2 and 3. maxRecordCount must be non-zero, and both
                                // indexes must lie in 0..pointerRange-1.
                                mainUnsent = (currentInfo.pointerRange.intValue() + distance)
                                        % currentInfo.pointerRange.intValue() + 1;
                            }
                            Iterator<WlpMeasurement.MeasurementBlock> iterator = currentInfo.dependents.iterator();
                            // The starting value is the main count, so the maximum below never
                            // drops under it.
                            Integer subUnsentMax = mainUnsent;
                            while (iterator.hasNext()) {
                                WlpMeasurement.MeasurementBlock subIndex = iterator.next();
                                if (subIndex.positions.size() > 0) {
                                    int distance = subIndex.startPosition.intValue()
                                            - subIndex.positions.get(0).intValue();
                                    Integer subUnsent = (subIndex.pointerRange.intValue() + distance)
                                            % subIndex.pointerRange.intValue() + 1;
                                    int roundedUnsent;
                                    // This rounds the sub record count up to whole main records.
                                    // With ratio 4, 9 sub records give (9 + 4) / 4 = 3 and 8 give
                                    // 8 / 4 = 2. The ratio must be non-zero.
                                    if (subUnsent.intValue() % subIndex.repeatCount.intValue() != 0) {
                                        int subUnsentValue = subUnsent;
                                        roundedUnsent = subIndex.repeatCount.intValue() + subUnsentValue;
                                    } else {
                                        roundedUnsent = subUnsent;
                                    }
                                    Integer mainUnits = Integer.valueOf(roundedUnsent).intValue()
                                            / subIndex.repeatCount.intValue();
                                    subUnsentMax = Math.max(subUnsentMax.intValue(), mainUnits.intValue());
                                }
                            }
                            int max = Math.max(mainUnsent.intValue(), subUnsentMax.intValue());
                            Integer unsentNum;
                            // Nothing left unsent is written as null, the same value the clearing
                            // step writes for every index.
                            if (max == 0) {
                                unsentNum = null;
                            } else {
                                unsentNum = max;
                            }
                            MemoryMapAnalyzer analyzer = updateMeasurement.context.memoryMap;
                            Bundle memoryMap = analyzer.getMemoryMap();
                            if (memoryMap == null) {
                                updateResult = ResultFactory.createError(12,
                                        "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                        "memoryMap error.");
                            } else if (workBinary == null) {
                                updateResult = ResultFactory.createError(2,
                                        "ByteDataIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                        "byteData is null.");
                            } else {
                                int length = workBinary.length;
                                // Writes go to a scratch copy. workBinary changes only if every
                                // counter write succeeds, so a failure part way leaves it as it
                                // was.
                                byte[] workCopy = new byte[length];
                                System.arraycopy(workBinary, 0, workCopy, 0, workBinary.length);
                                int blockNum = analyzer.getIntOrDefault(memoryMap, "index_setting_info_num_of_blocks", -1);
                                if (blockNum < 0) {
                                    updateResult = ResultFactory.createError(12,
                                            "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                            "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                            "address error.");
                                } else {
                                    int unsendSize = analyzer.getIntOrDefault(memoryMap,
                                            "index_setting_pointer_unsend_size", -1);
                                    if (unsendSize < 0) {
                                        updateResult = ResultFactory.createError(12,
                                                "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                        DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                DebugLog.eLogKind.M, "address error.");
                                    } else {
                                        // When the memory map has no word size, 2 bytes per word
                                        // is assumed.
                                        int wordSize = analyzer.getIntOrDefault(memoryMap, "word_size_in_bytes", 2);
                                        Locale locale = Locale.US;
                                        long block = blockNum;
                                        int blockSize = analyzer.getIntOrDefault(memoryMap,
                                                String.format(locale, "index_setting_info_block_%d_size", block), -1);
                                        if (blockSize < 0) {
                                            updateResult = ResultFactory.createError(12,
                                                    "IndexSettingInfoBlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                            DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                    "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                    DebugLog.eLogKind.M, "block size error.");
                                        } else {
                                            int addressOffset = analyzer.getIntOrDefault(memoryMap,
                                                    String.format(locale, "index_setting_info_block_%d_address_offset",
                                                    Long.valueOf(block)), -1);
                                            if (addressOffset < 0) {
                                                updateResult = ResultFactory.createError(12,
                                                        "AddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "address offset error.");
                                            } else if (addressOffset * wordSize + blockSize + unsendSize != length) {
                                                updateResult = ResultFactory.createError(9,
                                                        "ReadIndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "read index size error.");
                                            } else if (analyzer.getIntOrDefault(memoryMap,
                                                    "index_setting_pointer_unsend_size", -1) >= 0) {
                                                Iterator<Integer> subIterator =
                                                        analyzer.getSubVitalDataIndexIDs(currentIndex).iterator();
                                                // Sub indexes are written before the main index, and
                                                // the loop stops at the first failed write. Only a
                                                // successful main write copies the scratch image
                                                // back.
                                                do {
                                                    if (!subIterator.hasNext()) {
                                                        updateResult = analyzer.setUnsentWithVitalDataIndexID(currentIndex, workCopy,
                                                                unsentNum);
                                                        if (updateResult.isZero()) {
                                                            System.arraycopy(workCopy, 0, workBinary, 0,
                                                                    workBinary.length);
                                                        }
                                                        break;
                                                    }
                                                    int subIndexId = subIterator.next().intValue();
                                                    Integer subUnsentNum;
                                                    if (unsentNum != null) {
                                                        int unsentValue = unsentNum;
                                                        // Each sub counter is the main count in sub records.
                                                        // For example, ratio 4 and 3 unsent main records
                                                        // give 12.
                                                        subUnsentNum = analyzer.getVitalDataRatio(subIndexId) * unsentValue;
                                                    } else {
                                                        subUnsentNum = null;
                                                    }
                                                    updateResult = analyzer.setUnsentWithVitalDataIndexID(subIndexId, workCopy,
                                                            subUnsentNum);
                                                } while (updateResult.isZero());
                                            } else {
                                                updateResult = ResultFactory.createError(12,
                                                        "UnsendSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "unsent size error.");
                                            }
                                        }
                                    }
                                }
                            }
                            if (!updateResult.isZero()) {
                                DebugLog.logInfo("[OGSC]", "OGSCWlpMeasurement", "updateUnsentVitalDataNum",
                                        DebugLog.eLogKind.M, "fail update unsentNum.");
                            } else {
                                // The checksum is recomputed only after all counters are in place,
                                // so it covers the final image.
                                updateResult = updateMeasurement.context.memoryMap.writeIndexChecksum(workBinary);
                                if (!updateResult.isZero()) {
                                    DebugLog.logInfo("[OGSC]", "OGSCWlpMeasurement", "updateUnsentVitalDataNum",
                                            DebugLog.eLogKind.M, "fail set checkSum.", " errorInfo:", updateResult);
                                }
                            }
                        }
                        if (updateResult.isZero()) {
                            OGSCWlpDevice writeDevice = OGSCWlpDevice.this;
                            // checkMask and workBinary now share one array. Later edits to
                            // workBinary in this run also change checkMask.
                            writeDevice.checkMask = workBinary;
                            // The device gets the new image first, then access is ended and
                            // started again. Any step that fails returns at once without posting
                            // an event here.
                            if (!OGSCWlpDevice.writeIndexBinary(writeDevice, workBinary).isZero()) {
                                return;
                            }
                            if (!OGSCWlpDevice.sendAccessEndCommand(OGSCWlpDevice.this, timerHandle).isZero()) {
                                return;
                            }
                            if (!OGSCWlpDevice.sendAccessStartCommand(OGSCWlpDevice.this).isZero()) {
                                return;
                            }
                        } else if (updateResult.getCode() != 16L) {
                            DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                                    "fail update unsent num.");
                            OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", updateResult);
                            return;
                        }
                    }
                    OGSCWlpDevice nextDevice = OGSCWlpDevice.this;
                    // Outside batch mode the same position is processed again. This relies on the
                    // rebuilt commands eventually coming back empty.
                    if (!nextDevice.pendingCallback.complete) {
                        continue;
                    }
                    position++;
                    if (position < nextDevice.pendingIndexes.size()) {
                        continue;
                    }
                }
                position = 0;
            }
            // Reached only when the loop ends normally or through cancellation. It clears the
            // unsent counters of every main and sub index in blockIndexes.
            OGSCWlpDevice clearDevice = OGSCWlpDevice.this;
            MemoryMapAnalyzer analyzer = clearDevice.memoryMapAnalyzer;
            ArrayList<Integer> blocks = clearDevice.blockIndexes;
            ErrorCode clearResult = ResultFactory.create(0);
            Bundle memoryMap = analyzer.getMemoryMap();
            clearUnsent: {
                if (memoryMap == null) {
                    clearResult = ResultFactory.createError(12,
                            "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                            DebugLog.eLogKind.M, "memoryMap error.");
                } else if (workBinary == null) {
                    clearResult = ResultFactory.createError(2,
                            "ByteDataIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                            DebugLog.eLogKind.M, "byteData is null.");
                } else {
                    // The same layout checks as the per-index update are applied before anything
                    // is changed.
                    int length = workBinary.length;
                    byte[] workCopy = new byte[length];
                    System.arraycopy(workBinary, 0, workCopy, 0, workBinary.length);
                    int blockNum = analyzer.getIntOrDefault(memoryMap, "index_setting_info_num_of_blocks", -1);
                    if (blockNum < 0) {
                        clearResult = ResultFactory.createError(12,
                                "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                        DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                DebugLog.eLogKind.M, "address error.");
                    } else {
                        int unsendSize = analyzer.getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size", -1);
                        if (unsendSize < 0) {
                            clearResult = ResultFactory.createError(12,
                                    "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                            DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                    DebugLog.eLogKind.M, "address error.");
                        } else {
                            int wordSize = analyzer.getIntOrDefault(memoryMap, "word_size_in_bytes", 2);
                            Locale locale = Locale.US;
                            long block = blockNum;
                            int blockSize = analyzer.getIntOrDefault(memoryMap,
                                    String.format(locale, "index_setting_info_block_%d_size", block), -1);
                            if (blockSize < 0) {
                                clearResult = ResultFactory.createError(12,
                                        "IndexSettingInfoBlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                        DebugLog.eLogKind.M, "block size error.");
                            } else {
                                int addressOffset = analyzer.getIntOrDefault(memoryMap,
                                        String.format(locale, "index_setting_info_block_%d_address_offset",
                                        Long.valueOf(block)), -1);
                                if (addressOffset < 0) {
                                    clearResult = ResultFactory.createError(12,
                                            "AddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "address offset error.");
                                } else if (addressOffset * wordSize + blockSize + unsendSize != length) {
                                    clearResult = ResultFactory.createError(9,
                                            "ReadIndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "read index size error.");
                                } else if (analyzer.getIntOrDefault(memoryMap, "index_setting_pointer_unsend_size",
                                        -1) >= 0) {
                                    // For each main index, its sub indexes are cleared before the
                                    // main index. The first failed write abandons the clear and
                                    // leaves workBinary unchanged.
                                    for (Integer blockIndex : blocks) {
                                        ArrayList<Integer> mainIndexes = analyzer.getVitalDataIndexIDsByUser(blockIndex);
                                        for (Integer mainIndex : mainIndexes) {
                                            int mainIndexId = mainIndex;
                                            Iterator<Integer> subIterator =
                                                    analyzer.getSubVitalDataIndexIDs(mainIndexId).iterator();
                                            while (subIterator.hasNext()) {
                                                clearResult = analyzer.setUnsentWithVitalDataIndexID(subIterator.next().intValue(),
                                                        workCopy, null);
                                                if (!clearResult.isZero()) {
                                                    break clearUnsent;
                                                }
                                            }
                                            clearResult = analyzer.setUnsentWithVitalDataIndexID(mainIndexId, workCopy, null);
                                            if (!clearResult.isZero()) {
                                                break clearUnsent;
                                            }
                                        }
                                    }
                                    // Copied back only after every index in every block was
                                    // cleared.
                                    System.arraycopy(workCopy, 0, workBinary, 0, workBinary.length);
                                } else {
                                    clearResult = ResultFactory.createError(12,
                                            "UnsendSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.logInfo("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "unsent size error.");
                                }
                            }
                        }
                    }
                }
            }
            if (!clearResult.isZero()) {
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                        "fail clear unsentNum. errorCode:", clearResult);
                OGSCWlpDevice.this.sendEvent("INNER_EVT_COMMUNICATE_ERROR", clearResult);
                return;
            }
            // Only checkMask takes the cleared image. This handler sends nothing to the device
            // after the clear.
            OGSCWlpDevice.this.checkMask = workBinary;
        }
    };

    // Parses the setting information out of the current index binary (run after the measurement
    // handler): the settings the read's completion reports.
    public final TimedEventHandler readMeasurementSettingHandler = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timerHandle, Object eventArgs, Object... params) {
            OGSCWlpDevice.this.settingBundle = new Bundle(OGSCWlpDevice.this.memoryMapAnalyzer.parseSettingInfo(OGSCWlpDevice.this.checkMask));
        }
    };
    public final EventHandler vitalDataHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... args) {
            // Events are handled only when the arguments are (ErrorCode, SendCommand). The command
            // itself may still be null.
            if (!StateMachine.matchesTypes(new Class[]{ErrorCode.class, SendCommand.class}, args)) {
                return;
            }
            SendCommand sendCommand = (SendCommand) args[1];
            WlpMeasurement measurement = OGSCWlpDevice.this.pendingCallback;
            ArrayList<Snapshot> snapshots = null;
            MeasurementBlock indexInfo = null;
            if (sendCommand != null) {
                byte[] data = sendCommand.getResponseData();
                byte[] indexData;
                if (data == null) {
                    DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "convertIndexData", eLogKind.M, "data is null.");
                    indexData = null;
                } else {
                    int length = data.length;
                    // Odd or empty payloads are rejected so the pair swap below never indexes past
                    // the end. For example, with reverseSendData set, {a,b,c,d} becomes {b,a,d,c}.
                    if (length % 2 == 0 && length != 0) {
                        indexData = new byte[length];
                        System.arraycopy(data, 0, indexData, 0, length);
                        MemoryMapAnalyzer analyzer = measurement.context.memoryMap;
                        // Swap the bytes of each pair when the scanDevice sends them reversed
                        if (analyzer.getByteOrder() == 1) {
                            for (int i = 0; i < length; i += 2) {
                                int next = i + 1;
                                indexData[i] = data[next];
                                indexData[next] = data[i];
                            }
                        }
                    } else {
                        DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "convertIndexData", eLogKind.M, "data length error.");
                        indexData = null;
                    }
                }
                if (indexData != null) {
                    synchronized (measurement.pendingCommands) {
                        // Only the head of pendingReads is matched, and only when it holds this
                        // exact SendCommand instance. Any other response leaves indexInfo null, so
                        // nothing is parsed or reported for it. Removing the entry lets the next
                        // response match the next read.
                        PendingCommand pendingRead = measurement.pendingCommands.get(0);
                        if (pendingRead != null && pendingRead.command == sendCommand) {
                            indexInfo = pendingRead.block;
                            MeasurementBlock.appendData(indexInfo, indexData);
                            measurement.pendingCommands.remove(pendingRead);
                        }
                    }
                }
            }
            if (indexInfo != null) {
                // If the read filled a sub index, splitting restarts from its main index so each
                // main block stays paired with its sub blocks.
                MeasurementBlock mainInfo = indexInfo.parent;
                if (mainInfo != null) {
                    indexInfo = mainInfo;
                }
                snapshots = new ArrayList<>();
                // Split the read data into one main block per record, each with its sub blocks
                while (MeasurementBlock.isDataReady(indexInfo)) {
                    byte[] mainData = MeasurementBlock.extractBytes(indexInfo);
                    ArrayList<Snapshot> subSnapshots = new ArrayList<>();
                    for (MeasurementBlock subInfo : indexInfo.dependents) {
                        // Every sub index contributes count blocks to each main record.
                        for (int i = 0; i < subInfo.repeatCount.intValue(); i++) {
                            byte[] subData = MeasurementBlock.extractBytes(subInfo);
                            subSnapshots.add(new Snapshot(subInfo, null, subData));
                        }
                    }
                    snapshots.add(new Snapshot(indexInfo, subSnapshots, mainData));
                }
            } else {
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "getMeasurementBlocks", eLogKind.M, "vitalDataIndexInfo is null.");
            }
            if (snapshots == null) {
                return;
            }
            OGSCWlpDevice ogscWlpDevice = OGSCWlpDevice.this;
            // Adds the raw byte length of every response that yielded a block list, including an
            // empty one.
            ogscWlpDevice.currentIndex2 = sendCommand.getResponseData().length + ogscWlpDevice.currentIndex2;
            final OGSCOnGetVitalDataResumeCallback callback = OGSCWlpDevice.this.vitalDataResumeCallback;
            // Values are captured now so the posted progress reports this response, not later
            // changes.
            final int byteCount = OGSCWlpDevice.this.currentIndex2;
            final int commandType = OGSCWlpDevice.this.activeCommandType;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    reportProgress(callback, commandType, byteCount);
                }
            };
            // Without a handler, progress is dropped silently.
            if (OGSCWlpDevice.this.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
            // Progress is reported even for an empty block list, but parsing runs only when there
            // is at least one block.
            if (snapshots.size() == 0) {
                return;
            }
            final ArrayList<Snapshot> readySnapshots = snapshots;
            OGSCWlpDevice.postToHandler(OGSCWlpDevice.this, new Runnable() {
                @Override
                public void run() {
                    processBlocks(readySnapshots);
                }
            });
        }

        // Turns each main block and its sub blocks into one Bundle, updates the owning user's
        // resume info, and delivers the record. parseVitalData signals a failed check by clearing
        // boolArr[0].
        private void processBlocks(ArrayList<Snapshot> lParseDatas) {
            String str;
            int indexAndCount;
            ErrorCode errorCode = ResultFactory.create(0);
            Iterator<Snapshot> blockIterator = lParseDatas.iterator();
            while (blockIterator.hasNext()) {
                Snapshot mainVitalData = blockIterator.next();
                Boolean[] boolArr = {Boolean.TRUE};
                OGSCResume resume = null;
                Bundle parseVitalData = OGSCWlpDevice.this.parseVitalData(mainVitalData, null, boolArr);
                if (!boolArr[0]) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "mainVitalData checkDataResult error.");
                } else if (parseVitalData == null) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "mainVitalData parse error.");
                } else {
                    ArrayList<Snapshot> subVitalData = mainVitalData.nextSnapshots;
                    if (subVitalData != null) {
                        Iterator<Snapshot> subIterator = subVitalData.iterator();
                        // Sub blocks fold into the same Bundle. The first failed check or null
                        // result stops the fold.
                        while (true) {
                            if (subIterator.hasNext()) {
                                Snapshot subVitalData2 = subIterator.next();
                                parseVitalData = OGSCWlpDevice.this.parseVitalData(subVitalData2, parseVitalData, boolArr);
                                if (boolArr[0]) {
                                    if (parseVitalData == null) {
                                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "subVitalData parse error.");
                                        break;
                                    }
                                } else {
                                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "subVitalData checkDataResult error.");
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                // A failed check becomes error 10 with an empty Bundle, so the callback still
                // fires for this record. errorCode lives outside the loop, so later records in
                // this batch carry it too.
                if (!boolArr[0]) {
                    errorCode = ResultFactory.createWithMessage(10, "ParseMeasurement(postOGSCHandler2)Error OGSCWlpDevice.parseMeasurement:callback");
                    parseVitalData = new Bundle();
                }
                // A null Bundle after a passed check is counted in retryCount and gets no
                // callback. Because the reported position is currentTransferIndex + retryCount,
                // lost records still advance it.
                if (parseVitalData == null) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseMeasurement(postOGSCHandler2)", eLogKind.M, "vitalData parse error.");
                    OGSCWlpDevice.this.retryCount++;
                } else {
                    parseVitalData.putString("serialId", OGSCWlpDevice.this.deviceId);
                    // The stored endTime is used when set; otherwise the current time is used.
                    if (OGSCWlpDevice.this.endTime == null) {
                        parseVitalData.putSerializable("communicationStartTime", Calendar.getInstance());
                    } else {
                        parseVitalData.putSerializable("communicationStartTime", OGSCWlpDevice.this.endTime);
                    }
                    OGSCResume owner = null;
                    Bundle userBundle = null;
                    // The first resume entry whose user id, as a decimal string, keys a sub-Bundle
                    // in the parsed data owns the record. If none matches, resume stays null and
                    // the record is still delivered.
                    Iterator<OGSCResume> it = OGSCWlpDevice.this.resumeList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            owner = it.next();
                            userBundle = parseVitalData.getBundle(Integer.toString(owner.getUserId()));
                            if (userBundle != null) {
                                break;
                            }
                        } else {
                            owner = null;
                            break;
                        }
                    }
                    if (owner == null) {
                        str = OGSCWlpDevice.this.logTag;
                    } else {
                        int latestSequenceNo = OGSCWlpDevice.this.memoryMapAnalyzer.getSequenceNumber(mainVitalData.index, OGSCWlpDevice.this.sendBuffer);
                        // Resume info is updated only when the scanDevice reports a sequence number
                        // above 0 and the record carries a non-zero sequenceNo.
                        if (latestSequenceNo > 0 && (indexAndCount = userBundle.getInt("sequenceNo")) != 0) {
                            int vitalindex = mainVitalData.index;
                            int sequenceNumber = OGSCWlpDevice.this.sequenceNumber.intValue();
                            int number = latestSequenceNo;
                            int number2 = indexAndCount;
                            int number3 = sequenceNumber;
                            String sentKey = "sentSequenceNo";
                            ArrayList<Integer> sentNumbers = (ArrayList<Integer>) owner.getVitalData(vitalindex, sentKey);
                            if (sentNumbers == null) sentNumbers = new ArrayList<>();
                            // Each record's sequence number is stored at most once in the sent
                            // list.
                            if (!sentNumbers.contains(number2)) {
                                sentNumbers.add(number2);
                            }
                            Locale locale = Locale.US;
                            String indexKeyFormat = "vitalDataIndex%d";
                            int index = owner.vitalDataIndexes.getInt(String.format(locale, indexKeyFormat, (long) vitalindex));
                            // A zero maximum skips the whole update. The modulo steps below would
                            // otherwise divide by zero.
                            if (index == 0) {
                                DebugLog.logError("[OGSC]", "OGSCResume", "updateResumeInfo", eLogKind.M, "maxSequenceNo is zero.");
                            } else {
                                Bundle bundle2 = owner.pendingBundle;
                                int number4 = bundle2.getInt(String.format(locale, indexKeyFormat, (long) vitalindex));
                                int number5 = number2;
                                // Step through the ring of sequence numbers until one not yet sent is found
                                do {
                                    // When bit 0 of the sequence field is set, the walk moves
                                    // downward (1 wraps to max) until it meets the oldest
                                    // position, then jumps to latest + 1. When bit 0 is clear, it
                                    // moves upward (max wraps to 1), and bit 0x10 changes the step
                                    // taken next to the latest number. The loop ends on the first
                                    // number not in sentNumbers.
                                    boolean walksDown = (number3 & 1) == 1;
                                    // numCount is the oldest position still in the ring: (max +
                                    // latest - (count - 1)) % max, with 0 mapped to max. For
                                    // example, max 100, latest 5 and count 10 give (100 + 5 - 9) %
                                    // 100 = 96, so the live range is 96..100 followed by 1..5.
                                    int numCount = (index + number - (number4 - 1)) % index;
                                    if (numCount == 0) {
                                        numCount = index;
                                    }
                                    if (!walksDown) {
                                        boolean bVar2 = (number3 & 0x10) == 16;
                                        if (number5 != number || !bVar2) {
                                            numCount = (number5 % index) + 1;
                                        }
                                        if (numCount != number || !bVar2) {
                                            number5 = numCount;
                                            continue;
                                        }
                                        number5 = (number % index) + 1;
                                    } else if (number5 != numCount) {
                                        number5 = number5 == 1 ? index : number5 - 1;
                                    } else {
                                        number5 = (number % index) + 1;
                                    }
                                } while (sentNumbers.contains(number5));
                                // Keep only the sent sequence numbers that are still inside the pending range
                                ArrayList<Integer> list = new ArrayList<>();
                                // Pruning happens only when count is above 1 and the walk did not
                                // end at latest + 1. Otherwise list stays empty and the stored
                                // sent numbers are cleared.
                                if (number4 > 1 && number5 != ((number % index) + 1)) {
                                    // value is the same oldest position written as (max + latest -
                                    // count) % max + 1. With max 100, latest 5 and count 10 it is
                                    // 96. The branches below keep a sent number only if it lies in
                                    // the range bounded by value, number5 and the latest number,
                                    // with wrap-around handled case by case.
                                    int value = (index + number - number4) % index + 1;
                                    Iterator<Integer> iter = sentNumbers.iterator();
                                    while (iter.hasNext()) {
                                        Integer sentNumber = iter.next();
                                        boolean flag;
                                        if ((number3 & 1) == 1) {
                                            if (value <= number) {
                                                flag = !(value > sentNumber || sentNumber > number);
                                            } else {
                                                flag = !(sentNumber > number && value > sentNumber);
                                            }
                                        } else if (value <= number) {
                                            flag = !(number5 >= sentNumber || sentNumber > number);
                                        } else if (number5 < number) {
                                            flag = !(number5 >= sentNumber || sentNumber > number);
                                        } else {
                                            flag = !(value > number5 || sentNumber > number && number5 >= sentNumber);
                                        }
                                        if (flag) {
                                            list.add(sentNumber);
                                        }
                                    }
                                }
                                // The sent list is replaced by the pruned list.
                                owner.setResumeInfo(vitalindex, sentKey, list);
                                // nextSequenceNo is written unless bit 0 is set and sent numbers
                                // are still pending in the range.
                                if ((number3 & 1) == 0 || list.size() == 0) {
                                    owner.setResumeInfo(vitalindex, "nextSequenceNo", number5);
                                }
                            }
                        }
                        resume = new OGSCResume(owner.toString());
                    }
                    OGSCOnGetVitalDataResumeCallback rsmCallback = OGSCWlpDevice.this.vitalDataResumeCallback;
                    OGSCOnGetVitalDataCallback callback = OGSCWlpDevice.this.vitalDataCallback;
                    OGSCWlpDevice.this.currentTransferIndex++;
                    if (rsmCallback != null) {
                        if (!errorCode.isZero()) {
                            DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalData", eLogKind.M, "vitalData[", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount), "] is error. vitalData:", parseVitalData, ", errorInfo:", errorCode);
                        }
                        // The resume callback takes precedence, and the plain callback runs only
                        // when it is absent.
                        rsmCallback.onGetVitalData(parseVitalData, resume, OGSCWlpDevice.this.currentIndex, OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount, errorCode);
                    } else if (callback != null) {
                        if (!errorCode.isZero()) {
                            DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalData", eLogKind.M, "vitalData[", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount), "] is error. vitalData:", parseVitalData, ", errorInfo:", errorCode);
                        }
                        callback.onGetVitalData(parseVitalData, errorCode);
                    } else {
                        DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onReadMeasurement", eLogKind.M, "callback is null.");
                    }
                    // For each position where blockSizes equals the record's user id, the entry of
                    // indexList at the same position is incremented. indexList must be at least as
                    // long as blockSizes.
                    if (OGSCWlpDevice.this.blockSizes != null && resume != null) {
                        int userId = resume.getUserId();
                        for (int position = 0; position < OGSCWlpDevice.this.blockSizes.length; position++) {
                            if (userId == OGSCWlpDevice.this.blockSizes[position]) {
                                OGSCWlpDevice.this.indexList[position] = OGSCWlpDevice.this.indexList[position] + 1;
                            }
                        }
                    }
                }
            }
        }

        private void reportProgress(OGSCOnGetVitalDataResumeCallback callback, int activeCommandType, int currentIndex2) {
            if (callback != null) {
                callback.onReadByteProgress(currentIndex2, activeCommandType);
            }
        }
    };
    public final EventHandler finishHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... args) {
            final OGSCWlpDevice ogscWlpDevice = OGSCWlpDevice.this;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    finishMeasurement();
                }
            };
            // Without a handler, neither the resume reset nor INNER_EVT_FINISH_MEASUREMENT
            // happens.
            if (ogscWlpDevice.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
        }

        // For every user's index with a sequence number of 0 or more, nextSequenceNo becomes the
        // one after the scanDevice's current number, wrapping at the maximum. For example, max 100 and
        // sequence 100 give 1. A maximum of 0 stores -1. The sent list is then reset.
        private void finishMeasurement() {
            Iterator<OGSCResume> it = OGSCWlpDevice.this.resumeList.iterator();
            while (it.hasNext()) {
                OGSCResume next = it.next();
                Integer userNumb = next.getUserId();
                ArrayList<Integer> vitalDataIndex = OGSCWlpDevice.this.memoryMapAnalyzer.getVitalDataIndexIDsByUser(userNumb);
                Iterator<Integer> it2 = vitalDataIndex.iterator();
                while (it2.hasNext()) {
                    Integer vitalIndex = it2.next();
                    int sequenceNo = OGSCWlpDevice.this.memoryMapAnalyzer.getSequenceNumber(vitalIndex, OGSCWlpDevice.this.sendBuffer);
                    if (sequenceNo >= 0) {
                        int maxSequenceNo = OGSCWlpDevice.this.memoryMapAnalyzer.getMaxSequenceNumber(vitalIndex);
                        int i = maxSequenceNo != 0 ? (sequenceNo % maxSequenceNo) + 1 : -1;
                        next.setResumeInfo(vitalIndex.intValue(), "nextSequenceNo", i);
                        next.resetSentSequenceNo(vitalIndex);
                    }
                }
            }
            OGSCWlpDevice.this.sendEvent("INNER_EVT_FINISH_MEASUREMENT", ResultFactory.create(0));
        }
    };
    public final EventHandler completionHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... args) {
            Bundle vitalDataBundle = null;
            // The completed Bundle is built only on success. On failure the callbacks receive
            // null.
            if (OGSCWlpDevice.this.lastResult.isZero()) {
                vitalDataBundle = OGSCWlpDevice.filterBlockBundle(OGSCWlpDevice.this, BundleUtil.copy(OGSCWlpDevice.this.settingBundle));
            }
            // The completed callback is suppressed whenever a resume callback is set, so exactly
            // one completion path runs.
            final OGSCOnGetVitalDataCompletedCallback callback = OGSCWlpDevice.this.vitalDataResumeCallback != null ? null : OGSCWlpDevice.this.vitalDataCompletedCallback;
            final OGSCOnGetVitalDataResumeCallback rsmCallback = OGSCWlpDevice.this.vitalDataResumeCallback;
            final ErrorCode errorCode = OGSCWlpDevice.this.lastResult;
            // This is a reference to the live resume list, not a snapshot, so later changes to it
            // are visible when the runnable runs.
            final ArrayList<OGSCResume> arrayList = OGSCWlpDevice.this.resumeList;
            final Bundle bundle = vitalDataBundle;
            final OCLTimeSetting timeSetting = OGSCWlpDevice.this.timeSetting;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    reportCompletion(callback, rsmCallback, arrayList, errorCode, bundle, timeSetting);
                }
            };
            if (OGSCWlpDevice.this.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
        }

        private void reportCompletion(OGSCOnGetVitalDataCompletedCallback callback, OGSCOnGetVitalDataResumeCallback rsmCallback, ArrayList<OGSCResume> resumeList, ErrorCode errorCode, Bundle bundle, OCLTimeSetting timeSetting) {
            if (callback == null && rsmCallback == null) {
                DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onFinishReadMeasurement", eLogKind.M, "callback is null.");
            } else if (rsmCallback != null) {
                DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.S, resumeList, ",", Boolean.TRUE, ",", errorCode);
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.M, "VitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex), ",LostVitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.retryCount));
                rsmCallback.onGetVitalDataCompleted(resumeList, bundle, true, errorCode);
                DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.E);
            } else if (callback != null) {
                DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.S, timeSetting, ",", Boolean.TRUE, ",", errorCode);
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.M, "VitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex), ",LostVitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.retryCount));
                callback.onGetVitalDataCompleted(bundle, timeSetting, true, errorCode);
                DebugLog.logDebug("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onFinishReadMeasurement", eLogKind.M, "callback.onGetVitalDataCompleted is no response.");
            }
        }
    };
    public final EventHandler deviceSettingHandler = new EventHandler() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Values must be, in order, the block index list, the setting bundle, the time setting
            // and the callback; otherwise nothing is stored.
            if (!StateMachine.matchesTypes(new Class[]{ArrayList.class, Bundle.class, OCLTimeSetting.class,
                    OGSCOnSetDeviceSettingCallback.class}, a_values)) {
                return;
            }

            OGSCWlpDevice.this.blockIndexes = (ArrayList) a_values[0];
            OGSCWlpDevice.this.settingBundle = (Bundle) a_values[1];
            OGSCWlpDevice.this.timeSetting = (OCLTimeSetting) a_values[2];
            OGSCWlpDevice.this.setDeviceSettingCallback = (OGSCOnSetDeviceSettingCallback) a_values[3];

            // Pending ids, when set, take precedence over the indexes passed in.
            if (null != OGSCWlpDevice.this.pendingIds) {
                OGSCWlpDevice.this.blockIndexes = OGSCWlpDevice.this.pendingIds;
            }
        }
    };

    public final EventHandler updateDeviceSettingHandler = new EventHandler() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // sendBuffer must be non-empty because it is the fallback source for the write index
            // below.
            if (null == OGSCWlpDevice.this.deviceBundle || OGSCWlpDevice.this.deviceBundle.isEmpty()
                    || null == OGSCWlpDevice.this.sendBuffer || 0 == OGSCWlpDevice.this.sendBuffer.length) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "readIndex is null.");
                return;
            }

            // Created here so the per-block writes below always have a bundle to store into.
            if (null == OGSCWlpDevice.this.settingBundle) {
                OGSCWlpDevice.this.settingBundle = new Bundle();
            }

            OGSCWlpDevice.updateSettingWithDCI(OGSCWlpDevice.this);

            if (null != OGSCWlpDevice.this.timeSetting) {
                OGSCWlpDevice.this.guard.getClass();
                Bundle commandConfig = OGSCWlpDevice.this.commandConfig;
                boolean definedExplicitly = commandConfig.getBoolean("adjust_updateTime_support");
                Bundle timestampBundle;
                if (definedExplicitly) {
                    Calendar baseTime = OGSCWlpDevice.this.timeSetting.getSetTime();
                    int adjustMillis = 1000;
                    if (null != OGSCWlpDevice.this.preferences) {
                        int totalAdjust = 0;
                        final int maxCount = 5;
                        int counter = 0;

                        // Average the stored time setting differences, stopping at the first missing entry
                        while (counter < maxCount) {
                            String key = String.format(Locale.US, "time_setting_diff_%d", counter);
                            long storedValue = OGSCWlpDevice.this.preferences.getLong(key, -1L);
                            if (0 > storedValue) {
                                break;
                            }
                            totalAdjust += (int) storedValue;
                            ++counter;
                        }

                        // A total of zero, or no stored entries, keeps the 1000 ms default; any
                        // average is capped at 5000 ms.
                        if (0 < totalAdjust && 0 < counter) {
                            adjustMillis = totalAdjust / counter;
                            if (5000 < adjustMillis) {
                                adjustMillis = 5000;
                            }
                        }
                    }

                    String timeText;
                    if (null == baseTime) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getTimeStringWithDateOffsetMsec", DebugLog.eLogKind.M, "date error");
                        timeText = null;
                    } else {
                        Calendar adjusted = (Calendar) baseTime.clone();
                        // Calendar field 14 is MILLISECOND and 13 is SECOND, so the sent time is
                        // the set time plus the averaged delay plus one second; with a 2000 ms
                        // average it runs 3 s ahead.
                        adjusted.add(14, adjustMillis);
                        adjusted.add(13, 1);
                        // Fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
                        // HOUR_OF_DAY, MINUTE and SECOND; MONTH is zero-based, hence the +1. The
                        // result is 14 digits: four for the year, then two each for month, day,
                        // hour, minute and second.
                        timeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                                adjusted.get(1),
                                adjusted.get(2) + 1,
                                adjusted.get(5),
                                adjusted.get(11),
                                adjusted.get(12),
                                adjusted.get(13));
                        // Only the offset branch records the adjusted time; the other branch
                        // leaves calendar unchanged.
                        OGSCWlpDevice.this.calendar = adjusted;
                    }

                    // When the set time is missing the bundle still goes ahead, with null as its
                    // data.
                    timestampBundle = new Bundle();
                    timestampBundle.putString("data", timeText);
                    timestampBundle.putInt("exponent", 0);
                    timestampBundle.putInt("unit", 0);
                } else {
                    Calendar baseTime = OGSCWlpDevice.this.timeSetting.getSetTime();
                    String formatted;
                    if (null == baseTime) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getTimeStringWithDate", DebugLog.eLogKind.M, "date error");
                        formatted = null;
                    } else {
                        Calendar adjusted = (Calendar) baseTime.clone();
                        adjusted.add(13, 1);
                        formatted = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                                adjusted.get(1),
                                adjusted.get(2) + 1,
                                adjusted.get(5),
                                adjusted.get(11),
                                adjusted.get(12),
                                adjusted.get(13));
                    }

                    timestampBundle = new Bundle();
                    timestampBundle.putString("data", formatted);
                    timestampBundle.putInt("exponent", 0);
                    timestampBundle.putInt("unit", 0);
                }

                Bundle settingInfo = null;
                Bundle equipmentSegment = OGSCWlpDevice.this.deviceBundle.containsKey("0")
                        ? OGSCWlpDevice.this.deviceBundle.getBundle("0") : null;
                if (null == equipmentSegment) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getNowDateFromEquipmentSettingInfo", DebugLog.eLogKind.M, "settingInfo error");
                } else {
                    String settingKey = Integer.toHexString(0x1001);
                    if (equipmentSegment.containsKey(settingKey)) {
                        settingInfo = equipmentSegment.getBundle(settingKey);
                    }
                }

                Bundle permissionBundle = OGSCWlpDevice.this.deviceBundle.getBundle("0");
                int dstControlFlag = 0;
                if (null != permissionBundle) {
                    Bundle authBundle = permissionBundle.getBundle("f");
                    if (null != authBundle) {
                        dstControlFlag = OGSCWlpDevice.this.getIntOrDefault(authBundle, "data", 0);
                    }
                }

                int result;
                // A flag of 1 skips the analyzer check and always writes the time; otherwise
                // result 0 writes it, 1 marks the time as not set, and any other value marks it
                // set without writing.
                if (1 == dstControlFlag) {
                    result = 0;
                } else {
                    // Elapsed time since startNanos, floored at zero and truncated to whole
                    // seconds; 2,500,000,000 ns gives 2.
                    long elapsed = System.nanoTime() - OGSCWlpDevice.this.startNanos;
                    long elapsedSeconds = 0 < elapsed ? elapsed / 1000000000L : 0L;
                    result = OGSCWlpDevice.this.memoryMapAnalyzer.canUpdateDate(timestampBundle, settingInfo, elapsedSeconds);
                }

                if (0 != result) {
                    if (1 == result) {
                        OGSCWlpDevice.this.timeSetting.setIsSetting(false);
                    } else {
                        OGSCWlpDevice.this.timeSetting.setIsSetting(true);
                    }
                } else {
                    // toHexString yields lowercase digits, so this key is "100e", not "100E".
                    String dateKey = Integer.toHexString(0x100E);
                    if (null != OGSCWlpDevice.this.settingBundle) {
                        Bundle segmentBundle = OGSCWlpDevice.this.settingBundle.getBundle("0");
                        // Bundle.clone is shallow: the segment's top-level map is copied, then put
                        // back under "0" with the date entry added.
                        Bundle segmentClone = null != segmentBundle ? (Bundle) segmentBundle.clone() : new Bundle();
                        segmentClone.putBundle(dateKey, timestampBundle);
                        OGSCWlpDevice.this.settingBundle.putBundle("0", segmentClone);
                    }
                    OGSCWlpDevice.this.timeSetting.setIsSetting(true);
                }
            }

            OGSCWlpDevice.this.guard.getClass();
            ArrayList<Integer> targetIndexes = new ArrayList<>();
            // With no explicit indexes, blocks are scanned from 1 (block 0 is never included) and
            // the scan stops at the first block with no items, so any block after a gap is
            // skipped.
            if (null == OGSCWlpDevice.this.blockIndexes) {
                // Collect every block index from 1 upward that still has setting items
                for (Integer blockIndex = 1; 0 != OGSCWlpDevice.this.memoryMapAnalyzer.getVitalDataIndexIDsByUser(blockIndex.intValue()).size();
                        blockIndex = blockIndex.intValue() + 1) {
                    targetIndexes.add(blockIndex);
                }
            } else {
                targetIndexes = OGSCWlpDevice.this.blockIndexes;
            }

            // Formats 36 as four lowercase hex digits, giving the key "0024".
            String flagKey = String.format(Locale.US, "%04x", 36);
            for (Integer blockIndex : targetIndexes) {
                String blockKey = blockIndex.toString();
                Bundle blockBundle = OGSCWlpDevice.this.settingBundle.getBundle(blockKey);
                if (null == blockBundle) {
                    blockBundle = new Bundle();
                }
                // Every target block gets this entry set to "1", whether or not the block had
                // settings before.
                Bundle flagBundle = new Bundle();
                flagBundle.putString("data", "1");
                flagBundle.putInt("exponent", 0);
                flagBundle.putInt("unit", 0);
                blockBundle.putBundle(flagKey, flagBundle);
                OGSCWlpDevice.this.settingBundle.putBundle(blockKey, blockBundle);
            }

            // A copy is written into, so checkMask only changes after both the index write and the
            // checksum succeed; a failure leaves the previous mask in place.
            byte[] indexMask = (null != OGSCWlpDevice.this.checkMask) && (0 != OGSCWlpDevice.this.checkMask.length)
                    ? (byte[]) OGSCWlpDevice.this.checkMask.clone()
                    : (byte[]) OGSCWlpDevice.this.sendBuffer.clone();

            Bundle encoded = BundleUtil.copy(OGSCWlpDevice.this.settingBundle);
            ErrorCode writeError = OGSCWlpDevice.this.memoryMapAnalyzer.setSettingInfoWriteIndex(indexMask, encoded);
            if (!writeError.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set writeIndex.", " errorCode:", writeError);
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", writeError);
            } else {
                ErrorCode checksumError = OGSCWlpDevice.this.memoryMapAnalyzer.writeIndexChecksum(indexMask);
                if (!checksumError.isZero()) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set checkSum.", " errorCode:", checksumError);
                    sendEvent("INNER_EVT_COMMUNICATE_ERROR", checksumError);
                } else {
                    OGSCWlpDevice.this.checkMask = indexMask;
                }
            }
        }
    };

    public final TimedEventHandler checksumHandler = new TimedEventHandler() {
        @Override
        public final void handle(final TimedEventHandler.TimerHandle a_Handle, final Object a_Sender, final Object... a_values) {
            // Sends whatever checkMask holds when the timer fires, which is the last mask that
            // passed the write and checksum steps.
            OGSCWlpDevice.writeIndexBinary(OGSCWlpDevice.this, OGSCWlpDevice.this.checkMask);
        }
    };

    public final EventHandler readSettingHandler = new EventHandler() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Replaces the whole setting bundle with the one parsed from the current mask.
            OGSCWlpDevice.this.settingBundle = OGSCWlpDevice.this.memoryMapAnalyzer.parseSettingInfo(OGSCWlpDevice.this.checkMask);
        }
    };

    public final EventHandler firmwareUpdateHandler = new EventHandler() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            final ArrayList<String> channels = new ArrayList<>();

            Bundle config = OGSCWlpDevice.this.commandConfig;

            // Without firmware support the check is still requested, with an empty channel list.
            if (config.getBoolean("firmware_update_support")) {
                channels.add(FirmwareKeys.FIRMWARE_KEY_PRIMARY);
                channels.add(FirmwareKeys.FIRMWARE_KEY_SECONDARY);
            }

            OGSCWlpDevice.this.scanDevice.getDeviceManager().getDeviceDetailsWithKey(OGSCWlpDevice.this.deviceDetailsListener, channels);
        }
    };

    public final EventHandler firmwareInfoHandler = new EventHandler() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Only stores the entry list and its callback; nothing is sent here.
            if (!StateMachine.matchesTypes(new Class<?>[]{ArrayList.class, NotificationSettingCallback.class},
                    a_values)) {
                return;
            }
            OGSCWlpDevice.this.firmwareList = (ArrayList<NotificationSettingItem>) a_values[0];
            OGSCWlpDevice.this.commandCallback = (NotificationSettingCallback) a_values[1];
        }
    };

    public final TimedEventHandler accessStartHandler = new TimedEventHandler() {
        @Override
        public final void handle(final TimedEventHandler.TimerHandle a_Handle, final Object a_Sender, final Object... a_values) {
            // Wait time defaults to 10 when the config has no value; Bundle.getInt returns 0 for a
            // missing retry count.
            int timeoutSeconds = OGSCWlpDevice.this.getWaitTime("func_ACCESS_START_BLE_VALUE_command", 10);
            Bundle config = OGSCWlpDevice.this.commandConfig;
            int retryCount = config.getInt("ogscWlCommandSendRetryCount");
            OhqSysCommand startCommand = new OhqSysCommand(timeoutSeconds, retryCount);
            startCommand.setCommandData(OhqSysCommand.createResetCommand());

            ErrorCode error = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, startCommand);
            if (!error.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "sendAccessStartBleValue", DebugLog.eLogKind.M, "fail send command.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", error);
                return;
            }

            // Access is marked started only after the reset command was sent without error.
            OGSCWlpDevice.setReadyFlag(OGSCWlpDevice.this, true);
        }
    };

    private static final String LOG_CLASS_NAME="[OGSC]";
    public byte[] p = null;     // お知らせ設定情報結果一時保存


    /*********************************************************************************
     * イベントハンドラ
     *********************************************************************************/

    // お知らせ設定

    public final EventHandler notifyCommandBuilder = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------
        @Override
        public void handle(Object sender, Object... args) {
            String methodName = "makeNotifyCommands";

            // Reset before building, so a failed build leaves no sysCommandList behind and
            // writeNotifySettingHandler reports NoNotifySettingCommands instead of sending an
            // older list.
            OGSCWlpDevice.this.sysCommandList = new ArrayList<>();
            boolean isSuccess = true;

            ArrayList<OhqSysCommand> commandList = this.makeNotificationSettingCommandList();
            if (commandList.isEmpty()) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                        "fail make notification command list.");
                isSuccess = false;
            } else {
                // From here on, the local commandList and sysCommandList refer to the same list,
                // so the loops below read identical contents.
                OGSCWlpDevice.this.sysCommandList = commandList;
            }

            if (isSuccess) {
                OGSCWlpDevice.this.sequenceNumber2 = 0;
                int commandParamLength = 0;
                // The checksum covers the bytes of every command, joined in the order they will be
                // sent. If the list fails to build, this block is skipped and sequenceNumber2
                // keeps its earlier value.
                for (OhqSysCommand command : commandList) {
                    commandParamLength += command.getCommandData().length;
                }
                byte[] param = new byte[commandParamLength];

                int index = 0;
                byte[] commandParam;
                for (OhqSysCommand command : OGSCWlpDevice.this.sysCommandList) {
                    commandParam = command.getCommandData();
                    System.arraycopy(commandParam, 0, param, index, commandParam.length);
                    index += commandParam.length;
                }
                OGSCWlpDevice.this.sequenceNumber2 = ChecksumCalculator.computeAlternateChecksum(param);
            }

        }

        // firmwareList must be non-null, because it is read without a check. An empty list still
        // produces sysCommandList 129 and 130, with an enable mask of 0.
        private ArrayList<OhqSysCommand> makeNotificationSettingCommandList() {
            String methodName = "createNotificationSettingCommandList";
            ArrayList<OhqSysCommand> ret = new ArrayList<>();
            OhqSysCommand command;

            // Each notification item takes a block of five command IDs starting at i*5+131: item 0
            // uses 132 and 133 for the identifier, 134 for the category and 135 for the priority
            // text, and item 1 continues at 137. The base ID itself is never sent. Commands 129
            // and 130 are added after all items.
            for (int i = 0; i < OGSCWlpDevice.this.firmwareList.size(); ++i) {
                // 通知項目ごとに5つのコマンドIDを割り当てる（識別子は+1,+2、カテゴリーは+3、優先順位テキストは+4）
                int baseCmdId = i * 5 + 131;
                NotificationSettingItem notifyItem = OGSCWlpDevice.this.firmwareList.get(i);

                // Identifierの作成
                ArrayList<OhqSysCommand> commandList = this.createSetIdentifierCommand(baseCmdId, notifyItem);
                // Any failed item returns an empty list, throwing away the sysCommandList already built,
                // so the caller gets either the whole set or nothing.
                if (commandList.isEmpty()) {
                    DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "fail create command of identifier.");
                    return new ArrayList<OhqSysCommand>();
                } else {
                    ret.addAll(commandList);
                }

                // カテゴリーの作成
                command = this.createSetCategoryCommand(baseCmdId + 3, notifyItem);

                if (command == null) {
                    DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                            "fail create command of category.");
                    return new ArrayList<>();
                } else {
                    ret.add(command);
                }

                // 優先順位テキストの作成
                command = this.createSetPriorityTextCommand(baseCmdId + 4, notifyItem);

                if (command == null) {
                    DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                            "fail create command of priorityText.");
                    return new ArrayList<>();
                } else {
                    ret.add(command);
                }
            }

            //　機種情報の作成
            // The machine-type entry (logged as tableInfo) is always sent as two zero bytes under
            // ID 129.
            command = OGSCWlpDevice.this.createSetBleValueCommand(129, new byte[]{0x00, 0x00});

            if (command == null) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                        "fail create command of tableInfo.");
                return new ArrayList<>();
            }
            ret.add(command);

            //　通知有効無効状態の作成
            int caluculatedData = 0;
            for (int i = 0; i < OGSCWlpDevice.this.firmwareList.size(); ++i) {
                NotificationSettingItem notifyItem = OGSCWlpDevice.this.firmwareList.get(i);
                // Bit i is set when item i is enabled, e.g. items [on, off, on] give 1 + 4 = 5.
                // Java uses only the low five bits of a shift count, so item 32 lands on the same
                // bit as item 0.
                caluculatedData += (notifyItem.isEnabled() ? 1 : 0) << i;
            }
            // The mask is sent under ID 130 in little-endian byte order.
            command = OGSCWlpDevice.this.createSetBleValueCommand(130,
                    DataConvert.int16ToBytes(caluculatedData, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN));

            if (command == null) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                        "fail create command of notifyEnable.");
                return new ArrayList<>();
            }
            ret.add(command);

            return ret;
        }


        private ArrayList<OhqSysCommand> createSetIdentifierCommand(int command, NotificationSettingItem notifyItem) {
            String methodName = "createSetIdentifierCommand";
            ArrayList<OhqSysCommand> ret = new ArrayList<>();

            boolean validate = this.isValidateSetIdentifierParam(command, notifyItem);
            if (!validate) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                        "argument is illegal");
                return ret;
            }

            try {
                // The identifier goes into a zero-filled 32-byte buffer that is sent as two
                // 16-byte halves (command+1, command+2). A positive number is written as decimal
                // ASCII, e.g. 42 gives "42" followed by 30 zero bytes. -1 writes the identifier
                // text. Zero or any other negative value sends all zeros. Identifier text that is
                // null or longer than 32 bytes is rejected and an empty list is returned.
                byte[] param = new byte[32];
                int identifierNumber = notifyItem.getIdentifierNumber();
                if (identifierNumber > 0) {
                    byte[] identifier = String.valueOf(identifierNumber).getBytes("US-ASCII");
                    System.arraycopy(identifier, 0, param, 0, identifier.length);
                } else if (identifierNumber == -1) {
                    String identifierText = notifyItem.getIdentifier();
                    byte[] identifier = identifierText == null ? null : identifierText.getBytes("US-ASCII");
                    if (identifier == null || identifier.length > param.length) {
                        DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                                "identifier is illegal.");
                        return new ArrayList<>();
                    }
                    System.arraycopy(identifier, 0, param, 0, identifier.length);
                }

                byte[] param1 = new byte[16];
                byte[] param2 = new byte[16];
                System.arraycopy(param, 0, param1, 0, 16);
                System.arraycopy(param, 16, param2, 0, 16);

                OhqSysCommand command1 = OGSCWlpDevice.this.createSetBleValueCommand(command + 1, param1);
                OhqSysCommand command2 = OGSCWlpDevice.this.createSetBleValueCommand(command + 2, param2);

                if (command1 == null || command2 == null) {
                    DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                            "fail create commend.");
                    return new ArrayList<>();
                }

                ret.add(command1);
                ret.add(command2);
            } catch (UnsupportedEncodingException e) {
                DebugLog.logErrorThrowable(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, e, e.getMessage());
                ret.clear();
            }

            return ret;
        }

        private boolean isValidateSetIdentifierParam(int command, NotificationSettingItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }


        private OhqSysCommand createSetCategoryCommand(int command, NotificationSettingItem notifyItem) {
            String methodName = "createSetCategoryCommand";
            boolean validate = this.isValidateSetCategoryParam(command, notifyItem);
            if (!validate) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "argument is illegal");
                return null;
            }

            // The category is sent as a single byte.
            byte[] param = new byte[]{notifyItem.getCategory()};

            return OGSCWlpDevice.this.createSetBleValueCommand(command, param);
        }


        private boolean isValidateSetCategoryParam(int command, NotificationSettingItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }


        private OhqSysCommand createSetPriorityTextCommand(int command, NotificationSettingItem notifyItem) {
            String methodName = "createSetPriorityTextCommand";
            boolean validate = this.isValidateSetPriorityTextParam(command, notifyItem);
            if (!validate) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M,
                        "argument is illegal");
                return null;
            }

            byte[] priorityText;
            try {
                priorityText = notifyItem.getPriorityText().getBytes("US-ASCII");
            } catch (Exception e) {
                DebugLog.logErrorThrowable(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, e, e.getMessage());
                return null;
            }
            // The priority text is zero-padded to 16 bytes. Text longer than 16 bytes makes
            // arraycopy throw outside the try. A null text is caught above and returns null.
            byte[] param = new byte[16];
            if (priorityText.length != 0) {
                System.arraycopy(priorityText, 0, param, 0, priorityText.length);
            }

            return OGSCWlpDevice.this.createSetBleValueCommand(command, param);
        }

        private boolean isValidateSetPriorityTextParam(int command, NotificationSettingItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }
    };

    public final TimedEventHandler writeNotifySettingHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void handle(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            final String methodName = "writeNotifySetting";

            // Only an empty list at the start is an error. Emptying the list inside the loop is
            // the normal end.
            if (sysCommandList.isEmpty()) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "no mNotifySettingCommands.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ResultFactory.createWithMessage(1, "NoNotifySettingCommands OGSCWlpDevice.writeNotifySetting"));
                return;
            }

            while (true) {
                if (handle.isCancelled()) {
                    break;
                }
                if (sysCommandList.isEmpty()) {
                    break;
                }

                // Commands are taken from the head as they are sent. After a cancel, the unsent
                // ones stay in sysCommandList. After a failed send, the failed command is already
                // gone.
                OhqSysCommand command = sysCommandList.remove(0);
                ErrorCode result = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, command);
                if (!result.isZero()) {
                    DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "fail send command.");
                    sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                    break;
                }
            }

        }
    };

    public final EventHandler setNotifySettingCallback = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            // Callback and result are captured now, so later changes to these fields do not affect
            // the posted call. With no handler, the callback is not delivered at all.
            final NotificationSettingCallback callback = commandCallback;
            final ErrorCode result = lastResult;

            Runnable loopjob = () -> runSetNotifyCallback(callback, result);
            if (handler != null) {
                handler.post(loopjob);
            }

        }

        private void runSetNotifyCallback(NotificationSettingCallback callback, ErrorCode result) {
            String methodName = "onSetNotifySetting";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.S;
            if (callback != null) {
                DebugLog.logInfo(LOG_CLASS_NAME,logTag, "callback.onSetNotificationSetting", eLoginfo, result);
                callback.onSetNotificationSetting(result);
                DebugLog.logInfo(LOG_CLASS_NAME,logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "callback is null.");
            }
        }
    };


    // シングルタスク操作

    /**
     * タスクコマンドとコールバックの保持
     */
    public final EventHandler taskReceiveHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            // When the argument types do not match, the previously stored binary and callback stay
            // in place.
            if(!StateMachine.matchesTypes(new Class<?>[]{byte[].class,DeviceRequestHandler.class}, args)){
                return;
            }
            OGSCWlpDevice.this.pendingData = (byte[]) args[0];
            taskCallback = (DeviceRequestHandler) args[1];

        }
    };

    /**
     * タスクコマンド送信操作
     */
    public final TimedEventHandler sendSingleTaskHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void handle(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            final String methodName = "sendSingleTaskCommand";

            // コマンドの生成
            SendCommand command = this.createTaskCommand(OGSCWlpDevice.this.pendingData);
            // コマンドの送信
            ErrorCode result = OGSCWlpDevice.this.sendWlCommand(command);
            if (!result.isZero()) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "fail send command.");
                sendEvent(
                        "INNER_EVT_COMMUNICATE_ERROR",
                        result);
                return;
            }

        }


        private SendCommand createTaskCommand(byte[] command) {
            final String methodName = "createTaskCommand";

            // Returns null when no task binary has been stored through taskReceiveHandler.
            byte[] param = command;
            SendCommand ret = null;
            if (param == null) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "taskCommand binary is null.");
            } else {
                final int waitTime = getWaitTime("func_SINGLE_TASK_command", 5);
                ret = new SendCommand(waitTime, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                ret.setData(param);

            }

            return ret;
        }
    };


    /**
     * フレーム長変更エラー
     */
    public final EventHandler frameLengthErrorHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            OGSCWlpDevice.this.lastResult = ResponseResultFactory.createWithMessage(4,
                    "WlBlockLengthChanged OGSCWlpDevice.issueFrameLengthErrorEvent");
            // lastResult is set first so that handlers of this event can read the cause. The
            // explicit one-element array passes a single null argument; passing a bare null would
            // make args itself null.
            sendEvent("INNER_EVT_WL_COM_RES_ERROR", new Object[]{null});

        }
    };

    /**
     * タスクコマンド送信通知
     */
    public final EventHandler sendTaskHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            if(!StateMachine.matchesTypes(new Class<?>[]{ErrorCode.class,SendCommand.class}, args)){
                return;
            }

            // Captured before posting, so a new task callback stored later does not receive this
            // response. A null command delivers null response data.
            final DeviceRequestHandler callback = taskCallback;
            final ErrorCode result = (ErrorCode) args[0];
            final SendCommand command = (SendCommand) args[1];
            final byte[] commandData = command == null ? null : command.getResponseData();
            OGSCWlpDevice.postToHandler(OGSCWlpDevice.this, () -> runTaskCallback(callback, commandData, result));

        }

        private void runTaskCallback(DeviceRequestHandler callback, byte[] command, ErrorCode result) {
            String methodName = "onSendTaskCommand";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.S;
            if (callback != null) {
                DebugLog.logInfo(LOG_CLASS_NAME,logTag, "callback.onReceiveTaskCommand", eLoginfo, command, ",", result);
                callback.onReceiveTaskCommand(command, result);
                DebugLog.logInfo(LOG_CLASS_NAME,logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "callback is null.");
            }
        }
    };


    /**
     * シングル送信時の次のタスク処理の開始
     */
    public final EventHandler processNextTaskHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            // The sending flag is cleared first. It is set again only when the next queued command
            // has type 0, 3 or 15, and stays false when the queue is empty.
            OGSCWlpDevice.setBusy(OGSCWlpDevice.this, false);
            SendCommand command = null;
            synchronized (OGSCWlpDevice.this.commandList) {
                // キューが空の場合
                if (OGSCWlpDevice.this.commandList.size() == 0) {
                    return;
                }
                // The command is read but left in the queue, so the item stays queued.
                command = OGSCWlpDevice.this.commandList.get(0);        // キューの先頭から取得
            }

            if (command != null) {
                switch (command.getCommandType()) {
                    case 3:
                    case 0:
                    case 15:
                        OGSCWlpDevice.setBusy(OGSCWlpDevice.this, true);

                        break;
                }
            }

        }

    };


    // 機器操作

    /**
     * コマンドキューをクリアする
     */
    public final EventHandler clearQueuesHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void handle(Object sender, Object... args) {

            // Each queue is locked on its own, so the two clears are not one atomic step. The
            // scanDevice's sender queue is cleared last, with no lock held here.
            synchronized (OGSCWlpDevice.this.commandList) {
                OGSCWlpDevice.this.commandList.clear();                // コマンドキューの操作
            }

            synchronized (OGSCWlpDevice.this.commandQueue) {
                OGSCWlpDevice.this.commandQueue.clear();                // コマンドキューの操作
            }

            scanDevice.getDeviceManager().clearReqCommandList();

        }

    };


    public final TimedEventHandler sendAccessEndHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void handle(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            String methodName = "sendAccessEndBleValue";

            // コマンドの生成
            OhqSysCommand command = null;
            int waitTime = OGSCWlpDevice.this.getWaitTime("func_ACCESS_END_BLE_VALUE_command", 10);    // コマンドタイムアウトの設定
            command = new OhqSysCommand(waitTime, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            byte[] param = OhqSysCommand.createParamCommand(
                    (byte) 0x80, (byte) 0x82);
            command.setCommandData(param);

            // コマンドの送信
            ErrorCode result = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, command);
            if (!result.isZero()) {
                DebugLog.logError(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.M, "fail send command.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                return;
            }

            // Access state is cleared only after a successful send. On failure it stays as it was,
            // and an error event is raised instead.
            OGSCWlpDevice.setReadyFlag(OGSCWlpDevice.this, false);
        }
    };

    public final TimedEventHandler checkAccessHandler = new TimedEventHandler() {

        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void handle(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {

            // A failed result ends the handler here without raising an event of its own.
            ErrorCode result = OGSCWlpDevice.sendAccessEndCommand(OGSCWlpDevice.this, handle);
            if (!result.isZero()) {
                return;
            }
            if (handle.isCancelled()) {
                return;
            }

        }
    };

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
        public final void handle(Object event, Object... args) {
            // When isConnectionReady reports false, no callback is delivered for this event.
            if (!OGSCWlpDevice.hasPendingData(OGSCWlpDevice.this)) {
                return;
            }

            final Bundle setDeviceSettingBundle;
            // Callers get a settings bundle only on success with stored settings; otherwise they
            // receive null.
            if (lastResult.isZero() && settingBundle != null) {
                setDeviceSettingBundle = OGSCWlpDevice.filterBlockBundle(OGSCWlpDevice.this, BundleUtil.copy(settingBundle));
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

    public final ConditionGuard keepConnectionCheck = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object ... args) {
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

            if (!OGSCWlpDevice.this.lastResult.isZero()) {
                return ret;
            }

            ret = true;
            return ret;
        }
    };

    public final ConditionGuard wlIdCheck = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object ... args) {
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


    public final ConditionGuard queuesEmptyCheck = new ConditionGuard() {

        @Override
        public final boolean check(Object event, Object ... args) {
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

    public final ConditionGuard statusCheck = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object ... args) {
            boolean ret = false;

            // Any argument list whose first value is not an Integer evaluates to false.
            if (!StateMachine.matchesTypes(new Class[]{Integer.class}, args)) {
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
        public final boolean check(Object event, Object ... args) {
            return OGSCWlpDevice.this.scanDevice.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR;
        }
    };

    public final IntProvider cancelDelayProvider = new IntProvider() {
        @Override
        public final int get() {
            // Falls back to 0 when the key is missing.
            return OGSCWlpDevice.this.commandConfig.getInt("ogscConnectionCancelDelayTime", 0);
        }
    };

    public final IntProvider authTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            // Bundle.getInt gives 0 for a missing key. Zero and negative values both become -1, so
            // only a positive timeout passes through.
            int authTimeout = OGSCWlpDevice.this.deviceSettings.getInt("ogscAuthenticationTimeout");
            int timeout = -1;
            if (authTimeout > 0) {
                timeout = authTimeout;
            }

            return timeout;
        }
    };

    /**
     * The default is the analyzer's highest sequence number plus one, for example 7 gives 8. A
     * value stored for the record's user replaces it when it parses to zero or more. For example,
     * "3" gives 3, while "-1" keeps 8.
     */
    /**
     * One record of a vital data index in the form the app reads: under the user id of the index
     * (of its main index for a sub index), each item of the index's convert format parsed from
     * the record ("endDate" as text, "sequenceNo" as a number, the others as {measurement,
     * exponent, unit}), with the record's place in the read ("totalNo", "ordinalNo"). A sub index
     * adds its items to the main record's bundle given as previous. ok[0] turns false when an
     * item cannot be read.
     */
    public final Bundle parseVitalData(WlpMeasurement.Snapshot snapshot, Bundle previous, Boolean[] ok) {
        Bundle format = memoryMapAnalyzer.vitalDataIndexBundle.getBundle(String.format(Locale.US, "vitalDataIndex%d", snapshot.index));
        Bundle baseFormat = memoryMapAnalyzer.vitalDataIndexBundle.getBundle(String.format(Locale.US, "vitalDataIndex%d",
                memoryMapAnalyzer.getBaseVitalDataIndex(snapshot.index)));
        if (format == null || baseFormat == null || snapshot.data == null) {
            ok[0] = false;
            return null;
        }
        Bundle result = previous != null ? previous : new Bundle();
        String userKey = Integer.toString(baseFormat.getInt("userID", 0));
        Bundle record = result.getBundle(userKey);
        if (record == null) {
            record = new Bundle();
            result.putBundle(userKey, record);
        }
        for (String key : format.keySet()) {
            if (!(format.get(key) instanceof Bundle)) {
                continue;
            }
            Bundle item = format.getBundle(key);
            Bundle value = memoryMapAnalyzer.parseMeasurementValue(item, snapshot.data);
            if (value == null) {
                ok[0] = false;
                return null;
            }
            if (key.equals("endDate")) {
                record.putString("endDate", Long.toString(value.getLong("measurement")));
            } else if (key.equals("sequenceNo")) {
                record.putInt("sequenceNo", (int) value.getLong("measurement"));
            } else {
                record.putBundle(key, value);
            }
        }
        if (previous == null) {
            record.putInt("totalNo", currentIndex);
            record.putInt("ordinalNo", currentTransferIndex + retryCount + 1);
        }
        return result;
    }

    public static int getNextVitalDataIndex(final OGSCWlpDevice scanDevice, int seq) {
        int nextIndex = scanDevice.memoryMapAnalyzer.getMaxSequenceNumber(seq) + 1;

        if (scanDevice.pendingBundle != null) {
            MemoryMapAnalyzer analyzer = scanDevice.memoryMapAnalyzer;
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
                Bundle userBundle = scanDevice.pendingBundle.getBundle(String.format(Locale.US, "%d", Integer.valueOf(userId)));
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

    //************************************************************************
    // method:getFullDeviceDefinition
    // 機器の定義をパースし、ポインタの最大・最小値などといった定義を追加する。
    // param:bundle
    // return:bundle
    //************************************************************************
    public static Bundle getFullDeviceDefinition(OGSCWlpDevice device, Bundle definition) {
        // Fills in memory_map defaults as strings and never overwrites a key the definition
        // already has. The model bundle is changed in place, memory_map is replaced by an extended
        // copy, and the same definition object is returned. Returns null when model or memory_map
        // is missing.
        String methodName = "getFullDeviceDefinition";
        Bundle result;
        Locale locale = Locale.US;

        Bundle model = definition.getBundle("model");
        Bundle memoryMap;
        String key;
        if (model == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "model section is null.");
        } else {
            memoryMap = definition.getBundle("memory_map");
            if (memoryMap == null) {
                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "memoryMap section is null.");
            } else {
                result = new Bundle(memoryMap);
                Bundle ogscParam = definition.getBundle("ogsc_parameter");
                if (ogscParam == null) {
                    ogscParam = new Bundle();
                }
                int count = 0;
                // Counts data_1_address, data_2_address and so on, stopping at the first gap. Keys
                // for data_1 and data_3 without data_2 count as 1.
                for (int i = 1; true; i += 1) {
                    key = String.format(locale, "data_%d_address", i);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    count++;
                }
                // With no data addresses the key stays unset, and selectMemoryMapSection then
                // rejects the map unless the definition supplied it.
                if (count > 0) {
                    if (!memoryMap.containsKey("index_num_of_datatypes")) {
                        result.putString("index_num_of_datatypes", Integer.toString(count));
                    }
                }
                int dataNum;
                int pointerSize = 6;
                int checkPatternSize = 2;
                int indexNumOfBlock;
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_data_num_of_memories", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    String key2 = String.format(locale, "index_%d_data_pointer_min", index);
                    if (!memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(0));
                    }
                    key2 = String.format(locale, "index_%d_data_pointer_max", index);
                    // Pointers run from 0 to count - 1, so 100 memories give a max of "99". A
                    // count of 0, or one that is missing or unreadable and falls back to -1,
                    // leaves the max unset.
                    dataNum--;
                    if ((dataNum >= 0) && !memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(dataNum));
                    }
                }
                // One shared byte offset is the default for both the read and the write offset. A
                // negative or unreadable offset adds neither.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_data_pointer_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        key = String.format(locale, "index_%d_data_pointer_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                        key = String.format(locale, "index_%d_data_pointer_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                    }
                }
                // Same defaulting as above, for the unsent-count offset.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_num_of_unsend_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        key = String.format(locale, "index_%d_num_of_unsend_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                        key = String.format(locale, "index_%d_num_of_unsend_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                    }
                }
                // Same defaulting again, for the sequence number offset.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_sequence_number_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        String valueStr = Integer.toString(dataNum);
                        key = String.format(locale, "index_%d_sequence_number_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, valueStr);
                        }
                        key = String.format(locale, "index_%d_sequence_number_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, valueStr);
                        }
                    }
                }
                // Each block's address offset defaults to the sum of the sizes of the blocks
                // before it. For example, sizes 4, 8 and 2 give offsets 0, 4 and 12. dataNum is
                // reused here as that running sum, and blocks are counted from 1 up to the first
                // missing size.
                int indexNumOfDataType = 0;
                dataNum = 0;
                for (indexNumOfBlock = 1; true; indexNumOfBlock += 1) {
                    key = String.format(locale, "index_setting_info_block_%d_size", indexNumOfBlock);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    int blockSize = device.getIntOrDefault(memoryMap, key, -1);
                    String key2 = String.format(locale, "index_setting_info_block_%d_address_offset", indexNumOfBlock);
                    if (blockSize >= 0 && !memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(dataNum));
                    }
                    dataNum += blockSize;
                    indexNumOfDataType++;
                }
                // indexNumOfDataType holds the number of blocks found here.
                if (indexNumOfDataType > 0) {
                    if (!memoryMap.containsKey("index_setting_info_num_of_blocks")) {
                        result.putString("index_setting_info_num_of_blocks", Integer.toString(indexNumOfDataType));
                    }
                }
                // The defaults are 6 for header size, 2 for check size and 1 for word size.
                // Because word size is filled here, the default of 2 in selectMemoryMapSection
                // applies only to maps that did not pass through this step.
                if (!memoryMap.containsKey("data_response_header_size")) {
                    result.putString("data_response_header_size", Integer.toString(pointerSize));
                }
                if (!memoryMap.containsKey("data_response_check_size")) {
                    result.putString("data_response_check_size", Integer.toString(checkPatternSize));
                }
                if (!memoryMap.containsKey("word_size_in_bytes")) {
                    result.putString("word_size_in_bytes", Integer.toString(1));
                }
                // The delay is copied from ogsc_parameter into model only when model has none. It
                // is rewritten as an integer string, with -1 as the fallback when it does not
                // parse.
                if (ogscParam.containsKey("ogscConnectionCancelDelayTime")
                        && !model.containsKey("ogscConnectionCancelDelayTime")) {
                    model.putString("ogscConnectionCancelDelayTime", Integer.toString(device.getIntOrDefault(ogscParam, "ogscConnectionCancelDelayTime", -1)));
                }
                definition.putBundle("model", model);
                definition.putBundle("memory_map", result);
                return definition;
            }
        }
        return null;
    }

    /**
     * Only a 16-byte input is accepted. Its first 14 bytes become a 28-character hex string and
     * the last 2 bytes are dropped. Null or any other length gives an empty string.
     */
    public static String getProductIndexString(OGSCWlpDevice device, byte[] rawdata) {
        String methodName = "getProductIndexStringWithData";
        String result = "";
        if ((rawdata == null) || (rawdata.length != 16)) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "data error");
        } else {
            byte[] index = new byte[14];
            System.arraycopy(rawdata, 0, index, 0, index.length);
            result = DataConvert.bytesToHex(index);
        }
        return (result);
    }

    /**
     * Sends the end command that closes the session, ENDOK on success and ENDERR otherwise. When
     * time adjustment is supported, it first records the time-setting difference and may set a
     * wait on the timer.
     */
    public static ErrorCode sendAccessEndCommand(OGSCWlpDevice device, TimedEventHandler.TimerHandle timerHandle) {
        String methodName = "sendAccessEndCommand";

        ErrorCode result = ResultFactory.create(0);
        if (device.commandConfig.getBoolean("adjust_updateTime_support")) {
            device.guard.getClass();
            // 時刻合わせ時の時間差を保存
            if ((device.timeSetting != null)
                    && (device.timeSetting.getSetTime() != null)
                    && (device.preferences != null)) {
                // Milliseconds elapsed between when the time was set and now, kept in a ring of
                // five preference slots, time_setting_diff_0 to time_setting_diff_4.
                long timeInMillis;
                timeInMillis = Calendar.getInstance().getTimeInMillis()
                        - device.timeSetting.getSetTime().getTimeInMillis();
                int fix_time_setting_diff_Index_No
                        = device.preferences.getInt("time_setting_diff_Index_No",0);
                String timeSettingDiffXX
                        = String.format(Locale.US,"time_setting_diff_%d",
                        fix_time_setting_diff_Index_No);
                SharedPreferences.Editor ed  // 値の保存の準備
                        = device.preferences.edit();
                ed.putLong(timeSettingDiffXX,timeInMillis); // 値の保存
                // This apply already persists the difference. The second apply below persists the
                // same edit again, together with the advanced index.
                ed.apply(); // 値の保存
                // インデックスを1繰り上げ
                fix_time_setting_diff_Index_No
                        = (fix_time_setting_diff_Index_No+1)%5;
                // The index wraps after 4, so a sixth recording overwrites slot 0 again.
                ed.putInt("time_setting_diff_Index_No",
                        fix_time_setting_diff_Index_No);
                ed.apply();

            }
            // -1 means no wait, and it stays so when there is no time setting or calendar.
            long deltaTime = -1L;
            device.guard.getClass();
            if ((device.timeSetting != null) && (device.calendar != null)) {
                // time left until the set time's whole second, less 100 ms, at most 5000 ms
                deltaTime = device.calendar.getTimeInMillis() / 1000L * 1000L - Calendar.getInstance().getTimeInMillis() - 100L;
                // Example: a set time of 12:00:03.700 is truncated to 12:00:03.000. If it is now
                // 12:00:01.200, the wait is 1800 - 100 = 1700 ms.
                if (deltaTime >= 5000L) {
                    deltaTime = 5000L;
                }
            }
            // A zero or negative wait, for example when that second has already passed, leaves the
            // timer untouched.
            if (0L < deltaTime) {
                timerHandle.waitMillis(deltaTime);
                // If the handle is cancelled during the wait, the method returns
                // success and this call does not send the end command.
                if (timerHandle.isCancelled()) {
                    return (result);
                }
            }
        }


        //end commandの送信
        //send end command
        byte[] cmdData = null;
        int waitTime = 0;
        //OKだった場合
        //in case of OK
        if ((device.lastResult.isZero())
                && (device.connectionType != 2)) {
            // ENDOK is chosen only if lastResult is zero and connectionType is not 2.
            // Both branches pass 10 as the default wait time.
            waitTime = device.getWaitTime("func_ENDOK_command", 10);
            cmdData = SendCommand.createEndOkCommand(true);
        } else {
            waitTime = device.getWaitTime("func_ENDERR_command", 10);
            cmdData = SendCommand.createEndErrCommand(true);
        }
        // Bundle.getInt yields 0 when the model has no retry count.
        int rsmCount = device.commandConfig.getInt("ogscWlCommandSendRetryCount");
        SendCommand endCommand = new SendCommand(waitTime, rsmCount);
        endCommand.setData(cmdData);


        // currentCommand is updated only when the send succeeds. On failure, the error event is
        // raised and the failing code is returned.
        result = device.sendWlCommand(endCommand);
        if (!result.isZero()) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "fail send command.");
            //送信失敗
            //send command fail
            device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        }
        else {
            device.currentCommand = endCommand;
            return (result);
        }
        return (result);
    }

    /**
     * Returns error code 2 for a null command. A command is queued only after the sender accepted
     * it, so a failed send leaves the queue unchanged.
     */
    public static ErrorCode sendSysCommand(OGSCWlpDevice device, OhqSysCommand cmd) {
        String methodName = "sendSysCommand";
        ErrorCode result = null;
        if (cmd == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "sysCommand is null.");
            result = ResultFactory.createWithMessage(2, "SysCommandIsNULL OGSCWlpDevice.sendSysCommand");
        } else {
            result = device.scanDevice.getDeviceManager().sendSysCommand(cmd);
            if (result.isZero()) {
                synchronized (device.commandQueue) {
                    device.commandQueue.add(cmd);
                }
            }
        }
        return (result);
    }

    /**
     * Returns a copy of memory_map whose string values are validated and turned into ints. Any
     * invalid required value logs a warning and yields null, and the definition itself is not
     * changed.
     */
    public static Bundle selectMemoryMapSection(OGSCWlpDevice device, Bundle definition) {
        String methodName = "selectMemoryMapSection";
        Bundle mm = definition.getBundle("memory_map");
        if (mm == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "memoryMap section is null.");
        } else {
            Bundle cloneMm = new Bundle(mm);

            // The word size defaults to 2 when absent and must be positive.
            int wordSizeInBytes = device.getIntOrDefault(mm, "word_size_in_bytes", 2);
            if (wordSizeInBytes <= 0) {
                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "wordSizeInBytes error.");
            } else {
                cloneMm.putInt("word_size_in_bytes", wordSizeInBytes);
                int dataTypeNum = device.getIntOrDefault(mm, "index_num_of_datatypes", -1);
                if (dataTypeNum < 0) {
                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "data type num error.");
                } else {
                    cloneMm.putInt("index_num_of_datatypes", dataTypeNum);
                    int numOfBlocks = device.getIntOrDefault(mm, "index_setting_info_num_of_blocks", -1);
                    if (numOfBlocks < 0) {
                        DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block num error.");
                    } else {
                        cloneMm.putInt("index_setting_info_num_of_blocks", numOfBlocks);
                        int pointerBlockSize = device.getIntOrDefault(mm, "index_setting_pointer_unsend_size", -1);
                        String key;
                        if (pointerBlockSize < 0) {
                            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "pointer block size error.");
                        } else {
                            cloneMm.putInt("index_setting_pointer_unsend_size", pointerBlockSize);
                            // Block 0 is the pointer and unsent-count area and takes its size from
                            // index_setting_pointer_unsend_size, so the block sizes in the copy
                            // run from 0 to numOfBlocks.
                            key = String.format(Locale.US, "index_setting_info_block_%d_size", 0);
                            cloneMm.putInt(key, pointerBlockSize);
                            // Every block from 1 to numOfBlocks must have a non-negative size and
                            // address offset. An absent key reads as -1 and rejects the map.
                            for (int i = 1; i <= numOfBlocks; i++) {
                                key = String.format(Locale.US, "index_setting_info_block_%d_size", i);
                                int size = device.getIntOrDefault(mm, key, -1);
                                if (size < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block size error.");
                                    return (null);
                                } else {
                                    cloneMm.putInt(key, size);
                                }
                            }
                            for (int i = 1; i <= numOfBlocks; i++) {
                                key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", i);
                                int addressOffset = device.getIntOrDefault(mm, key, -1);
                                if (addressOffset < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "address offset error.");
                                    return (null);
                                } else {
                                    cloneMm.putInt(key, addressOffset);
                                }
                            }
                            int dataResponseHeaderSize = device.getIntOrDefault(mm, "data_response_header_size", -1);
                            if (dataResponseHeaderSize < 0) {
                                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "header size error.");
                            } else {
                                cloneMm.putInt("data_response_header_size", dataResponseHeaderSize);
                                int dataResponseCheckSize = device.getIntOrDefault(mm, "data_response_check_size", -1);
                                if (dataResponseCheckSize < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "check size error.");
                                } else {
                                    cloneMm.putInt("data_response_check_size", dataResponseCheckSize);
                                    Object txtRead = mm.get("index_setting_read_address");
                                    Bundle cloneTxtRead = new Bundle();
                                    // The parsed value is stored in the temporary bundle under the
                                    // raw text as its key and read back with that same text.
                                    boolean txtReadParse = device.getUIntWithEquipmentDefinitionValue(txtRead, cloneTxtRead);
                                    int holding = cloneTxtRead.getInt((String) txtRead);
                                    // Index addresses must fit in 20 bits, at most 0xFFFFF
                                    // (1048575). A failed parse is rejected even though holding
                                    // was read before the check.
                                    if ((holding > 0xFFFFF) || (!txtReadParse)) {
                                        DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "address of readIndex error.");
                                    } else {
                                        cloneMm.putInt("index_setting_read_address", holding);
                                        Object txtWrite = mm.get("index_setting_write_address");
                                        Bundle cloneTxtWrite = new Bundle();
                                        boolean txtWriteParse = device.getUIntWithEquipmentDefinitionValue(txtWrite, cloneTxtWrite);
                                        holding = cloneTxtWrite.getInt((String) txtWrite);
                                        if ((holding > 0xFFFFF) || (!txtWriteParse)) {
                                            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "address of writeIndex error.");
                                        } else {
                                            cloneMm.putInt("index_setting_write_address", holding);
                                            Locale locale = Locale.US;

                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_address", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                Object address = mm.get(key);
                                                Bundle cloneAddress = new Bundle();
                                                // Data addresses only need to parse. Unlike the
                                                // index addresses, they get no upper-bound check.
                                                boolean addressParse = device.getUIntWithEquipmentDefinitionValue(address, cloneAddress);
                                                int addressOfBlock = cloneAddress.getInt((String) address);

                                                if (!addressParse) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block[", i, "]", "address of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, addressOfBlock);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_size", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                int sizeOfBlock = device.getIntOrDefault(mm, key, -1);
                                                if (sizeOfBlock < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block[", i, "]", "size of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, sizeOfBlock);
                                                }
                                                // The extended command size is optional and is
                                                // stored as -1 when absent.
                                                key = String.format(locale, "data_%d_extended_command_size", i);
                                                sizeOfBlock = device.getIntOrDefault(mm, key, -1);
                                                cloneMm.putInt(key, sizeOfBlock);
                                                key = String.format(locale, "data_%d_check_pattern", i);
                                                // A missing or negative check pattern becomes 0.
                                                int checkPattern = device.getIntOrDefault(mm, key, -1);
                                                if (checkPattern < 0) {
                                                    checkPattern = 0;
                                                }
                                                cloneMm.putInt(key, checkPattern);
                                            }
                                            int step;
                                            // Address steps and pointer limits are optional per
                                            // index, but one that is present must be non-negative.
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_address_step", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block[", i, "]", "addressStep of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "index_%d_data_pointer_max", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block[", i, "]", "data pointer max of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "index_%d_data_pointer_min", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.M, "block[", i, "]", "data pointer min of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            // This loop runs over the data type count rather than
                                            // over key presence. An absent key becomes false, and
                                            // only the text "true", in any letter case, gives
                                            // true.
                                            for (int i = 1; i <= dataTypeNum; i++) {
                                                key = String.format(locale, "index_%d_num_of_unsend_update_each_time", i);
                                                String value = mm.getString(key, Boolean.toString(false));
                                                cloneMm.putBoolean(key,Boolean.parseBoolean(value));
                                            }
                                            return cloneMm;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /* ==========================================================
     * OGSCWlpDevice OGSCDevice interface
     * ========================================================== */

    @Override
    public final ErrorCode connectCancel(boolean cancel) {
        DebugLog.logInfo("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.S, cancel);

        ErrorCode errCode;

        if (!OgscManager.hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", this.logTag, DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
            errCode = ResultFactory.createError(35, "InsufficientBTPermission OGSCWlpDevice.connectCancel");
            return errCode;
        }

        if (scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.M, "OHQDevice is null.");
            errCode = ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.connectCancel");
            return errCode;
        }

        // Permission is checked first (error 35), then the device (error 16). Only then is the
        // disconnect event tried, with argument 1 for cancel and 2 otherwise.
        if (issueCommand("CMD_DISCONNECT", cancel ? 1 : 2) != true) {
            DebugLog.logWarn("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.M, "can not call.");
            errCode = ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.connectCancel");
            return errCode;
        }

        errCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.E, errCode);

        return errCode;
    }

    public static ErrorCode writeIndexBinary(OGSCWlpDevice device, byte[] data) {

        ErrorCode result = ResultFactory.create(0);

        // Null or empty input reports a communicate error and returns error 11 without sending
        // anything.
        if (data == null || data.length == 0) {
            DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "writeIndexBinary is null.");
            result = ResultFactory.createError(11, "WriteIndexBinaryIsNULL OGSCWlpDevice.writeWriteIndexBinary");
            device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        } else {

            byte[] writeData = device.convertIndexData(data); //リバースした Write index data
            // A null result from the conversion is treated like empty input, with error 11.
            if (writeData == null) {
                DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "reverse data error.");
                result = ResultFactory.createError(11, "ReverseDataError OGSCWlpDevice.writeWriteIndexBinary");
                device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
            } else {

                int limitBytes = device.getMaxPayloadSize(false, device.extras);

                // prepare to send
                int numBlocks = device.extras.getInt("index_setting_info_num_of_blocks");
                int wordSizeInBytes = device.extras.getInt("word_size_in_bytes");
                // A word size of zero or less is rejected here. This keeps the division by
                // wordSizeInBytes further down from dividing by zero.
                if (wordSizeInBytes <= 0) {
                    DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
                    result = ResultFactory.createError(12, "WordSizeInBytesError OGSCWlpDevice.writeWriteIndexBinary");
                    device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                } else {

                    ArrayList<Integer> updateRequiredBlocks = device.memoryMapAnalyzer.configBundle.getIntegerArrayList("updateRequiredBlocks");
                    if (updateRequiredBlocks == null) {
                        updateRequiredBlocks = new ArrayList<>();
                    }

                    ArrayList<Integer> updateOptionalBlocks = device.memoryMapAnalyzer.configBundle.getIntegerArrayList("updateOptionalBlocks");
                    if (updateOptionalBlocks == null) {
                        updateOptionalBlocks = new ArrayList<>();
                    }
                    ArrayList<Integer> targetBlocks = new ArrayList<>();
                    // Block 0 and every required block are always written. Optional blocks are
                    // added only in the loop below.
                    targetBlocks.add(0);
                    targetBlocks.addAll(updateRequiredBlocks);

                    int totalNumOfBlocks = device.extras.getInt("index_setting_info_num_of_blocks");
                    // Only blocks 1..total are checked. Optional IDs outside that range are
                    // ignored.
                    for (int blockID = 1; blockID <= totalNumOfBlocks; blockID++) {

                        if (!updateOptionalBlocks.contains(blockID)) {
                            continue;
                        }

                        int blockSize = device.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", blockID));
                        // Byte address = word offset * word size + unsend pointer size. For
                        // example 4 * 2 + 6 = 14.
                        int startAddress = device.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockID))
                                * device.extras.getInt("word_size_in_bytes")
                                + device.extras.getInt("index_setting_pointer_unsend_size");

                        // optional blocks are written only when their content differs
                        if (!device.checkByteArrayMatching(startAddress, blockSize - 2, device.checkMask, device.sendBuffer)) {
                            targetBlocks.add(blockID);
                        }
                    }

                    // Duplicates are removed in first-seen order, so block 0 stays first.
                    ArrayList<Integer> writeFixSettingIndexBlocks = new ArrayList<>(new LinkedHashSet<>(targetBlocks));

                    int address = device.extras.getInt("index_setting_write_address");
                    int unsendSize = device.extras.getInt("index_setting_pointer_unsend_size");
                    int blockId = 1;
                    int offset = 0;

                    // This packs consecutive target blocks into one write while block sizes plus
                    // unsendSize stay within limitBytes. A gap of non-target blocks ends the
                    // group, and the offset then skips past them.
                    while (blockId <= numBlocks) {
                        if ((device.getBlockSize(blockId) + unsendSize) <= limitBytes) {
                            while ((device.getBlockSize(blockId) + unsendSize) <= limitBytes && writeFixSettingIndexBlocks.contains(blockId)) {

                                unsendSize = unsendSize + device.getBlockSize(blockId);
                                blockId++;

                                if (numBlocks < blockId) {
                                    break;
                                }
                            }

                        } else {

                            // A block larger than limitBytes cannot share a write. When nothing is
                            // pending it is taken alone and split into limit-sized chunks below.
                            if (unsendSize == 0) {

                                unsendSize = unsendSize + device.getBlockSize(blockId);

                                blockId++;
                            }
                        }

                        // 送信するデータのバッファ
                        byte[] writeBuffer = new byte[unsendSize];
                        // offset counts words, as the address does. writeData must hold at least
                        // offset words plus unsendSize bytes, or arraycopy throws
                        // IndexOutOfBoundsException.
                        System.arraycopy(writeData, offset * wordSizeInBytes, writeBuffer, 0, unsendSize);
                        Integer.toHexString(address + offset);

                        int offsetSendBuff = 0;
                        while (unsendSize > 0) {
                            // Each send carries at most limitBytes. The loop repeats until the
                            // whole group has been sent.
                            int sendSize = Math.min(unsendSize, limitBytes);
                            int sendAddress = address + offset;
                            int sendBuffEnd = offsetSendBuff + sendSize;
                            byte[] sendData = Arrays.copyOfRange(writeBuffer, offsetSendBuff, sendBuffEnd);

                            SendCommand command;
                            // The size travels in one byte, so it must be 0..255. The address must
                            // lie in 0..1048575. Outside these ranges the command is null and
                            // sendWlCommand receives null.
                            if (sendAddress >= 0 && sendSize >= 0 && sendData != null && 1048575 >= sendAddress && 255 >= sendSize) {
                                // 3-byte big-endian address
                                byte[] addressBytes = new byte[3];
                                for (int i = 0; i < 3; i++) {
                                    // Shift binds looser than multiply and tighter than mask, so
                                    // byte i holds bits (2-i)*8 and up. For example 0x012345
                                    // becomes 0x01, 0x23, 0x45.
                                    addressBytes[i] = (byte) (sendAddress >> (2 - i) * 8 & 0xff);
                                }
                                int waitTime = device.getWaitTime("func_WRITEMEMORYAREA_command", 5);
                                command = new SendCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                                command.setData(SendCommand.buildPacket(addressBytes, sendData, (byte) (sendSize & 0xff), false));
                            } else {
                                DebugLog.logError("[OGSC]", device.logTag, "createSingleAccessWriteCommand", DebugLog.eLogKind.M,
                                        "illegal argument.", " address:", sendAddress, " ,size:", sendSize, " ,data:", sendData);
                                command = null;
                            }

                            result = device.sendWlCommand(command);
                            // The first failed send reports the error and stops. Later chunks and
                            // blocks are not written.
                            if (!result.isZero()) {
                                DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "fail send command.");
                                device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                                return result;
                            }
                            offset = offset + (sendSize / wordSizeInBytes);
                            unsendSize = unsendSize - sendSize;
                            offsetSendBuff = sendBuffEnd;
                        }

                        while (blockId <= numBlocks && !writeFixSettingIndexBlocks.contains(blockId)) {
                            offset = offset + device.getBlockSize(blockId) / wordSizeInBytes;
                            blockId++;
                        }
                        // This clears the count so the next group starts empty.
                        unsendSize = 0;
                    }

                }
            }
        }

        return result;
    }

    public static ErrorCode sendAccessStartCommand(OGSCWlpDevice device) {
        ErrorCode result = device.sendWlCommand(device.createProductIndexCommand());
        // A failure is reported as a communicate error event, and the same code is still returned
        // to the caller.
        if (!result.isZero()) {
            DebugLog.logError("[OGSC]", device.logTag, "sendAccessStartCommand", DebugLog.eLogKind.M, "fail send command.");
            device.sendEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        }
        return result;
    }

    public final int getWaitTime(String commandName, int defaultWaitTime) {
        String match;
        int waitTime;
        Bundle equipmentDef = this.deviceSettings.getBundle("ogscEquipmentDefinitionInfo");
        if (equipmentDef == null) {
            return defaultWaitTime;
        } else {
            Bundle targetBundle = equipmentDef.containsKey(commandName) ? equipmentDef.getBundle(commandName) : null;
            if (targetBundle == null) {
                return defaultWaitTime;
            }
            String attr = targetBundle.getString("attr");
            if (attr == null) {
                return defaultWaitTime;
            }
            String[] split = attr.split(",");
            int length = split.length;
            boolean isMatch = false;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String elem = split[i];
                // Only the first attr element containing "wait:" followed by a digit is used. If
                // its value fails the number check, the default is returned and later elements are
                // not examined.
                Matcher matcher = Pattern.compile("wait:[0-9]").matcher(elem);
                isMatch = matcher.find();
                if (isMatch) {
                    match = elem.replace("wait:", "");
                    if (match.length() != 0) {
                        isMatch = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(match).find();
                    } else {
                        isMatch = false;
                    }
                    if (isMatch) {
                        // The value is divided by 1000 with integer division, so "wait:2500" gives
                        // 2 and "wait:999" gives 0.
                        try {
                            waitTime = Integer.parseInt(match) / 1000;
                        } catch (NumberFormatException e) {
                            return defaultWaitTime;
                        }
                        return waitTime;
                    }
                    return defaultWaitTime;
                }
                i++;
            }
            return defaultWaitTime;
        }
    }

    public final Bundle addDeviceInfoWithDictionary(Bundle deviceSettings) {

        if (deviceSettings == null) {
            DebugLog.logError("[OGSC]", this.logTag, "addDeviceInfoWithDictionary", DebugLog.eLogKind.M, "deviceSetting is null.");
            return null;
        }

        Bundle muid = deviceSettings.getBundle("0");
        if (muid == null) {
            muid = new Bundle();
        }

        // Both flags must be set for the "d" entry with data "0" to be added.
        if (this.autoReconnect && this.busy2) {
            Bundle success = new Bundle();
            String key = String.format(Locale.US, "%x", 13);
            success.putString("data", "0");
            success.putInt("exponent", 0);
            success.putInt("unit", 0);
            muid.putBundle(key, success);
        }

        if (this.commandConfig.getBoolean("firmware_update_support")) {
            String firmwareRevision = resultBundle.getString(FirmwareKeys.FIRMWARE_REVISION, null);
            String softwareRevision = resultBundle.getString(FirmwareKeys.SOFTWARE_REVISION, null);

            // Both revisions must be present, or neither entry is added.
            if (firmwareRevision != null && softwareRevision != null) {

                // "%x" turns 29 and 30 into the keys "1d" and "1e".
                String firmwareKey = String.format(Locale.US, "%x", 29);
                Bundle firmwareRevisionBundle = new Bundle();
                firmwareRevisionBundle.putString("data", resultBundle.getString(FirmwareKeys.FIRMWARE_REVISION));
                firmwareRevisionBundle.putInt("exponent", 0);
                firmwareRevisionBundle.putInt("unit", 0);
                muid.putBundle(firmwareKey, firmwareRevisionBundle);

                String softwareKey = String.format(Locale.US, "%x", 30);
                Bundle softwareRevisionBundle = new Bundle();
                softwareRevisionBundle.putString("data", resultBundle.getString(FirmwareKeys.SOFTWARE_REVISION));
                softwareRevisionBundle.putInt("exponent", 0);
                softwareRevisionBundle.putInt("unit", 0);
                muid.putBundle(softwareKey, softwareRevisionBundle);
            }
        }

        // The result is a copy of the input with "0" replaced by the updated bundle. A null input
        // returns null.
        Bundle newDeviceSettings = BundleUtil.copy(deviceSettings);
        newDeviceSettings.putBundle("0", muid);
        return newDeviceSettings;
    }

    public static void updateSettingWithDCI(OGSCWlpDevice device) {

        // Formats give "1013" for the DCI entry and "1b" for the setting flag entry.
        String key3 = String.format(Locale.US, "%x", 4115);
        String key4 = String.format(Locale.US, "%x", 27);
        // Keys are iterated over a copy because settingBundle entries are replaced inside the
        // loop. Key "0" is never compared.
        Iterator<String> it = new HashSet<>(device.settingBundle.keySet()).iterator();
        while (true) {
            if (it.hasNext()) {
                String key = it.next();
                if (key != null && !key.equals("0")) {
                    Bundle appSettingBundle = device.settingBundle.getBundle(key);
                    if (appSettingBundle != null) {
                        Bundle deviceSettingBundle = device.deviceBundle.getBundle(key);
                        if (deviceSettingBundle != null) {
                            Bundle appFilterBundle = BundleUtil.extract(appSettingBundle, deviceSettingBundle.keySet());
                            Bundle deviceFilterBundle = BundleUtil.extract(deviceSettingBundle, appSettingBundle.keySet());
                            // When the app and device agree on every shared key, those keys are
                            // removed from the app settings, leaving only values the device lacks.
                            if (BundleUtils.isEqual(appFilterBundle, deviceFilterBundle)) {
                                Iterator<String> it2 = new HashSet<>(deviceSettingBundle.keySet()).iterator();
                                while (it2.hasNext()) {
                                    String key2 = it2.next();
                                    appSettingBundle.remove(key2);
                                }
                            } else {
                                Bundle appFlagBundle = appSettingBundle.getBundle(key3);
                                long appDCI = 0;
                                if (appFlagBundle != null) {
                                    appDCI = Long.parseLong(appFlagBundle.getString("data", "0"));
                                }
                                Bundle appSettingFlagBundle = appSettingBundle.getBundle(key4);
                                long appSettingFlag = 0;
                                if (appSettingFlagBundle != null) {
                                    // Any flag data other than "0" adds one to the app DCI.
                                    appSettingFlag = "0".equals(appSettingFlagBundle.getString("data", "0")) ? 0 : 1;
                                }
                                long totalAppDCI = appDCI + appSettingFlag;

                                Bundle deviceFlagBundle = deviceSettingBundle.getBundle(key3);
                                if (deviceFlagBundle != null) {
                                    // The device DCI data must be a decimal string. A missing or
                                    // non-numeric value makes parseLong throw
                                    // NumberFormatException.
                                    long deviceDCI = Long.parseLong(deviceFlagBundle.getString("data"));

                                    // Only in mode 0 is the DCI compared. In any other mode the
                                    // app settings always win once the device reports a DCI.
                                    if (device.dciMode == 0) {
                                        // Make libraryDCI from the value stored by the library
                                        String deviceId = device.deviceId;
                                        String dciKey = "dci" + key;
                                        long storedDCI;
                                        // The shared context is read under the holder's class
                                        // lock. Values are stored per device in preferences
                                        // "OGSC_" + deviceId, under key "dci" + setting key.
                                        synchronized (AppContextHolder.class) {
                                            if (AppContextHolder.context == null) {
                                                storedDCI = 4294967295L;
                                            } else {
                                                String prefName = "OGSC_" + deviceId;
                                                storedDCI = AppContextHolder.context.getSharedPreferences(prefName, 0).getLong(dciKey, 4294967295L);
                                            }
                                        }
                                        // With no stored value, or no context, this is 4294967295
                                        // + 1 = 4294967296. That is above any 32-bit device DCI,
                                        // so the device side cannot win until the library has
                                        // stored a value.
                                        long libraryDCI = storedDCI + 1L;

                                        DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "DCI=(app:", totalAppDCI, " ,lib:", libraryDCI, ", device:", deviceDCI, ")");

                                        // The device side wins only if its DCI is at least both
                                        // the app and library values. The app's keys that the
                                        // device also holds are then dropped, so nothing is
                                        // written for this key. continue moves on to the next key.
                                        if (deviceDCI >= Math.max(totalAppDCI, libraryDCI)) {
                                            DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "win device.");
                                            Iterator<String> it3 = new HashSet<>(deviceSettingBundle.keySet()).iterator();
                                            while (it3.hasNext()) {
                                                appSettingBundle.remove(it3.next());
                                            }
                                            continue;
                                        }
                                    }

                                    Bundle dciBundle = BundleUtil.copy(appSettingBundle);
                                    Bundle deviceDciBundle = BundleUtil.copy(deviceFlagBundle);
                                    // The app wins and the write carries the device DCI plus one,
                                    // capped at 0xFFFFFFFF. For example 7 becomes "8", while
                                    // 4294967295 stays "4294967295".
                                    deviceDciBundle.putString("data", String.format(Locale.US, "%d", Long.valueOf(Math.min(deviceDCI + 1,
                                            0xFFFFFFFFL))));
                                    dciBundle.putBundle(key3, deviceDciBundle);
                                    device.settingBundle.putBundle(key, dciBundle);
                                    DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "win app(lib).");
                                } else {
                                    DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M,
                                            "win app(lib), because DCI is not supported.");
                                }
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    public final int getBlockSize(int blockKey) {
        // An unset block size reads as 0, since Bundle.getInt defaults to 0.
        return this.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", blockKey));
    }




    // =============================================================================================
    // パブリックメソッド
    // =============================================================================================

    /**
     * 通信シーケンスコマンドの開始。
     * 
     * @param wlCommand 開始する通信シーケンスコマンド。
     * @return 結果
     */
    public final ErrorCode sendWlCommand(SendCommand wlCommand) {
        // Only a command the library accepted (isZero) goes into commandList; a rejected one is
        // returned to the caller and never tracked.
        ErrorCode errorCode;

        final String TAG = "sendWlCommand";

        if(null == wlCommand){
            //コマンドがnullの場合
            errorCode = ResultFactory.createWithDetail(2, "WlCommandIsNULL OGSCWlpDevice.sendWlCommand");
            DebugLog.logError("[OGSC]", logTag, TAG, DebugLog.eLogKind.M, "wlCommand is null.");
            return errorCode;
        }

        //コマンドを通信ライブラリに投入。
        errorCode = scanDevice.getDeviceManager().sendWlCommand(wlCommand);
        if (errorCode.isZero()) {
            //通信ライブラリへの投入に成功したら、リストに入れる。

            synchronized (commandList) {
                commandList.add(wlCommand);
            }
        }

        return errorCode;

    }






    /**
     * バイト配列の比較 
     * @param offset    : アドレス
     * @param size      : サイズ
     * @param reqData   : 比較データ  
     * @param dfltData  : 比較データ  
     * @return trueの場合は一致
     */
    public final boolean checkByteArrayMatching(int offset, int size, byte[] reqData, byte[] dfltData) {



        // Rules: both arrays non-null, offset >= 0, size > 0, and offset + size within both
        // arrays; otherwise it logs and returns false instead of throwing.
        boolean result = true;
        int i;
        byte[] srcData;
        byte[] destData;


        //   地址与大小校验

        if ((null == reqData) || (null == dfltData) || (offset < 0) || (size <= 0)) {

            DebugLog.logError("[OGSC]", logTag, "checkByteArrayMatchingWithAddress", DebugLog.eLogKind.M, "data error");
            return false;
        }



        //   长度校验
        if (((offset + size) > reqData.length) || ((offset + size) > dfltData.length)) {
            DebugLog.logError("[OGSC]", logTag, "checkByteArrayMatchingWithAddress", DebugLog.eLogKind.M, "address and size error");
            return false;
        }


        // The copies are as long as the inputs, but only the first size bytes are filled, taken
        // from offset; the rest stay zero and are never compared.
        srcData = new byte[reqData.length];
        destData = new byte[dfltData.length];

        System.arraycopy(reqData, offset, srcData, 0, size);
        System.arraycopy(dfltData, offset, destData, 0, size);


        // Starts as false, but since size > 0 the loop always runs at least once, so the result is
        // true only if every byte matched. For example, offset 4 and size 2 compare reqData[4..5]
        // with dfltData[4..5].
        result = false;

        //  从00h开始，一个位置,一个字节比较，如果不一致返回false。
        for (i = 0; i < size; i++) {
            if (srcData[i] != destData[i]) {
                result = false;
                break;
            }
            result = true;
        }



        return result;
    }

    /**
     * 機器定義値(16進数文字列)を符号なし整数としてBundleに格納する。
     * 変換できない値、または負の値の場合は Integer.MAX_VALUE を格納する。
     * @param value  機器定義値
     * @param bundle 格納先
     * @return 正しく変換できた場合はtrue
     */
    public final boolean getUIntWithEquipmentDefinitionValue(Object value, Bundle bundle) {
        // A non-String value stores nothing and returns false. A String value needs a non-null
        // bundle. The key is the hex text itself, so "1A" is stored as 26 under "1A".
        boolean result = false;
        if (value instanceof String) {
            String hexValue = (String) value;
            try {
                int parsedValue = Integer.parseInt(hexValue, 16);
                // Integer.parseInt rejects hex above 7FFFFFFF, so a negative result only comes
                // from a leading minus sign, as in "-1A" giving -26.
                if (parsedValue < 0) {
                    bundle.putInt(hexValue, Integer.MAX_VALUE);
                } else {
                    bundle.putInt(hexValue, parsedValue);
                    result = true;
                }
            } catch (NumberFormatException e) {
                DebugLog.logErrorThrowable("[OGSC]", logTag, "getUIntWithEquipmentDefinitionValue", DebugLog.eLogKind.M, e, e.getMessage());
                // A failed parse still leaves an entry, so a lookup by the same text finds
                // MAX_VALUE rather than nothing.
                bundle.putInt(hexValue, Integer.MAX_VALUE);
            }
        }
        return result;
    }






    /**
     * <p>
     * OGSCWlpDeviceにパラメータを設定します。<br>
     * </p>

     * @param parameter デバイスに設定を行うパラメータ。
     * @return 結果
     */
    @Override
    public final ErrorCode setDeviceParameter(Bundle parameter) {
        // A null Bundle returns success without running the command, so callers cannot tell a
        // skipped call from a real one.
        ErrorCode errorCode = null;

        // 入力パラメータの確認
        if(null == parameter){
            // 処理をスルーさせるため、成功を返す。
            errorCode = ResultFactory.create(0);
            return errorCode;
        }

        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.setDeviceParameter");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.issueCommand("CMD_SET_DEVICE_PARAMETER", parameter)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.M, "can not call.");
            // A false from issueCommand means the event could not be accepted, reported as code
            // 16 rather than as an argument error.
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.setDeviceParameter");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceの状態を返します。<br>
     * </p>

     * @return デバイスの状態。
     */
    @Override
    public final int getDeviceState() {
        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "getDeviceState", DebugLog.eLogKind.M, "OHQDevice is null.");
            // エラー情報を投げず、戻り値だけを返す。
            return 0;
        }

        // The state comes from scanDevice, not from this object's state field. The local holds a
        // state, not an error.
        return this.scanDevice.getState();
    }

    /**
     * データの反転処理
     * @param data 対象データ
     * @return データ反転後
     */
    public final byte[] convertIndexData(byte[] data) {
        if(null == data){
            DebugLog.logError("[OGSC]", logTag, "convertIndexData", DebugLog.eLogKind.M, "data is null.");
            return null;
        }

        //データ長に偶数の判定を行う。
        if(((data.length % 2) != 0) || (data.length == 0)){
            //偶数以外のデータが発生した場合は異常とする。
            DebugLog.logError("[OGSC]", logTag, "convertIndexData", DebugLog.eLogKind.M, "data length error");
            return null;
        }

        // A copy is always returned, even when no swap is done, so the caller's array is never
        // modified.
        byte[] convertData = new byte[data.length];
        System.arraycopy(data, 0, convertData, 0, data.length);

        // Swapping happens only when the setting "reverseSendData" is exactly 1; if it is missing,
        // the default 0 returns an unchanged copy.
        int reverseSend = memoryMapAnalyzer.getByteOrder();
        if(1 == reverseSend) {
            //偶数回数のループ(データサイズ分の処理)
            for (int i = 0; i < data.length; i+=2) {
                //二個目をコピー
                convertData[i] = data[i+1];
                //一個目をコピー
                convertData[i+1] = data[i];

            }
        }

        return convertData;

    }

    /**
     * <p>
     * OGSCWlpDeviceのセットアップ情報を取得します。<br>
     * </p>

     * @param devSet 取得するセットアップ情報リスト。
     * @param callback セットアップ情報取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getDeviceSetting(ArrayList<Integer> devSet, OGSCOnGetDeviceSettingCallback callback) {
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // コールバックの確認
        if (null == callback) {
            // 引数に問題ある
            DebugLog.logError("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "argument is null.");
            // A null callback is reported as code 2. A null devSet is not checked here and is
            // passed on to the command as it is.
            errorCode = ResultFactory.createWithDetail(2, "CallbackIsNULL OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.issueCommand("CMD_GET_DEVICE_SETTING", devSet, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }


    /**
     * <p>
     * OGSCWlpDeviceにタスクコマンドを送信します。<br>
     * </p>

     * @param command 送信対象のタスクコマンド。
     * @param callback 実行結果。
     * @return 結果
     */
    @Override
    public final ErrorCode sendTaskCommand(byte[] command, DeviceRequestHandler callback) {
        // Logs the raw arguments before validation, so null inputs still appear in the log.
        DebugLog.logInfo("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, command, ",", callback);
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 送信データおよびコールバックの確認
        if ((null == command) || (null == callback)) {
            // キーが無い場合
            DebugLog.logError("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "argument is null.");

            errorCode = ResultFactory.createWithDetail(2, "TaskCommandOrCallbackIsNULL OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.issueCommand("CMD_SEND_TASK_COMMAND", command, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "can not call");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceから生産番号と製造番号を取得します。<br>
     * </p>

     * @param callback 生産番号と製造番号を取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getProductIndex(OGSCOnGetProductIndexCallback callback) {
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // コールバックの確認
        if (null == callback) {
            // 引数に問題ある
            DebugLog.logError("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "argument is null.");
            errorCode = ResultFactory.createWithDetail(2, "CallbackIsNULL OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.issueCommand("CMD_GET_SERIAL_ID", callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceから生体データをレジュームを使って取得します。<br>
     * </p>

     * @param parameter 取得する生体データのパラメータ。
     * @param resumeInfos 生体データレジューム情報。
     * @param callback 生体データを取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getVitalData(int parameter, ArrayList<OGSCResume> resumeInfos, OGSCOnGetVitalDataResumeCallback callback) {
        // The detail strings below name getVitalDataWithResume, which is the name to search logs
        // for.
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.S, "parameter:", parameter, ", resumeInfos:", resumeInfos);

        ErrorCode errorCode;

        // ライブラリクラスの確認
        if (this.scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 送信データおよびコールバックの確認
        if ((null == resumeInfos) || OGSCResume.hasDuplicateUserId(resumeInfos) || (null == callback)) {
            // キーが無い場合
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "argument is null.");
            errorCode = ResultFactory.createWithDetail(2, "ResumesOrVitalDataResumeCallbackIsNULL OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.issueCommand("CMD_READ_MEASUREMENT_RSM", parameter, resumeInfos, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.E, "errorInfo:", errorCode);
        return errorCode;
    }

    // Lazily builds and starts the hierarchical connection state machine; also starts the device handler thread.
    public final synchronized StateMachine getStateMachine() {
        // Built once: the synchronized method and this null check mean only the first caller
        // creates the thread and the graph. Later callers get the same started machine.
        if (stateMachine == null) {
            // start() must come first, because getLooper() returns null for a thread that is not
            // alive.
            HandlerThread handlerThread = new HandlerThread("OGSC_DEVICE_HANDLER");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            stateMachine = new StateMachine("OGSC:");
            // Every route back to DISCONNECTED, including each disconnect through
            // DISCONNECT_JUNCTION, runs clearQueuesHandler on entry.
            disconnectedState = new CompositeState(stateMachine, stateChangeHandler, null, null, "DISCONNECTED").addEntryAction(clearQueuesHandler);
            connectingState = new CompositeState(stateMachine, stateChangeHandler, null, null, "CONNECTING");
            connectedState = new CompositeState(stateMachine, stateChangeHandler, null, null, "CONNECTED");
            disconnectingState = new CompositeState(stateMachine, stateChangeHandler, null, null, "DISCONNECTING");
            // Collects EVT_DISCONNECTED from CONNECTING, CONNECTED and DISCONNECTING, and the
            // communicate error from CONNECTING. It always passes straight on to DISCONNECTED.
            StateNode disconnectJunction = new Junction(stateMachine, "DISCONNECT_JUNCTION");
            StateMachine2 connectingRegion = connectingState.addRegion();
            // No transition targets this node, so it is reached only on entry to CONNECTING's
            // region, where it is the first node created. The first node of each nested region
            // below is likewise never targeted.
            CompositeState waitOhqConnected = new CompositeState(connectingRegion, null, null, null, "WAIT_OHQ_CONNECTED");
            BranchState branchAuthentication = new BranchState(connectingRegion, "BRANCH_AUTHENTICATION");
            CompositeState authenticating = new CompositeState(connectingRegion, null, null, null, "AUTHENTICATING");
            EndState endConnecting = new EndState(connectingRegion, "END_CONNECTING");
            StateMachine2 authenticatingRegion = authenticating.addRegion();
            CompositeState requestAuth = new CompositeState(authenticatingRegion, sendAuthenticationHandler, null, null, "REQUEST_AUTH");
            BranchState branchAuthCompleted = new BranchState(authenticatingRegion, "BRANCH_AUTH_COMPLETED");
            EndState endAuthenticating = new EndState(authenticatingRegion, "END_AUTHENTICATING");
            StateMachine2 connectedRegion = connectedState.addRegion();
            // No reset on entering COMMUNICATION: the definition and settings given in DISCONNECTED
            // (as the app's managers give them, before connect) are what the session reads with;
            // the configuration is reset on the way back to DISCONNECTED (sendRequestHandler).
            CompositeState communication = new CompositeState(connectedRegion, null, null, null, "COMMUNICATION");
            CompositeState finishCommunication = new CompositeState(connectedRegion, setDeviceSettingListener, null, null, "FINISH_COMMUNICATION").addEntryAction(clearCallbacksHandler);
            StateMachine2 communicationRegion = communication.addRegion();
            CompositeState waitingRequest = new CompositeState(communicationRegion, clearCallbacksHandler, null, null, "WAITING_REQUEST").addEntryAction(processNextTaskHandler);
            StateNode checkingMemoryMap = new CompositeState(communicationRegion, null, checkMemoryMapHandler, null, "CHECKING_MEMORY_MAP");
            CompositeState gettingSerialId = new CompositeState(communicationRegion, null, null, null, "GETTING_SERIAL_ID");
            CompositeState gettingDeviceSetting = new CompositeState(communicationRegion, null, null, null, "GETTING_DEVICE_SETTING");
            CompositeState readingMeasurement = new CompositeState(communicationRegion, null, null, null, "READING_MEASUREMENT");
            CompositeState settingDeviceSetting = new CompositeState(communicationRegion, updateDeviceSettingHandler, null, null, "SETTING_DEVICE_SETTING");
            CompositeState settingNotifySetting = new CompositeState(communicationRegion, null, null, null, "SETTING_NOTIFY_SETTING");
            CompositeState sendingTaskCommand = new CompositeState(communicationRegion, null, null, null, "SENDING_TASK_COMMAND");
            EndState endCommunication = new EndState(communicationRegion, "END_COMMUNICATION");
            BranchState branchOnGetSerialId = new BranchState(communicationRegion, "BRANCH_ON_GET_SERIAL_ID");
            BranchState branchOnGetDeviceSetting = new BranchState(communicationRegion, "BRANCH_ON_GET_DEVICE_SETTING");
            BranchState branchOnSetDeviceSetting = new BranchState(communicationRegion, "BRANCH_ON_SET_DEVICE_SETTING");
            BranchState branchOnFinishReadMeasurement = new BranchState(communicationRegion, "BRANCH_ON_FINISH_READ_MEASUREMENT");
            // A block length change in GETTING_DEVICE_SETTING, READING_MEASUREMENT or
            // SETTING_DEVICE_SETTING leaves through this junction. After clearCallbacksHandler it
            // restarts the chain at CHECKING_MEMORY_MAP. SENDING_SINGLE_TASK_COMMAND handles the
            // same event in place instead.
            StateNode joinChangeWlBlockLength = new Junction(communicationRegion, "JOIN_CHANGE_WL_BLOCK_LENGTH");
            StateMachine2 finishCommunicationRegion = finishCommunication.addRegion();
            BranchState branchAccessEndBleValue = new BranchState(finishCommunicationRegion, "BRANCH_ACCESS_END_BLE_VALUE");
            CompositeState sendingAccessEndBleValue = new CompositeState(finishCommunicationRegion, null, sendAccessEndHandler, null, "SENDING_ACCESS_END_BLE_VALUE");
            BranchState branchAccessEnd = new BranchState(finishCommunicationRegion, "BRANCH_ACCESS_END");
            CompositeState sendingAccessEnd = new CompositeState(finishCommunicationRegion, null, checkAccessHandler, null, "SENDING_ACCESS_END");
            BranchState branchKeepConnection = new BranchState(finishCommunicationRegion, "BRANCH_KEEP_CONNECTION");
            BranchState branchUserCancel = new BranchState(finishCommunicationRegion, "BRANCH_USER_CANCEL");
            CompositeState delayCanceling = new CompositeState(finishCommunicationRegion, null, null, null, "DELAY_CANCELING");
            CompositeState canceling = new CompositeState(finishCommunicationRegion, resultReportHandler, null, null, "CANCELING");
            EndState endFinishCommunication = new EndState(finishCommunicationRegion, "END_FINISH_COMMUNICATION");
            StateMachine2 waitingRequestRegion = waitingRequest.addRegion();
            // IDLE is never named by a transition, so it is reached only on entry to
            // WAITING_REQUEST's region, where it is created first.
            new CompositeState(waitingRequestRegion, null, null, null, "IDLE");
            CompositeState keepingAlive = new CompositeState(waitingRequestRegion, null, null, null, "KEEPING_ALIVE");
            StateMachine2 serialIdRegion = gettingSerialId.addRegion();
            BranchState branchGetSerialId = new BranchState(serialIdRegion, "BRANCH_GET_SERIAL_ID");
            CompositeState sendingAccessStart = new CompositeState(serialIdRegion, null, startTimerHandler, null, "SENDING_ACCESS_START");
            BranchState branchSupportWlid = new BranchState(serialIdRegion, "BRANCH_SUPPORT_WLID");
            StateNode checkingProductIndex = new CompositeState(serialIdRegion, checkProductIndexHandler, null, null, "CHECKING_PRODUCT_INDEX");
            CompositeState gettingDeviceId = new CompositeState(serialIdRegion, requestDeviceIdHandler, null, null, "GETTING_DEVICE_ID");
            EndState endGettingSerialId = new EndState(serialIdRegion, "END_GETTING_SERIAL_ID");
            StateMachine2 deviceSettingRegion = gettingDeviceSetting.addRegion();
            BranchState branchDeviceSetting = new BranchState(deviceSettingRegion, "BRANCH_DEVICE_SETTING");
            CompositeState readingReadIndex = new CompositeState(deviceSettingRegion, resetBuffers, readIndexHandler, null, "READING_READ_INDEX");
            StateNode parsingReadIndex = new CompositeState(deviceSettingRegion, parseReadIndexHandler, null, null, "PARSING_READ_INDEX");
            EndState endGettingDeviceSetting = new EndState(deviceSettingRegion, "END_GETTING_DEVICE_SETTING");
            StateMachine2 measurementRegion = readingMeasurement.addRegion();
            BranchState branchReadMeasurement = new BranchState(measurementRegion, "BRANCH_READ_MEASUREMENT");
            CompositeState readingUserMeasurement = new CompositeState(measurementRegion, transferInfoListener, readMeasurementHandler, null, "READING_USER_MEASUREMENT").addDoActivity(readMeasurementSettingHandler);
            CompositeState waitParseMeasurement = new CompositeState(measurementRegion, finishHandler, null, null, "WAIT_PARSE_MEASUREMENT");
            EndState endReadingMeasurement = new EndState(measurementRegion, "END_READING_MEASUREMENT");
            StateMachine2 setDeviceSettingRegion = settingDeviceSetting.addRegion();
            CompositeState writingWriteIndex = new CompositeState(setDeviceSettingRegion, null, checksumHandler, null, "WRITING_WRITE_INDEX");
            BranchState branchGetDeviceDetails = new BranchState(setDeviceSettingRegion, "BRANCH_GET_DEVICE_DETAILS");
            CompositeState gettingDeviceDetails = new CompositeState(setDeviceSettingRegion, firmwareUpdateHandler, null, null, "GETTING_DEVICE_DETAILS");
            StateNode parsingWriteIndex = new CompositeState(setDeviceSettingRegion, readSettingHandler, null, null, "PARSING_WRITE_INDEX");
            EndState endSettingDeviceSetting = new EndState(setDeviceSettingRegion, "END_SETTING_DEVICE_SETTING");
            StateMachine2 notifySettingRegion = settingNotifySetting.addRegion();
            StateNode notifySettingNode = settingNotifySetting;
            CompositeState startNotifySetting = new CompositeState(notifySettingRegion, null, accessStartHandler, null, "START_NOTIFY_SETTING");
            CompositeState writingNotifySetting = new CompositeState(notifySettingRegion, notifyCommandBuilder, writeNotifySettingHandler, null, "WRITING_NOTIFY_SETTING");
            CompositeState endNotifySetting = new CompositeState(notifySettingRegion, null, sendAccessEndHandler, null, "END_NOTIFY_SETTING");
            EndState endSettingNotifySetting = new EndState(notifySettingRegion, "END_SETTING_NOTIFY_SETTING");
            StateMachine2 taskCommandRegion = sendingTaskCommand.addRegion();
            CompositeState sendingSingleTaskCommand = new CompositeState(taskCommandRegion, null, sendSingleTaskHandler, null, "SENDING_SINGLE_TASK_COMMAND");
            EndState endSendingTaskCommand = new EndState(taskCommandRegion, "END_SENDING_TASK_COMMAND");
            // CMD_SET_DEVICE_PARAMETER has no target state here or in WAITING_REQUEST, so it never
            // changes state.
            disconnectedState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, definitionLoadHandler, null);
            // connectSetupHandler runs before connectHandler on the way into CONNECTING.
            disconnectedState.createKeyedTransaction("CMD_CONNECT", null, connectingState, connectSetupHandler, null).addAction(connectHandler);
            connectingState.createKeyedTransaction("EVT_CONNECTING", null, null, stateChangeHandler, null);
            connectingState.createKeyedTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            StateNode taskCommandNode = sendingTaskCommand;
            connectingState.createKeyedTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectingState.createKeyedTransaction("INNER_EVT_COMMUNICATE_ERROR", null, disconnectJunction, resultHandler, null);
            // Here CMD_DISCONNECT changes no state; leaving CONNECTING waits for EVT_DISCONNECTING
            // or EVT_DISCONNECTED.
            connectingState.createKeyedTransaction("CMD_DISCONNECT", null, null, retryCountHandler, null).addAction(resultReportHandler);
            // Reached at END_CONNECTING, either after authentication or directly when pairingCheck
            // is false.
            connectingState.createTransaction(null, connectedState, null, null);
            connectedState.createKeyedTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            connectedState.createKeyedTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectedState.createKeyedTransaction("EVT_ON_STREAM_SUCCESS", null, null, streamingHandler, null);
            connectedState.createKeyedTransaction("EVT_WL_COM_RES", null, null, wlCommandReceiveHandler, null);
            connectedState.createKeyedTransaction("EVT_SYS_COM_RES", null, null, sysCommandReceiveHandler, null);
            // Targets CONNECTED itself, so the state is re-entered.
            connectedState.createKeyedTransaction("INNER_EVT_TERM_SINGLE_ACCESS", null, connectedState, null, null);
            disconnectingState.createKeyedTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            disconnectJunction.createTransaction(null, disconnectedState, sendRequestHandler, null);
            waitOhqConnected.createKeyedTransaction("EVT_CONNECTED", null, branchAuthentication, null, null);
            branchAuthentication.addBranch(pairingCheck, authenticating, null, null, endConnecting, null, null);
            authenticating.createKeyedTransaction("EVT_SYS_COM_RES", null, null, sysCommandReceiveHandler, null);
            authenticating.createTransaction(null, endConnecting, null, null);
            // sysCommandRemoveHandler then authStatusHandler both run before BRANCH_AUTH_COMPLETED
            // evaluates isStatusFourCondition.
            requestAuth.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, branchAuthCompleted, sysCommandRemoveHandler, null).addAction(authStatusHandler);
            // An error response re-enters REQUEST_AUTH, so sendAuthenticationHandler runs again.
            requestAuth.createKeyedTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, requestAuth, sysCommandRemoveHandler, null);
            // Any state value other than 4 sends the flow back to REQUEST_AUTH.
            branchAuthCompleted.addBranch(isStatusFourCondition, endAuthenticating, null, null, requestAuth, null, null);
            // Completion and every error below leave COMMUNICATION for FINISH_COMMUNICATION, which
            // goes back to COMMUNICATION on its own completion. So while connected the two
            // alternate, and every finished request passes through the access-end sequence.
            communication.createTransaction(null, finishCommunication, null, null);
            communication.createKeyedTransaction("CMD_DISCONNECT", null, finishCommunication, retryCountHandler, null);
            communication.createKeyedTransaction("INNER_EVT_COMMUNICATE_ERROR", null, finishCommunication, resultHandler, null);
            // Nested request states handle only success responses. WL, SYS and device detail
            // errors are taken here, with resultHandler, from whichever nested state is active.
            communication.createKeyedTransaction("INNER_EVT_WL_COM_RES_ERROR", null, finishCommunication, resultHandler, null);
            communication.createKeyedTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, finishCommunication, resultHandler, null);
            communication.createKeyedTransaction("EVT_DEVICE_DETAILS_ERROR", null, finishCommunication, resultHandler, null);
            // Each return from FINISH_COMMUNICATION to COMMUNICATION adds one to
            // pendingAccessCount.
            finishCommunication.createTransaction(null, communication, counterIncrementHandler, null);
            // keepConnectionCheck gates CMD_DISCONNECT during the finish sequence, and the event
            // changes no state here.
            finishCommunication.createKeyedTransaction("CMD_DISCONNECT", keepConnectionCheck, null, retryCountHandler, null);
            // Every data request from WAITING_REQUEST enters the same chain through
            // CHECKING_MEMORY_MAP. The chain runs serial id, then device setting, then a setting
            // write or a measurement read, then END_COMMUNICATION. The callback fields that are
            // set decide where it stops. For example, with productIndexCallback set it returns to
            // WAITING_REQUEST right after the serial id stage.
            waitingRequest.createKeyedTransaction("CMD_GET_SERIAL_ID", null, checkingMemoryMap, setProductIndexCallbackHandler, null);
            waitingRequest.createKeyedTransaction("CMD_GET_DEVICE_SETTING", null, checkingMemoryMap, deviceSettingSetup, null);
            waitingRequest.createKeyedTransaction("CMD_READ_MEASUREMENT", null, checkingMemoryMap, vitalDataListener, null);
            waitingRequest.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM", null, checkingMemoryMap, resumeListener, null);
            waitingRequest.createKeyedTransaction("CMD_SET_DEVICE_SETTING", null, checkingMemoryMap, deviceSettingHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SET_NOTIFY_SETTING", null, notifySettingNode, firmwareInfoHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SEND_TASK_COMMAND", null, taskCommandNode, taskReceiveHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, definitionLoadHandler, null);
            checkingMemoryMap.createTransaction(null, gettingSerialId, null, null);
            gettingSerialId.createTransaction(null, branchOnGetSerialId, null, null);
            // INNER_EVT_IGNORE_ERROR abandons the serial id stage and returns to WAITING_REQUEST
            // after notifyIgnoreErrorHandler, skipping the rest of the chain.
            gettingSerialId.createKeyedTransaction("INNER_EVT_IGNORE_ERROR", null, waitingRequest, notifyIgnoreErrorHandler, null);
            // A non-null productIndexCallback returns to WAITING_REQUEST after the serial id;
            // otherwise the chain continues to GETTING_DEVICE_SETTING.
            branchOnGetSerialId.addBranch(hasProductIndexCallbackCondition, waitingRequest, notifyProductIndexHandler, null, gettingDeviceSetting, null, null);
            gettingDeviceSetting.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            gettingDeviceSetting.createTransaction(null, branchOnGetDeviceSetting, null, null);
            // deviceSettingCallback is tested before setDeviceSettingCallback, so when both are
            // set the chain returns after reading the device setting and never writes one.
            branchOnGetDeviceSetting.addBranch(hasDeviceSettingCallbackCondition, waitingRequest, deviceSettingListener, null, branchOnSetDeviceSetting, null, null);
            branchOnSetDeviceSetting.addBranch(hasSetDeviceSettingCallbackCondition, settingDeviceSetting, null, null, readingMeasurement, null, null);
            readingMeasurement.createTransaction(null, branchOnFinishReadMeasurement, null, null);
            readingMeasurement.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // A read that leaves vitalDataCallback or vitalDataResumeCallback set stops in
            // KEEPING_ALIVE. Only when both are null does it go on to SETTING_DEVICE_SETTING.
            branchOnFinishReadMeasurement.addBranch(hasPendingCallbackCondition, keepingAlive, completionHandler, null, settingDeviceSetting, null, null);
            settingDeviceSetting.createTransaction(null, endCommunication, null, null);
            settingDeviceSetting.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // This transition has no target or action, so CMD_DISCONNECT taken here while
            // statusCheck passes changes no state.
            settingDeviceSetting.createKeyedTransaction("CMD_DISCONNECT", statusCheck, null, null, null);
            notifySettingNode.createTransaction(null, waitingRequest, setNotifySettingCallback, null);
            taskCommandNode.createTransaction(null, waitingRequest, sendTaskHandler, null);
            joinChangeWlBlockLength.createTransaction(null, checkingMemoryMap, clearCallbacksHandler, null);
            // Finish sequence: the BLE-value access end runs only while ready is true. The access
            // end runs only when canSendRequest holds and busy is false. Then keepConnectionCheck
            // chooses between ending and canceling. A step whose guard fails is skipped, not
            // waited on.
            branchAccessEndBleValue.addBranch(isPendingCondition, sendingAccessEndBleValue, null, null, branchAccessEnd, null, null);
            sendingAccessEndBleValue.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, sysCommandRemoveHandler, null);
            // On error, resultHandler runs before the same sysCommandRemoveHandler a success runs,
            // so both responses lead to the same empty-queue check below.
            sendingAccessEndBleValue.createKeyedTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, null, resultHandler, null).addAction(sysCommandRemoveHandler);
            sendingAccessEndBleValue.createTransaction(isListEmptyCondition, branchAccessEnd, null, null);
            branchAccessEnd.addBranch(isReadyCondition, sendingAccessEnd, null, null, branchKeepConnection, null, null);
            sendingAccessEnd.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, wlCommandRemoveHandler, null);
            sendingAccessEnd.createKeyedTransaction("INNER_EVT_WL_COM_RES_ERROR", null, null, resultHandler, null).addAction(wlCommandRemoveHandler);
            sendingAccessEnd.createTransaction(isQueueEmptyCondition, branchKeepConnection, null, null);
            branchKeepConnection.addBranch(keepConnectionCheck, endFinishCommunication, null, null, branchUserCancel, null, null);
            // A non-zero connectionType cancels at once. With 0 it waits in DELAY_CANCELING: a
            // resume request returns to COMMUNICATION, while CMD_DISCONNECT or
            // TIMEOUT_DELAY_DISCONNECT goes on to CANCELING.
            branchUserCancel.addBranch(hasRetryCountCondition, canceling, null, null, delayCanceling, null, null);
            delayCanceling.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM", null, communication, readMeasurementListener, null);
            delayCanceling.createKeyedTransaction("CMD_DISCONNECT", null, canceling, null, null);
            // A resume request that comes earlier in the finish sequence (as from the settings
            // callback, delivered on entering FINISH_COMMUNICATION) is taken and kept, as
            // CMD_DISCONNECT is; once the sequence waits in DELAY_CANCELING, the read runs.
            finishCommunication.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM", null, null, resumeListener, null);
            delayCanceling.createTransaction(hasPendingCallbackCondition, checkingMemoryMap, null, null);
            // A non-empty deviceId skips the whole serial id exchange.
            branchGetSerialId.addBranch(hasDeviceNameCondition, endGettingSerialId, null, null, sendingAccessStart, null, null);
            sendingAccessStart.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, storeResponseHandler, null).addAction(wlCommandRemoveHandler);
            sendingAccessStart.createTransaction(isQueueEmptyCondition, branchSupportWlid, null, null);
            // wlIdCheck picks between checking the product index and requesting the device id.
            // Both finish only once deviceId is non-empty.
            branchSupportWlid.addBranch(wlIdCheck, checkingProductIndex, null, null, gettingDeviceId, null, null);
            checkingProductIndex.createTransaction(hasDeviceNameCondition, endGettingSerialId, null, null);
            gettingDeviceId.createKeyedTransaction("EVT_DEVICE_DETAILS_SUCCESS", null, null, setDeviceIdHandler, null);
            gettingDeviceId.createTransaction(hasDeviceNameCondition, endGettingSerialId, null, null);
            // A non-empty deviceBundle skips READING_READ_INDEX. PARSING_READ_INDEX finishes only
            // once deviceBundle has entries.
            branchDeviceSetting.addBranch(hasBundleCondition, endGettingDeviceSetting, null, null, readingReadIndex, null, null);
            readingReadIndex.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, storeReadIndexHandler, null).addAction(wlCommandRemoveHandler);
            readingReadIndex.createTransaction(isQueueEmptyCondition, parsingReadIndex, null, null);
            parsingReadIndex.createTransaction(hasBundleCondition, endGettingDeviceSetting, null, null);
            branchReadMeasurement.addBranch(hasPendingCallbackCondition, readingUserMeasurement, null, null, endReadingMeasurement, null, null);
            // Leaves only when queuesEmptyCheck passes, then waits for
            // INNER_EVT_FINISH_MEASUREMENT before the read ends.
            readingUserMeasurement.createTransaction(queuesEmptyCheck, waitParseMeasurement, null, null);
            waitParseMeasurement.createKeyedTransaction("INNER_EVT_FINISH_MEASUREMENT", null, endReadingMeasurement, null, null);
            writingWriteIndex.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, wlCommandRemoveHandler, null);
            writingWriteIndex.createTransaction(isQueueEmptyCondition, branchGetDeviceDetails, null, null);
            // Bundle.getBoolean returns false for an absent key, so a commandConfig without
            // "firmware_update_support" skips GETTING_DEVICE_DETAILS.
            branchGetDeviceDetails.addBranch(isFirmwareUpdateSupportedCondition, gettingDeviceDetails, null, null, parsingWriteIndex, null, null);
            gettingDeviceDetails.createKeyedTransaction("EVT_DEVICE_DETAILS_SUCCESS", null, parsingWriteIndex, null, null);
            parsingWriteIndex.createTransaction(null, endSettingDeviceSetting, null, null);
            startNotifySetting.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, sysCommandRemoveHandler, null);
            startNotifySetting.createTransaction(isListEmptyCondition, writingNotifySetting, null, null);
            writingNotifySetting.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, sysCommandRemoveHandler, null);
            writingNotifySetting.createTransaction(isListEmptyCondition, endNotifySetting, null, null);
            endNotifySetting.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, sysCommandRemoveHandler, null);
            endNotifySetting.createTransaction(isListEmptyCondition, endSettingNotifySetting, null, null);
            // An ignored error ends the task command like a success. A block length change removes
            // the command and runs frameLengthErrorHandler without leaving this state.
            sendingSingleTaskCommand.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, endSendingTaskCommand, wlCommandRemoveHandler, null);
            sendingSingleTaskCommand.createKeyedTransaction("INNER_EVT_IGNORE_ERROR", null, endSendingTaskCommand, wlCommandRemoveHandler, null);
            sendingSingleTaskCommand.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, null, wlCommandRemoveHandler, null).addAction(frameLengthErrorHandler);
            readingUserMeasurement.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, vitalDataHandler, null).addAction(wlCommandRemoveHandler);
            // This timeout has no target: it reports error 38 through scanDevice and AUTHENTICATING
            // stays active.
            authenticating.createTimedActionTransaction(null, null, authTimeoutHandler, authTimeoutProvider, null, issueEventListener, "TIMEOUT_AUTHENTICATING");
            EventHandler keepAliveHandler = sendConnectionHandler;
            IntProvider keepAliveInterval = getTimeoutValue;
            // Both interval arguments come from getTimeoutValue, which returns 29000.
            // sendConnectionHandler runs on expiry and no state is left.
            keepingAlive.createTimedActionTransaction(null, null, keepAliveHandler, keepAliveInterval, keepAliveInterval, issueEventListener, "TIMEOUT_KEEP_ALIVE");
            // The only timeout with a target: once cancelDelayProvider's interval passes,
            // DELAY_CANCELING moves to CANCELING with no action.
            delayCanceling.createTimedActionTransaction(null, canceling, null, cancelDelayProvider, null, issueEventListener, "TIMEOUT_DELAY_DISCONNECT");
            // Started only after every state, transition and timeout is in place.
            stateMachine.start();
        }
        return stateMachine;
    }

    /**
     * Null until the first getStateMachine call; that method's null check is the only guard
     * against building twice.
     */
    public StateMachine stateMachine = null;

    /**
     * Reports AuthenticationTimeout with code 38 through scanDevice; no state changes here.
     */
    public final EventHandler authTimeoutHandler = new EventHandler() {
        @Override
        public final void handle(final Object event, final Object... args) {
            scanDevice.connectCancel(ResultFactory.createError(38, "AuthenticationTimeout OGSCWlpDevice.authenticationTimeout"));
        }
    };

    public final EventHandler counterIncrementHandler = new EventHandler() {
        @Override
        public final void handle(final Object event, final Object... args) {
            pendingAccessCount++;
        }
    };

    /**
     * Checks commandList, the queue paired with WL responses and wlCommandRemoveHandler.
     * Completions after WL sysCommandList use this guard. It reads under the list's own monitor, so code
     * changing commandList must hold the same lock for this answer to be consistent.
     */
    public final ConditionGuard isQueueEmptyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            boolean isEmpty;
            synchronized (commandList) {
                isEmpty = commandList.isEmpty();
            }
            return isEmpty;
        }
    };

    /**
     * Checks commandQueue, the queue paired with SYS responses and sysCommandRemoveHandler.
     * Swapping it with isQueueEmptyCondition would make a state wait on the other channel's queue.
     */
    public final ConditionGuard isListEmptyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            boolean isEmpty;
            synchronized (commandQueue) {
                isEmpty = commandQueue.isEmpty();
            }
            return isEmpty;
        }
    };

    /**
     * Returns the ready field; it gates the BLE-value access end in FINISH_COMMUNICATION.
     */
    public final ConditionGuard isPendingCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return ready;
        }
    };
    public final ConditionGuard isReadyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            boolean z = OGSCWlpDevice.hasPendingData(OGSCWlpDevice.this) && !busy;
            return z;
        }
    };
    /**
     * Tests connectionType: any non-zero value cancels at once, and 0 delays the cancel.
     */
    public final ConditionGuard hasRetryCountCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return connectionType != 0;
        }
    };

    /**
     * An empty deviceId counts as missing, the same as null.
     */
    public final ConditionGuard hasDeviceNameCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            String id = deviceId;
            boolean z = id != null && !id.isEmpty();
            return z;
        }
    };

    public final ConditionGuard hasProductIndexCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return productIndexCallback != null;
        }
    };

    public final ConditionGuard hasDeviceSettingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return deviceSettingCallback != null;
        }
    };

    public final ConditionGuard hasSetDeviceSettingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return setDeviceSettingCallback != null;
        }
    };

    /**
     * True if either vital data callback is set. It decides both whether a read starts and whether
     * the flow stops in KEEPING_ALIVE afterwards.
     */
    public final ConditionGuard hasPendingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return vitalDataCallback != null || vitalDataResumeCallback != null;
        }
    };

    public final ConditionGuard isFirmwareUpdateSupportedCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            boolean z = commandConfig.getBoolean("firmware_update_support");
            return z;
        }
    };

    /**
     * An empty Bundle counts as missing, the same as null.
     */
    public final ConditionGuard hasBundleCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            Bundle bundle = deviceBundle;
            boolean z = bundle != null && !bundle.isEmpty();
            return z;
        }
    };
    public final ConditionGuard isStatusFourCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object event, final Object... args) {
            return state == 4;
        }
    };

    /**
     * Always returns 29000.
     */
    public final IntProvider getTimeoutValue = new IntProvider() {
        @Override
        public final int get() {
            return 29000;
        }
    };

    /**
     * Checks run in order. No OHQ device returns 16. A null callback or null or empty userIds
     * returns 2. Any negative id returns 2, while 0 is allowed: [0, 3] passes and [2, -1] fails.
     * issueCommand refusing returns 16; otherwise the result is 0.
     */
    @Override
    public final ErrorCode getVitalData(final ArrayList<Integer> userIds, final Bundle bundle, final OGSCOnGetVitalDataCallback onGetVitalDataCallback, final OGSCOnGetVitalDataCompletedCallback onGetVitalDataCompletedCallback, final Boolean flag) {
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.S, userIds, ",", flag);
        if (scanDevice.getDeviceManager() == null) {
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "OHQDevice is null.");
            return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.getVitalData");
        }
        if (onGetVitalDataCallback == null || onGetVitalDataCompletedCallback == null || userIds == null || userIds.isEmpty()) {
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "argument is null or empty.");
            return ResultFactory.createError(2, "VitalDataCallbackOrCompletedCallbackOrUserIdsIsNULL OGSCWlpDevice.getVitalData");
        }
        // A null element throws NullPointerException when it is unboxed for the comparison.
        for (final Integer userId : userIds) {
            if (userId >= 0) {
                continue;
            }
            DebugLog.logError("[OGSC]", "OGSCWlpDevice", "getVitalData", DebugLog.eLogKind.M, "userIds is illegal.");
            return ResultFactory.createError(2, "UserIdsIsIllegal OGSCWlpDevice.getVitalData");
        }
        // In the state graph, CMD_READ_MEASUREMENT has a transition only from WAITING_REQUEST.
        if (!issueCommand("CMD_READ_MEASUREMENT", userIds, bundle, onGetVitalDataCallback, onGetVitalDataCompletedCallback, flag)) {
            DebugLog.logWarn("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.getVitalData");
        }
        final ErrorCode result = ResultFactory.create(0);
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.E, result);
        return result;
    }

	private static final String				METHOD_CONNECT							= "connect";
	private static final String				METHOD_GET_DEVICE_SETTING				= "getDeviceSetting";
	private static final String				METHOD_GET_VITALDATA_COMPLETED			= "getVitalDataCompleted";
	private static final String				METHOD_SET_DEVICE_SETTING				= "setDeviceSetting";
	private static final String				METHOD_SET_NOTIFICATION_SETTING			= "setNotificationSetting";
	private static final String				METHOD_SET_STREAMING_CALLBACK			= "setStreamingCallback";

	private static final String KEY_OGSCEquipmentDefinitionInfo  =  "ogscEquipmentDefinitionInfo";
	private static final String	KEY_OGSCGACustomDimensionInfo	=	"ogscGACustomDimensionInfo";
	private static final String	KEY_OGSCForcedAllTransferForDebug	=	"ogscForcedAllTransferForDebug";
	private static final String	KEY_OGSCAuthenticationTimeout	=	"ogscAuthenticationTimeout";
	/**
	 * 30 * 1000 = 30000, stored as the default under KEY_OGSCAuthenticationTimeout.
	 */
	private static final int	DEFAULT_OGSCAUTHENTICATIONTIMEOUT	=	30 * 1000;

	/** Link key used when connect is called without one. */
	public static final byte[]				blockBuffer								= new byte[16];

	public final ScanDevice										scanDevice;
    /** @brief Log TAG */
	public final String							logTag;
	public int retryLimit;
	public RawDataCallback								callback;
	public final Object									lock									= new Object();
	public final SharedPreferences										preferences;
	public int currentIndex = -1;
	public int currentTransferIndex = 0;
	public int retryCount = 0;
	public WlpMeasurement pendingCallback = null;
	public final MemoryMapAnalyzer												memoryMapAnalyzer;

	public final EventListener							issueEventListener						= new EventListener() {
		@Override
		public final void onResult(Object eventId, EIssueEventResult result) {
			guard.getClass();
		}

	};
	public Handler											handler;
	public long pendingTimestamp 							= 0;
	public final ArrayList<String>							hexEntries								= new ArrayList<>();

	// region --- Helper methods ---

	private void invokeResultCallback(RawDataCallback callback, RawDataResult result) {
		// With no callback the result is dropped without an error.
		if (callback != null) {
			callback.onDataReceived(result);
		} else {
		}
	}

	/**
	 * Unlike sendEvent, this posts with a null listener, so issueEventListener is not told about
	 * the outcome.
	 */
	public static void sendEventSilently(OGSCWlpDevice device, Object eventId, Object[] args) {
		device.getStateMachine().postEvent(eventId, null, args);
		BluetoothHelper msink2 = device.guard;
		msink2.getClass();
	}

	/**
	 * With no handler the task is never run and the caller is not told.
	 */
	public static void postToHandler(OGSCWlpDevice device, Runnable task) {
		if (device.handler != null) {
			device.handler.post(task);
		}
	}

	public static boolean isCommandPending(OGSCWlpDevice device) {
		SendCommand cmd = device.currentCommand;
		// No current command counts as not pending. Any status other than 1 counts as pending.
		return (cmd != null) && (cmd.getStatus() != 1);
	}

	public static boolean setReadyFlag(OGSCWlpDevice device, boolean isReady){
		device.ready = isReady;
		return isReady;
	}

	public static boolean hasPendingData(OGSCWlpDevice device) {
		return device.pendingData != null;
	}

	public static boolean setBusy(OGSCWlpDevice device, boolean b) {
		device.busy = b;
		return b;
	}

	/**
	 * When blockIndexes is non-null, only the listed block keys plus "0" are kept. Key "0" is
	 * always carried over if present, so an empty index list leaves just that entry. When
	 * blockIndexes is null, the whole converted bundle passes through.
	 */
	public static Bundle filterBlockBundle(OGSCWlpDevice device, Bundle bundleIn) {

		Bundle inner = BundleUtil.copy(bundleIn);

		Bundle concat = new Bundle();
		ArrayList<Integer> indexes = device.blockIndexes;
		if (indexes != null) {
			for (Integer idx : indexes) {
				String key = idx.toString();
				Bundle sub = inner.getBundle(key);
				if (sub != null) {
					concat.putBundle(key, sub);
				}
			}
			Bundle zeroEntry = inner.getBundle("0");
			if (zeroEntry != null) {
				concat.putBundle("0", zeroEntry);
			}
			inner = concat;
		}

		return device.addDeviceInfoWithDictionary(inner);
	}

	public static boolean setAutoReconnect(OGSCWlpDevice device, boolean b) {
		device.autoReconnect = b;
		return b;
	}

	/**
	 * A key that is present but not a numeric string yields -1, not defaultValue. Only a missing
	 * key or a null bundle returns defaultValue.
	 */
	public final int getIntOrDefault(Bundle bundle, String key, int defaultValue) {
		if (bundle != null && bundle.containsKey(key)) {
			Object val = bundle.get(key);
			if (isNumericString(val)) {
				defaultValue = Integer.parseInt(bundle.getString(key));
			} else {
				defaultValue = -1;
			}
		}
		return defaultValue;
	}

	public final int getMaxPayloadSize(boolean isVariable, Bundle desc) {

		// The frame length is the smaller of the link's maximum and the configured read or write
		// length from commandConfig.
		int mtu = scanDevice.getDeviceManager().getMaxPayloadLength();

		int configurable;
		if (isVariable) {
			configurable = Math.min(mtu, commandConfig.getInt("single_access_read_frame_length"));
		} else {
			configurable = Math.min(mtu, commandConfig.getInt("single_access_write_frame_length"));
		}
		int header = desc.getInt("data_response_header_size");
		int footer = desc.getInt("data_response_check_size");
		// Header and check bytes come out of the frame, then an odd result is rounded down to
		// even. With the default 64-byte cap, an MTU of at least 64, a 5-byte header and a 2-byte
		// check: 64 - 7 = 57, so the payload is 56. A negative odd result moves toward zero (-3 %
		// 2 is -1, giving -2).
		int payload = configurable - (header + footer);
		int remainder = payload % 2;
		payload = (remainder == 0) ? payload : payload - remainder;

		return payload;
	}

	public final OhqSysCommand createSetBleValueCommand(int id, byte[] data) {
		String cls = logTag;
		// The address must fit in one unsigned byte (0 to 255), so the cast below keeps its value.
		// On bad input this returns null, and callers must check for it.
		if ((id < 0) || data == null || 255 < id) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logError("[OGSC]", cls, "createSetBleValueCommand", lvl2, "illegal argument.",
					" address:", id, " ,writeData:", data);
			return null;
		}
		int timeout = getWaitTime("func_SET_BLE_VALUE_command", 10);
		// The retry count comes from commandConfig (3 by default), so changing that key changes
		// every command built here.
		OhqSysCommand cmd = new OhqSysCommand(timeout, commandConfig.getInt("ogscWlCommandSendRetryCount"));
		cmd.setCommandData(OhqSysCommand.createSetBleValue((byte) (id & 0xFF), data));
		return cmd;
	}

	public final SendCommand createProductIndexCommand() {
		int timeout = getWaitTime("func_GETPRODUCTINDEX_command", 5);
		SendCommand cmd = new SendCommand(timeout, commandConfig.getInt("ogscWlCommandSendRetryCount"));
		cmd.setData(SendCommand.buildProductIndexRequest(true));
		return cmd;
	}

	public final void sendEvent(Object eventId, Object... args) {
		getStateMachine().postEvent(eventId, issueEventListener, args);
		BluetoothHelper msink = guard;
		msink.getClass();
	}

	/**
	 * Each field changes only when its setParameter call accepts the value. A rejected set keeps
	 * the previous one, initially PATTERN_0.
	 */
	public final void setEquipmentParameterSets(OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {

		if (OGSCEquipmentParameterSet1.setParameter(set1, scanDevice)) {
			equipmentParameterSet = set1;
		}
		if (OGSCEquipmentParameterSet2.setParameter(set2, scanDevice)) {
			parameterSet = set2;
		}
	}

	public final void addHexEntry(byte[] raw, String label) {
		String hex = DataConvert.bytesToHexString(raw);
		if (hex != null) {
			hexEntries.add(label + hex);
		}
		// The counter advances on every call, even when the bytes convert to null and nothing is
		// added.
		pendingTimestamp = pendingTimestamp + 1;
	}

	/** Whether the value is a non-empty string holding a (possibly signed, decimal) number. */
	public final boolean isNumericString(Object value) {
		boolean isString = value instanceof String;
		boolean matches = false;
		if (!isString) {
			return false;
		}
		String text = (String) value;
		if (text.length() != 0) {
			// Accepts text like "-5", ".5" and "1.5". Rejects "5.", "+5" and text with spaces. The
			// anchors make find() match the whole string.
			matches = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(text).find();
		}
		return matches;
	}
	// endregion

	public final Bundle createCommandConfig() {

		Bundle cfg = new Bundle();
		cfg.putBoolean("wl_id_support", true);
		cfg.putBoolean("firmware_update_support", false);
		cfg.putBoolean("split_vital_block_support", true);
		cfg.putBoolean("keep_connection_support", false);
		cfg.putBoolean("adjust_updateTime_support", false);
		// These caps bound the payload size computed in getMaxPayloadSize, whatever the link
		// allows.
		cfg.putInt("single_access_read_frame_length", 64);
		cfg.putInt("single_access_write_frame_length", 64);
		cfg.putInt("ogscWlCommandSendRetryCount", 3);
		cfg.putInt("ogscConnectionCancelDelayTime", 0);

		return cfg;
	}

	/** Returns the keep_connection_support setting. */
	@Override
	public final Boolean isKeepConnectionSupported() {

		// Read under lock. The default config sets this to false.
		synchronized (lock) {
			return commandConfig.getBoolean("keep_connection_support");
		}
	}

	/**
	 * This issues the event synchronously; only SUCCESS counts as true. Every outcome, failure
	 * included, is reported to issueEventListener.
	 */
	public final Boolean issueCommand(Object eventId, Object... args) {
		EIssueEventResult res = getStateMachine().issueEvent(eventId, args);
		boolean success = (res == EIssueEventResult.SUCCESS);
		issueEventListener.onResult(eventId, res);
		return success;
	}



	/**
	 * The parameter sets are applied before connect validates anything. They stay applied even if
	 * the connect below returns an error.
	 */
	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback2, RawDataCallback callback,
									  OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
		setEquipmentParameterSets(set1, set2);
		return connect(productId, linkKey, timeout, callback2, callback);
	}

	@Override
	public final ErrorCode connect(int productId, int timeout, OgscConnectCallback callback2, RawDataCallback callback,
									  OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
		setEquipmentParameterSets(set1, set2);
		return connect(productId, null, timeout, callback2, callback);
	}

	public final void notifyDataReceived(byte[] data) {
		if (data == null) {
			return;
		}
		// endTime may still be null here; it is passed through unchanged.
		RawDataResult result = new RawDataResult(0, data, endTime, Calendar.getInstance());
		RawDataCallback currentCallback = callback;
		// The callback is captured now, so a later change to the callback field does not redirect
		// a result that is already queued. With no handler the result is dropped.
		Runnable callbackTask = () -> invokeResultCallback(currentCallback, result);
		if (handler != null) {
			handler.post(callbackTask);
		}
	}

	public OGSCWlpDevice(ScanDevice device) {
		scanDevice = device;
		logTag = "OGSCWlpDevice";
		preferences = device.getDeviceManager().getSharedPreferences("OGSCWlpDevice");
		memoryMapAnalyzer = new MemoryMapAnalyzer();
		retryLimit = 1;
		connectCallback = null;
		this.callback = null;
		// The final fields and callbacks are assigned above, so they already hold their values
		// when resetAll and clear run.
		resetAll();
		clear();
	}

	@Override
	public final ErrorCode connectCancel() {
		return connectCancel(false);
	}

	public final Bundle createDefaultDeviceSettings() {

		Bundle settings = new Bundle();
		Bundle equipDef = new Bundle();
		settings.putBundle(KEY_OGSCEquipmentDefinitionInfo, equipDef);
		settings.putStringArrayList(KEY_OGSCGACustomDimensionInfo, new ArrayList<>());
		settings.putBoolean(KEY_OGSCForcedAllTransferForDebug, false);
		settings.putInt(KEY_OGSCAuthenticationTimeout, DEFAULT_OGSCAUTHENTICATIONTIMEOUT);

		return settings;
	}

	@Override
	public final ErrorCode getDeviceSetting(OGSCOnGetDeviceSettingCallback callback) {
		ErrorCode result = getDeviceSetting(null, callback);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_DEVICE_SETTING, DebugLog.eLogKind.E, result);

		return result;
	}

	@Override
	public final ErrorCode setNotificationSetting(ArrayList<NotificationSettingItem> settingList, NotificationSettingCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, lvl, settingList, ",", callback);

		if (scanDevice.getDeviceManager() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setNotificationSetting");
		}
		// At most 10 items are accepted. An 11th is rejected with error 2, the same code as for a
		// null argument.
		if ((callback == null) || (settingList == null) || (10 < settingList.size())) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackOrNotificationSettingIsNULL OGSCWlpDevice.setNotificationSetting");
		}

		// The copy is taken before the padding below so the device manager never sees the filler
		// items.
		ArrayList<NotificationSettingItem> ohqList = new ArrayList<>();
		ohqList.addAll(settingList);

		scanDevice.getDeviceManager().initialize(ohqList);

		// The device manager already got its copy of only the caller's entries. The caller's own
		// list is then padded in place with empty items up to exactly 10, so the list passed in
		// grows.
		for (int diff = settingList.size(); diff < 10; ++diff) {
			settingList.add(new NotificationSettingItem());
		}

		if (!issueCommand("CMD_SET_NOTIFY_SETTING", settingList, callback).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.setNotificationSetting");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.E, result);
		return result;
	}

	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback, RawDataCallback callback2) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		DebugLog.logInfo("[OGSC]", logTag, METHOD_CONNECT, lvl, productId, ",", timeout);
		// Checks run in this order: Bluetooth permission (35), device present (16), callback
		// present (2). The first failure decides the error code.
		if (!OgscManager.hasBluetoothPermission() ) {
			String tag = logTag;
			DebugLog.logWarnAuto("[OGSC]", tag, DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
			return ResultFactory.createError(35,
					"InsufficientBTPermission OGSCWlpDevice.connect");
		}

		if (scanDevice.getDeviceManager() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_CONNECT, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.connect");
		}

		if (callback == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_CONNECT, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackIsNULL OGSCWlpDevice.connect");
		}

		// A null link key is replaced by the shared blockBuffer, so CMD_CONNECT always receives a
		// key array.
		byte[] blockBytes = (linkKey == null) ? blockBuffer : linkKey;
		// The raw-data callback may be null; the shorter overloads pass null for it.
		if (!issueCommand("CMD_CONNECT", productId, blockBytes, timeout, callback, callback2).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_CONNECT, lvl2, "can not call.");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.connect");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_CONNECT, lvl3, result);
		return result;
	}

	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback) {
		return connect(productId, linkKey, timeout, callback, null);
	}

	@Override
	public final ErrorCode connect(int productId, int timeout, OgscConnectCallback callback) {
		return connect(productId, null, timeout, callback, null);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle, boolean splitBlocks) {
		return getVitalDataCompleted(productIdBundle, new OCLTimeSetting(), splitBlocks);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle) {
		return getVitalDataCompleted(productIdBundle, new OCLTimeSetting(), true);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle, OCLTimeSetting timeSetting, boolean splitBlocks) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, lvl, timeSetting, ",", splitBlocks);

		if (scanDevice.getDeviceManager() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.getVitalDataCompleted");
		}
		// A null bundle or time setting is replaced with a new empty one before the event is
		// issued.
		Bundle targetBundle = (productIdBundle == null) ? new Bundle() : productIdBundle;
		// This goes through the CMD_SET_DEVICE_SETTING event with a null setting list and a null
		// callback.
		Boolean commandResult = issueCommand("CMD_SET_DEVICE_SETTING",
				null, targetBundle, (timeSetting == null) ? new OCLTimeSetting() : timeSetting, null);
		if (!commandResult.booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.getVitalDataCompleted");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, DebugLog.eLogKind.E, result);
		return result;
	}

	@Override
	public final ErrorCode setDeviceSetting(ArrayList<Integer> settingList, Bundle optData,
											   OGSCOnSetDeviceSettingCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl, settingList, ",", callback);

		if (scanDevice.getDeviceManager() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setDeviceSetting");
		}
		if (callback == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackIsNULL OGSCWlpDevice.setDeviceSetting");
		}
		// A null optData becomes an empty Bundle, and a fresh OCLTimeSetting is always passed.
		Bundle finalBundle = (optData == null) ? new Bundle() : optData;
		if (!issueCommand("CMD_SET_DEVICE_SETTING", settingList, finalBundle, new OCLTimeSetting(),
				callback).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.setDeviceSetting");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl3, result);
		return result;
	}

	@Override
	public final ErrorCode setStreamingCallback(ByteArrayCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, lvl, callback);

		if (scanDevice.getDeviceManager() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setStreamingCallback");
		}

		// The callback is stored before the manager is updated, so it stays stored even if
		// setStreamingListener returns an error.
		errorListener = callback;
		DeviceManagerApi manager = scanDevice.getDeviceManager();
		// A null callback clears the streaming listener on the device manager.
		StreamingCallback listener = (callback == null) ? null : streamingListener;
		ErrorCode result = manager.setOnStreamingCallback(listener);

		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, DebugLog.eLogKind.E, result);
		return result;
	}
    public BluetoothHelper guard = new BluetoothHelper();

    public Bundle deviceSettings = createDefaultDeviceSettings();
    public Bundle commandConfig = createCommandConfig();
    public Bundle extras = new Bundle();
    public final ArrayList<SendCommand> commandList = new ArrayList();
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList();
    public boolean busy = false;
    public int state = 1;
    public int connectionState = 1;
    public byte[] pendingData = null;
    public String deviceId = null;
    public boolean autoReconnect = true;
    public boolean busy2 = false;
    /**
     * sendBuffer, deviceBundle, checkMask and settingBundle start as null, but clear() sets them
     * to an empty array or a new Bundle. Code that reads them must handle both null and empty.
     */
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public byte[] checkMask = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public long startNanos = 0L;
    public SendCommand currentCommand = null;
    /**
     * This field is final, so clear() empties it in place and any holder of the reference sees it
     * emptied.
     */
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> blockIndexes = new ArrayList();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public final ArrayList<Integer> pendingIndexes = new ArrayList();
    public Calendar endTime = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList();
    public boolean ready = false;
    public ArrayList<NotificationSettingItem> firmwareList = null;
    public ArrayList<OhqSysCommand> sysCommandList = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public byte[] keyBuffer = null;
    public OGSCOnGetProductIndexCallback productIndexCallback = null;
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public NotificationSettingCallback commandCallback = null;
    public DeviceRequestHandler taskCallback = null;
    public ByteArrayCallback errorListener = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    public OGSCEquipmentParameterSet2 parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
    public String definitionFolderName = null;
    public int[] indexList = null;
    public int[] blockSizes = null;
    public String extraInfo = "";
    public ErrorCode lastResult = ResultFactory.create(0);
    public int connectionType = 0;
    public int dciMode = 0;
    public int pendingAccessCount = 0;
    public OgscConnectCallback connectCallback;

    /** Restores the configuration state to its defaults. */
    public final void resetAll() {
        // Only the configuration fields are reset here. dciMode and pendingAccessCount are reset
        // only by this method and not by clear(). Session state and callbacks are left as they
        // are.
        this.deviceSettings = createDefaultDeviceSettings();
        this.commandConfig = createCommandConfig();
        this.extras = new Bundle();
        this.errorListener = null;
        this.equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
        this.parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
        this.definitionFolderName = null;
        this.indexList = null;
        this.blockSizes = null;
        this.extraInfo = "";
        this.dciMode = 0;
        this.pendingAccessCount = 0;
    }

    /** Clears the per-session communication state and callbacks. */
    public final void clear() {
        // Only commandList and commandQueue are cleared under their own locks. Every other field
        // below is written without synchronization.
        synchronized(this.commandList) {
            this.commandList.clear();
        }

        synchronized(this.commandQueue) {
            this.commandQueue.clear();
        }

        this.busy = false;
        this.state = 1;
        this.connectionState = 1;
        this.pendingData = null;
        this.deviceId = null;
        this.autoReconnect = true;
        this.busy2 = false;
        // clear() leaves these as empty instances, not the null the fields start with.
        this.sendBuffer = new byte[0];
        this.deviceBundle = new Bundle();
        this.checkMask = new byte[0];
        this.settingBundle = new Bundle();
        this.timeSetting = null;
        this.calendar = null;
        this.startNanos = 0L;
        // resultBundle and pendingIndexes are final, so they are emptied in place rather than
        // replaced.
        this.resultBundle.clear();
        this.currentCommand = null;
        // blockIndexes, resumeList and sysCommandList get new lists, so a list handed out earlier
        // keeps its old entries.
        this.blockIndexes = new ArrayList();
        this.pendingIds = null;
        this.pendingBundle = null;
        this.pendingIndexes.clear();
        this.endTime = null;
        this.resumeList = new ArrayList();
        this.ready = false;
        this.firmwareList = null;
        this.sysCommandList = new ArrayList<>();
        this.sequenceNumber2 = 0;
        this.keyBuffer = null;
        this.productIndexCallback = null;
        this.deviceSettingCallback = null;
        this.vitalDataCallback = null;
        this.vitalDataCompletedCallback = null;
        this.commandCallback = null;
        this.taskCallback = null;
        this.vitalDataResumeCallback = null;
        this.setDeviceSettingCallback = null;
        this.lastResult = ResultFactory.create(0);
        this.connectionType = 0;
    }

    @Override
    public final ErrorCode getVitalData(ArrayList<Integer> indexes, Bundle options, OGSCOnGetVitalDataCallback dataCallback, OGSCOnGetVitalDataCompletedCallback completedCallback) {
        // Calls getVitalData with its last flag fixed to true.
        return this.getVitalData(indexes, options, dataCallback, completedCallback, Boolean.valueOf(true));
    }

    @Override
    public final ErrorCode connect(int command, int option, OgscConnectCallback callback, RawDataCallback resultCallback) {
        // Passes null data.
        return this.connect(command, null, option, callback, resultCallback);
    }

    @Override
    public final ErrorCode connect(int command, byte[] data, int option, OgscConnectCallback callback, OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        // The parameter sets are stored before connect runs, so they are already in
        // place for that call. No result callback is passed.
        this.setEquipmentParameterSets(set1, set2);
        return this.connect(command, data, option, callback, null);
    }

    @Override
    public final ErrorCode getVitalData(int command, OGSCResume resume, OGSCOnGetVitalDataResumeCallback callback) {
        // A single resume is wrapped in a one-element list. A null resume becomes one null
        // element.
        ArrayList resumes = new ArrayList();
        resumes.add(resume);
        return this.getVitalData(command, resumes, callback);
    }

    @Override
    public final ErrorCode getVitalDataCompleted(Bundle options, OCLTimeSetting setting) {
        // Calls getVitalDataCompleted with its last flag fixed to true.
        return this.getVitalDataCompleted(options, setting, true);
    }
}
