/*
 * Runs a blood-pressure device sync through BpDeviceConnectManager and forwards its connection
 * states, readings and failures to BpChannelManager. sync looks up the stored SyncBPDevice for the
 * scanned name. It may refuse to start while an ECG flow has set AppStorage.ecgBpUiType. Otherwise
 * it starts the connection with a callback that requests vital data once settings arrive. Uploaded
 * readings either become the ECG flow's blood-pressure values in AppStorage or go to the channel
 * as ordinary results. syncFlag is shared by sync, stopSync and the callback: while it is set,
 * further sync calls do nothing, and stopSync or a disconnect clears it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.elvodor.omronplus.ble.connect.BpDeviceConnectManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceCategory;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleSyncFailCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpDTO;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;
import cn.com.elvodor.omronplus.view.ecg.EcgResultActivity;
import cn.com.elvodor.omronplus.view.ecg.EcgSyncActivity;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BpSyncManager {

    private static final String TAG = "sd5";

    /**
     * The instance is created when SingletonHolder is first touched, which happens on the first
     * call here, and JVM class initialisation makes that creation happen once.
     */
    public static BpSyncManager getInstance() {
        return BpSyncManager.SingletonHolder.INSTANCE;
    }

    /**
     * Set when sync starts a connection and cleared by stopSync, by the DISCONNECT connection
     * state and by onDisconnected; onConnectError and onUnexpectedDisconnect leave it set.
     */
    private boolean syncFlag = false;
    /**
     * These three hold the current device's values and are overwritten from the SyncBPDevice each
     * time sync starts; the callback reads these fields, and onDataUpload replaces sqNo.
     */
    private String uiType = "";
    private String sqNo = "0";
    private String userIndex = "1";

    private static class SingletonHolder {
        private static final BpSyncManager INSTANCE = new BpSyncManager();
    }

    /**
     * The flag is cleared at once, whether or not the returned Observable is ever subscribed, so
     * sync can start again right away.
     */
    public Observable<Boolean> stopSync() {
        syncFlag = false;
        return BpDeviceConnectManager.getInstance().disconnectDevice();
    }

    public void sync(Context context,
                     ScanDevice device,
                     String localName,
                     String deviceId,
                     boolean canSkipSetting){

        // A record for localName must exist, because it is dereferenced right away; it supplies
        // uiType, sqNo, userIndex and the bound name.
        SyncBPDevice spBpDevice = SyncDeviceManager.getInstance().getBpDevice(localName);

        String printStr = "sync";
        AppLogger.i(TAG, printStr, "sync start SyncFlag: " + syncFlag);

        // Interception is only checked when an ECG flow has stored a blood-pressure uiType; an
        // intercepted call returns before syncFlag is touched.
        if (!AppStorage.ecgBpUiType.equals("")) {
            if (shouldInterceptBpSync(spBpDevice.getUiType())) {
                return;
            }
        }

        // A call made while a sync is running is dropped without any callback or notification.
        if (!syncFlag) {

            syncFlag = true;

            // Results and failures report this bound name, while the scanned localName decides
            // whether the device counts as an ECG device.
            String bindLocalName = spBpDevice.getBindLocalName();

            // uiType, sqNo, userIndex
            uiType = spBpDevice.getUiType();
            sqNo = spBpDevice.getSqNo();
            userIndex = spBpDevice.getUserIndex();

            AppLogger.i(TAG, printStr, "\u540c\u6b65\u8bbe\u5907\u8bbe\u5907 : bindLocalName = " + bindLocalName
                    + " ;scanLocalName = " + localName
                    + ";mUiType = " + uiType
                    + ";mIndex = " + userIndex
                    + ";mSqNo  = " + sqNo
                    + ";scanLocalName = " + localName);

            BpDeviceConnectManager.getInstance().startSync(context, uiType, device, sqNo, userIndex, new BpDeviceConnectManager.ConnectCallback() {

                boolean isRestartSync = false;

                @Override
                public void onSettingReceived(Bundle bundle) {
                    // Reading starts only after the device settings arrive; userIndex must parse
                    // as an integer, e.g. the default "1" reads user 1.
                    BpDeviceConnectManager.getInstance().readVitalData(Integer.parseInt(userIndex));
                }

                @Override
                public void onConnectStateChanged(OgscConnectionState before, OgscConnectionState after) {
                    // Only the DISCONNECT state frees syncFlag; every transition, including that
                    // one, is still forwarded with the current uiType.
                    if (after == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT) {
                        syncFlag = false;
                    }
                    BpChannelManager.getInstance().notifyConnectStateChange(before, after, uiType);
                }

                @Override
                public void onCompensationLoaded(AIOCompensation aioCompensation) {

                }

                @Override
                public void onConnectError(OgscErrorInfo ogscErrorInfo, boolean isCancel, String s) {
                    AppLogger.i(TAG, printStr, "sync onFail: " + ogscErrorInfo);

                    // The failure carries the error type mapped for Flutter, the uiType, the BP
                    // category type and the bound name.
                    NativeBleSyncFailCallDTO dto = new NativeBleSyncFailCallDTO(ogscErrorInfo.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BP.getType(), bindLocalName);
                    BpChannelManager.getInstance().notifySyncFailed(dto);

                    // A cancelled error does not restart scanning; otherwise the scan restarts at
                    // most once per sync call.
                    handleFinish(isCancel);
                }

                @Override
                public void onReadFinished(String s) {
                    AppLogger.i(TAG, printStr, "onWaitingCallDeviceSettingForAutoDisconnect");
                    BpChannelManager.getInstance().notifyWaitingForAutoDisconnect();
                }

                @Override
                public void onDataUpload(ArrayList<HashMap<String, Object>> arrayList, int resultCount, String modelName, String ohqSerialNumber, List<HashMap<String, Object>> rawDataList) {

                    // The device's result count becomes the new sequence number, e.g. 12 becomes
                    // "12", kept both in the field and on the device record.
                    sqNo = resultCount + "";

                    spBpDevice.setSqNo(sqNo);

                    if (arrayList.size() > 0) {

                        NativeBleBpSyncSuccessCallDTO dto = new NativeBleBpSyncSuccessCallDTO(arrayList, bindLocalName, modelName, sqNo, uiType, userIndex, ohqSerialNumber, rawDataList);

                        // Readings from an ECG device that arrive while the ECG screens still lack
                        // a blood-pressure result are kept for the ECG flow instead of being sent
                        // to the channel.
                        if (isEcgDevice(localName)){
                            if (isInEcgMeasureScreen()){
                                ArrayList<HashMap<String, Object>> dataList = dto.getDataList();
                                // The last entry is taken as the ECG reading, e.g. index 2 of a
                                // three-reading list.
                                HashMap<String, Object> itemMap = dataList.get(dataList.size() - 1);
                                NativeBpDTO nativeBpDTO = NativeBpDTO.fromMap(itemMap);
                                AppStorage.ecgSystolic = String.valueOf(nativeBpDTO.getSystolic());
                                AppStorage.ecgDiastolic = String.valueOf(nativeBpDTO.getDiastolic());
                                AppStorage.ecgBpMeasureTime = nativeBpDTO.getMeasureTime();
                                Log.e("2心电高压数据:", AppStorage.ecgSystolic);

                                AppLogger.log(TAG, "onSyncResult", "心电测量中获取的血压数据并且心电血压数据还未赋值，认为是心电血压数据");
                                // Once ecgBpSyncResult holds data, isInEcgMeasureScreen returns
                                // false, so later uploads from the ECG device take the channel
                                // path.
                                AppStorage.ecgBpDataMap = itemMap;
                                AppStorage.ecgBpSyncResult = dto;
                            }else {
                                AppLogger.log(TAG, "onSyncResult", "非心电测量中获取的血压数据，认为是单独的血压数据");
                                BpChannelManager.getInstance().notifyBpSyncSuccess(dto);
                            }
                        }else {
                            BpChannelManager.getInstance().notifyBpSyncSuccess(dto);
                        }
                    } else {
                        try {
                            // With no readings, devices of this type still report a success, at
                            // most once every ten minutes (600000 ms); any exception in this block
                            // is swallowed and nothing is sent.
                            if (IxdadexDeviceInfo.getBPDeviceByUiType(uiType).isNoDataTriggerBleSignalDevice()) {
                                long deviceTime = System.currentTimeMillis();
                                // A stored time that is absent falls back to now, so the first
                                // empty sync reports; e.g. with 10:00 stored, an empty sync at
                                // 10:05 is skipped and one at 10:11 reports and stores 10:11.
                                long bpTime = (long) PreferenceStore.get(context, "bpTime", deviceTime);

                                // 第一次加载
                                if (deviceTime == bpTime || (deviceTime > bpTime + (10 * 60 * 1000))) {
                                    PreferenceStore.put(context, "bpTime", deviceTime);
                                    NativeBleBpSyncSuccessCallDTO dto = new NativeBleBpSyncSuccessCallDTO(arrayList, bindLocalName, modelName, sqNo, uiType, userIndex, ohqSerialNumber, rawDataList);
                                    BpChannelManager.getInstance().notifyBpSyncSuccess(dto);
                                }
                            }
                        }catch (Exception e){
                        }
                    }
                }

                @Override
                public void onUnexpectedDisconnect() {
                    AppLogger.i(TAG, printStr, "onProcessCompleted");
                    // An unexpected disconnect counts as a non-cancel finish, so it can trigger
                    // the single scan restart.
                    handleFinish(false);
                }

                @Override
                public void onSaveRequest(String deviceId, String localName, String warningId, String warningLevelStr) {

                }

                @Override
                public void onDisconnected() {
                    // Clears syncFlag so the next sync can start, and tells the channel the sync
                    // was cancelled.
                    syncFlag = false;
                    BpChannelManager.getInstance().notifySyncCancelled();
                }

                private void handleFinish(boolean isCancel){
                    AppLogger.i(TAG, printStr, "isCancel: " + isCancel + " isRestartSync: " + isRestartSync);
                    // A cancel never restarts the scan. Both onConnectError and onUnexpectedDisconnect can
                    // reach this point, but only the first non-cancel call restarts.
                    if (!isCancel && !isRestartSync) {
                        // restart only once
                        isRestartSync = true;
                        ScanManager2.getInstance().restartScan();
                    }
                }

            }, deviceId, localName, canSkipSetting, spBpDevice);
        }
    }

    /**
     * Only reapplies the device setting; syncFlag is left as it is.
     */
    public void cancelSync() {
        BpDeviceConnectManager.getInstance().reapplyDeviceSetting();
    }

    /**
     * 是否心电设备
     */
    private boolean isEcgDevice(String localName){
        // Relies on the lookup throwing for names that are not ECG devices; any exception gives
        // false.
        try {
            IxdadexDeviceInfo.getECGDeviceByLocalName(localName);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 血压同步时, 是否需要拦截同步
     * @param device 设备
     * @return true: 拦截同步, false: 不拦截
     */
    private boolean shouldInterceptBpSync(String device) {
        // The parameter is a uiType; any device other than the ECG flow's blood-pressure device is
        // blocked while ecgBpUiType is set.
        if (!device.equals(AppStorage.ecgBpUiType)) {
            //不能拦截ECG类型的血压的同步
            AppLogger.i(TAG, "isInterceptBpDeviceSyncInEcgMeasure",
                    "Intercept by device type not equals");
            return true;
        }

        if (AppStorage.ecgMeasureData == null) {
            //如果心电数据未测量，则不让血压同步
            AppLogger.i(TAG, "isInterceptBpDeviceSyncInEcgMeasure",
                    "Intercept by ecg data not measured");
            return true;
        }

        // With ECG data present, sync is allowed once an ECG blood-pressure result exists; before
        // that, EcgResultActivity.isLandscapeAllowed decides, e.g. false blocks the sync.
        if (AppStorage.ecgBpSyncResult.getDataList().size() > 0) {
            AppLogger.i(TAG, "isInterceptBpDeviceSyncInEcgMeasure",
                    "not Intercept by ecg bp data has measured");
            return false;
        } else {
            AppLogger.i(TAG, "isInterceptBpDeviceSyncInEcgMeasure",
                    "Intercept by EcgResultActivity.ALLOW_BP_DEVICE_SYNC flag and"
                            + " flag = " + !EcgResultActivity.isLandscapeAllowed);
            return !EcgResultActivity.isLandscapeAllowed;
        }
    }

    /**
     * 是否在心电测量界面
     */
    private boolean isInEcgMeasureScreen() {

        // True only while an EcgSyncActivity or EcgResultActivity is in front and no ECG
        // blood-pressure result has been stored yet.
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if ((activity instanceof EcgSyncActivity || activity instanceof EcgResultActivity) && AppStorage.ecgBpSyncResult.getDataList().size() < 1) {
            //是不是在心电测量过程中
            return true;
        }

        return false;
    }
}
