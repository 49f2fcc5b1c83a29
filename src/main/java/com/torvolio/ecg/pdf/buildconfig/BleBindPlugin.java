/*
 * Bridges a Flutter method channel to native Bluetooth device binding: incoming calls are decoded
 * into DTOs and routed to a bind controller per device kind or to the pairing manager, while the
 * notify methods send bind results, state changes and failures back over the same channel. One
 * shared instance holds the channel, the current controller of each kind and the Handler on which
 * every reply to Flutter is posted. initialize must run first, because it creates the channel and
 * stores that handler. Controllers are created by the bind calls, and later choose, stop, read or
 * disconnect calls act on whichever one was made last.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.FlutterBleError;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleConnectionStateCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBfBindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBfChooseIndexCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBgBindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBpBindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleBpChooseIndexCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind.NativeBleHT25BindSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindBfDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindBgDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindBpDeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeBindHT25DeviceCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeChooseBfUserIndexCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind.NativeChooseBpUserIndexCallDTO;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONObject;

public class BleBindPlugin {
    /**
     * Log tag passed to AppLogger for every failure this class records.
     */
    private static final String TAG = "po1";
    private static BleBindPlugin instance;
    /**
     * Created by initialize and used by every notify method; it is null until then.
     */
    MethodChannel channel;
    private final String channelName;
    /**
     * Each bind call below replaces the controller of its kind with a new one, so the choose,
     * stop, read and disconnect handlers reach only the most recent bind and do nothing while the
     * field is still null.
     */
    private GlucoseDeviceBinder bgController;
    private BfBindController bfController;
    private HT25BindController ht25Controller;
    private BpBindController bpController;
    /**
     * Supplied by initialize; every notify method posts to it, so calling one before initialize
     * throws a NullPointerException on the caller's thread.
     */
    private Handler handler;

    private BleBindPlugin() {
        this.channelName = "com.elvodor.omronplus/blebind";
    }

    /**
     * The class lock is taken only while instance is still null, and the inner check stops two
     * callers that both passed the outer check from each creating an instance.
     */
    public static BleBindPlugin getInstance() {
        if (instance == null) {
            synchronized (BleBindPlugin.class) {
                if (instance == null) {
                    instance = new BleBindPlugin();
                }
            }
        }
        return instance;
    }

    private void bindHT25Device(Context context, NativeBindHT25DeviceCallDTO nativeBindHT25DeviceCallDTO) {
        ht25Controller = new HT25BindController();
        ht25Controller.bind(context, nativeBindHT25DeviceCallDTO);
    }

    private void bindBpDevice(Context context, NativeBindBpDeviceCallDTO nativeBindBpDeviceCallDTO) {
        bpController = new BpBindController();
        bpController.bind(context, nativeBindBpDeviceCallDTO);
    }

    private void bindBgDevice(Context context, NativeBindBgDeviceCallDTO nativeBindBgDeviceCallDTO) {
        bgController = new GlucoseDeviceBinder();
        // Unlike the other kinds, the glucose binder is started from just the UI type and member
        // id taken from the DTO rather than the whole DTO.
        bgController.startBind(context, nativeBindBgDeviceCallDTO.getDeviceUiType(), nativeBindBgDeviceCallDTO.getMemberId());
    }

    private void bindBfDevice(Context context, NativeBindBfDeviceCallDTO nativeBindBfDeviceCallDTO) {
        bfController = new BfBindController();
        bfController.bind(context, nativeBindBfDeviceCallDTO);
    }

    private void handleChooseBfUserIndex(NativeChooseBfUserIndexCallDTO arguments) {
        if (bfController != null) {
            bfController.chooseUserIndex(arguments.getIndex());
        }
    }

    private void handleChooseBpUserIndex(NativeChooseBpUserIndexCallDTO arguments) {
        if (bpController != null) {
            bpController.chooseUserIndex(arguments.getIndex());
        }
    }

    private void disconnectBgDevice() {
        if (bgController != null) {
            bgController.disconnectGh83();
        }
    }

    private void searchAllDevicePairing(Context context) {
        PairingManager.getInstance(context).startSearchAll();
    }

    // Stops the search and answers the Flutter call once, on the first state event.
    private void stopSearchPairing(Context context, MethodChannel.Result result) {
        // Stop is requested before subscribing, so the reply waits for the next state the pairing
        // manager emits.
        PairingManager.getInstance(context).stopSearch();
        // take(1) ends the subscription after one emission and the handled flag guards the same
        // consumer a second time; the Boolean is never inspected, so a true or a false state both
        // lead to success(true).
        PairingManager.getInstance(context).stateObservable().take(1).subscribe(new Consumer<Boolean>() {
            boolean handled = false;

            @Override
            public void accept(Boolean aBoolean) throws Throwable {
                if (!this.handled) {
                    this.handled = true;
                    // result.success runs on the thread of the Handler given to initialize rather
                    // than on whichever thread emitted the state.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.success(true);
                        }
                    });
                }
            }
        });
    }

    private void searchBpPairingDevice(Context context) {
        PairingManager.getInstance(context).startSearchBp();
    }

    private void stopBindHT25Device() {
        if (ht25Controller != null) {
            ht25Controller.cancelBind();
        }
    }

    private void readDataByGH83() {
        if (bgController != null) {
            bgController.requestGh83Data();
        }
    }

    private void stopBindBgDevice() {
        if (bgController != null) {
            bgController.cancelConnect();
        }
    }

    private void stopBindBpDevice() {
        if (bpController != null) {
            bpController.cancel();
        }
    }

    private void callDeviceSettingForAutoDisconnect() {
        if (bpController != null) {
            bpController.callDeviceSettingForAutoDisconnect();
        }
    }


    private void cancelBfBind() {
        if (bfController != null) {
            bfController.cancel();
        }
    }

    /**
     * Same shape as each notify method below: the post moves the work onto the handler's thread,
     * FlutterInvoker serialises the argument for the named Flutter method, and any exception is
     * logged under TAG instead of reaching the caller, who gets no sign of the failure.
     */
    public void notifyBfBindSuccess(NativeBleBfBindSuccessCallDTO call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(call).invoke(channel, "bindBfSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBfBindSuccess", "");
                }
            }
        });
    }

    public void notifyBfChooseIndex(NativeBleBfChooseIndexCallDTO call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(call).invoke(channel, "bfChooseIndex");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBpChooseIndex", "");
                }
            }
        });
    }

    /**
     * Passes the bare id string as the argument rather than a DTO.
     */
    public void notifyWaitingAutoDisconnect(String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(id).invoke(channel, "waitingCallDeviceSettingForAutoDisconnect");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterOnWaitingCallDeviceSettingForAutoDisconnect", "");
                }
            }
        });
    }

    /**
     * Answers the Flutter call with true only after the scan manager has switched to Bind; an
     * exception thrown there is logged as a warning, not an error.
     */
    public void changeScanTypeToBind(MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    IxdadexScanManager.getInstance().setScanType(IxdadexScanManager.ScanType.Bind);
                    result.success(true);
                } catch (Exception e) {
                    AppLogger.warning(e, TAG, "changeScanTypeToBind", "");
                }
            }
        });
    }

    public void notifyBpChooseIndex(NativeBleBpChooseIndexCallDTO call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(call).invoke(channel, "bpChooseIndex");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBpChooseIndex", "");
                }
            }
        });
    }

    public void notifyBgBindSuccess(NativeBleBgBindSuccessCallDTO success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(success).invoke(channel, "bindBgSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBgBindSuccess", "");
                }
            }
        });
    }

    public void notifyBpBindSuccess(NativeBleBpBindSuccessCallDTO call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(call).invoke(channel, "bindBpSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBpBindSuccess", "");
                }
            }
        });
    }

    public void notifyHT25BindSuccess(NativeBleHT25BindSuccessCallDTO call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(call).invoke(channel, "bindHT25Success");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterHT25BindSuccess", "");
                }
            }
        });
    }

    /**
     * Builds the payload from the error's type and, when the device DTO reports it is set, adds
     * that DTO under the key device as a nested JSON object; the payload is then sent to onFail as
     * a string through the channel directly, not through FlutterInvoker.invoke. A DTO whose
     * isNotSet returns true yields a payload holding the error type only.
     */
    public void notifyBindFail(final FlutterBleError flutterBleError, final NativeBleDeviceInfoCallDTO callDTO) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorPayload errorPayload = new FlutterInvoker().withArgs(flutterBleError.getType()).createPayload();
                    if (!callDTO.isNotSet()) {
                        errorPayload.put("device", JsonUtils.parseJsonObject(JsonUtils.toJson(callDTO)));
                    }
                    channel.invokeMethod("onFail", errorPayload.toString());
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBindFail", "");
                }
            }
        });
    }

    /**
     * No arguments are attached, so FlutterInvoker is used without withArgs.
     */
    public void notifyBindCancelSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().invoke(channel, "bindCancelSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterBindCancelSuccess", "");
                }
            }
        });
    }

    public void notifyConnectStateChange(OgscConnectionState oldState, OgscConnectionState newState) {
        // The DTO is built on the calling thread from the two states' values with an empty third
        // field, so only the finished DTO is captured by the posted Runnable.
        final NativeBleConnectionStateCallDTO callDTO = new NativeBleConnectionStateCallDTO(oldState.getState(), newState.getState(), "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(callDTO).invoke(channel, "onConnectStateChange");
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "onBindState", "");
                }
            }
        });
    }

    /**
     * Sets up the channel and handler that every other member depends on; call it once before any
     * notify method or any call from Flutter.
     */
    public void initialize(final Context context, BinaryMessenger messenger, Handler handler) {
        channel = new MethodChannel(messenger, "com.elvodor.omronplus/blebind");
        // The handler is stored before the call handler is registered, so an incoming stop-search
        // or scan-type call always finds it set.
        this.handler = handler;
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Only the two stop-search names and changeScanTypeToBind reply through result,
                // and unknown names get notImplemented; the other cases leave result untouched.
                switch (call.method) {
                    case "bindBpDevice":
                        // Arguments arrive as a Map; wrapping it in a JSONObject and turning that
                        // back into a string lets JsonUtils map the fields onto the DTO class.
                        // Arguments that are not a Map fail the cast with a ClassCastException.
                        bindBpDevice(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeBindBpDeviceCallDTO.class));
                        break;
                    case "searchAllDevicePairingDevice":
                        searchAllDevicePairing(context);
                        break;
                    case "chooseBpUserIndex":
                        handleChooseBpUserIndex(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeChooseBpUserIndexCallDTO.class));
                        break;
                    case "bindBfDevice":
                        bindBfDevice(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeBindBfDeviceCallDTO.class));
                        break;
                    case "chooseBfUserIndex":
                        handleChooseBfUserIndex(JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeChooseBfUserIndexCallDTO.class));
                        break;
                    case "bindBgDevice":
                        bindBgDevice(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeBindBgDeviceCallDTO.class));
                        break;
                    case "disconectByGH83":
                        disconnectBgDevice();
                        break;
                    case "stopSearchPairingDevice":
                        stopSearchPairing(context, result);
                        break;
                    // Both stop-search names share one handler, so either one stops the search and
                    // gets the same single reply.
                    case "stopSearchAllDevicePairingDevice":
                        stopSearchPairing(context, result);
                        break;
                    case "searchBpPairingDevice":
                        searchBpPairingDevice(context);
                        break;
                    case "bindHT25Device":
                        bindHT25Device(context, JsonUtils.fromJson(new JSONObject((Map) call.arguments).toString(), NativeBindHT25DeviceCallDTO.class));
                        break;
                    case "stopBindHT25Device":
                        stopBindHT25Device();
                        break;
                    case "readDataByGH83":
                        readDataByGH83();
                        break;
                    case "stopBindBgDevice":
                        stopBindBgDevice();
                        break;
                    case "stopBindBpDevice":
                        stopBindBpDevice();
                        break;
                    case "callDeviceSettingForAutoDisconnect":
                        callDeviceSettingForAutoDisconnect();
                        break;
                    case "changeScanTypeToBind":
                        changeScanTypeToBind(result);
                        break;
                    case "stopBindBfDevice":
                        cancelBfBind();
                        break;
                    default:
                        result.notImplemented();
                }
            }
        });
    }
}
