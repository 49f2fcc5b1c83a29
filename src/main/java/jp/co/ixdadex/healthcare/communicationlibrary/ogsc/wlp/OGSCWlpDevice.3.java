package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.ArgumentChecker;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.EquipmentParameterListener;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.FirmwareKeys;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceEventListener;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Event and timer actions for one device. Each action reads this instance's fields when it runs.
 * Results for the application are posted to handler and are not called directly.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public Handler handler;
    public Bundle deviceSettings = createDeviceSettings();
    public Bundle commandConfig = createCommandConfig();
    public final Object lock = new Object();
    public Bundle extras = new Bundle();
    /**
     * state and connectionState both start at 1, a value AuthStatusAction never assigns. The first
     * recognised status therefore always counts as a change.
     */
    public int state = 1;
    public int connectionState = 1;
    public byte[] pendingData = null;
    public String deviceId = null;
    public boolean sbccError = false;
    public byte[] sendBuffer = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public long startNanos = 0L;
    public final Bundle resultBundle = new Bundle();
    public Bundle pendingBundle = null;
    public Calendar endTime = null;
    public int currentTransferIndex = 0;
    public int retryCount = 0;
    public WlpMeasurement pendingCallback = null;
    public boolean ready = false;
    public ArrayList<OhqSysCommand> sysCommands = new ArrayList<>();
    public int sequenceNumber = 0;
    public OGSCOnGetProductIndexCallback productIndexCallback = null;
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public DeviceEventListener setNotifyCallback = null;
    public DeviceRequestHandler taskCallback = null;
    public ByteArrayCallback errorListener = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;
    public OGSCEquipmentParameterSet2 parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
    public String definitionFolderName = null;
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode lastResult = ResultFactory.of(0);
    public int pendingAccessCount = 0;

    public final ScanDevice transport;

    public final String logTag;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public EquipmentParameterListener equipmentParameterListener;

    /**
     * Each action is created once per device as an inner class instance bound to this object.
     */
    public final SendAuthCommandAction sendAuthenticationHandler = new SendAuthCommandAction();
    public final AuthTimeoutAction authTimeoutHandler = new AuthTimeoutAction();
    public final AuthStatusAction authStatusHandler = new AuthStatusAction();
    public final ConnectedAction connectedHandler = new ConnectedAction();
    public final StreamingAction streamingHandler = new StreamingAction();
    public final ClearCallbacksAction clearCallbacksHandler = new ClearCallbacksAction();
    public final SendConnectionAction sendConnectionHandler = new SendConnectionAction();
    public final CounterIncrementAction counterIncrementHandler = new CounterIncrementAction();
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
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // The wait time comes from the "func_SET_BLE_VALUE_command" entry, with 0xA given as
            // the fallback argument. The retry count comes from commandConfig; Bundle.getInt
            // yields 0 when the key is absent.
            OhqSysCommand sysCommand = new OhqSysCommand(OGSCWlpDevice.this.getWaitTime("func_SET_BLE_VALUE_command", 0xA), OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            sysCommand.setCommandData(OhqSysCommand.createAuthenticationData());
            _method = DebugLog.eLogKind.E;
            ErrorCode rc = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, sysCommand);
            // A send failure goes straight to transport.notifyError and not through notifyEvent.
            if (!rc.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "sendAuthentication", DebugLog.eLogKind.M, "fail send command.");
                OGSCWlpDevice.this.transport.notifyError(rc);
            }
        }
    }

    final class AuthTimeoutAction implements EventHandler {
        AuthTimeoutAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.SE;
            // Reported straight to the transport with error 38; no state field changes here.
            OGSCWlpDevice.this.transport.notifyError(ResultFactory.error(38, "AuthenticationTimeout OGSCWlpDevice.authenticationTimeout"));
        }
    }

    final class AuthStatusAction implements EventHandler {
        AuthStatusAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // Expects exactly (ErrorCode, OhqSysCommand). The ErrorCode is not inspected; only the
            // command's result data decides the state.
            if (ArgumentChecker.matchTypes(new Class[]{ErrorCode.class, OhqSysCommand.class}, args)) {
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
                            DebugLog.eLogKind _etc = DebugLog.eLogKind.M;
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
                                OGSCWlpDevice.this.notifyEvent("EVT_CONNECTING", ResultFactory.error(36, "AuthenticationReject OGSCWlpDevice.receiveAuthenticationStatus"));
                                break;
                            case 3:
                                OGSCWlpDevice.this.notifyEvent("EVT_CONNECTING", ResultFactory.error(37, "AuthenticationWaiting OGSCWlpDevice.receiveAuthenticationStatus"));
                                break;
                        }
                        OGSCWlpDevice.this.connectionState = OGSCWlpDevice.this.state;
                        DebugLog.eLogKind _etc = DebugLog.eLogKind.M;
                    }
                }
            }
            _method = DebugLog.eLogKind.E;
        }
    }


    final class ConnectedAction implements EventHandler {
        ConnectedAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // Every connected event runs resetAll before anything else in this action.
            OGSCWlpDevice.this.resetAll();
            _method = DebugLog.eLogKind.E;
        }
    }

    final class StreamingAction implements EventHandler {
        StreamingAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            if (ArgumentChecker.matchTypes(new Class[]{byte[].class, ErrorCode.class}, args)) {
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
            _method = DebugLog.eLogKind.E;
        }

        private void notifyStreaming(ByteArrayCallback callback, byte[] locationData) {
            if (null != callback) {
                callback.onStreamingData(locationData);
            } else {
                DebugLog.logWarn("[OGSC]", OGSCWlpDevice.this.logTag, "onStreaming", DebugLog.eLogKind.M, "callback is null.");
            }
        }
    }


    final class ClearCallbacksAction implements EventHandler {
        ClearCallbacksAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // Clears the per-request callbacks. vitalDataCompletedCallback and errorListener keep
            // their values.
            OGSCWlpDevice.this.productIndexCallback = null;
            OGSCWlpDevice.this.deviceSettingCallback = null;
            OGSCWlpDevice.this.vitalDataCallback = null;
            OGSCWlpDevice.this.setNotifyCallback = null;
            OGSCWlpDevice.this.taskCallback = null;
            OGSCWlpDevice.this.vitalDataResumeCallback = null;
            OGSCWlpDevice.this.setDeviceSettingCallback = null;
            _method = DebugLog.eLogKind.E;
        }
    }

    final class SendConnectionAction implements EventHandler {
        SendConnectionAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            SendCommand cmd = OGSCWlpDevice.this.buildCommand();
            // The built command goes into the transport's queue and is not sent directly from
            // here.
            OGSCWlpDevice.this.transport.getCommandQueue().enqueue(cmd);
            _method = DebugLog.eLogKind.E;
        }
    }

    final class CounterIncrementAction implements EventHandler {
        CounterIncrementAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            OGSCWlpDevice.this.pendingAccessCount++;
            _method = DebugLog.eLogKind.E;
        }
    }

    final class SetProductIndexCallbackAction implements EventHandler {
        SetProductIndexCallbackAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            if (ArgumentChecker.matchTypes(new Class[]{OGSCOnGetProductIndexCallback.class}, args)) {
                // Arguments of any other shape leave the previous callback in place.
                OGSCWlpDevice.this.productIndexCallback = (OGSCOnGetProductIndexCallback) args[0];
            }
            _method = DebugLog.eLogKind.E;
        }
    }

    final class CheckMemoryMapAction implements TimedEventHandler {
        CheckMemoryMapAction() {
        }

        @Override
        public void onTimer(TimedEventHandler.TimerHandle timer, Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            boolean result = true;
            // An empty analyzer map, or a null or empty extras or commandConfig bundle, is
            // reported as error 12. The timer is then scheduled again 5000 ms ahead. Once all of
            // them are present, result is false and the timer is not rescheduled.
            if ((OGSCWlpDevice.this.memoryMapAnalyzer.addressMap.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.sizeMap.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.typeMap.size() <= 0) || (OGSCWlpDevice.this.memoryMapAnalyzer.formatMap.size() <= 0)) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "memoryMap is null.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "MemoryMapIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else if ((null == OGSCWlpDevice.this.extras) || OGSCWlpDevice.this.extras.isEmpty()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition memory_map section is null.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "DeviceDefinitionMemoryMapSectionIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else if ((null == OGSCWlpDevice.this.commandConfig) || OGSCWlpDevice.this.commandConfig.isEmpty()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkMemoryMap", DebugLog.eLogKind.M, "deviceDefinition model section is null.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(12, "DeviceDefinitionModelSectionIsNULL OGSCWlpDevice.checkMemoryMap"));
            } else {
                result = false;
            }
            if (result) {
                timer.schedule(5000L);
            }
            _method = DebugLog.eLogKind.E;
        }
    }

    final class StartTimerAction implements TimedEventHandler {
        StartTimerAction() {
        }

        @Override
        public void onTimer(TimedEventHandler.TimerHandle timer, Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // Both clocks are read before the access-start command is sent. endTime is wall-clock
            // time and startNanos is monotonic for measuring elapsed time. A send failure returns
            // with both values already updated.
            OGSCWlpDevice.this.endTime = Calendar.getInstance();
            OGSCWlpDevice.this.startNanos = System.nanoTime();
            ErrorCode rc = OGSCWlpDevice.sendAccessStartCommand(OGSCWlpDevice.this);
            if (!rc.isZero()) {
                return;
            }
            _method = DebugLog.eLogKind.E;
        }
    }


    final class StoreResponseAction implements EventHandler {
        StoreResponseAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // Expects exactly (ErrorCode, SendCommand). Any other argument shape is ignored and
            // pendingData keeps its value.
            if (ArgumentChecker.matchTypes(new Class[]{ErrorCode.class, SendCommand.class}, args)) {
                SendCommand cmd = (SendCommand) args[1];
                // Each matching response overwrites pendingData, and CheckProductIndexAction reads
                // the latest one.
                OGSCWlpDevice.this.pendingData = cmd.getReadData();
            }
            _method = DebugLog.eLogKind.E;
        }
    }

    final class CheckProductIndexAction implements EventHandler {
        CheckProductIndexAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // The loaded flag is set before the checksum is verified, so it is true even when the
            // index then fails the check.
            OGSCWlpDevice.setProductIndexLoaded(OGSCWlpDevice.this, true);
            OGSCWlpDevice.this.memoryMapAnalyzer.setProductIndex(OGSCWlpDevice.this.pendingData);
            // pendingData is whatever StoreResponseAction stored last. A checksum failure dumps it
            // under "P", raises error 10 and leaves deviceId as it was.
            if (!(OGSCWlpDevice.this.memoryMapAnalyzer.verifyCheckSum(OGSCWlpDevice.this.pendingData, 1, 0))) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkProductIndex", DebugLog.eLogKind.M, "checkSum error.");
                OGSCWlpDevice.this.dumpErrorData(OGSCWlpDevice.this.pendingData, "P");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(10, "ProductIndexCheckSumError OGSCWlpDevice.checkProductIndex:callback"));
            } else {
                // An SBCC mismatch does not stop the read: sbccError is set and the device ID is
                // still derived from the same data. This action only ever sets the flag to true.
                if (!(OGSCWlpDevice.this.memoryMapAnalyzer.verifySbcc(OGSCWlpDevice.this.pendingData, 1))) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "checkProductIndex", DebugLog.eLogKind.M, "SBCC error.");
                    OGSCWlpDevice.this.sbccError = true;
                }
                OGSCWlpDevice.this.deviceId = OGSCWlpDevice.getProductIndexString(OGSCWlpDevice.this, OGSCWlpDevice.this.pendingData);
            }
            _method = DebugLog.eLogKind.E;
        }
    }

    final class RequestDeviceIdAction implements EventHandler {
        RequestDeviceIdAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // The loaded flag and the analyzer's product index are cleared before the request is
            // queued, so nothing from an earlier read stays in place while this one is pending.
            OGSCWlpDevice.setProductIndexLoaded(OGSCWlpDevice.this, false);
            OGSCWlpDevice.this.memoryMapAnalyzer.setProductIndex(null);
            // The key depends on the transport protocol. SetDeviceIdAction picks it the same way,
            // and both must stay in step or its lookup in resultBundle finds nothing.
            String item1 = ((OGSCWlpDevice.this.transport.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP4COM) ? FirmwareKeys.DEVICE_ID_WLP4COM : FirmwareKeys.DEVICE_ID_DEFAULT);
            DeviceIdMessage deviceIdMessage = new DeviceIdMessage(item1);
            OGSCWlpDevice.this.transport.getCommandQueue().enqueueRequest(OGSCWlpDevice.this.deviceDetailsListener, deviceIdMessage);
            _method = DebugLog.eLogKind.E;
        }
    }


    final class SetDeviceIdAction implements EventHandler {
        SetDeviceIdAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            String item1 = (OGSCWlpDevice.this.transport.getProtocol() == OHQProtocol.OHQLIB_PROTOCOL_WLP4COM) ? FirmwareKeys.DEVICE_ID_WLP4COM : FirmwareKeys.DEVICE_ID_DEFAULT;
            String deviceId = null;
            // Reads of resultBundle take its own monitor; Bundle itself is not synchronized.
            synchronized (OGSCWlpDevice.this.resultBundle) {
                deviceId = OGSCWlpDevice.this.resultBundle.getString(item1, null);
            }
            // A missing ID raises error 1 through INNER_EVT_COMMUNICATE_ERROR and keeps the
            // previous deviceId.
            if (deviceId != null) {
                OGSCWlpDevice.this.deviceId = deviceId;
            } else {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "setDeviceID", DebugLog.eLogKind.M, "deviceID is null.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", ResultFactory.error(1, "DeviceIDIsNULL OGSCWlpDevice.setDeviceID:callback"));
            }
            _method = DebugLog.eLogKind.E;
        }
    }


    final class NotifyProductIndexAction implements EventHandler {
        NotifyProductIndexAction() {
        }

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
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
            _method = DebugLog.eLogKind.E;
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
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind _method = DebugLog.eLogKind.S;
            // args must hold at least one element. A first argument that is not an ErrorCode makes
            // this a no-op.
            if (args[0] instanceof jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) {
                final jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode error = (jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) args[0];
                final OGSCOnGetProductIndexCallback productIndexCallback = OGSCWlpDevice.this.productIndexCallback;

                Runnable runnable1;
                // Only the first non-null callback in this order receives the error: product
                // index, get setting, set setting, vital data completed, vital data resume.
                // vitalDataCallback, setNotifyCallback and taskCallback are never consulted. If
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
                    _method = DebugLog.eLogKind.E;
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
                        _method = DebugLog.eLogKind.E;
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
                            _method = DebugLog.eLogKind.E;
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
                                _method = DebugLog.eLogKind.E;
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
                                    _method = DebugLog.eLogKind.E;
                                }
                            }
                        }
                    }
                }
            }
            _method = DebugLog.eLogKind.E;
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


}
