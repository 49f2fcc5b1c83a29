/*
 * Runs one BP monitor bind for BleBindPlugin through BpDeviceConnectManager, forwarding the
 * manager's callbacks to Flutter. Most callbacks check the cancelled flag first, so after cancel
 * only the disconnect is reported, as the cancel's success. onSaveRequest stores the device's
 * local name and LTK, which onDataUpload then puts into the success DTO. A disconnect before
 * success counts as a failure, but after success it does not. Flutter drives the middle step by
 * calling chooseUserIndex once the choose-index notice arrives.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.connect.BpDeviceConnectManager;
import cn.com.elvodor.omronplus.enums.ble.FlutterBleError;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBpBindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBpChooseIndexCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindBpDeviceCallDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One bind of a BP monitor for BleBindPlugin: BpDeviceConnectManager scans for the UI types asked,
 * connects and reads the device setting; Flutter then chooses the user number (bpChooseIndex /
 * chooseUserIndex), that user's readings are read and reported with bindBpSuccess. Once cancelled,
 * only the cancel's end is reported.
 */
public class BpBindController {
    private static final String TAG = "BpBindController";
    /**
     * Set only by cancel and never reset, so one controller serves a single bind.
     */
    boolean cancelled = false;
    /** Set once bindBpSuccess is sent: the manager then reports the monitor's disconnect as the read's end. */
    private boolean bound = false;
    /**
     * The first UI type asked for; uiTypeOf falls back to it when the catalogue doesn't know a
     * name.
     */
    private String uiType = "";
    /**
     * Both stay "" until onSaveRequest fills them.
     */
    private String localName = "";
    private String ltkHexStr = "";

    public void bind(Context context, NativeBindBpDeviceCallDTO callDto) {
        AppLogger.i(TAG, "bind", "bind start");
        // An empty UI type list leaves the fallback as "".
        uiType = callDto.getDeviceUiTypeList().isEmpty() ? "" : callDto.getDeviceUiTypeList().get(0);
        BpDeviceConnectManager.getInstance().startBind(context, callDto.getDeviceUiTypeList(), callDto.getBirth(), new BpDeviceConnectManager.ConnectCallback() {
            @Override
            public void onSettingReceived(Bundle settingBundle) {
                if (cancelled)
                    return;
                // A user number is offered when the device setting holds that user.
                boolean one = settingBundle != null && settingBundle.getBundle("1") != null;
                boolean two = settingBundle != null && settingBundle.getBundle("2") != null;
                // For example, a setting holding only bundle "1" sends (true, false).
                BleBindPlugin.getInstance().notifyBpChooseIndex(new NativeBleBpChooseIndexCallDTO(one, two));
            }

            @Override
            public void onDisconnected() {
                // This check is reversed from the others: a disconnect is reported only after
                // cancel, as the cancel's end.
                if (!cancelled)
                    return;
                AppLogger.i(TAG, "bind", "cancelSuccess");
                BleBindPlugin.getInstance().notifyBindCancelSuccess();
            }

            @Override
            public void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
                if (cancelled)
                    return;
                BleBindPlugin.getInstance().notifyConnectStateChange(oldState, newState);
            }

            @Override
            public void onConnectError(OgscErrorInfo errorInfo, boolean cancelFlag, String localName) {
                // A cancel flag from the manager also silences the error.
                if (cancelled || cancelFlag)
                    return;
                AppLogger.i(TAG, "bind", "bind onFail: " + errorInfo);
                // The name here is the one the error carries; an empty or null name sends a bare
                // device-info DTO.
                BleBindPlugin.getInstance().notifyBindFail(errorInfo.getFlutterBleError(), deviceInfo(localName));
            }

            @Override
            public void onUnexpectedDisconnect() {
                // Only a link lost before the bind's success is a failure.
                if (cancelled || bound)
                    return;
                // Uses the name saved by onSaveRequest. Before that it is "", which gives an empty
                // device-info DTO.
                BleBindPlugin.getInstance().notifyBindFail(FlutterBleError.CUT_OFF, deviceInfo(localName));
            }

            @Override
            public void onReadFinished(String localName) {
                if (cancelled)
                    return;
                // The monitor stays connected until Flutter calls callDeviceSettingForAutoDisconnect.
                BleBindPlugin.getInstance().notifyWaitingAutoDisconnect(localName);
            }

            @Override
            public void onCompensationLoaded(AIOCompensation aioCompensation) {
            }

            @Override
            public void onSaveRequest(String deviceLocalName, String serialNumber, String sqNumber, String ltkHexStr) {
                // Not gated on cancelled, so the name and LTK are stored even after a cancel.
                BpBindController.this.localName = deviceLocalName;
                BpBindController.this.ltkHexStr = ltkHexStr;
            }

            @Override
            public void onDataUpload(ArrayList<HashMap<String, Object>> dataMaps, int sqNumber, String serialNumber, String uniqueId, List<HashMap<String, Object>> ppiRecords) {
                if (cancelled)
                    return;
                AppLogger.i(TAG, "bind", "bind success");
                // Set before notifying, so a disconnect that follows is not taken as a failure.
                bound = true;
                // The UI type comes from the saved name, falling back to the first UI type asked.
                BleBindPlugin.getInstance().notifyBpBindSuccess(new NativeBleBpBindSuccessCallDTO(dataMaps, localName, serialNumber, sqNumber, uiTypeOf(localName), uniqueId, ltkHexStr, ppiRecords));
            }
        }, callDto.getMemberId(), new ScanRule(callDto.isIgnoreEasyPairNotPairSignDevice(), false), callDto.isAutoDisconnected());
    }

    public void chooseUserIndex(int index) {
        if (cancelled)
            return;
        // index is the user number Flutter chose from the offered choices.
        BpDeviceConnectManager.getInstance().readVitalData(index);
    }

    public void callDeviceSettingForAutoDisconnect() {
        // Unlike the other entry points, this call still reaches the manager after cancel.
        BpDeviceConnectManager.getInstance().reapplyDeviceSetting();
    }

    public void cancel() {
        // Later bind callbacks are dropped; the manager reports the cancel's end with onDisconnected.
        cancelled = true;
        // Callbacks after this point are dropped, except onDisconnected, which reports the
        // cancel's success.
        BpDeviceConnectManager.getInstance().cancelConnect(null);
    }

    private String uiTypeOf(String localName) {
        try {
            // Any exception, such as for a name the catalogue lacks, gives the stored fallback UI
            // type.
            return IxdadexDeviceInfo.getBPDeviceByLocalName(localName).getUiType();
        } catch (Exception e) {
            return uiType;
        }
    }

    private NativeBleDeviceInfoCallDTO deviceInfo(String localName) {
        // The UI type comes from uiTypeOf, so an unknown name still carries the fallback UI type.
        return localName == null || localName.isEmpty() ? new NativeBleDeviceInfoCallDTO() : new NativeBleDeviceInfoCallDTO(uiTypeOf(localName), localName);
    }
}
