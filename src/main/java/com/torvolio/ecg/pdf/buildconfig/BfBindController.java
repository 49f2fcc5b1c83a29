/*
 * Drives one scale bind through BfDeviceConnectManager's listener. Connection state changes go on
 * to BleBindPlugin, and the loaded device setting becomes the four user slots Flutter chooses
 * from. chooseUserIndex then has the manager read body data using the height, sex and birth date
 * from the bind request. The cancelled flag, shared by the listener and the public methods, mutes
 * the reports once cancel runs; onBindStopped still reports after that. bind must run before
 * chooseUserIndex, because callDto is only set there.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.connect.BfDeviceConnectManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBfBindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBfChooseIndexCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindBfDeviceCallDTO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One bind of a body-composition scale for BleBindPlugin: BfDeviceConnectManager scans for the UI
 * type asked, connects and reads the device setting; Flutter then chooses the user number
 * (bfChooseIndex / chooseUserIndex), the member's birth date, sex and height are written to that
 * user and its readings are reported with bindBfSuccess. Once cancelled, only the cancel's end is
 * reported.
 */
public class BfBindController {
    private static final String TAG = "BfBindController";
    /**
     * Never reset, so after cancel this instance reports nothing further, even from a new bind.
     */
    boolean cancelled = false;
    private NativeBindBfDeviceCallDTO callDto;
    /**
     * Filled by onDeviceBound and sent with the bind success; it stays "" if the readings arrive
     * before any name.
     */
    private String deviceName = "";

    public void bind(Context context, NativeBindBfDeviceCallDTO callDto) {
        AppLogger.i(TAG, "bind", "bind start");
        this.callDto = callDto;
        // The listener is an inner object of this controller, so every callback reads the current
        // cancelled flag and callDto.
        BfDeviceConnectManager.getInstance().startBind(context, callDto.getDeviceUiType(), callDto.getMemberId(), new BfDeviceConnectManager.DeviceListener() {
            @Override
            public void onConnectionStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
                if (cancelled)
                    return;
                BleBindPlugin.getInstance().notifyConnectStateChange(oldState, newState);
            }

            @Override
            public void onDeviceSettingLoaded(Bundle devSetting) {
                if (cancelled)
                    return;
                // A user number is offered when the device setting holds that user.
                boolean[] users = new boolean[4];
                // users[i] stands for bundle key i + 1 ("1" to "4"). For example, a setting
                // holding bundles under "1" and "3" gives true, false, true, false; a null setting
                // offers none.
                for (int i = 0; i < users.length; i++) {
                    users[i] = devSetting != null && devSetting.getBundle((i + 1) + "") != null;
                }
                BleBindPlugin.getInstance().notifyBfChooseIndex(new NativeBleBfChooseIndexCallDTO(users[0], users[1], users[2], users[3]));
            }

            @Override
            public void onDeviceBound(String name) {
                deviceName = name;
            }

            @Override
            public void onVitalDataLoaded(ArrayList<HashMap<String, String>> vitalDataList, String birthDate, String sex, String height, String sqData) {
                // birthDate, sex, height and sqData are not passed on; only the readings list and
                // the stored device name reach Flutter.
                if (cancelled)
                    return;
                AppLogger.i(TAG, "bind", "bind success");
                BleBindPlugin.getInstance().notifyBfBindSuccess(new NativeBleBfBindSuccessCallDTO(vitalDataList, deviceName));
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onBindStopped() {
                AppLogger.i(TAG, "bind", "cancelSuccess");
                BleBindPlugin.getInstance().notifyBindCancelSuccess();
            }

            @Override
            public void onError(OgscErrorInfo errorInfo, boolean cancelFlag, String data) {
                // An error the manager flags as caused by cancelling is dropped, just like any
                // error arriving after cancel.
                if (cancelled || cancelFlag)
                    return;
                AppLogger.i(TAG, "bind", "bind onFail: " + errorInfo);
                // With no data, a blank device info is sent; otherwise the requested UI type is
                // paired with the data string.
                NativeBleDeviceInfoCallDTO deviceInfo = data == null || data.isEmpty() ? new NativeBleDeviceInfoCallDTO() : new NativeBleDeviceInfoCallDTO(callDto.getDeviceUiType(), data);
                BleBindPlugin.getInstance().notifyBindFail(errorInfo.getFlutterBleError(), deviceInfo);
            }
        });
    }

    public void chooseUserIndex(int index) {
        if (cancelled)
            return;
        // index is the user number Flutter picked, passed as is; the profile values come from the
        // request given to bind.
        BfDeviceConnectManager.getInstance().readBodyOgscData(index, callDto.getHeight(), callDto.getSex(), callDto.getBirth());
    }

    public void cancel() {
        // Set before cancelBind, so callbacks raised during the cancel are already muted.
        cancelled = true;
        BfDeviceConnectManager.getInstance().cancelBind(null);
    }
}
