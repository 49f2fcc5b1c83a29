/*
 * Drives binding of an HT25 device. bind copies the step target and alarms from the call DTO into
 * static AlarmConfig fields, then starts HT25ConnectManager.bindDevice with a callback that
 * forwards connection state, errors, event records and the final measure result to BleBindPlugin
 * or BpChannelManager. deviceAddress is filled from the model number given to onBindSuccess and
 * read by later callbacks. cancelBind sets the cancelled flag, which silences the state, error,
 * result and setting callbacks, while onExtraRecords, onBindSuccess and onCancelled still run.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.connect.HT25ConnectManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleHT25BindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleHT25EventRecordSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindHT25DeviceCallDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HT25BindController {
    private static final String TAG = "xm";
    /**
     * Holds the model number from onBindSuccess; bind empties it first so a new bind does not
     * report the previous device's value.
     */
    private String deviceAddress = "";
    /**
     * Set by cancelBind and read by most callbacks; nothing in this class sets it back to false.
     */
    boolean cancelled = false;

    // Reads a string of '0'/'1' flags as a bit mask: the character at index i sets bit i.
    private int parseWeekMask(String week) {
        int value = 0;
        // For "101" the last character adds 4, the recursion on "10" adds 0, and "1" adds 1,
        // giving 5.
        if (week.charAt(week.length()-1) =='1')
            value += Math.pow(2, week.length()-1);
        // Recursion stops at one character; an empty string fails at charAt.
        if (week.length() != 1)
            value = value + parseWeekMask(week.substring(0, week.length()-1));
        return value;
    }

    /**
     * Appends one entry per alarm JSON string to five parallel AlarmConfig lists, which stay
     * aligned by position.
     */
    private void loadAlarms(List<String> alarmArr) {
        // A missing key or malformed string stops the loop at that alarm; entries appended
        // earlier, including part of the failing alarm, stay in the lists.
        try {
            for (int i = 0; i < alarmArr.size(); i++) {
                JSONObject jsonObj = new JSONObject(alarmArr.get(i));
                AlarmConfig.alarmHours.add(String.valueOf(jsonObj.get("AlarmHour")));
                AlarmConfig.alarmMinutes.add(String.valueOf(jsonObj.get("AlarmMinute")));
                // AlarmWeek is turned into its bit mask and stored as a decimal string.
                AlarmConfig.alarmRepeats.add(String.valueOf(parseWeekMask(String.valueOf(jsonObj.get("AlarmWeek")))));
                AlarmConfig.alarmSlots.add(String.valueOf(jsonObj.get("AlarmType")));
                AlarmConfig.alarmEnables.add(String.valueOf(jsonObj.get("AlarmName")));
                // Logs get(i), which is this alarm's hour only when the list started empty.
                AppLogger.info(TAG, "initAlarms", "绑定设备传过来的25需要设置的数据" + AlarmConfig.alarmHours.get(i));
            }
        } catch (JSONException e) {
            AppLogger.error(e, TAG, "initAlarms", "");
        }
    }

    public void bind(Context context, NativeBindHT25DeviceCallDTO callDto) {
        AppLogger.info(TAG, "bind", "bind start");
        deviceAddress = "";

        AlarmConfig.targetSteps = callDto.getRecordSteps();
        loadAlarms(callDto.getAlarmArr());
        HT25ConnectManager.getInstance().bindDevice(context, callDto.getBirth(), callDto.getHeight(), callDto.getWeight(), callDto.getStride(), new HT25ConnectManager.ConnectCallback() {
            @Override
            public void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
                if (cancelled)
                    return;
                BleBindPlugin.getInstance().notifyConnectStateChange(oldState, newState);
            }

            @Override
            public void onError(OgscErrorInfo ogscErrorInfo, boolean disconnect, String deviceAddress) {
                if (cancelled)
                    return;
                AppLogger.info(TAG, "bind", "bind onFail: " + ogscErrorInfo);

                // The parameter deviceAddress shadows the field; when non-empty the DTO pairs it
                // with the first UI type from the call, otherwise an empty DTO is sent.
                NativeBleDeviceInfoCallDTO nativeBleDeviceInfoCallDto = !deviceAddress.isEmpty() ? new NativeBleDeviceInfoCallDTO(callDto.getDeviceUiTypeList().get(0), deviceAddress) : new NativeBleDeviceInfoCallDTO();
                BleBindPlugin.getInstance().notifyBindFail(ogscErrorInfo.getFlutterBleError(), nativeBleDeviceInfoCallDto);
            }

            @Override
            public void onExtraRecords(ArrayList<HashMap<String, String>> events, String referId) {
                // Reads the field, so records arriving before onBindSuccess carry an empty
                // address.
                NativeBleHT25EventRecordSuccessCallDTO nativeBleBpEventRecordSuccessCallDTO = new NativeBleHT25EventRecordSuccessCallDTO(events, deviceAddress, referId, IxdadexDeviceInfo.HT25.getUiType());
                BpChannelManager.getInstance().notifyHt25EventRecordSuccess(nativeBleBpEventRecordSuccessCallDTO);
            }

            @Override
            public void onBindSuccess(String modelNumber, String name, String manufacturer) {
                deviceAddress = modelNumber;
            }

            @Override
            public void onMessage(String message) {}

            @Override
            public void onMeasureResult(ArrayList<HashMap<String, Object>> records, int recordNum, String modelNumber, String name, String manufacturer, String serialNum, String lisVersion, String date) {
                if (cancelled)
                    return;
                AppLogger.info(TAG, "bind", "bind success");

                // The measure result is what gets reported as a successful bind, with the address
                // taken from onBindSuccess.
                NativeBleHT25BindSuccessCallDTO nativeBleHT25BindSuccessCallDto = new NativeBleHT25BindSuccessCallDTO(records, modelNumber, name, manufacturer, lisVersion, date, deviceAddress, serialNum, recordNum, IxdadexDeviceInfo.HT25.getUiType());
                BleBindPlugin.getInstance().notifyHT25BindSuccess(nativeBleHT25BindSuccessCallDto);

            }

            @Override
            public void onDeviceSetting(Bundle bundle) {
                if (cancelled)
                    return;
                // A settings callback is answered with readBpOgscData(1) unless the bind was
                // cancelled.
                HT25ConnectManager.getInstance().readBpOgscData(1);
            }

            @Override
            public void onCancelled() {
                // Not guarded by cancelled, so the outcome of cancelBind is always reported.
                AppLogger.info(getTag(), "bind", "cancelSuccess");
                BleBindPlugin.getInstance().notifyBindCancelSuccess();
            }
        }, callDto.getMemberId());
    }


    public void cancelBind() {
        // Ignore further bind callbacks and cancel the pending connection.
        cancelled = true;
        HT25ConnectManager.getInstance().cancelConnect(null);
    }

    static String getTag() {
        return TAG;
    }

}
