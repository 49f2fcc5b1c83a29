package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import com.torvolio.ecg.pdf.buildconfig.BranchState;
import com.torvolio.ecg.pdf.buildconfig.CompositeState;
import com.torvolio.ecg.pdf.buildconfig.ConditionGuard;
import com.torvolio.ecg.pdf.buildconfig.EndState;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.IntProvider;
import com.torvolio.ecg.pdf.buildconfig.Junction;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import com.torvolio.ecg.pdf.buildconfig.StateNode;
import com.torvolio.ecg.pdf.buildconfig.StateRegion;
import java.util.ArrayList;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * OGSC device driven by a hierarchical state machine. Requests arrive as "CMD_*" events and
 * responses as "EVT_*" or "INNER_EVT_*" events. The handler and guard fields are the actions wired
 * into that graph.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public final String logTag;

    // Lazily builds and starts the hierarchical connection state machine; also starts the device handler thread.
    public final synchronized StateMachine getStateMachine() {
        // Built once: the synchronized method and this null check mean only the first caller
        // creates the thread and the graph. Later callers get the same started machine.
        if (stateMachine == null) {
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.S;
            // start() must come first, because getLooper() returns null for a thread that is not
            // alive.
            HandlerThread handlerThread = new HandlerThread("OGSC_DEVICE_HANDLER");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            DebugLog.eLogKind eLogKind2 = DebugLog.eLogKind.E;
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
            StateRegion connectingRegion = connectingState.addRegion();
            // No transition targets this node, so it is reached only on entry to CONNECTING's
            // region, where it is the first node created. The first node of each nested region
            // below is likewise never targeted.
            CompositeState waitOhqConnected = new CompositeState(connectingRegion, null, null, null, "WAIT_OHQ_CONNECTED");
            BranchState branchAuthentication = new BranchState(connectingRegion, "BRANCH_AUTHENTICATION");
            CompositeState authenticating = new CompositeState(connectingRegion, null, null, null, "AUTHENTICATING");
            EndState endConnecting = new EndState(connectingRegion, "END_CONNECTING");
            StateRegion authenticatingRegion = authenticating.addRegion();
            CompositeState requestAuth = new CompositeState(authenticatingRegion, requestAuthHandler, null, null, "REQUEST_AUTH");
            BranchState branchAuthCompleted = new BranchState(authenticatingRegion, "BRANCH_AUTH_COMPLETED");
            EndState endAuthenticating = new EndState(authenticatingRegion, "END_AUTHENTICATING");
            StateRegion connectedRegion = connectedState.addRegion();
            CompositeState communication = new CompositeState(connectedRegion, connectedHandler, null, null, "COMMUNICATION");
            CompositeState finishCommunication = new CompositeState(connectedRegion, finishCommunicationHandler, null, null, "FINISH_COMMUNICATION").addEntryAction(clearCallbacksHandler);
            StateRegion communicationRegion = communication.addRegion();
            CompositeState waitingRequest = new CompositeState(communicationRegion, clearCallbacksHandler, null, null, "WAITING_REQUEST").addEntryAction(waitingRequestEntryHandler);
            StateNode checkingMemoryMap = new CompositeState(communicationRegion, null, checkMemoryMapHandler, null, "CHECKING_MEMORY_MAP");
            CompositeState gettingSerialId = new CompositeState(communicationRegion, null, null, null, "GETTING_SERIAL_ID");
            CompositeState gettingDeviceSetting = new CompositeState(communicationRegion, null, null, null, "GETTING_DEVICE_SETTING");
            CompositeState readingMeasurement = new CompositeState(communicationRegion, null, null, null, "READING_MEASUREMENT");
            CompositeState settingDeviceSetting = new CompositeState(communicationRegion, setDeviceSettingEntryHandler, null, null, "SETTING_DEVICE_SETTING");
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
            StateRegion finishCommunicationRegion = finishCommunication.addRegion();
            BranchState branchAccessEndBleValue = new BranchState(finishCommunicationRegion, "BRANCH_ACCESS_END_BLE_VALUE");
            CompositeState sendingAccessEndBleValue = new CompositeState(finishCommunicationRegion, null, sendAccessEndHandler, null, "SENDING_ACCESS_END_BLE_VALUE");
            BranchState branchAccessEnd = new BranchState(finishCommunicationRegion, "BRANCH_ACCESS_END");
            CompositeState sendingAccessEnd = new CompositeState(finishCommunicationRegion, null, checkAccessHandler, accessEndExitHandler, "SENDING_ACCESS_END");
            BranchState branchKeepConnection = new BranchState(finishCommunicationRegion, "BRANCH_KEEP_CONNECTION");
            BranchState branchUserCancel = new BranchState(finishCommunicationRegion, "BRANCH_USER_CANCEL");
            CompositeState delayCanceling = new CompositeState(finishCommunicationRegion, null, null, null, "DELAY_CANCELING");
            CompositeState canceling = new CompositeState(finishCommunicationRegion, resultReportHandler, null, null, "CANCELING");
            EndState endFinishCommunication = new EndState(finishCommunicationRegion, "END_FINISH_COMMUNICATION");
            StateRegion waitingRequestRegion = waitingRequest.addRegion();
            // IDLE is never named by a transition, so it is reached only on entry to
            // WAITING_REQUEST's region, where it is created first.
            new CompositeState(waitingRequestRegion, null, null, null, "IDLE");
            CompositeState keepingAlive = new CompositeState(waitingRequestRegion, null, null, null, "KEEPING_ALIVE");
            StateRegion serialIdRegion = gettingSerialId.addRegion();
            BranchState branchGetSerialId = new BranchState(serialIdRegion, "BRANCH_GET_SERIAL_ID");
            CompositeState sendingAccessStart = new CompositeState(serialIdRegion, null, startTimerHandler, null, "SENDING_ACCESS_START");
            BranchState branchSupportWlid = new BranchState(serialIdRegion, "BRANCH_SUPPORT_WLID");
            StateNode checkingProductIndex = new CompositeState(serialIdRegion, checkProductIndexHandler, null, null, "CHECKING_PRODUCT_INDEX");
            CompositeState gettingDeviceId = new CompositeState(serialIdRegion, requestDeviceIdHandler, null, null, "GETTING_DEVICE_ID");
            EndState endGettingSerialId = new EndState(serialIdRegion, "END_GETTING_SERIAL_ID");
            StateRegion deviceSettingRegion = gettingDeviceSetting.addRegion();
            BranchState branchDeviceSetting = new BranchState(deviceSettingRegion, "BRANCH_DEVICE_SETTING");
            CompositeState readingReadIndex = new CompositeState(deviceSettingRegion, readIndexStartHandler, readIndexResultHandler, null, "READING_READ_INDEX");
            StateNode parsingReadIndex = new CompositeState(deviceSettingRegion, parseReadIndexHandler, null, null, "PARSING_READ_INDEX");
            EndState endGettingDeviceSetting = new EndState(deviceSettingRegion, "END_GETTING_DEVICE_SETTING");
            StateRegion measurementRegion = readingMeasurement.addRegion();
            BranchState branchReadMeasurement = new BranchState(measurementRegion, "BRANCH_READ_MEASUREMENT");
            CompositeState readingUserMeasurement = new CompositeState(measurementRegion, transferInfoListener, readMeasurementHandler, null, "READING_USER_MEASUREMENT").addDoActivity(readMeasurementListener);
            CompositeState waitParseMeasurement = new CompositeState(measurementRegion, parseMeasurementHandler, null, null, "WAIT_PARSE_MEASUREMENT");
            EndState endReadingMeasurement = new EndState(measurementRegion, "END_READING_MEASUREMENT");
            StateRegion setDeviceSettingRegion = settingDeviceSetting.addRegion();
            CompositeState writingWriteIndex = new CompositeState(setDeviceSettingRegion, null, deviceSettingListener, null, "WRITING_WRITE_INDEX");
            BranchState branchGetDeviceDetails = new BranchState(setDeviceSettingRegion, "BRANCH_GET_DEVICE_DETAILS");
            CompositeState gettingDeviceDetails = new CompositeState(setDeviceSettingRegion, firmwareUpdateHandler, null, null, "GETTING_DEVICE_DETAILS");
            StateNode parsingWriteIndex = new CompositeState(setDeviceSettingRegion, readSettingHandler, null, null, "PARSING_WRITE_INDEX");
            EndState endSettingDeviceSetting = new EndState(setDeviceSettingRegion, "END_SETTING_DEVICE_SETTING");
            StateRegion notifySettingRegion = settingNotifySetting.addRegion();
            StateNode notifySettingNode = settingNotifySetting;
            CompositeState startNotifySetting = new CompositeState(notifySettingRegion, null, accessStartHandler, null, "START_NOTIFY_SETTING");
            CompositeState writingNotifySetting = new CompositeState(notifySettingRegion, notifyCommandBuilder, writeNotifySettingHandler, null, "WRITING_NOTIFY_SETTING");
            CompositeState endNotifySetting = new CompositeState(notifySettingRegion, null, sendAccessEndHandler, null, "END_NOTIFY_SETTING");
            EndState endSettingNotifySetting = new EndState(notifySettingRegion, "END_SETTING_NOTIFY_SETTING");
            StateRegion taskCommandRegion = sendingTaskCommand.addRegion();
            CompositeState sendingSingleTaskCommand = new CompositeState(taskCommandRegion, null, sendSingleTaskHandler, null, "SENDING_SINGLE_TASK_COMMAND");
            EndState endSendingTaskCommand = new EndState(taskCommandRegion, "END_SENDING_TASK_COMMAND");
            // CMD_SET_DEVICE_PARAMETER has no target state here or in WAITING_REQUEST, so it never
            // changes state.
            disconnectedState.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, definitionLoadHandler, null);
            // connectSetupHandler runs before connectHandler on the way into CONNECTING.
            disconnectedState.createKeyedTransaction("CMD_CONNECT", null, connectingState, connectSetupHandler, null).andThen(connectHandler);
            connectingState.createKeyedTransaction("EVT_CONNECTING", null, null, stateChangeHandler, null);
            connectingState.createKeyedTransaction("EVT_DISCONNECTING", null, disconnectingState, null, null);
            StateNode taskCommandNode = sendingTaskCommand;
            connectingState.createKeyedTransaction("EVT_DISCONNECTED", null, disconnectJunction, null, null);
            connectingState.createKeyedTransaction("INNER_EVT_COMMUNICATE_ERROR", null, disconnectJunction, resultHandler, null);
            // Here CMD_DISCONNECT changes no state; leaving CONNECTING waits for EVT_DISCONNECTING
            // or EVT_DISCONNECTED.
            connectingState.createKeyedTransaction("CMD_DISCONNECT", null, null, disconnectHandler, null).andThen(resultReportHandler);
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
            disconnectJunction.createTransaction(null, disconnectedState, null, null);
            waitOhqConnected.createKeyedTransaction("EVT_CONNECTED", null, branchAuthentication, null, null);
            branchAuthentication.createBranchTransaction(pairingCheck, authenticating, null, null, endConnecting, null, null);
            authenticating.createKeyedTransaction("EVT_SYS_COM_RES", null, null, sysCommandReceiveHandler, null);
            authenticating.createTransaction(null, endConnecting, null, null);
            // sysCommandRemoveHandler then authStatusHandler both run before BRANCH_AUTH_COMPLETED
            // evaluates isStatusFourCondition.
            requestAuth.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, branchAuthCompleted, sysCommandRemoveHandler, null).andThen(authStatusHandler);
            // An error response re-enters REQUEST_AUTH, so requestAuthHandler runs again.
            requestAuth.createKeyedTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, requestAuth, sysCommandRemoveHandler, null);
            // Any state value other than 4 sends the flow back to REQUEST_AUTH.
            branchAuthCompleted.createBranchTransaction(isStatusFourCondition, endAuthenticating, null, null, requestAuth, null, null);
            // Completion and every error below leave COMMUNICATION for FINISH_COMMUNICATION, which
            // goes back to COMMUNICATION on its own completion. So while connected the two
            // alternate, and every finished request passes through the access-end sequence.
            communication.createTransaction(null, finishCommunication, null, null);
            communication.createKeyedTransaction("CMD_DISCONNECT", null, finishCommunication, disconnectHandler, null);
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
            finishCommunication.createKeyedTransaction("CMD_DISCONNECT", keepConnectionCheck, null, disconnectHandler, null);
            // Every data request from WAITING_REQUEST enters the same chain through
            // CHECKING_MEMORY_MAP. The chain runs serial id, then device setting, then a setting
            // write or a measurement read, then END_COMMUNICATION. The callback fields that are
            // set decide where it stops. For example, with productIndexCallback set it returns to
            // WAITING_REQUEST right after the serial id stage.
            waitingRequest.createKeyedTransaction("CMD_GET_SERIAL_ID", null, checkingMemoryMap, setProductIndexCallbackHandler, null);
            waitingRequest.createKeyedTransaction("CMD_GET_DEVICE_SETTING", null, checkingMemoryMap, getDeviceSettingHandler, null);
            waitingRequest.createKeyedTransaction("CMD_READ_MEASUREMENT", null, checkingMemoryMap, processNextTaskHandler, null);
            waitingRequest.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM", null, checkingMemoryMap, readMeasurementRsmHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SET_DEVICE_SETTING", null, checkingMemoryMap, deviceSettingHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SET_NOTIFY_SETTING", null, notifySettingNode, setNotifySettingCallback, null);
            waitingRequest.createKeyedTransaction("CMD_SEND_TASK_COMMAND", null, taskCommandNode, sendTaskHandler, null);
            waitingRequest.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, definitionLoadHandler, null);
            checkingMemoryMap.createTransaction(null, gettingSerialId, null, null);
            gettingSerialId.createTransaction(null, branchOnGetSerialId, null, null);
            // INNER_EVT_IGNORE_ERROR abandons the serial id stage and returns to WAITING_REQUEST
            // after notifyIgnoreErrorHandler, skipping the rest of the chain.
            gettingSerialId.createKeyedTransaction("INNER_EVT_IGNORE_ERROR", null, waitingRequest, notifyIgnoreErrorHandler, null);
            // A non-null productIndexCallback returns to WAITING_REQUEST after the serial id;
            // otherwise the chain continues to GETTING_DEVICE_SETTING.
            branchOnGetSerialId.createBranchTransaction(hasProductIndexCallbackCondition, waitingRequest, notifyProductIndexHandler, null, gettingDeviceSetting, null, null);
            gettingDeviceSetting.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            gettingDeviceSetting.createTransaction(null, branchOnGetDeviceSetting, null, null);
            // deviceSettingCallback is tested before setDeviceSettingCallback, so when both are
            // set the chain returns after reading the device setting and never writes one.
            branchOnGetDeviceSetting.createBranchTransaction(hasDeviceSettingCallbackCondition, waitingRequest, deviceSettingCallbackHandler, null, branchOnSetDeviceSetting, null, null);
            branchOnSetDeviceSetting.createBranchTransaction(hasSetDeviceSettingCallbackCondition, settingDeviceSetting, null, null, readingMeasurement, null, null);
            readingMeasurement.createTransaction(null, branchOnFinishReadMeasurement, null, null);
            readingMeasurement.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // A read that leaves vitalDataCallback or vitalDataResumeCallback set stops in
            // KEEPING_ALIVE. Only when both are null does it go on to SETTING_DEVICE_SETTING.
            branchOnFinishReadMeasurement.createBranchTransaction(hasPendingCallbackCondition, keepingAlive, finishMeasurementHandler, null, settingDeviceSetting, null, null);
            settingDeviceSetting.createTransaction(null, endCommunication, null, null);
            settingDeviceSetting.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, joinChangeWlBlockLength, null, null);
            // This transition has no target or action, so CMD_DISCONNECT taken here while
            // settingDisconnectGuard passes changes no state.
            settingDeviceSetting.createKeyedTransaction("CMD_DISCONNECT", settingDisconnectGuard, null, null, null);
            notifySettingNode.createTransaction(null, waitingRequest, notifySettingFinishedHandler, null);
            taskCommandNode.createTransaction(null, waitingRequest, taskCommandFinishedHandler, null);
            joinChangeWlBlockLength.createTransaction(null, checkingMemoryMap, clearCallbacksHandler, null);
            // Finish sequence: the BLE-value access end runs only while ready is true. The access
            // end runs only when canSendRequest holds and busy is false. Then keepConnectionCheck
            // chooses between ending and canceling. A step whose guard fails is skipped, not
            // waited on.
            branchAccessEndBleValue.createBranchTransaction(isPendingCondition, sendingAccessEndBleValue, null, null, branchAccessEnd, null, null);
            sendingAccessEndBleValue.createKeyedTransaction("INNER_EVT_SYS_COM_RES_SUCCESS", null, null, sysCommandRemoveHandler, null);
            // On error, resultHandler runs before the same sysCommandRemoveHandler a success runs,
            // so both responses lead to the same empty-queue check below.
            sendingAccessEndBleValue.createKeyedTransaction("INNER_EVT_SYS_COM_RES_ERROR", null, null, resultHandler, null).andThen(sysCommandRemoveHandler);
            sendingAccessEndBleValue.createTransaction(isListEmptyCondition, branchAccessEnd, null, null);
            branchAccessEnd.createBranchTransaction(isReadyCondition, sendingAccessEnd, null, null, branchKeepConnection, null, null);
            sendingAccessEnd.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, wlCommandRemoveHandler, null);
            sendingAccessEnd.createKeyedTransaction("INNER_EVT_WL_COM_RES_ERROR", null, null, resultHandler, null).andThen(wlCommandRemoveHandler);
            sendingAccessEnd.createTransaction(isQueueEmptyCondition, branchKeepConnection, null, null);
            branchKeepConnection.createBranchTransaction(keepConnectionCheck, endFinishCommunication, null, null, branchUserCancel, null, null);
            // A non-zero connectionType cancels at once. With 0 it waits in DELAY_CANCELING: a
            // resume request returns to COMMUNICATION, while CMD_DISCONNECT or
            // TIMEOUT_DELAY_DISCONNECT goes on to CANCELING.
            branchUserCancel.createBranchTransaction(hasRetryCountCondition, canceling, null, null, delayCanceling, null, null);
            delayCanceling.createKeyedTransaction("CMD_READ_MEASUREMENT_RSM", null, communication, resumeReadMeasurementHandler, null);
            delayCanceling.createKeyedTransaction("CMD_DISCONNECT", null, canceling, null, null);
            // A non-empty deviceId skips the whole serial id exchange.
            branchGetSerialId.createBranchTransaction(hasDeviceNameCondition, endGettingSerialId, null, null, sendingAccessStart, null, null);
            sendingAccessStart.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, storeResponseHandler, null).andThen(wlCommandRemoveHandler);
            sendingAccessStart.createTransaction(isQueueEmptyCondition, branchSupportWlid, null, null);
            // wlIdCheck picks between checking the product index and requesting the device id.
            // Both finish only once deviceId is non-empty.
            branchSupportWlid.createBranchTransaction(wlIdCheck, checkingProductIndex, null, null, gettingDeviceId, null, null);
            checkingProductIndex.createTransaction(hasDeviceNameCondition, endGettingSerialId, null, null);
            gettingDeviceId.createKeyedTransaction("EVT_DEVICE_DETAILS_SUCCESS", null, null, setDeviceIdHandler, null);
            gettingDeviceId.createTransaction(hasDeviceNameCondition, endGettingSerialId, null, null);
            // A non-empty deviceBundle skips READING_READ_INDEX. PARSING_READ_INDEX finishes only
            // once deviceBundle has entries.
            branchDeviceSetting.createBranchTransaction(hasBundleCondition, endGettingDeviceSetting, null, null, readingReadIndex, null, null);
            readingReadIndex.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, readIndexSuccessHandler, null).andThen(wlCommandRemoveHandler);
            readingReadIndex.createTransaction(isQueueEmptyCondition, parsingReadIndex, null, null);
            parsingReadIndex.createTransaction(hasBundleCondition, endGettingDeviceSetting, null, null);
            branchReadMeasurement.createBranchTransaction(hasPendingCallbackCondition, readingUserMeasurement, null, null, endReadingMeasurement, null, null);
            // Leaves only when readMeasurementFinishedCheck passes, then waits for
            // INNER_EVT_FINISH_MEASUREMENT before the read ends.
            readingUserMeasurement.createTransaction(readMeasurementFinishedCheck, waitParseMeasurement, null, null);
            waitParseMeasurement.createKeyedTransaction("INNER_EVT_FINISH_MEASUREMENT", null, endReadingMeasurement, null, null);
            writingWriteIndex.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, wlCommandRemoveHandler, null);
            writingWriteIndex.createTransaction(isQueueEmptyCondition, branchGetDeviceDetails, null, null);
            // Bundle.getBoolean returns false for an absent key, so a commandConfig without
            // "firmware_update_support" skips GETTING_DEVICE_DETAILS.
            branchGetDeviceDetails.createBranchTransaction(isFirmwareUpdateSupportedCondition, gettingDeviceDetails, null, null, parsingWriteIndex, null, null);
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
            sendingSingleTaskCommand.createKeyedTransaction("INNER_EVT_WL_BLOCK_LENGTH_CHANGED", null, null, wlCommandRemoveHandler, null).andThen(frameLengthErrorHandler);
            readingUserMeasurement.createKeyedTransaction("INNER_EVT_WL_COM_RES_SUCCESS", null, null, readFinishedHandler, null).andThen(wlCommandRemoveHandler);
            // This timeout has no target: it reports error 38 through transport and AUTHENTICATING
            // stays active.
            authenticating.addTimeout(null, null, authTimeoutHandler, authTimeoutProvider, null, timeoutTrigger, "TIMEOUT_AUTHENTICATING");
            EventHandler keepAliveHandler = keepAliveTimeoutHandler;
            IntProvider keepAliveInterval = getTimeoutValue;
            // Both interval arguments come from getTimeoutValue, which returns 29000.
            // keepAliveTimeoutHandler runs on expiry and no state is left.
            keepingAlive.addTimeout(null, null, keepAliveHandler, keepAliveInterval, keepAliveInterval, timeoutTrigger, "TIMEOUT_KEEP_ALIVE");
            // The only timeout with a target: once cancelDelayProvider's interval passes,
            // DELAY_CANCELING moves to CANCELING with no action.
            delayCanceling.addTimeout(null, canceling, null, cancelDelayProvider, null, timeoutTrigger, "TIMEOUT_DELAY_DISCONNECT");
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

    public CompositeState disconnectedState = null;
    public CompositeState connectingState = null;
    /**
     * Assigned in getStateMachine and null before its first call.
     */
    public Handler handler;

    /**
     * Reports AuthenticationTimeout with code 38 through transport; no state changes here.
     */
    public final EventHandler authTimeoutHandler = new EventHandler() {
        @Override
        public final void handle(final Object obj, final Object... objArr) {
            transport.notifyError(ResultFactory.createError(38, "AuthenticationTimeout OGSCWlpDevice.authenticationTimeout"));
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
        }
    };

    public final EventHandler counterIncrementHandler = new EventHandler() {
        @Override
        public final void handle(final Object obj, final Object... objArr) {
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.S;
            pendingAccessCount++;
            DebugLog.eLogKind eLogKind2 = DebugLog.eLogKind.E;
        }
    };

    /**
     * Checks commandList, the queue paired with WL responses and wlCommandRemoveHandler.
     * Completions after WL commands use this guard. It reads under the list's own monitor, so code
     * changing commandList must hold the same lock for this answer to be consistent.
     */
    public final ConditionGuard isQueueEmptyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean isEmpty;
            synchronized (commandList) {
                isEmpty = commandList.isEmpty();
            }
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return isEmpty;
        }
    };

    /**
     * Checks commandQueue, the queue paired with SYS responses and sysCommandRemoveHandler.
     * Swapping it with isQueueEmptyCondition would make a state wait on the other channel's queue.
     */
    public final ConditionGuard isListEmptyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean isEmpty;
            synchronized (commandQueue) {
                isEmpty = commandQueue.isEmpty();
            }
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return isEmpty;
        }
    };

    /**
     * Returns the ready field; it gates the BLE-value access end in FINISH_COMMUNICATION.
     */
    public final ConditionGuard isPendingCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = ready;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };
    public final ConditionGuard isReadyCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = OGSCWlpDevice.canSendRequest(OGSCWlpDevice.this) && !busy;
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };
    /**
     * Tests connectionType: any non-zero value cancels at once, and 0 delays the cancel.
     */
    public final ConditionGuard hasRetryCountCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = connectionType != 0;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    /**
     * An empty deviceId counts as missing, the same as null.
     */
    public final ConditionGuard hasDeviceNameCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            String id = deviceId;
            boolean z = id != null && !id.isEmpty();
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    public final ConditionGuard hasProductIndexCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = productIndexCallback != null;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    public final ConditionGuard hasDeviceSettingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = deviceSettingCallback != null;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    public final ConditionGuard hasSetDeviceSettingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = setDeviceSettingCallback != null;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    /**
     * True if either vital data callback is set. It decides both whether a read starts and whether
     * the flow stops in KEEPING_ALIVE afterwards.
     */
    public final ConditionGuard hasPendingCallbackCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = vitalDataCallback != null || vitalDataResumeCallback != null;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    public final ConditionGuard isFirmwareUpdateSupportedCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = commandConfig.getBoolean("firmware_update_support");
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    /**
     * An empty Bundle counts as missing, the same as null.
     */
    public final ConditionGuard hasBundleCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            Bundle bundle = deviceBundle;
            boolean z = bundle != null && !bundle.isEmpty();
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };
    public final ConditionGuard isStatusFourCondition = new ConditionGuard() {
        @Override
        public final boolean check(final Object obj, final Object... objArr) {
            boolean z = state == 4;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return z;
        }
    };

    /**
     * Always returns 29000.
     */
    public final IntProvider getTimeoutValue = new IntProvider() {
        @Override
        public final int get() {
            String tag = logTag;
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.SE;
            return 29000;
        }
    };

    /**
     * Checks run in order. No OHQ device returns 16. A null callback or null or empty userIds
     * returns 2. Any negative id returns 2, while 0 is allowed: [0, 3] passes and [2, -1] fails.
     * sendCommand refusing returns 16; otherwise the result is 0.
     */
    @Override
    public final ErrorCode getVitalData(final ArrayList<Integer> userIds, final Bundle bundle, final OGSCOnGetVitalDataCallback onGetVitalDataCallback, final OGSCOnGetVitalDataCompletedCallback onGetVitalDataCompletedCallback, final Boolean flag) {
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.S, userIds, ",", flag);
        if (transport.getOhqDevice() == null) {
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
        if (!sendCommand("CMD_READ_MEASUREMENT", userIds, bundle, onGetVitalDataCallback, onGetVitalDataCompletedCallback, flag)) {
            DebugLog.logWarn("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "can not call.");
            return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.getVitalData");
        }
        final ErrorCode result = ResultFactory.create(0);
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.E, result);
        return result;
    }

    public int[] indexList = null;
}
