/*
 * Connects a Flutter method channel to the EcgDeviceController singleton in both directions. Calls
 * from Dart are dispatched by method name to the controller; only the query-style calls and
 * connect send a reply through the result. Controller events arrive through the EcgPatchCallback
 * methods. Each one wraps its values in a DTO and posts the channel invocation onto the handler
 * given to init. History, problem and disconnect byte payloads are first written to a file in the
 * app cache directory, so only a file path and a byte count cross the channel. init must run
 * before any callback fires, because handler and methodChannel stay null until then.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchBatteryCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchConnectSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchDeviceStatusCheckCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchDisConnectDataCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchDisconnectCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchEcgDataCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchEcgValuesCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchFallOffCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchFirmwareVersionCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchHistoryProblemDataCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchHistorySyncFailCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchHistorySyncProgressCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchHistorySyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchMarkEcgDataCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchPowerOnTimeCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchScanResultCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchSerialNumberCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch.NativeEcgPatchSoftVersionCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch.NativeEcgPatchConnectCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch.NativeEcgPatchDisConnectCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch.NativeEcgPatchScanCallDTO;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton that owns the channel and registers itself as the controller's listener
 * in init, so all device events for the app pass through this one object.
 */
public class EcgPatchChannel implements EcgPatchCallback {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "yo1";

    /**
     * Holds the single instance that getInstance creates on first use and returns on every later
     * call.
     */
    private static EcgPatchChannel instance;
    private Context context;

    /**
     * Every callback posts its channel invocation here, so Flutter is called on this handler's
     * thread rather than on whatever thread the controller reports from.
     */
    private Handler handler;

    /**
     * Must match the channel name used on the Dart side, or calls in either direction go
     * unanswered.
     */
    private final String channelName = "com.elvodor.omronplus/ecgPatch";

    /**
     * Assigned in init; every callback's FlutterInvoker sends through it.
     */
    MethodChannel methodChannel;

    private EcgPatchChannel() {
    }

