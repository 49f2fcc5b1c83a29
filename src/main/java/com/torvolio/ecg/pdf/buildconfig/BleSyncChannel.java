/*
 * Bridges Flutter method calls on the blesync channel to the native Bluetooth sync managers.
 * register creates the MethodChannel, stores the main-thread Handler, and installs one handler
 * that switches on the method name. Most arguments arrive as a Map, are turned into JSON text and
 * bound to a DTO by JsonUtils, then passed to BleSyncManager, BleDeviceRegistry,
 * BpWaveSyncManager, BpSyncManager or HT25ConnectManager. The device and user-info cases reply
 * success(true) through mainHandler after the manager call returns, while stopAutoSync replies
 * from the manager's stop callback. register must run before any call arrives, because channel and
 * mainHandler are only set there and the singleton keeps them for every later call.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.ble.connect.BpDeviceConnectManager;
import cn.com.elvodor.omronplus.ble.connect.HT25ConnectManager;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncBfDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncBgDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncBpDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncBpWaveRawDataCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncDeviceMemberInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync.NativeSyncStopAutoSyncCallDTO;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleSyncChannel {
    /**
     * Single shared bridge, created lazily by getInstance, that holds whatever channel and handler
     * the latest register installed.
     */
    private static BleSyncChannel instance;
    private static final String TAG = "qo1";
    private Handler mainHandler;
    /**
     * Package-visible; besides receiving calls it is handed to HT25ConnectManager.enterSettingMode
     * when alarm settings are applied.
     */
    MethodChannel channel;
    private final String channelName = "com.elvodor.omronplus/blesync";

    private BleSyncChannel() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static BleSyncChannel getInstance() {
        if (instance == null) {
            synchronized (BleSyncChannel.class) {
                if (instance == null) {
                    instance = new BleSyncChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the previous channel and handler. The anonymous handler closes over this
     * context, so every later case that needs a Context uses the one passed here rather than one
     * supplied per call.
     */
    public void register(Context context, BinaryMessenger binaryMessenger, Handler mainHandlerInput) {
        channel = new MethodChannel(binaryMessenger, channelName);
        mainHandler = mainHandlerInput;
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "startAutoSync":
                        // The argument Map is rebuilt as a JSONObject and serialized to text so
                        // JsonUtils can bind it to the DTO type; this case sends no reply on
                        // result.
                        startAutoSync(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncDeviceMemberInfoCallDTO.class));
                        break;
                    case "stopAutoSync":
                        stopAutoSync(result, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncStopAutoSyncCallDTO.class));
                        break;
                    case "restartAutoSync":
                        // Takes no arguments and sends no reply.
                        restartAutoSync(context);
                        break;
                    case "addBgDevice":
                        addBgDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBgDeviceCallDTO.class), result);
                        break;
                    case "removeBgDevice":
                        removeBgDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBgDeviceCallDTO.class), result);
                        break;
                    case "addBpDevice":
                        addBpDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBpDeviceCallDTO.class), result, context);
                        break;
                    case "removeBpDevice":
                        removeBpDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBpDeviceCallDTO.class), result);
                        break;
                    case "addBfDevice":
                        addBfDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBfDeviceCallDTO.class), result, context);
                        break;
                    case "removeBfDevice":
                        removeBfDevice(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBfDeviceCallDTO.class), result);
                        break;
                    case "updateUserInfo":
                        updateUserInfo(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncDeviceMemberInfoCallDTO.class), result);
                        break;
                    case "getConnectedBpDeviceLocalName":
                        getConnectedBpDeviceLocalName(result);
                        break;
                    case "callDeviceSettingForAutoDisconnect":
                        // This case only cancels the BpSyncManager sync and sends no reply.
                        openAutoDisconnectSetting();
                        break;
                    case "cleanSyncDeviceInfo":
                        cleanSyncDeviceInfo(result);
                        break;
                    case "getBpWaveRawData":
                        getBpWaveRawData(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeSyncBpWaveRawDataCallDTO.class));
                        break;
                    // The raw Map is passed on instead of a DTO, because its alarm list arrives as
                    // a JSON string that setTargetStepsAndArlms decodes itself.
                    case "SetTargetStepsAndArlms":
                        setTargetStepsAndArlms((Map) call.arguments);
                        break;
                    // Recognized but does nothing and never replies, unlike unknown names, which
                    // get notImplemented below.
                    case "syncAppointDevice":
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }

    private void restartAutoSync(Context context) {
        BleSyncManager.getInstance().restartAutoSync(context);
    }

    private void startAutoSync(Context context, NativeSyncDeviceMemberInfoCallDTO nativeSyncDeviceMemberInfoCallDTO) {
        BleSyncManager.getInstance().startAutoSync(context, nativeSyncDeviceMemberInfoCallDTO);
    }

    private void stopAutoSync(MethodChannel.Result result, NativeSyncStopAutoSyncCallDTO nativeSyncStopAutoSyncCallDTO) {
        // The reply is deferred until BleSyncManager invokes onStopped, so Flutter's future
        // completes only once stopping has finished, on whatever thread the manager calls back on.
        BleSyncManager.getInstance().stopAutoSync(new BleSyncManager.StopCallback() {
            @Override
            public void onStopped() {
                result.success(true);
            }
        }, nativeSyncStopAutoSyncCallDTO);
    }

    private void addBgDevice(NativeSyncBgDeviceCallDTO nativeSyncBgDeviceCallDTO, MethodChannel.Result result) {
        BleSyncManager.getInstance().addBgDevice(nativeSyncBgDeviceCallDTO.getLocalName(), nativeSyncBgDeviceCallDTO.getUiType());
        // Flutter expects MethodChannel replies on the platform thread, so success is posted
        // through mainHandler instead of being sent inline after the manager call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void removeBgDevice(NativeSyncBgDeviceCallDTO nativeSyncBgDeviceCallDTO, MethodChannel.Result result) {
        BleSyncManager.getInstance().removeBgDevice(nativeSyncBgDeviceCallDTO.getLocalName(), nativeSyncBgDeviceCallDTO.getUiType());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void addBpDevice(NativeSyncBpDeviceCallDTO nativeSyncBpDeviceCallDTO, MethodChannel.Result result, Context context) {
        // The numeric device id is looked up in the registry from the local name, user index and
        // member id, then passed to the manager as a String together with the long-term key hex.
        int deviceId = BleDeviceRegistry.getBpDeviceId(context, nativeSyncBpDeviceCallDTO.getLocalName(), nativeSyncBpDeviceCallDTO.getUserIndex(), nativeSyncBpDeviceCallDTO.getMemberId());
        BleSyncManager.getInstance().addBpDevice(
                nativeSyncBpDeviceCallDTO.getLocalName(),
                nativeSyncBpDeviceCallDTO.getUiType(),
                String.valueOf(deviceId),
                nativeSyncBpDeviceCallDTO.getUserIndex(),
                nativeSyncBpDeviceCallDTO.getLtkHexStr());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void removeBpDevice(NativeSyncBpDeviceCallDTO nativeSyncBpDeviceCallDTO, MethodChannel.Result result) {
        // Removal is keyed by the sequence number from the DTO, not by a registry device id.
        BleSyncManager.getInstance().removeBpDevice(
                nativeSyncBpDeviceCallDTO.getLocalName(),
                nativeSyncBpDeviceCallDTO.getUiType(),
                nativeSyncBpDeviceCallDTO.getSqNo(),
                nativeSyncBpDeviceCallDTO.getUserIndex());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void addBfDevice(NativeSyncBfDeviceCallDTO nativeSyncBfDeviceCallDTO, MethodChannel.Result result, Context context) {
        // Unlike addBpDevice, the manager here takes the user index before the device id and
        // receives no key string.
        int deviceId = BleDeviceRegistry.getBfDeviceId(context, nativeSyncBfDeviceCallDTO.getLocalName(), nativeSyncBfDeviceCallDTO.getUserIndex(), nativeSyncBfDeviceCallDTO.getMemberId());
        BleSyncManager.getInstance().addBfDevice(
                nativeSyncBfDeviceCallDTO.getLocalName(),
                nativeSyncBfDeviceCallDTO.getUiType(),
                nativeSyncBfDeviceCallDTO.getUserIndex(),
                String.valueOf(deviceId));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void removeBfDevice(NativeSyncBfDeviceCallDTO nativeSyncBfDeviceCallDTO, MethodChannel.Result result) {
        BleSyncManager.getInstance().removeBfDevice(
                nativeSyncBfDeviceCallDTO.getLocalName(),
                nativeSyncBfDeviceCallDTO.getUiType(),
                nativeSyncBfDeviceCallDTO.getUserIndex());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void updateUserInfo(NativeSyncDeviceMemberInfoCallDTO nativeSyncDeviceMemberInfoCallDTO, MethodChannel.Result result) {
        BleSyncManager.getInstance().updateUserInfo(
                nativeSyncDeviceMemberInfoCallDTO.getMemberId(),
                nativeSyncDeviceMemberInfoCallDTO.getBirthday(),
                nativeSyncDeviceMemberInfoCallDTO.getSex(),
                nativeSyncDeviceMemberInfoCallDTO.getHeight());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void getConnectedBpDeviceLocalName(MethodChannel.Result result) {
        // The connected-device lookup runs inside the posted Runnable, so the name reflects the
        // connection state when the handler thread runs it, not when the call arrived.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(BpDeviceConnectManager.getInstance().getConnectedDeviceName());
            }
        });
    }

    /**
     * Starts a waveform sync with the DTO's ui type, connection id, user index and sequence
     * number; no reply is sent on result.
     */
    private void getBpWaveRawData(Context context, NativeSyncBpWaveRawDataCallDTO nativeSyncBpWaveRawDataCallDTO) {
        BpWaveSyncManager.getInstance().startSync(
                context,
                nativeSyncBpWaveRawDataCallDTO.getUiType(),
                nativeSyncBpWaveRawDataCallDTO.getConnectionId(),
                nativeSyncBpWaveRawDataCallDTO.getUserIndex(),
                nativeSyncBpWaveRawDataCallDTO.getSequenceNo());
    }

    private void cleanSyncDeviceInfo(MethodChannel.Result result) {
        BleSyncManager.getInstance().cleanSyncDeviceInfo();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.success(true);
            }
        });
    }

    private void openAutoDisconnectSetting() {
        BpSyncManager.getInstance().cancelSync();
    }

    private void setTargetStepsAndArlms(Map map) {
        AlarmConfig.targetSteps = "";
        String alarmsString = (String) map.get("Arlms");
        // Overwrites the blank set above with the map value; if the TargetSteps key is absent,
        // map.get returns null and that is stored.
        AlarmConfig.targetSteps = (String) map.get("TargetSteps");
        Log.i(TAG, "获取闹钟传过来的列表：" + alarmsString);
        // All five lists are cleared and refilled together so that index i in each one describes
        // the same alarm.
        AlarmConfig.alarmHours.clear();
        AlarmConfig.alarmMinutes.clear();
        AlarmConfig.alarmRepeats.clear();
        AlarmConfig.alarmSlots.clear();
        AlarmConfig.alarmEnables.clear();
        try {
            // If the alarm string cannot be parsed, or an entry fails part way, the JSONException
            // is caught below, the lists keep only the entries added before the failure, and
            // enterSettingMode is skipped.
            JSONArray jsonArray = new JSONArray(alarmsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AlarmConfig.alarmHours.add(String.valueOf(jsonObject.get("AlarmHour")));
                AlarmConfig.alarmMinutes.add(String.valueOf(jsonObject.get("AlarmMinute")));
                // AlarmWeek is parsed as a base-2 digit string and stored as its decimal value,
                // for example "0111110" becomes 62.
                AlarmConfig.alarmRepeats.add(String.valueOf(Integer.valueOf(String.valueOf(jsonObject.get("AlarmWeek")), 2)));
                AlarmConfig.alarmSlots.add(String.valueOf(jsonObject.get("AlarmType")));
                AlarmConfig.alarmEnables.add(String.valueOf(jsonObject.get("AlarmName")));
            }

            // Runs only after every alarm entry has been read, so the settings mode sees complete,
            // index-aligned lists.
            HT25ConnectManager.getInstance().enterSettingMode(channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
