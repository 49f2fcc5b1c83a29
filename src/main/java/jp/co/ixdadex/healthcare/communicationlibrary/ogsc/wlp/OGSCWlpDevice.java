package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OhqSysComResponseListener;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlComResponseListener;
import com.torvolio.ecg.pdf.buildconfig.CompositeState;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.StreamingListener;
import com.torvolio.ecg.pdf.buildconfig.AppContextHolder;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StateEntryBlock;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.ConnectionFlags;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.CommonCompletedCallback;
import com.torvolio.ecg.pdf.buildconfig.ConnectionListener2;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.ResultCallback2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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
    public CompositeState mStateReset = null;
    public CompositeState mStateConnecting = null;
    public CompositeState mStateConnected = null;
    public CompositeState mStateTerminate = null;

    public long mInit = 0L;

    public final ScanDevice mScanDevice;

    public final String mLogName;

    public final MemoryMapAnalyzer mMemoryMapAnalyzer;

    // 1: disconnected, 2: connecting, 3: connected, 4: disconnecting
    public int mRetryFlag;

    public OgscConnectCallback mConnectCallback;

    /**
     * Sixteen bytes, all zero.
     */
    public static final byte[] EMPTY_BLOCK = new byte[16];

    public Handler mHandler;

    public MessageSink mGuard = new MessageSink();

    public Bundle mDeviceSettings = createSettingsBundle();

    public Bundle mCommandConfig = createVariableBundle();

    public final Object mLockObject = new Object();

    public Bundle mExtraBundle = new Bundle();
    public final ArrayList<SendCommand> mSendCommandList = new ArrayList<>();
    public final ArrayList<OhqSysCommand> mSysCommandList = new ArrayList<>();
    public boolean mRequestIsBusy = false;
    public int mState = 1;
    public int mConnectionStatus = 1;
    public byte[] mData = null;
    public String mDeviceId = null;
    public boolean mAutoReconnectFlag = true;
    public boolean mBleAddrRequestIsBusy = false;
    public byte[] mBdAddr = null;
    public Bundle mHeaderForDeviceDetails = null;
    public byte[] mDeviceSerialNumber = null;
    public Bundle mSettingBundle = null;
    public OCLTimeSetting mTimeSetting = null;
    public Calendar mCalendar = null;
    public long startNanoTime = 0L;
    public SendCommand mCurrentSendCommand = null;
    public final Bundle mResultBundle = new Bundle();
    public ArrayList<Integer> mIndexList = new ArrayList<>();
    public ArrayList<Integer> mRequestIndexList = null;
    public Bundle mDeviceSettingBundle = null;
    public final ArrayList<Integer> mReceivedIndexList = new ArrayList<>();
    public Calendar mDeviceCalendar = null;
    public int mCurrentUserIndex = -1;
    public int mCurrentProfile = -1;
    public int mCurrentIndex = -1;
    public int mBlockNum = 0;
    public int mRetryNum = 0;
    public VitalDataReceiver mCurrentVitalDataReceiver = null;
    public ArrayList<OGSCResume> mResumeList = new ArrayList<>();
    public Integer mUserSeqNumMaxValue = 0;
    public boolean mHasReceivedUserSeqNumMax = false;
    public ArrayList<StateEntryBlock> mStateEntryBlockList = null;
    public ArrayList<OhqSysCommand> mRequestQueue = new ArrayList<>();
    public int mCheckSum = 0;
    public byte[] mReceiveBuffer = null;

    public OGSCOnGetProductIndexCallback mOGSCOnGetProductIndexCallback = null;
    public OGSCOnGetDeviceSettingCallback mOGSCOnGetDeviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback mOGSCOnGetVitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback mOGSCOnGetVitalDataCompletedCallback = null;
    public CommonCompletedCallback mCommonCompletedCallback = null;
    public DeviceRequestHandler mDeviceRequestHandler = null;
    public ByteArrayCallback mByteArrayCallback = null;
    public OGSCOnGetVitalDataResumeCallback mOGSCOnGetVitalDataResumeCallback = null;
    public OGSCOnSetDeviceSettingCallback mOGSCOnSetDeviceSettingCallback = null;

    public final ConnectionListener2 mOnConnectStateListener = new ConnectionListener2() {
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

    public final ResultCallback2 mOnDeviceDetailsListener = new ResultCallback2() {
        @Override
        public final void onResult(Bundle result, ErrorCode errorCode) {
            if (errorCode.isZero()) {
                // The merge holds the bundle's monitor, so other code that locks the same bundle
                // never sees it half updated.
                synchronized (mResultBundle) {
                    mResultBundle.putAll(result);
                }
                sendEvent("EVT_DEVICE_DETAILS_SUCCESS");
            } else {
                sendEvent("EVT_DEVICE_DETAILS_ERROR", errorCode);
            }
        }
    };

    public final WlComResponseListener mWlComResponseListener = new WlComResponseListener() {
        @Override
        public final void onResponse(SendCommand command, ErrorCode errorCode) {
            // The argument order is the error first and then the command, and handlers read them
            // in that order.
            OGSCWlpDevice.dispatchEvent(OGSCWlpDevice.this, "EVT_WL_COM_RES", new Object[]{errorCode, command});
        }
    };

    public final OhqSysComResponseListener mSysComResponseListener = new OhqSysComResponseListener() {
        @Override
        public final void onResponse(OhqSysCommand ohqSysCommand, ErrorCode errorCode) {
            OGSCWlpDevice.dispatchEvent(OGSCWlpDevice.this, "EVT_SYS_COM_RES", new Object[]{errorCode, ohqSysCommand});
        }
    };

    public final StreamingListener mOnStreamingListener = new StreamingListener() {
        @Override
        public final void onStreaming(byte[] data, ErrorCode errorCode) {
            if (errorCode.isZero()) {
                // Single access is ended before the stream data is dispatched, so the state
                // machine has left single access when the data arrives.
                if (OGSCWlpDevice.hasSingleAccess(OGSCWlpDevice.this)) {
                    OGSCWlpDevice.dispatchEvent(OGSCWlpDevice.this, "INNER_EVT_TERM_SINGLE_ACCESS", new Object[]{null});
                }
                OGSCWlpDevice.dispatchEvent(OGSCWlpDevice.this, "EVT_ON_STREAM_SUCCESS", new Object[]{data, errorCode});
            } else {
                // A failed stream is only logged and sends no event.
                DebugLog.logError("[OGSC]", mLogName, "mOHQOnStreamingCallback:onStreaming", DebugLog.eLogKind.M
                        , "streaming failed:", errorCode);
            }
        }
    };

    public OGSCEquipmentParameterSet1 mEquipmentParameterSet1 = OGSCEquipmentParameterSet1.PATTERN_0;
    public OGSCEquipmentParameterSet2 mEquipmentParameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;

    public String mDeviceName = null;

    public int[] mBlockIndex = null;
    public int[] mCmdBlock = null;

    public String mWlpPointer = "";

    public ErrorCode mResultCode = ResultFactory.create(0);

    public int mConnectType = 0;
    public int mRetryCount = 0;
    public int mSingleAccessCount = 0;

    public final EventHandler mSendRequestHandler = new EventHandler() {
        @Override
        public final void onEvent(Object eventFrom, Object... args) {
            Class[] classes = new Class[]{ErrorCode.class};
            // The arguments must be exactly one ErrorCode. Anything else is ignored and nothing is
            // reset.
            if (!StateMachine.validateArgs(classes, args)) {
                return;
            }

            ErrorCode resultCode = (ErrorCode) args[0];

            // While any single access is open, the reported code is forced to CODE_NONE.
            if (mSingleAccessCount > 0) {
                resultCode.setCodeAndMessage(ConnectionFlags.CODE_NONE, null);
            }

            OGSCTrackingData trackingData = new OGSCTrackingData();
            trackingData.libraryVersion = "09.02.003_009_005";
            trackingData.deviceSettings = mDeviceSettings;
            trackingData.equipmentParameterSet1 = mEquipmentParameterSet1;
            trackingData.equipmentParameterSet2 = mEquipmentParameterSet2;
            trackingData.deviceName = mDeviceName;
            // This is true only for connect type 2.
            trackingData.connectTypeFlag = mConnectType == 2;
            trackingData.errorCode = resultCode.getCode();

            ArrayList<String> customSetting = mDeviceSettings.getStringArrayList("ogscGACustomDimensionInfo");
            // The first entry of the custom dimension list is the transfer mode. If the list is
            // missing or empty, the field is left unset.
            if (customSetting != null && customSetting.size() > 0) {
                trackingData.transferMode = customSetting.get(0);
            }

            trackingData.errorMessage = resultCode.getMessage();
            // Each counter below is read and then cleared, so the next report starts from zero.
            trackingData.monitor.parityError = mMemoryMapAnalyzer.parityErrorCount;
            mMemoryMapAnalyzer.parityErrorCount = 0;
            trackingData.monitor.parityErrorBinary = mMemoryMapAnalyzer.statusText;
            mMemoryMapAnalyzer.statusText = "";
            trackingData.monitor.checkSumError = mInit;

            mInit = 0L;

            trackingData.wlpPointer = mWlpPointer;
            mWlpPointer = "";

            // Builds pairs such as "user1:5,user2:3" from mCmdBlock {1,2} and mBlockIndex {5,3}.
            // The loop follows mBlockIndex, so mCmdBlock must be at least as long.
            if (null != mCmdBlock && null != mBlockIndex) {
                StringBuilder userIndex = new StringBuilder();
                for (int idx = 0; idx < mBlockIndex.length; ++idx) {
                    if (!userIndex.toString().equals("")) {
                        userIndex.append(",");
                    }
                    userIndex.append("user").append(mCmdBlock[idx]).append(":").append(mBlockIndex[idx]);
                }
                trackingData.transferCount = userIndex.toString();
            } else {
                trackingData.transferCount = "";
            }
            // Block tracking is cleared even when it was not reported.
            mBlockIndex = null;
            mCmdBlock = null;

            resultCode.putTrackingData(trackingData.build(), "ogsc");
            resultCode.setBigQueryTable("example-tracking-project", "ds_EXAMPLE_APP_BLE", "tbl_EXAMPLE_APP_BLE", 20);
            resultCode.sendBigQuery("example-tracking-project", "ds_EXAMPLE_APP_BLE", "tbl_EXAMPLE_APP_BLE", "Kj<@Z&-)b&", "esNSD;pEb5");

            // Receiver and listener are detached before the resets, so the connection stops
            // calling into this device while it is being torn down.
            mScanDevice.getConnection().setReceiver(null);
            mScanDevice.getConnection().setListener(null);

            // resetAll runs before resetSession.
            OGSCWlpDevice.this.resetAll();

            OGSCWlpDevice.this.resetSession();
        }
    };

    public final EventHandler mStateChangeHandler = new EventHandler() {
        private void notifyConnectState(OgscConnectCallback callback, int oldState, int newState, ErrorCode errorCode) {
            // The status passed to the callback is always 1.
            int connectionStatus = 1;
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", mLogName, "callback.onConnectStateChange", DebugLog.eLogKind.S
                        , oldState, ",", newState, ",", connectionStatus, ",", errorCode);
                callback.onConnectStateChange(oldState, newState, connectionStatus, errorCode);
                DebugLog.logInfo("[OGSC]", mLogName, "callback.onConnectStateChange", DebugLog.eLogKind.E);
            } else {
                DebugLog.logWarn("[OGSC]", mLogName, "notifyState", DebugLog.eLogKind.M
                        , "callback is null.");
            }
        }

        @Override
        public final void onEvent(Object eventFrom, Object... args) {
            ErrorCode resultCode = ResultFactory.create(0);
            // mRetryFlag holds the state from the last notification and is only updated at the end
            // of this handler.
            int oldState = mRetryFlag;
            int newState = 1;
            if (mStateReset.isRootState()) {
                if (oldState != 1) {
                    // When leaving a state other than disconnected, args[0] must be the ErrorCode
                    // that caused the reset.
                    resultCode = (ErrorCode) args[0];
                    if (OGSCWlpDevice.isConnectPending(OGSCWlpDevice.this)) {
                        // A cancel or timeout during a pending connect is replaced by the stored
                        // mResultCode, or by CODE_NONE if that code is zero.
                        if ((resultCode.getCode() == ConnectionFlags.CODE_CANCELED
                                || resultCode.getCode() == ConnectionFlags.CODE_TIMEOUT)) {

                            if (mResultCode.isZero()) {
                                resultCode.setCodeAndMessage(ConnectionFlags.CODE_NONE, null);
                            } else {
                                resultCode.setCodeAndMessage(mResultCode.getCode(), mResultCode.getMessage());
                            }
                        }
                    }
                }
                // The device is reported only after a successful reset, with connect type 0 and a
                // known device id.
                if (resultCode.isZero() && mConnectType == 0
                        && mDeviceId != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("bdaddr", mScanDevice.getAddress());
                    bundle.putInt("profile", 0);
                    if (mSettingBundle != null) {
                        // Formatting 0x1013 with "%x" gives the key "1013".
                        String id = String.format(Locale.US, "%x", 0x1013);
                        for (String key : mSettingBundle.keySet()) {
                            Bundle deviceBundle = mSettingBundle.getBundle(key);
                            if (deviceBundle.containsKey(id)) {
                                Bundle data = deviceBundle.getBundle(id);
                                if (data != null) {
                                    String strData = data.getString("data");
                                    if (strData != null) {
                                        // The stored "data" string must be a decimal number for
                                        // Long.parseLong.
                                        long key1 = Long.parseLong(strData);
                                        // An outer key "2" becomes "dci2".
                                        String strKey = "dci" + key;
                                        bundle.putLong(strKey, key1);
                                    }
                                }
                            }
                        }
                    }

                    AppContextHolder.report(mDeviceId, bundle);
                }

            } else if (mStateConnecting.isRootState()) {
                // The error from args is taken only while connecting persists. A first entry into
                // connecting carries the success code.
                if (oldState == 2) {
                    resultCode = (ErrorCode) args[0];
                }
                newState = 2;
            } else if (mStateConnected.isRootState()) {
                newState = 3;
            } else if (mStateTerminate.isRootState()) {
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
                OgscConnectCallback callback = mConnectCallback;
                int oldState1 = oldState;
                int newState1 = newState;
                ErrorCode errorCode1 = resultCode;
                OGSCWlpDevice.postTask(self, () -> notifyConnectState(callback, oldState1, newState1, errorCode1));
            }
            // Updated after posting, so the next event compares against the state just notified.
            mRetryFlag = newState;
        }
    };
}