    /**
     * Unlike most commands, this replies synchronously: the boolean the controller's connect
     * returns for the given MAC becomes the Dart call's result. Later connection progress still
     * arrives separately through onConnectSuccess or onConnectFaild.
     */
    private void connect(NativeEcgPatchConnectCallDTO data, MethodChannel.Result result) {
        boolean isConnect = EcgDeviceController.getInstance().connect(data.getMac());
        result.success(isConnect);
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static EcgPatchChannel getInstance() {
        if (instance == null) {
            synchronized (EcgPatchChannel.class) {
                if (instance == null) {
                    instance = new EcgPatchChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the absolute path of a new cache file holding the bytes, or null when data is null,
     * empty, or the write throws. The file is named after the current time in milliseconds plus
     * ".dat", and the directory comes from App.getAppContext() rather than the stored context.
     */
    private String writeHistoryDataFile(byte[] data) {
        // With no bytes, no file is created. Callers then pass a null path with a size of 0.
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            File cacheDir = App.getAppContext().getCacheDir();
            File historyDataFile = new File(cacheDir, System.currentTimeMillis() + ".dat");
            FileOutputStream fos = new FileOutputStream(historyDataFile);
            // The finally block closes the stream even when write throws. That exception then
            // reaches the outer catch, which logs it and returns null.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // Logs the path and byte count so that a file Dart later reads can be matched to this
            // write.
            AppLogger.info(TAG, "writeHistoryDataFile", "历史心电数据已写入: " + historyDataFile.getAbsolutePath() + ", size=" + data.length);
            return historyDataFile.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.error(e, TAG, "writeHistoryDataFile", "写入历史心电数据文件失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * The channel and handler are assigned before the SDK is initialised and this object becomes
     * the listener. As a result, any event the controller reports right after setListener already
     * finds both in place. The call handler is registered last, so Dart commands only reach a
     * controller that is already initialised.
     */
    public void init(Context context, BinaryMessenger messenger, Handler handler) {
        this.context = context;

        methodChannel =
                new MethodChannel(messenger, this.channelName);
        this.handler = handler;

        EcgDeviceController.getInstance().initSdk(context);
        EcgDeviceController.getInstance().setListener(this);

        methodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(
                            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        // Only connectEcgPatch and the is* queries call result. The other commands
                        // never reply; their outcome reaches Dart only through the callback
                        // methods below.
                        switch (call.method) {
                            case "scanDevice":
                                // Arguments arrive as a Map, are turned into a JSONObject and then
                                // into a JSON string, and JsonUtils parses that string into the
                                // DTO. connectEcgPatch and disConnectWithData use the same route.
                                JSONObject object = new JSONObject((Map) call.arguments);
                                NativeEcgPatchScanCallDTO data =
                                        JsonUtils.parse(object.toString(), NativeEcgPatchScanCallDTO.class);
                                scanDevice(data);
                                break;
                            case "stopScan":
                                // Scan results keep arriving through onDeviceFound until the
                                // controller reports onScanStopped or onScanCanceled.
                                EcgDeviceController.getInstance().stopScan();
                                break;
                            case "connectEcgPatch":
                                JSONObject objectConnect = new JSONObject((Map) call.arguments);
                                NativeEcgPatchConnectCallDTO objectData =
                                        JsonUtils.parse(objectConnect.toString(), NativeEcgPatchConnectCallDTO.class);
                                // Hands the result to connect, which completes it with the
                                // controller's boolean.
                                connect(objectData, result);
                                break;
                            case "disConnect":
                                EcgDeviceController.getInstance().disConnect();
                                break;
                            case "getBattery":
                                EcgDeviceController.getInstance().getBattery();
                                break;
                            case "getHistoryData":
                                // The sync outcome comes back later through
                                // onHistoryDataSyncProgress, onHistoryDataSyncSuccess,
                                // onHistoryDataSyncFail or onHistoryProblemData.
                                EcgDeviceController.getInstance().getHistoryData();
                                break;
                            case "deleteCacheHistoryData":
                                EcgDeviceController.getInstance().deleteCacheHistoryData();
                                break;
                            case "isHistoryEcgSyncing":
                                // Replies with the controller's boolean, so Dart can check whether
                                // a history sync is in progress before starting another.
                                result.success(EcgDeviceController.getInstance().isHistoryEcgSyncing());
                                break;
                            case "markDiscomfort":
                                EcgDeviceController.getInstance().markDiscomfort();
                                break;
                            case "getEcgData":
                                EcgDeviceController.getInstance().getEcgData();
                                break;
                            case "isHistoryFullMode":
                                // Each of these is* queries returns the controller's current
                                // boolean as the Dart call's result.
                                result.success(EcgDeviceController.getInstance().isHistoryFullMode());
                                break;
                            case "isHistoryAppendMode":
                                result.success(EcgDeviceController.getInstance().isHistoryAppendMode());
                                break;
                            case "appendHistoryData":
                                EcgDeviceController.getInstance().appendHistoryData();
                                break;
                            case "isAdvanceUploadMode":
                                result.success(EcgDeviceController.getInstance().isAdvanceUploadMode());
                                break;
                            case "getAdvanceHistoryData":
                                EcgDeviceController.getInstance().getAdvanceHistoryData();
                                break;
                            case "disConnectWithData":
                                // The parsed DTO carries the record length passed on to the
                                // controller. The data comes back through onDisConnectData or
                                // onDisConnectDataFail.
                                JSONObject argumentsJson = new JSONObject((Map) call.arguments);
                                NativeEcgPatchDisConnectCallDTO disConnectData = JsonUtils.parse(argumentsJson.toString(), NativeEcgPatchDisConnectCallDTO.class);
                                disConnectWithData(disConnectData);
                                break;
                            case "isConnected":
                                result.success(EcgDeviceController.getInstance().isConnected());
                                break;
                            case "setDeviceStatusMeasureFinish":
                                EcgDeviceController.getInstance().setDeviceStatusMeasureFinish();
                                break;
                            default:
                                // Any method name not listed gets notImplemented, which surfaces
                                // on the Dart side as a missing-implementation error.
                                result.notImplemented();
                                break;
                        }
                    }
                });
    }

    private void disConnectWithData(NativeEcgPatchDisConnectCallDTO data) {
        // Forwards only the record length from the DTO. Any other fields are ignored here.
        EcgDeviceController.getInstance().disConnectWithData(data.getRecordLength());
    }

    private void scanDevice(NativeEcgPatchScanCallDTO scanInfo) {
        // Forwards only the scan time from the DTO to the controller.
        EcgDeviceController.getInstance().scanDevice(scanInfo.getScanTime());
    }

    // 设备回调
    @Override
    public void onDeviceFound(String deviceName, String mac, String uuid, int rssi) {
        // Posting hands the invocation to the handler's thread. Any exception thrown while
        // building or sending is caught and logged, so a failed delivery does not stop later
        // events.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchScanResultCallDTO(deviceName, mac, uuid, rssi))
                            .invoke(methodChannel, "onDeviceFound");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onDeviceFound", "");
                }
            }
        });
    }

    @Override
    public void onConnectSuccess(boolean isReconnect) {
        // The isReconnect flag lets Dart tell a first connection apart from an automatic
        // reconnection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchConnectSuccessCallDTO(isReconnect))
                            .invoke(methodChannel, "onConnectSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onConnectSuccess", "");
                }
            }
        });

    }

    @Override
    public void onScanStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Events with no payload still send an empty string as arguments. The same
                    // holds for onScanCanceled, onConnectFaild, onDisConnectDataFail and
                    // onMarkEcgDataFail.
                    new FlutterInvoker().withArgs("").invoke(methodChannel, "onScanStopped");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onScanStopped", "");
                }
            }
        });
    }

    @Override
    public void onScanCanceled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same empty-argument pattern as onScanStopped, under its own method name.
                    new FlutterInvoker().withArgs("").invoke(methodChannel, "onScanCanceled");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onScanCanceled", "");
                }
            }
        });
    }

    @Override
    public void onConnectFaild() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Dart method name keeps the callback's spelling, onConnectFaild. Both
                    // sides must use that exact string.
                    new FlutterInvoker().withArgs("").invoke(methodChannel, "onConnectFaild");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onConnectFaild", "");
                }
            }
        });
    }

    @Override
    public void onDisconnect(boolean exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean goes to Dart unchanged inside the DTO, so Dart can react
                    // differently depending on its value.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchDisconnectCallDTO(exception))
                            .invoke(methodChannel, "onDisconnect");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onDisconnect", "");
                }
            }
        });
    }

    @Override
    public void receiveMarkEcgData(byte[] markEcgData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marked ECG bytes travel through the channel inside the DTO, unlike history
                    // data, which is written to a file first.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchMarkEcgDataCallDTO(markEcgData))
                            .invoke(methodChannel, "receiveMarkEcgData");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveMarkEcgData", "");
                }
            }
        });
    }

    @Override
    public void receivePowerOnTime(long powerOnTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The power-on time is passed through as a long without conversion.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchPowerOnTimeCallDTO(powerOnTime))
                            .invoke(methodChannel, "receivePowerOnTime");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receivePowerOnTime", "");
                }
            }
        });
    }

    @Override
    public void receiveBattery(Integer battery) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Battery is a boxed Integer, so a null value reaches the DTO as it is.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchBatteryCallDTO(battery))
                            .invoke(methodChannel, "receiveBattery");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveBattery", "");
                }
            }
        });
    }

    @Override
    public void receiveSerialNumber(String serialNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Forwards the serial number string exactly as the controller reported it.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchSerialNumberCallDTO(serialNumber))
                            .invoke(methodChannel, "receiveSerialNumber");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveSerialNumber", "");
                }
            }
        });
    }

    @Override
    public void onHistoryDataSyncSuccess(byte[] historyData, long historyTimestamp) {
        // The file is written on the thread that delivered the callback, before posting, so disk
        // I/O stays off the handler's thread. For example, 2048 bytes that write successfully give
        // a cache-file path and a size of 2048. If the write fails, the path is null but the size
        // is still 2048, and Dart must check the path.
        String historyDataFilePath = writeHistoryDataFile(historyData);
        // Size comes from the array itself, not from the file, so it is 0 only when historyData is
        // null or empty.
        int dataSize = historyData == null ? 0 : historyData.length;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchHistorySyncSuccessCallDTO(historyDataFilePath, dataSize, historyTimestamp))
                            .invoke(methodChannel, "onHistoryDataSyncSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onHistoryDataSyncSuccess", "");
                }
            }
        });
    }

    @Override
    public void onHistoryDataSyncFail(String sn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The failure event carries only the serial number string it was given. No
                    // reason or error code is passed.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchHistorySyncFailCallDTO(sn))
                            .invoke(methodChannel, "onHistoryDataSyncFail");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onHistoryDataSyncFail", "");
                }
            }
        });
    }

    @Override
    public void onHistoryDataSyncProgress(int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The percent value is forwarded as it is, once per progress callback.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchHistorySyncProgressCallDTO(percent))
                            .invoke(methodChannel, "onHistoryDataSyncProgress");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onHistoryDataSyncProgress", "");
                }
            }
        });
    }

    @Override
    public void onHistoryProblemData(byte[] historyData) {
        // Same write-then-post pattern as onHistoryDataSyncSuccess, without a timestamp. The Dart
        // method name is onHistoryProblemDataUpload, which differs from this callback's name.
        String historyDataFilePath = writeHistoryDataFile(historyData);
        int dataSize = historyData == null ? 0 : historyData.length;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchHistoryProblemDataCallDTO(historyDataFilePath, dataSize))
                            .invoke(methodChannel, "onHistoryProblemDataUpload");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onHistoryProblemDataUpload", "");
                }
            }
        });
    }

    @Override
    public void onDeviceStatusCheckResult(int statusCode, String statusMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the numeric status code and its message together, so Dart can branch
                    // on the code and still show the text.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchDeviceStatusCheckCallDTO(statusCode, statusMessage))
                            .invoke(methodChannel, "onDeviceStatusCheckResult");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onDeviceStatusCheckResult", "");
                }
            }
        });
    }

    @Override
    public void receiveEcgData(byte[] ecgData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Live ECG bytes go through the channel inside the DTO without being written
                    // to a file.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchEcgDataCallDTO(ecgData))
                            .invoke(methodChannel, "receiveEcgData");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveEcgData", "");
                }
            }
        });
    }

    @Override
    public void receiveEcgValues(List<List<Float>> ecgValues) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The nested float lists are passed as they are. Their shape is whatever the
                    // controller produced.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchEcgValuesCallDTO(ecgValues))
                            .invoke(methodChannel, "receiveEcgValues");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveEcgValues", "");
                }
            }
        });
    }

    @Override
    public void receiveDeviceInfo(Integer major, Integer minor, Integer patch) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the three Integer parts of the device version as separate values.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchDeviceInfoCallDTO(major, minor, patch))
                            .invoke(methodChannel, "receiveDeviceInfo");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveDeviceInfo", "");
                }
            }
        });
    }

    @Override
    public void onDisConnectData(byte[] historyData) {
        // Same write-then-post pattern as the other history payloads. Dart receives it under
        // onDisConnectDataSuccess, and a null path means nothing was written.
        String historyDataFilePath = writeHistoryDataFile(historyData);
        int dataSize = historyData == null ? 0 : historyData.length;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchDisConnectDataCallDTO(historyDataFilePath, dataSize))
                            .invoke(methodChannel, "onDisConnectDataSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onDisConnectDataSuccess", "");
                }
            }
        });
    }

    @Override
    public void onDisConnectDataFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pairs with onDisConnectData: a disconnect-with-data request ends with
                    // exactly one of the two events.
                    new FlutterInvoker()
                            .withArgs("")
                            .invoke(methodChannel, "onDisConnectDataFail");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onDisConnectDataFail", "");
                }
            }
        });
    }

    @Override
    public void onMarkEcgDataFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sent with an empty-string argument, like the other payload-free failure
                    // events.
                    new FlutterInvoker()
                            .withArgs("")
                            .invoke(methodChannel, "onMarkEcgDataFail");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onMarkEcgDataFail", "");
                }
            }
        });
    }


    @Override
    public void receiveFallOff(boolean isFallOff) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean is sent as it is inside the DTO, once per controller report.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchFallOffCallDTO(isFallOff))
                            .invoke(methodChannel, "receiveFallOff");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveFallOff", "");
                }
            }
        });
    }

    @Override
    public void receiveSoftVersion(String softVersion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Forwards the software version string unchanged.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchSoftVersionCallDTO(softVersion))
                            .invoke(methodChannel, "receiveSoftVersion");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveSoftVersion", "");
                }
            }
        });
    }

    @Override
    public void receiveFirmwareVersion(String firmwareVersion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Forwards the firmware version string unchanged, separately from
                    // receiveSoftVersion and receiveDeviceInfo.
                    new FlutterInvoker()
                            .withArgs(new NativeEcgPatchFirmwareVersionCallDTO(firmwareVersion))
                            .invoke(methodChannel, "receiveFirmwareVersion");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "receiveFirmwareVersion", "");
                }
            }
        });
    }

}
