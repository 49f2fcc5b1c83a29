package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Build;
import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.DefinitionParser;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.FormatConverter;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscResultCallback;
import com.torvolio.ecg.pdf.buildconfig.ErrorCodes;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultCodes;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.OtherResultFactory;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * This device reacts through the EventHandler fields below. Each handler first checks its argument
 * types and returns silently when they do not match.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public MessageSink guard = new MessageSink();
    public Bundle deviceSettings = createDefaultSettings();
    public Bundle commandConfig = createDefaultModelSection();
    public final Object lock = new Object();
    public Bundle memoryMap = new Bundle();
    /**
     * commandList and commandQueue are each guarded by their own monitor, and every access here
     * synchronizes on the list itself.
     */
    public final ArrayList<SendCommand> commandList = new ArrayList<>();
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<>();
    public boolean busy = false;
    public int connectionState = 1;
    public boolean autoReconnect = true;
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public byte[] checkMask = null;
    public Bundle settingBundle = null;
    public Calendar calendar = null;
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public int activeCommandType = -1;
    public WlpMeasurement pendingCallback = null;
    public ArrayList<OhqSysCommand> pendingSysCommands = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCEquipmentParameterSet2 parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
    public String definitionFolderName = null;
    /**
     * Starting at code 0 means a result report sent before any result event passes code 0 to the
     * transport.
     */
    public ErrorCode lastResult = ResultFactory.create(0);
    public int connectionType = 0;
    public int dciMode = 0;
    public final ScanDevice transport;
    public final String logTag;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public int retryLimit;
    public OgscConnectCallback connectStateCallback;
    public OgscResultCallback callback;

    public final EventHandler definitionLoadHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{Bundle.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            Bundle extras = (Bundle) parameter[0];

            // The merge works on a copy, so deviceSettings changes only through the filtered
            // putAll. Only keys deviceSettings already has are written back, while the transport
            // receives the full merged bundle including unknown keys.
            Bundle result = BundleUtils.merge(BundleUtil.copy(deviceSettings), extras, Boolean.FALSE, Boolean.TRUE);
            deviceSettings.putAll(BundleUtil.filterByKeys(result, deviceSettings.keySet()));
            transport.applySettings(result);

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
                DebugLog.logMessage("[OGSC]", "OGSCMemoryMapAnalyzer", "setConvertFormatWithEquipmentName",
                        DebugLog.eLogKind.M, equipmentName);

                FormatConverter formatConverter = new FormatConverter();
                memoryMapAnalyzer.settingsBundle = formatConverter.loadByEquipmentName(equipmentName, 0);
                memoryMapAnalyzer.userBundle = formatConverter.loadByEquipmentName(equipmentName, 1);
                memoryMapAnalyzer.vitalDataIndexBundle = formatConverter.loadByEquipmentName(equipmentName, 2);
                memoryMapAnalyzer.configBundle = formatConverter.loadByEquipmentName(equipmentName, 3);
                memoryMapAnalyzer.formatVersion = memoryMapAnalyzer.configBundle.getInt("formatVersion", 1);
            }

            // Definition info passed in extras wins over parsing the folder path. With neither
            // present, the bundle stays null or empty and the block below is skipped, so
            // commandConfig and memoryMap keep their previous contents.
            Bundle definitionBundle = extras.getBundle("ogscEquipmentDefinitionInfo");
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
                    transport.applySettings(ohqParameters);
                }

                // deviceSettings stores a copy, so the model and memory_map entries added next do
                // not touch definitionBundle itself.
                Bundle definitionCopy = BundleUtil.copy(definitionBundle);
                deviceSettings.putBundle("ogscEquipmentDefinitionInfo", definitionCopy);

                // Bundle.putBundle stores the reference, so commandConfig and memoryMap stay live
                // inside the stored copy. Later putAll or clear on either field shows through
                // deviceSettings' definition info without storing it again.
                definitionCopy.putBundle("model", commandConfig);
                definitionCopy.putBundle("memory_map", memoryMap);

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
                // commandConfig is changed under lock, while memoryMap below is updated without
                // it.
                synchronized (lock) {
                    if (allowedCommandsConfig == null) {
                        commandConfig.clear();
                    } else {
                        commandConfig.putAll(allowedCommandsConfig);
                    }
                }

                // A null memory map section clears memoryMap rather than leaving stale entries.
                Bundle memoryMapConfig = selectMemoryMapSection(OGSCWlpDevice.this, definitionBundle);
                if (memoryMapConfig == null) {
                    memoryMap.clear();
                } else {
                    memoryMap.putAll(memoryMapConfig);
                }
            }
        }
    };
    /**
     * This handler takes the same five argument types as connectHandler. It registers the response
     * and connection listeners before the transport is asked to connect.
     */
    public final EventHandler connectSetupHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{Integer.class, byte[].class, Integer.class, OgscConnectCallback.class, OgscResultCallback.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            dciMode = (Integer) parameter[0];
            connectStateCallback = (OgscConnectCallback) parameter[3];
            callback = (OgscResultCallback) parameter[4];

            transport.getCommandHandler().setWlCommandListener(wlComResponseListener);
            transport.getCommandHandler().setSysCommandListener(sysComResponseListener);
            transport.setConnectionListener(connectStateListener);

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
            transport.applySettings(connectExtra);
        }
    };
    public final EventHandler connectHandler = new EventHandler() {
        @Override
        public final void handle(Object sender, Object... parameter) {
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{Integer.class, byte[].class, Integer.class, OgscConnectCallback.class, OgscResultCallback.class}, parameter);
            if (!hasValidParams) {
                return;
            }

            int connectionTimeout = ErrorCodes.fromDciMode((Integer) parameter[0]);
            byte[] deviceMacAddress = (byte[]) parameter[1];
            int retryCount = (Integer) parameter[2];

            // A failed connect raises INNER_EVT_COMMUNICATE_ERROR with the transport's code. On
            // success nothing more happens here, and progress arrives through
            // connectStateListener.
            ErrorCode connectCode = transport.connect(connectionTimeout, deviceMacAddress, OHQProtocol.OHQLIB_PROTOCOL_WLP, retryCount);
            if (!connectCode.isZero()) {
                DebugLog.logError("[OGSC]", logTag, "connect", DebugLog.eLogKind.M, "connect error.");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR", connectCode);
                return;
            }
        }
    };
    /**
     * The transport is finished with whatever lastResult holds at that moment. That is code 0
     * unless resultHandler has replaced it.
     */
    public final EventHandler resultReportHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            transport.finishCommunication(lastResult);
        }
    };
    public final EventHandler retryCountHandler = new EventHandler() {
        @Override
        public final void handle(Object o, Object... parameter) {
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{Integer.class}, parameter);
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
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{ErrorCode.class, SendCommand.class}, parameter);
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
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, parameter);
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
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{ErrorCode.class, SendCommand.class}, parameter);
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

            byte[] receivedData = command.getReceivedBytes();
            // Sent bytes are processed before received bytes, and both before the membership and
            // error checks. This runs even for responses that are then ignored.
            processCommandData(command.getSendBytes());
            processCommandData(receivedData);
            DataConvert.bytesToHex(receivedData);

            boolean contains;
            synchronized (commandList) {
                contains = commandList.contains(command);
            }
            // Responses to commands already removed from commandList are dropped here. Their sent
            // and received bytes have still gone through processCommandData above.
            if (!contains) {
                return;
            }

            if (!errorCode.isZero()) {
                DebugLog.logMessage("[OGSC]", logTag, "onReceiveWlCommand", DebugLog.eLogKind.M, "receive wlCommand error:", errorCode);
                // A changed block length gets its own event instead of the generic response error,
                // so it can be handled apart from other transport failures.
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
                    if (command.getCommandKind() == 1) {
                        byte[] payload = command.getPayload();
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
                // Success goes through dispatchEvent with an explicit sender, while every failure
                // path uses sendEvent.
                dispatchEvent(OGSCWlpDevice.this, "INNER_EVT_WL_COM_RES_SUCCESS", new Object[]{resultCode, command});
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
            boolean hasValidParams = StateMachine.hasArgTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, parameter);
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

            byte[] receivedData = command.getReceivedData();
            processCommandData(command.getSendData());
            processCommandData(receivedData);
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

            // The checks run in a fixed order: transport error, then the command's own result,
            // then CRC. The CRC is checked only when both earlier checks return zero.
            ErrorCode resultCode = command.checkResult();

            if (!resultCode.isZero()) {
                DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "command resultCode error.");
                sendEvent("INNER_EVT_SYS_COM_RES_ERROR", resultCode, command);
                return;
            }

            // The CRC check uses the value sequenceNumber2 holds when the response arrives.
            ErrorCode crcResult = command.checkCrc(sequenceNumber2);
            if (crcResult.isZero()) {
                dispatchEvent(OGSCWlpDevice.this, "INNER_EVT_SYS_COM_RES_SUCCESS", new Object[]{crcResult, command});
                return;
            }

            DebugLog.logError("[OGSC]", logTag, "onReceiveSysCommand", DebugLog.eLogKind.M, "CRC check error");
            sendEvent("INNER_EVT_SYS_COM_RES_ERROR", crcResult, command);
            return;
        }
    };
}
