/*
 * Receives events from AIOBpOgscManager for one sync session started by BpSyncManager.startSync.
 * Most events are wrapped in a runnable and posted to the manager's mainHandler, which then makes
 * the Flutter channel call on that handler's thread. Measurement data also goes straight to
 * BpChannelManager from the calling thread. onDeviceSettings triggers readVitalData, whose stored
 * records come back through onVitalDataList. The callback reads and writes the manager's sqNo,
 * userIndex, streamMeasureTime and lastMeasureKey, which outlive one session because the manager
 * is a singleton.
 */
package cn.com.elvodor.omronplus.ble.aio;

import android.os.Bundle;

import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpDTO;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;
import cn.com.elvodor.omronplus.utils.ble.aio.MaiBoDeviceMoveCalcUtil;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.BpChannelManager;
import com.torvolio.ecg.pdf.buildconfig.ScanManager2;
import com.torvolio.ecg.pdf.buildconfig.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class SyncCallback implements AIOBpOgscManager.BpOgscCallback{
    final BpSyncManager manager;
    final SyncBPDevice device;
    final String bindLocalName;
    final String uiType;

    // 是否重连
    boolean restartRequested;

    SyncCallback(BpSyncManager manager, SyncBPDevice device, String localName, String deviceType) {
        this.manager = manager;
        this.device = device;
        this.bindLocalName = localName;
        this.uiType = deviceType;

        restartRequested = false;
    }

    /**
     * Asks for at most one scan restart per callback, since restartRequested is set here and never
     * cleared; a user cancel (isCancel true) never restarts. SyncFailRunnable calls it after
     * clearing syncing.
     */
    final void restartSync(boolean isCancel) {
        AppLogger.i(BpSyncManager.getTag(), "sync", "isCancel: " + isCancel + " isRestartSync: " + restartRequested);
        //手动取消不支持自动重新扫描
        if (!isCancel && !restartRequested) {
            restartRequested = true;
            ScanManager2.getInstance().restartScan();
        }
    }

    @Override
    public void onXyzData(int index, float x, float y, float z) {
        // The listener is set only when none exists, so the index of that first sample stays its
        // uniqueId. Later index values do not replace it.
        if (!MaiBoDeviceMoveCalcUtil.getInstance().hasListener()) {
            MaiBoDeviceMoveCalcUtil.getInstance().setListener(new MoveCalcListener(this, index));
        }
        // Every sample, including the one that installed the listener, goes into the calculator.
        MaiBoDeviceMoveCalcUtil.getInstance().addData(x, y, z);
    }

    @Override
    public void onMeasureResult(
            String sys,
            String dia,
            String plus,
            String ucArch,
            String ucArrhy,
            String facf,
            String fipf,
            String mistake,
            long currentTimeMillis,
            String measureKey,
            String sn,
            List<HashMap<String, Object>> ppiList
    ) {
        AppLogger.d(BpSyncManager.getTag(), "onStreamMeasure",  "currentTimeMillis: " + currentTimeMillis + " onStreamMeasureCurrentTimeMillis: " + manager.streamMeasureTime + " diff: " + (currentTimeMillis - manager.streamMeasureTime));

        // Drops a result whose timestamp lies within 1000 ms of the last accepted one in either
        // direction. For example, 1000500 after 1000000 gives a difference of 500, so it returns
        // here.
        if (Math.abs(currentTimeMillis - manager.streamMeasureTime) < 1000){
            return;
        }
        // Also drops a result whose key equals the last accepted one, even when more than a second
        // has passed.
        if (manager.lastMeasureKey.equals(measureKey)){
            return;
        }
        // Both values are recorded only for accepted results, so a dropped result does not move
        // the time window.
        manager.streamMeasureTime = currentTimeMillis;
        manager.lastMeasureKey = measureKey;

        //更新sqNo
        manager.sqNo  = String.valueOf((Integer.parseInt(manager.sqNo) + 1));
        // sqNo has just been incremented, e.g. "7" to "8", and the new value is copied onto the
        // device record. parseInt throws if sqNo does not hold a decimal integer.
        device.setSqNo(manager.sqNo);
        // The stream event is posted and sqNo is bumped before the values are parsed. A reading
        // that fails parsing below therefore still reaches Flutter and still uses up a sequence
        // number.
        manager.mainHandler.post(new StreamMeasureRunnable(
                this,
                sys,
                dia,
                plus,
                ucArch,
                ucArrhy,
                facf,
                fipf,
                mistake,
                sn,
                ppiList
        ));
        NativeBpDTO model;
        try {
            // A mistake value of "1" becomes 0 and any other value becomes 1; the -1, empty-string
            // and 0 arguments are fixed constants for every reading.
            model = new NativeBpDTO(
                DateUtil.formatDateTime(new Date()),
                Integer.parseInt(sys),
                Integer.parseInt(dia),
                Integer.parseInt(plus),
                Integer.parseInt(fipf),
                Integer.parseInt(facf),
                mistake.equals("1") ? 0 : 1,
                -1, -1
                , -1,
                "",
                0,
                sn);
        } catch (NumberFormatException e) {
            // Any non-integer sys, dia, plus, fipf or facf ends the method here, so
            // BpChannelManager is not notified.
            AppLogger.d(BpSyncManager.getTag(), "onStreamMeasure", "invalid measurement values: " + e.getMessage());
            return;
        }
        ArrayList<HashMap<String, Object>> listMap = new ArrayList<>();
        listMap.add(model.toMap());
        // The single record is sent with the updated sqNo and the current userIndex; the third
        // argument is empty here, where onVitalDataList passes sn.
        NativeBleBpSyncSuccessCallDTO callSuccess = new NativeBleBpSyncSuccessCallDTO(listMap, bindLocalName, "", manager.sqNo, uiType,manager.userIndex,"", ppiList);
        AppLogger.d(BpSyncManager.getTag(), "onStreamMeasure", "NativeBpDTO: " + model);
        // Unlike the stream event, this notification runs on the calling thread, not through
        // mainHandler.
        BpChannelManager.getInstance().notifyAioBpSyncSuccess(callSuccess);
    }

    // 同步完成
    @Override
    public void onVitalDataList(ArrayList<HashMap<String, Object>> dataList, int sequenceNo, String sn, List<HashMap<String, Object>> ppiList) {
        // The device's sequence number replaces the manager's, e.g. 12 becomes "12", even when the
        // list is empty.
        manager.sqNo = sequenceNo + "";
        device.setSqNo(manager.sqNo);
        // Nothing is sent for an empty list.
        if (dataList.size()>0){
            //记录数据模型
            NativeBleBpSyncSuccessCallDTO onSuccess = new NativeBleBpSyncSuccessCallDTO(
                dataList,
                bindLocalName,
                sn,
                manager.sqNo,
                uiType,manager.userIndex,"", ppiList);
            BpChannelManager.getInstance().notifyBpSyncSuccess(onSuccess);
        }
    }

    @Override
    public void onDeviceSettings(Bundle deviceSettings) {
        // userIndex must hold a decimal integer, or Integer.valueOf throws.
        AIOBpOgscManager.getInstance().readVitalData(Integer.valueOf(manager.userIndex));
    }


    @Override
    public void onUserSettings(String userIndex, String cellId, String bind) {

    }

    @Override
    public void onRecordList(ArrayList<HashMap<String, String>> recordList, String sn) {
        // 事件记录
        manager.mainHandler.post(new RecordSuccessRunnable(this,recordList, sn));

    }

    @Override
    public void onStreamingData(String bpSp, String bpMb, String pdByte) {
        manager.mainHandler.post(new MaiBoMeasureRunnable(this,bpSp, bpMb, pdByte));
    }

    @Override
    public void onMeasureComplete() {
        manager.mainHandler.post(new CancelRunnable(this));
    }


    @Override
    public void onSequenceInfo(String info) {
         // The info text reaches Flutter as an error code through onErrorMeasure.
         manager.mainHandler.post(new ErrorMeasureRunnable(this,info));
    }

    // 错误回调
    @Override
    public void onError2(String message, boolean isCancel) {
        manager.mainHandler.post(new SyncFailRunnable(this,message, isCancel));
    }

    @Override
    public void onErrorCodes(String batteryLevel, String chargeStatus) {
        // The battery level and charge status go out as onBatteryResult.
        manager.mainHandler.post(new BatteryResultRunnable(this,batteryLevel, chargeStatus));

    }

    @Override
    public void onConnectStateChange(int previousState, int state) {
        // Only the new state is forwarded; previousState is dropped.
        manager.mainHandler.post(new ConnectStateRunnable(this,state));
    }

    @Override
    public void onStatusMessage(String status) {
        // SyncStatusRunnable also ends the session and restarts scanning when the text is the
        // disconnect message.
        manager.mainHandler.post(new SyncStatusRunnable(this,status));
    }
}
