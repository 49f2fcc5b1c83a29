/*
 * Drives one blood-pressure device over BLE through an OgscDevice. syncDevice stores the session
 * parameters and calls scanAndConnect, which configures and connects the device with
 * connectStateCallback. On the first connected state, a callback chain reads the product index and
 * then the device settings, and hands the settings to the BpOgscCallback listener. readVitalData
 * pulls stored records through vitalDataCallback into measurementList and ppiDataList; on
 * completion it saves the highest sequence number and installs streamingCallback. Live frames are
 * parsed as hex strings into pressure, motion, error or final-result events, and a final result
 * starts an RxJava chain that reads PPI memory before reporting it.
 */
package cn.com.elvodor.omronplus.ble.aio;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.elvodor.omronplus.enums.aio.AIOError;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionEvent;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.bp.BpDeviceMeasureMode;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpPPIDataDTO;
import cn.com.elvodor.omronplus.model.ogsc.InputResumeData;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.BpBundleReader;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayParser;
import com.torvolio.ecg.pdf.buildconfig.ByteUtil;
import com.torvolio.ecg.pdf.buildconfig.DeviceManagerApi;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.FileUtil;
import io.reactivex.rxjava3.functions.Function;
import com.torvolio.ecg.pdf.buildconfig.HexUtil;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscDeviceCreator;
import com.torvolio.ecg.pdf.buildconfig.PreferenceStore;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.DeviceSettingReader;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public class AIOBpOgscManager {
    interface SuccessCallback {
        void onSuccess();
    }

    private static final String TAG = AIOBpOgscManager.class.getSimpleName();
    /**
     * Selects the connect mode passed to connect (Bind 1, Sync 0). It also decides whether
     * readVitalData may resume from a stored sequence number, and whether a repeated connected
     * state re-runs the product-index chain.
     */
    public enum OgscConnectType {
        Bind,
        Sync
    }

    /**
     * Receives every event the manager produces. Most calls dereference connectListener directly,
     * so syncDevice must have set it before the device calls back. onMeasureResult is delivered on
     * the Android main thread through observeOn.
     */
    public interface BpOgscCallback {
        void onConnectStateChange(int oldState, int newState);
        void onError2(String errMsg, boolean cancelFlag);
        void onErrorCodes(String sp, String dp);
        void onXyzData(int index, float xyz_x, float xyz_y, float xyz_z);
        void onStreamingData(String sp, String dp, String pulse);
        void onMeasureResult(String sp, String dp, String pulse, String arch, String arrhy,
                             String facf, String facf_vol, String facf_mis, long facf_time, String value, String finalsn ,
                             List<HashMap<String,Object>> ppIData);
        void onMeasureComplete();
        void onVitalDataList(ArrayList<HashMap<String,Object>> vitalDataList, int finalSN, String serialNumber, List<HashMap<String, Object>> rawData);
        void onRecordList(ArrayList<HashMap<String, String>> vitalDataList, String serialNumber);
        void onSequenceInfo(String sequenceInfo);
        void onUserSettings(String userIndex, String cellId, String bind);
        void onDeviceSettings(Bundle bundle);
        void onStatusMessage(String msg);
    }
    /**
     * The instance is built once, during class initialization of the holder, which the JVM runs on
     * the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AIOBpOgscManager instance = new AIOBpOgscManager();
    }
    public static AIOBpOgscManager getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;

    //scan address
    private String scanAddress;

    //PairFileName
    private String pairFileName = "";

    //SerialNumber
    private String serialNumber = "";

    //sequenceNo
    private String lastSequenceNo = "0";

    /**
     * Replaced by each scanAndConnect. All send methods and the read requests call it directly, so
     * they are valid only after a connection has been started.
     */
    private OgscDevice ogscDevice = null;
    private DeviceManagerApi ogscSession = null;

    //关闭标识
    private boolean cancelFlag = false;
    /**
     * While false, a disconnected state (code 1) is also reported as onError2 with an empty
     * message, besides the status text.
     */
    private boolean keepConnected = false;
    /**
     * Filled by onGetDeviceSetting and read by saveVitalRecord, which prefers the cross-user
     * bundle "0" over the per-user bundle.
     */
    private Bundle deviceSettings = null;

    //用户下标 从1开始
    private int userIndex = 1;
    /**
     * Part of the preference key that stores the last read sequence number, so each user id keeps
     * its own resume point per serial number and user index.
     */
    private String userId;
    /**
     * Set only by syncDevice in this class; see OgscConnectType for the branches it controls.
     */
    private OgscConnectType connectType;
    private String deviceId;
    /**
     * Resolved from the ui type in syncDevice. It supplies the pair file name, the raw-data flag
     * used in saveVitalRecord and the check in isJ76xDevice.
     */
    IxdadexDeviceInfo deviceInfo;
    private String sessionTag = "";
    private String defaultSystolic = "0";
    private String defaultDiastolic = "0";
    private String defaultPulse = "20";
    private String deviceModelTag = "";
    private String deviceVersion = "";
    private String deviceExtra = "";
    private BpOgscCallback connectListener;
    /**
     * Cleared at the start of readVitalData and filled by saveVitalRecord. The same list instance
     * is handed to onVitalDataList, so a later read clears what the listener received.
     */
    private final ArrayList<HashMap<String,Object>> measurementList = new ArrayList();
    private ArrayList<HashMap<String,String>> bpRecords = new ArrayList<HashMap<String,String>>();
    /**
     * A new list is created per sync in syncDevice and again per final result in parseMeasureData.
     * It collects maps from history records that carry intervals and from device memory reads.
     */
    private List<HashMap<String,Object>> ppiDataList;
    /**
     * Set by setCompensationAndStart; dispatchXyzData adds its values to every motion sample, so
     * it must be set before motion frames arrive.
     */
    private AIOCompensation compensation;
    /**
     * True means the next connected state must run getProductIndex. It is cleared once that chain
     * starts, and set again on any error or disconnect so a reconnect repeats the chain.
     */
    private boolean pendingConnect = true;
    // 广播接收 断开连接监听
    final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                AppLogger.i(TAG ,"onReceive","");
                disconnectDevice();
                AIOBpOgscManager.this.context.unregisterReceiver(disconnectReceiver);
            }
        }
    };
    /**
     * Translates library state codes into listener calls and starts the serial-number → settings
     * chain on the first connected state.
     */
    private OgscConnectCallback connectStateCallback = new OgscConnectCallback() {
        @Override
        public void onConnectStateChange(int oldStateCode, int newStateCode, int intError, ErrorCode code) {
            String errMsg = "";
            // A non-empty errMsg is the only error signal used below; a zero code leaves it as "".
            if (!code.isZero()) {
                errMsg = errorCodeToMessage(code.getCode());
            }
            OgscConnectionState oldState = OgscConnectionState.getState(oldStateCode);
            OgscConnectionState newState = OgscConnectionState.getState(newStateCode);
            OgscConnectionEvent event = OgscConnectionEvent.getEvent(intError);
            AppLogger.i(TAG, "onConnectStateChange", "isSuccess: " + code.isZero() + " errMsg: " + errMsg + " errCode: " + code.getCode()
                    + " oldState: " + oldState.name() + " newState: " + newState.name() + " event: " + event.name());
            // This error code paired with a connected state is only logged. Returning here skips
            // both the listener and the pendingConnect update.
            if (code.getCode() == OgscErrorInfo.OGSC_CODE_33.getErrorCode() &&
                    newState == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_CONNECT) {
                AppLogger.i(TAG, "onConnectStateChange", "");
                return;
            }
            // Any other error marks the connection as pending again, so the next connected state
            // re-reads the product index and settings.
            if (!"".equals(errMsg)) {// werro提示
                pendingConnect = true;
                connectListener.onError2(errMsg, cancelFlag);
            } else {
                // Raw state codes are compared: 3 is connected, 2 connecting and 1 disconnected,
                // as the status texts show.
                if (3 == newStateCode) {
                    AppLogger.i(TAG ,"onConnectStateChange","血压设备连接成功，执行OgscDevice.getProductIndex");
                    connectListener.onStatusMessage("蓝牙连接成功");
                    // For Sync with the chain already done, a repeated connected state only logs
                    // and falls through to the listener notification at the end.
                    if (connectType == OgscConnectType.Sync && pendingConnect != true) {
                        AppLogger.i(TAG ,"onConnectStateChange",deviceInfo.getOgscPairFileName() + "蓝牙一直保持连接");
                    } else {
                        // Returns before onConnectStateChange, so the listener does not see state
                        // 3 yet. onGetVitalDataCompleted later sends a synthetic 2→3 once history
                        // is read.
                        ogscDevice.getProductIndex(productIndexCallback);
                        pendingConnect = false;
                        return;
                    }

                }
                if (2 == newStateCode) {
                    AppLogger.i(TAG ,"onConnectStateChange","");
                    connectListener.onStatusMessage("蓝牙连接中，请稍后");
                }
                if (1 == newStateCode) {
                    // A disconnect makes the next connection run the full chain again.
                    pendingConnect = true;
                    AppLogger.i(TAG ,"onConnectStateChange",cancelFlag + "");
                    if(!keepConnected){
                        connectListener.onError2("", cancelFlag);
                    }
                    connectListener.onStatusMessage("蓝牙连接断开");
                }
                // Reached for states 1 and 2, and for 3 only when the chain is skipped.
                connectListener.onConnectStateChange(oldStateCode, newStateCode);

            }
        }
    };
    /*** 获取序列号 */
    private OGSCOnGetProductIndexCallback productIndexCallback = new OGSCOnGetProductIndexCallback() {
        // Stores the serial number used in the sequence-number preference key, then continues the
        // chain with getDeviceSetting. An error stops the chain there.
        @Override
        public void onGetProductIndex(String productIndex, ErrorCode code) {

            String errMsg = "";
            if (!code.isZero()) {
                errMsg = errorCodeToMessage(code.getCode());
            }
            AppLogger.i(TAG, "onGetProductIndex", "isSuccess: " + code.isZero() + " errMsg: " + errMsg + " errCode: " + code.getCode());
            if (!"".equals(errMsg)) {
                connectListener.onError2(errMsg, cancelFlag);
            } else {
                serialNumber = productIndex;
                AppLogger.i(TAG, "onGetProductIndex", "SerialNumber: " + serialNumber + " ，执行OgscDevice.getDeviceSetting");
                ogscDevice.getDeviceSetting(deviceSettingCallback);
            }
        }
    };
    /*** 设备设置 */
    private OGSCOnGetDeviceSettingCallback deviceSettingCallback = new OGSCOnGetDeviceSettingCallback() {
        // Ends the chain: a successful result is stored and passed on unchanged, even when the
        // bundle is null.
        @Override
        public void onGetDeviceSetting(Bundle devSetting, ErrorCode code) {
            String errMsg = "";
            if (!code.isZero()) {
                errMsg = errorCodeToMessage(code.getCode());
            }
            AppLogger.i(TAG ,"onGetDeviceSetting", "isSuccess: " + code.isZero() + " errMsg: " + errMsg + " errCode: " + code.getCode());
            if (!"".equals(errMsg)) {// werro提示
                connectListener.onError2(errMsg, cancelFlag);
            } else {
                deviceSettings = devSetting;
                if (devSetting != null) {
                    AppLogger.i(TAG ,"onGetDeviceSetting","devSetting: " + devSetting + " ，执行OgscDevice.onCheckSerialId");
                } else {
                    AppLogger.i(TAG ,"onGetDeviceSetting","devSetting is null ，执行OgscDevice.onCheckSerialId");
                }
                connectListener.onDeviceSettings(devSetting);
            }
        }
    };

    /**
     * ogscDevice 接收回调
     * 1. 获取历史数据
     * readVitalData 方法的回调
     */
    private final OGSCOnGetVitalDataResumeCallback vitalDataCallback = new OGSCOnGetVitalDataResumeCallback() {
        /*** 传送数据过程 */
        @Override
        public void onGetVitalData(Bundle vitalData, OGSCResume resume, int index, int count, ErrorCode code) {
            // Called once per stored record while getVitalData runs.
            String errMsg = "";
            if (!code.isZero()) {
                errMsg = errorCodeToMessage(code.getCode());
            }
            AppLogger.i(TAG, "onGetVitalData", "vitalData: " + vitalData + " isSuccess: " + code.isZero() + " errMsg: " + errMsg + " errCode: " + code.getCode());
            // Errors on single records are only logged above; the error is reported to the
            // listener only in onGetVitalDataCompleted.
            if (!"".equals(errMsg)) {
            } else {
                try {
                    // Records are keyed by the user index as a decimal string, e.g. user 2 reads
                    // the bundle "2".
                    Bundle b = vitalData.getBundle(userIndex + "");
                    int totalNo = b.getInt("totalNo");
                    int ordinalNo = b.getInt("ordinalNo");
                    int sequenceNo = b.getInt("sequenceNo");
                    // Save the Sequence Number of Vital Data to write to the SettingsFile.
                    AppLogger.i(TAG , "onGetVitalData", totalNo + " 该次数据下标: " + ordinalNo + "" + sequenceNo);
                    try {
                        // Keeps the maximum rather than the last value. Stored "15" followed by
                        // records 17 and 16 leaves "17", so out-of-order delivery never lowers the
                        // resume point.
                        if (Integer.parseInt(lastSequenceNo) < sequenceNo) {
                            lastSequenceNo = sequenceNo+"";
                        }
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    // A record with intervals becomes a PPI entry keyed by its sequence number.
                    // Any other record is parsed as a blood-pressure measurement.
                    long[] intervals = BpBundleReader.getPpiData(b);
                    NativeBpPPIDataDTO nativeBpPPIDataDTO;
                    if(intervals.length != 0){
                        nativeBpPPIDataDTO = new NativeBpPPIDataDTO(sequenceNo, intervals);
                        AppLogger.i(TAG ,"onGetVitalData",nativeBpPPIDataDTO + "");
                        ppiDataList.add(nativeBpPPIDataDTO.toMap());
                    }else{
                        saveVitalRecord(sequenceNo, b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /*** 传送数据结束 */
        @Override
        public void onGetVitalDataCompleted(ArrayList<OGSCResume> a_arrResumeInfo, Bundle allVitalData, boolean completed,
                                            ErrorCode code) {
            // Called once after the read finishes; nothing happens unless completed is true and
            // there is no error.
            String errMsg = "";
            if (!code.isZero()) {
                errMsg = errorCodeToMessage(code.getCode());
            }
            AppLogger.i(TAG, "onGetVitalDataCompleted", "waitComplete: " + completed + " isSuccess: " + code.isZero() + " errMsg: " + errMsg + " errCode: " + code.getCode());
            if(allVitalData != null) {
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle: " + allVitalData);
            }else{
                AppLogger.i(TAG, "onGetVitalDataCompleted", "Bundle is null");
            }
            if(!"".equals(errMsg)){//werro提示
                connectListener.onError2(errMsg, cancelFlag);
            }else{
                if(completed){
                    AppLogger.i(TAG, "onGetVitalDataCompleted", lastSequenceNo + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
                    // The key joins its parts without separators, e.g. "bpSqNumber" + serial + 1 +
                    // uuid. readVitalData builds the same key to resume from this number next
                    // time.
                    PreferenceStore.put(context, "bpSqNumber" + serialNumber + userIndex + userId, Integer.parseInt(lastSequenceNo));
                    connectListener.onVitalDataList(measurementList, lastSequenceNo == null ? 0 : Integer.parseInt(lastSequenceNo), serialNumber, ppiDataList);
                    // Live frames are parsed only after the history read completes, because this
                    // is where the streaming callback is installed.
                    ogscDevice.setStreamingCallback(streamingCallback);
                    // Sends the connected transition that connectStateCallback withheld, marking
                    // the end of setup.
                    connectListener.onConnectStateChange(2,3);
                }
            }
        }
        @Override
        public void onReadByteProgress(int readCount, int totalCount) {

        }
    };


    /**
     * ogscDevice 接收回调
     * 1. 连接后需要进行操作， 监听 onStreaming 则能收到 设备数据 sp、dp、pulse， 且为实时数据
     * 2. 回调的类型为 ByteArrayCallback
     * callback of streaming measurement
     */
    private ByteArrayCallback streamingCallback = new ByteArrayCallback() {
        @Override
        public void onBytesReceived(byte[] data) {
            try {
                // Frames are handled as uppercase hex with two characters per byte, so a
                // substring(a, b) below covers bytes a/2 to b/2-1.
                String value = bytesToHex(data);
                AppLogger.i(TAG, "onStreaming", "设备返回的数据: " + value);
                // A motion frame is dispatched and still continues through the type checks below.
                if (isMeasureFrame(value)) {
                    dispatchXyzData(value);
                }

                String type = value.substring(0, 6);
                String duration;
                String plus;
                // Error frame: byte 2 is the error number, e.g. "05530A…" gives 10. The device is
                // told to stop sending errors, and a disconnect follows only if AIOError requires
                // one and no cancel is already under way.
                if (value.startsWith("0553")) {
                    String errNum = value.substring(4, 6);
                    duration = String.valueOf(Integer.parseInt(errNum, 16));
                    connectListener.onSequenceInfo(duration);
                    sendStopErrorInfoMessage();
                    AIOError mError = AIOError.getErrorInfo(Integer.parseInt(duration));
                    AppLogger.i(TAG, "onStreaming", "" + mError + " mCancelFlag: " + cancelFlag);
                    if (mError.isNeedDisconnect &&!cancelFlag) {
                        AppLogger.i(TAG ,"onStreaming","");
                        disconnectDevice();
                    }

                } else {
                    if (type.startsWith("")) {
                        // Pressure words are little-endian: bytes 4–5 give St and bytes 6–7 give
                        // Dt. For example, bytes 00 4B make St "4B00" = 19200, and 19200 / 128 is
                        // 150.
                        String Head1 = value.substring(8, 10);
                        String St = value.substring(10, 12) + Head1;
                        String Head2 = value.substring(12, 14);
                        String Dt = value.substring(14, 16) + Head2;
                        // sp
                        duration = String.valueOf(Integer.parseInt(St, 16) / 128);
                        // dp
                        plus = (Dt.equals("0000") ? "0" : String.valueOf(Integer.parseInt(Dt, 16) * 4));
                        // Byte 10 is passed as the third, pulse, argument of onStreamingData.
                        String cuffdown = String.valueOf(Integer.parseInt(value.substring(20, 22), 16));
                        AppLogger.i(TAG ,"onStreaming","测量中数据发送到flutter bp_sp: " + duration);
                        connectListener.onStreamingData(duration,plus, cuffdown);
                    } else if (type.startsWith("")) {
                        parseMeasureData(value);
                    } else if (type.startsWith("0654")) {


                        String cuffdown = String.valueOf(Integer.parseInt(value.substring(4, 6), 16));
                        String Power = String.valueOf(Integer.parseInt(value.substring(6, 8), 16));
                        AppLogger.i(TAG ,"onStreaming",cuffdown + "");

                        sendBatteryMessage();
                        connectListener.onErrorCodes(cuffdown,Power);

                    }
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * commandCallback 接收回调
     * 1. 发送指令后回调
     */
    private DeviceRequestHandler commandCallback = new DeviceRequestHandler() {
        @Override
        public void onReceiveTaskCommand(byte[] byteArr, ErrorCode error) {
            // Replies to the fire-and-forget commands are only logged; the PPI reads use their own
            // handlers instead.
            String value = bytesToHex(byteArr);
            AppLogger.i(TAG, "onReceiveTaskCommand", "发送指令设备执行结果: " + value);
        }
    };

    /**
     * Masking with 0xFF makes each byte unsigned before conversion, and single digits are
     * zero-padded. For example, -1 gives "FF" and 5 gives "05"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bArray) {
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<bArray.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() == 1)
                sTemp = "0" + sTemp;
            buffer.append(sTemp.toUpperCase());
        }
        return buffer.toString();
    }




    /**
     * Bytes 2–3 are read big-endian as the sample tag. X, Y and Z sit in 4-byte fields at bytes 4,
     * 8 and 12, and only the last 2 bytes (4 hex characters) of each are used.
     */
    private void dispatchXyzData(String value) {
        String tagHex = value.substring(4, 8);
        int tag = new BigInteger(tagHex, 16).intValue();
        String xHex = value.substring(8, 16);
        String xString = xHex.substring(xHex.length() / 2);
        String yHex = value.substring(16, 24);
        String yString = yHex.substring(yHex.length() / 2);
        String zHex = value.substring(24, 32);
        String zString = zHex.substring(zHex.length() / 2);
        int x = HexUtil.hexToInt(xString);
        int y = HexUtil.hexToInt(yString);
        int z = HexUtil.hexToInt(zString);
        // Compensation is added before scaling, e.g. a compensation X of 5 with a raw x of 295
        // gives (5 + 295) * 0.01 = 3.0.
        float finalX = (compensation.getX() + x) * 0.01F;
        float finalY = (compensation.getY() + y) * 0.01F;
        float finalZ = (compensation.getZ() + z) * 0.01F;
        AppLogger.debug(TAG, "callXYZMeasureListener", value + " xHexStr: " + xHex + " yHexStr: " + yHex + " zHexStr: " + zHex + "" + x + "" + y + "" + z + "" + compensation.getX() + "" + compensation.getY() + "" + compensation.getZ() + " finalX: " + finalX + " finalY: "+ finalY + " finalZ: " + finalZ);
        if (connectListener != null) {
            connectListener.onXyzData(tag, finalX, finalY, finalZ);
        }
    }


    /**
     * 数据解析
     */
    private void saveVitalRecord(int sequence, Bundle b) {
        String startDate = b.getString("endDate");
        AppLogger.i(TAG, "onGetVitalData", "VitalData endDate: " + startDate);
        if (startDate != null) {
            // The 14-digit endDate is split at fixed positions into "yyyy-MM-dd HH:mm:ss"; a
            // shorter string would throw and be caught by the caller. A missing date becomes "".
            startDate = startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6, 8) + " " + startDate.substring(8, 10) + ":" + startDate.substring(10, 12) + ":" + startDate.substring(12, 14);
        } else {
            startDate = "";
        }
        long ChlorThreshold = 0;
        long AppLabThreshold = 0;
        long AppAGPThreshold = 0;
        long Lactic = 0;
        long UreaThreshold = 0;
        long ProteinThreshold = 0;
        long appetiteCONTROL = 0;

        // Each field is read from its sub-bundle's "measurement" only when that key exists; absent
        // keys leave 0.
        if ( b.containsKey("0001")) { AppLabThreshold= b.getBundle("0001").getLong("measurement");}
        if ( b.containsKey("0002")) { Lactic= b.getBundle("0002").getLong("measurement");}
        if ( b.containsKey("0003")) { ChlorThreshold= b.getBundle("0003").getLong("measurement");}
        if ( b.containsKey("0006")) { UreaThreshold= b.getBundle("0006").getLong("measurement");}
        if ( b.containsKey("0007")) { ProteinThreshold= b.getBundle("0007").getLong("measurement");}
        if ( b.containsKey("0008")) { appetiteCONTROL= b.getBundle("0008").getLong("measurement");}
        long afibDetectionFlag = BpBundleReader.getAfibDetectionFlag(b);
        // Devices that report raw data are always recorded in NORMAL mode instead of the mode
        // stored in the record.
        long measureMode = deviceInfo.isGetBpRawData() ? BpDeviceMeasureMode.NORMAL.getModel() : BpBundleReader.getMeasureMode(b);
        long consecutiveMeasurementCount = BpBundleReader.getConsecutiveMeasurementCount(b);
        Bundle crossUserSettings = deviceSettings == null ? null : deviceSettings.getBundle("0");
        // Without device settings the value is 0. Otherwise it is read from the cross-user bundle
        // "0", or from the bundle of the current user index when "0" is absent.
        long userNumber = deviceSettings == null ? 0 : DeviceSettingReader.readBatteryLevel(crossUserSettings == null ? deviceSettings.getBundle(userIndex + "") : crossUserSettings);
        String IDResolution = String.valueOf(sequence);

        NativeBpDTO bpDTO = new NativeBpDTO(
                startDate,
                (int)AppLabThreshold,
                (int)Lactic,
                (int)ChlorThreshold,
                (int)UreaThreshold,
                (int)ProteinThreshold,
                appetiteCONTROL == 0 ? 1 : 0,
                (int)afibDetectionFlag,
                (int)measureMode,
                (int)userNumber,
                "",
                (int)consecutiveMeasurementCount,
                IDResolution);
        AppLogger.i(TAG,"onGetVitalData",bpDTO + "");
        // Records in which any of the first three values is 0 or negative are logged but not
        // reported.
        if (!(AppLabThreshold <= 0 || Lactic <= 0 || ChlorThreshold <= 0)) {
            measurementList.add(bpDTO.toMap());
        }

    }

    /**
     * Decodes a final-result frame, then reads the PPI segment from device memory and reports both
     * together through onMeasureResult.
     */
    private void parseMeasureData(String value) {
        String duration = value.substring(4, 6);
        String plus = value.substring(6, 8);
        // Bytes 2–3 form a little-endian word divided by 128 and rounded, e.g. 00 3C gives "3C00"
        // = 15360 and sp "120". The dp value uses bytes 4–5 the same way.
        String sp = String.valueOf(Math.round(Integer.parseInt(plus + duration, 16) / 128.0));
        String dpLow = value.substring(8, 10);
        String dpHigh = value.substring(10, 12);
        String dp = String.valueOf(Math.round(Integer.parseInt(dpHigh + dpLow, 16) / 128.0));

        String pulse = String.valueOf(Integer.parseInt(value.substring(12, 14), 16));
        // Byte 7 is split into nibbles: the high nibble gives ucArch and the low nibble gives
        // ucArrhy.
        String ucArch = String.valueOf(Integer.parseInt(value.substring(14, 15), 16));
        String ucArrhy = String.valueOf(Integer.parseInt(value.substring(15, 16), 16));

        // Byte 8 padded to 8 bits: bit 7 is facf, bit 6 is facf_vol and bits 5–4 are facf_mis. For
        // example, 0xA0 = 10100000 gives 1, 0 and 2.
        plus = ByteUtil.leftPad(Integer.toBinaryString(Integer.parseInt(value.substring(16, 18), 16)), 8);
        String facf = String.valueOf(Integer.parseInt(plus.substring(0, 1), 2));
        String facf_vol = String.valueOf(Integer.parseInt(plus.substring(1, 2), 2));
        String facf_mis = String.valueOf(Integer.parseInt(plus.substring(2, 4), 2));

        plus = value.substring(18, 22);
        // Bytes 9–10 read as an unsigned big-endian number; the leading "0" keeps the binary parse
        // positive, e.g. "0102" gives 258.
        int finalsn = Integer.parseInt("0"+ ByteUtil.leftPad(Integer.toBinaryString(Integer.parseInt(plus, 16)),16),2);
        // The timestamp is the phone clock when the frame is parsed, not a time sent by the
        // device.
        Date facf_time = new Date();
        AppLogger.i(TAG ,"onStreaming","" + sp + "" + dp + " plus:" + pulse + " ucArch:" + ucArch + " ucArrhy:" + ucArrhy + " facf:" + facf + "" + facf_vol + " mistake:" + facf_mis + " time:" + facf_time + " value:" + value + " finalSn:" + finalsn);

        // A fresh list means the result carries only PPI data read for this measurement, not
        // entries from the earlier history read.
        ppiDataList = new ArrayList<>();

        // Reads the measurement count first, then runs the memory requests one after another with
        // concatArray, and delivers the results on the main thread.
        readMeasureCount().flatMap(new Function<Integer, ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(Integer count) throws Throwable {
                List<Observable<byte[]>> requests = buildPpiRequests(count);
                return Observable.concatArray(requests.toArray(new Observable[0]));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<byte[]>() {

            Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(@NonNull byte[] flutterDataDTO) {
                AppLogger.i(TAG,"getPPIBytes", "" + finalsn + "" + bytesToHex(flutterDataDTO) + "" + ByteUtil.bytesToInt(new byte[]{flutterDataDTO[0], flutterDataDTO[1]}, 0, true));
                NativeBpPPIDataDTO nativeBpPPIDataDTO = new NativeBpPPIDataDTO(finalsn, ByteArrayParser.parseLongs(flutterDataDTO));
                AppLogger.i(TAG ,"onGetVitalData",nativeBpPPIDataDTO.toString());
                ppiDataList.add(nativeBpPPIDataDTO.toMap());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                AppLogger.i(TAG,"getPPIBytes", "" + e.getMessage());
                // An error still reports the result with whatever PPI data has arrived, and then
                // sends the stop command, the same as on completion.
                connectListener.onMeasureResult(sp, dp, pulse, ucArch, ucArrhy, facf, facf_vol, facf_mis, facf_time.getTime(), value, String.valueOf(finalsn), ppiDataList);
                sendEndStopMessage();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onComplete() {
                AppLogger.i(TAG,"getPPIBytes", "");
                connectListener.onMeasureResult(sp, dp, pulse, ucArch, ucArrhy, facf, facf_vol, facf_mis, facf_time.getTime(), value, String.valueOf(finalsn), ppiDataList);
                sendEndStopMessage();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }
        });

    }

    /**
     * Turns the measurement count into one two-step memory read and returns it as a list for
     * concatArray.
     */
    private List<Observable<byte[]>> buildPpiRequests(int count) {
        List<Observable<byte[]>> requests = new ArrayList<>();
        int page = count - 1;
        int startAddress = Integer.parseInt("", 16);
        // Pages are 80 address units apart: count 3 gives page 2 and +160, while a count of 0 or
        // less uses the fixed +2320.
        if (count > 0) {
            startAddress += page * 80;
        } else {
            startAddress += 2320;
        }
        // The second read starts 40 units after the first, covering the other half of the page.
        int endAddress = startAddress + 40;
        // Only the low 3 bytes of the big-endian int are sent, e.g. 0x000102A0 becomes 01 02 A0.
        byte[] bytes = ByteBuffer.allocate(Integer.BYTES).putInt(startAddress).array();
        byte[] startAddressBytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        byte[] byteEnd = ByteBuffer.allocate(Integer.BYTES).putInt(endAddress).array();
        byte[] endAddressBytes = Arrays.copyOfRange(byteEnd, 1, byteEnd.length);
        // The chunk request runs only after the segment request emits, and it prepends that first
        // payload to its own.
        requests.add(requestPpiSegment(6,startAddressBytes).flatMap(new Function<byte[], ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(byte[] startBytes) throws Throwable {
                return requestPpiChunk(6, startBytes, endAddressBytes);
            }
        }));
        return requests;
    }

    /*** 注册断开广播 */
    private void registerDisconnectReceiver() {
        // 广播接收 断开连接监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Pairs with disconnectReceiver, which unregisters itself after the first disconnect it
        // sees.
        context.registerReceiver(disconnectReceiver, filter);
    }

    private void scanAndConnect(ScanDevice device) {
        AppLogger.i(TAG,"scanToConnect","OGSCDeviceCreator.createDevice");

        scanAddress = device.getAddress();
        // Each scan result gets a new device object, replacing any previous ogscDevice.
        ogscDevice = OgscDeviceCreator.createDevice(0, device);

        Bundle globalSettings = new Bundle();
        // The library is pointed at a per-model definition file under filesDir/Memory_Map. A
        // missing file triggers extracting the bundled zip into filesDir.
        String absolutePath = context.getFilesDir() + "/Memory_Map/" + pairFileName;
        File file = new File(absolutePath);
        if (!file.exists()) {
            try {
                FileUtil.prepareDirectory(new File(context.getFilesDir() + "/Memory_Map"));
                FileUtil.unzip(context.getAssets().open("Memory_Map.zip"), "" + context.getFilesDir());
            } catch (Exception ex) {
                // Extraction failures are only printed; the path is still passed to the library
                // below.
                ex.printStackTrace();
            }
        }
        globalSettings.putString("wlpDefinitionFolderPath", absolutePath);
        // The timeout and interval values in these settings are in milliseconds.
        globalSettings.putInt("bleScanRunTimeout", 10000);//sacn的超时时间，单位毫秒
        globalSettings.putBoolean("bleOsMessageFromBluetooth", false);
        globalSettings.putInt("bleServerBreakTimeout", 2000);// serverBreakRequest
        globalSettings.putInt("bleScanBreakTimeout", 2000);// scanBreakRequest
        globalSettings.putInt("bleWakeLockForScanTimeout", 0);
        globalSettings.putBoolean("bleCANSServerEnabled", true);
        globalSettings.putBoolean("bleWakeLockForScan", true);
        globalSettings.putInt("bleParallelConnectionLimit", 1);
        globalSettings.putInt("bleScanReportInterval", 60000);// scan 上报
        globalSettings.putInt("bleConnectionLimit", 3);// 最大连接个数
        globalSettings.putBoolean("bleCTSServerEnabled", false);// 服务端时间戳同步
        globalSettings.putInt("bleScanRunPollingInterval", 5000);
        globalSettings.putInt("bleScanMode", 2);//设置扫描模式。
        globalSettings.putInt("bleScanRunTimeoutScreenOff", 1200000);

        ogscDevice.setDeviceParameter(globalSettings);

        Bundle bundle = new Bundle();
        bundle.putBoolean("bleEnableTracking", false);
        BleDevice.setDefaultSettings(bundle);

        // The two modes differ only in the first connect argument; state changes go to
        // connectStateCallback in both.
        if (connectType == OgscConnectType.Bind) {
            AppLogger.i(TAG, "scanToConnect", "OgscConnectType.Bind ，mOgscDevice.connect");
            //aBytesAuthenticationKey
            ogscDevice.connect(1, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 00, 00, 00, 00}, 60, connectStateCallback);
        } else {
            AppLogger.i(TAG,"scanToConnect","OgscConnectType.Sync ，mOgscDevice.connect");
            ogscDevice.connect(0, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 00, 00, 00, 00}, 60, connectStateCallback);
        }
    }

    private void sendStartXyzMessage() {
        byte[] bitsArray = {
        };
        AppLogger.i(TAG,"startXYZMeasure","发送开启加速度指令: " + bytesToHex(bitsArray));
        // The reply is only logged by commandCallback, and motion samples arrive later as
        // streaming frames.
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);
    }
    /*** 断开连接 */
    public void disconnectDevice() {
        // The flag is set first, so later onError2 calls report a cancel and an error frame does
        // not trigger a second disconnect.
        cancelFlag = true;
        BpSyncManager.getInstance().syncing = false;
        // connectCancel is skipped when the device is missing or already disconnected; other steps
        // still run on repeat calls.
        if (ogscDevice != null &&
                ogscDevice.getDeviceState() != OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT.getState()) {
            ogscDevice.connectCancel();
        }
    }

    /*** 读历史数据 */
    public void readVitalData(int user) {
        this.userIndex = user;

        // Reads the resume point saved by onGetVitalDataCompleted under the same key; 0 when
        // nothing is stored.
        int sequenceNumberTemp = (int) PreferenceStore.get(context, "bpSqNumber" + serialNumber + userIndex + this.userId , 0);
        AppLogger.i(TAG,"readBpOgscData","上一次缓存的设备读取数据下标: " + sequenceNumberTemp + " SerialNumber: " + serialNumber + " UserIndex: " + userIndex);
        lastSequenceNo = sequenceNumberTemp + "";

        OGSCResume resume;
        //本地存在序号就读取序号，J760/J761 读取全部
        if (connectType != OgscConnectType.Bind && !lastSequenceNo.equals("0")) {
            if (!isJ76xDevice()) {
                int sequenceNumber = 0;
                if (lastSequenceNo != null && !lastSequenceNo.equals("")) {
                    sequenceNumber = Integer.parseInt(lastSequenceNo);
                }
                // The resume request carries the user index and the last read sequence number as
                // JSON.
                InputResumeData inputResumeData = new InputResumeData(userIndex, sequenceNumber);
                resume = new OGSCResume(inputResumeData.toJsonStr());
            } else {
                resume = new OGSCResume(userIndex);
            }
        } else {
            AppLogger.i(TAG,"readBpOgscData","绑定或初次同步，设置读取设备内所有数据");
            resume = new OGSCResume(userIndex);
        }
        // Clearing here makes the later onVitalDataList hold only records from this read.
        measurementList.clear();
        ArrayList list = new ArrayList();
        list.add(userIndex);
        AppLogger.i(TAG, "readBpOgscData", list + "" + resume + " , 执行OgscDevice.getVitalData");
        ogscDevice.getVitalData(userIndex, resume, vitalDataCallback);

    }


    /**
     * Identity comparison against two enum constants; a null deviceInfo gives false.
     */
    boolean isJ76xDevice() {
        return deviceInfo==IxdadexDeviceInfo.J760 || deviceInfo==IxdadexDeviceInfo.J761;
    }



    public void sendBatteryMessage() {
        byte[] bitsArray = {
            };
        AppLogger.i(TAG ,"sendBatteryMessage","发送停止电池信息发送指令: "+bytesToHex(bitsArray));
        // The reply is only logged by commandCallback.
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);
    }
    /*** 中断设备测量 */
    public void sendEndMessage() {
        byte[] bitsArray = {
            };
        AppLogger.i(TAG,"sendEndMessage","发送中断设备测量指令: "+bytesToHex(bitsArray));
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);
    }
    /*** 停止测量 */
    public void sendEndStopMessage() {
        byte[] bitsArray = {};
        AppLogger.i(TAG ,"sendEndStopMessage","发送停止测量指令: "+bytesToHex(bitsArray));
        // Sent after every final result, whether or not the PPI read succeeded.
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);
    }
    public void setCompensationAndStart(String systolic, String diastolic, String pulse){

        // Non-numeric text throws NumberFormatException before any command is sent. The
        // compensation must be in place before the start command, because motion frames use it.
        compensation = new AIOCompensation(Integer.parseInt(systolic), Integer.parseInt(diastolic), Integer.parseInt(pulse));
        AppLogger.i(TAG,"sendMessage",compensation + "");
        sendStartXyzMessage();
    }
    public void sendStartMessage() {
        byte[] bitsArray = {
        };
        AppLogger.i(TAG,"sendStartMessage","发送开启设备测量指令: "+bytesToHex(bitsArray));
        // Measurement progress then arrives through streamingCallback, which is installed once the
        // history read completes.
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);

    }



    public void sendStopErrorInfoMessage() {
        byte[] bytes = {
        };
        AppLogger.i(TAG ,"sendStopSendErrorInfoMessage","发送停止发送错误信息指令: "+bytesToHex(bytes));
        // Called from the streaming error branch before the error is looked up.
        ogscDevice.sendTaskCommand(bytes, commandCallback);
    }

    public void sendStopXyzMessage() {
        byte[] bitsArray = {
            };
        AppLogger.i(TAG,"sendStopXYZMessage","" + bytesToHex(bitsArray));
        ogscDevice.sendTaskCommand(bitsArray, commandCallback);
    }

    /**
     * 同步设备
     * @param uiType 型号
     * @param index 用户号（index）
     */
    public void syncDevice(Context context, String uiType, ScanDevice device, String index, String uuid, BpOgscCallback listener) {
        // Resets per-session state before connecting, so results from an earlier session do not
        // carry over.
        this.context = context;
        this.connectListener =  listener;
        this.userIndex = Integer.valueOf(index);
        this.userId = uuid;
        this.connectType = OgscConnectType.Sync;
        this.serialNumber = "";
        this.deviceId = device.getAddress();
        this.cancelFlag = false;
        this.keepConnected = false;
        this.ppiDataList = new ArrayList<>();
        this.pairFileName = "";
        // A failed lookup is only logged; pairFileName stays "", which leaves the definition path
        // at the Memory_Map folder.
        try {
            deviceInfo = IxdadexDeviceInfo.getBPDeviceByUiType(uiType);
            pairFileName = deviceInfo.getOgscPairFileName();
        }catch (Exception e){
            AppLogger.e(TAG,"syncDevice",e.getMessage());
        }

        AppLogger.i(TAG,"syncDevice","血压 syncDevice scanToConnect");
        scanAndConnect(device);
    }



    private Observable<byte[]> requestPpiSegment(int subByte,byte[] startAddressBytes) {
        // Observable.create sends nothing until subscription, which lets concatArray run the
        // requests strictly in order.
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<byte[]> emitter) throws Throwable {
                AppLogger.i(TAG,"getPPIBytes", "开始获取第一段指令结果 startAddressBytes: " + ByteUtil.toHexString(startAddressBytes));
                byte[] bitsArray = {};
                // Bytes 2–4 carry the start address, and the checksum is written last so it covers
                // them.
                bitsArray[2] = startAddressBytes[0];
                bitsArray[3] = startAddressBytes[1];
                bitsArray[4] = startAddressBytes[2];
                bitsArray[7] = ByteUtil.checksum(bitsArray);
                ogscDevice.sendTaskCommand(bitsArray, new DeviceRequestHandler() {
                    @Override
                    public void onReceiveTaskCommand(byte[] byteArr, ErrorCode error) {

                        String errMsg = "";
                        if (!error.isZero()) {
                            errMsg = errorCodeToMessage(error.getCode());
                        }
                        AppLogger.i(TAG,"getPPIBytes", "第一段指令返回: isSuccess: " + error.isZero() + " errMsg: " + errMsg + " bytes: " + Arrays.toString(byteArr));

                        if (!"".equals(errMsg)) {
                            emitter.onError(new Exception(errMsg));
                        } else {
                            // Drops the first subByte bytes and the last 2, e.g. a 20-byte reply
                            // with subByte 6 leaves bytes 6–17.
                            emitter.onNext(Arrays.copyOfRange(byteArr,subByte,byteArr.length-2));//去掉头尾
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }
    /**
     * Emits the measurement count taken from the device reply, used to pick the memory page.
     */
    private Observable<Integer> readMeasureCount() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Throwable {

                byte[] bitsArray = {};
                bitsArray[7] = ByteUtil.checksum(bitsArray);

                AppLogger.i(TAG,"getPPIBytes", "" + Arrays.toString(bitsArray));
                ogscDevice.sendTaskCommand(bitsArray, new DeviceRequestHandler() {
                    @Override
                    public void onReceiveTaskCommand(byte[] byteArr, ErrorCode error) {

                        String errMsg = "";
                        if (!error.isZero()) {
                            errMsg = errorCodeToMessage(error.getCode());
                        }
                        AppLogger.i(TAG,"getPPIBytes", error.isZero() + " errMsg: " + errMsg + " bytes: " + Arrays.toString(byteArr));
                        if (!"".equals(errMsg)) {
                            emitter.onError(new Exception(errMsg));
                        } else {
                            // Byte 6 is cast as a signed byte, so for example 0x90 becomes -112
                            // and takes the count <= 0 path in buildPpiRequests.
                            emitter.onNext((int) byteArr[6]);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }


    /**
     * Reads the second half of the page and emits it joined after the first half, so the caller
     * receives one array.
     */
    private Observable<byte[]> requestPpiChunk(int subByte, byte[] startBytes,byte[] endBytes) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<byte[]> emitter) throws Throwable {
                AppLogger.i(TAG,"getPPIBytes", "" + ByteUtil.toHexString(endBytes));
                byte[] bitsArray = {};
                bitsArray[2] = endBytes[0];
                bitsArray[3] = endBytes[1];
                bitsArray[4] = endBytes[2];
                bitsArray[7] = ByteUtil.checksum(bitsArray);
                ogscDevice.sendTaskCommand(bitsArray, new DeviceRequestHandler() {
                    @Override
                    public void onReceiveTaskCommand(byte[] byteArr, ErrorCode error) {
                        String errMsg = "";
                        if (!error.isZero()) {
                            errMsg = errorCodeToMessage(error.getCode());
                        }
                        AppLogger.i(TAG,"getPPIBytes", error.isZero() + " errMsg: " + errMsg + " bytes: " + Arrays.toString(byteArr));
                        if (!"".equals(errMsg)) {
                            emitter.onError(new Exception(errMsg));
                        } else {
                            // The same trimming as the first read; the result is appended after
                            // startBytes, the first read's payload.
                            byte[] one = Arrays.copyOfRange(byteArr,subByte, byteArr.length - 2);//去掉头尾
                            byte[] newOne = new byte [startBytes.length + one.length];
                            System.arraycopy(startBytes, 0, newOne, 0, startBytes.length);
                            System.arraycopy(one, 0, newOne, startBytes.length, one.length);

                            emitter.onNext(newOne);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * 36 hex characters are 18 bytes, the length the fixed offsets in dispatchXyzData rely on.
     */
    private boolean isMeasureFrame(String value) {
        return value.startsWith("1250") && value.length() == 36;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Callers use this only for non-zero codes and treat any non-empty result as an error.
     */
    public String errorCodeToMessage(long code) {
        return OgscErrorInfo.getErrorInfo(code).getErrorMessage();
    }
}
