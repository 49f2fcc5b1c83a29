/*
 * Connects native device-sync code to a Flutter UI over one MethodChannel, held by a lazily
 * created singleton. init must run first, because it stores the main-thread Handler and creates
 * the channel, and every notify method later posts to that Handler and uses that channel. Incoming
 * Flutter calls are dispatched by method name to a toast or a GPS provider query, and any other
 * name is answered as not implemented. Each outgoing notify method wraps one payload in a
 * FlutterInvoker, invokes a fixed Flutter method name on the Handler's thread, and logs any
 * exception instead of rethrowing it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble.NativeBleConnectionStateCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSearch.NativeBleSearchDeviceInfoCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBfSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBgSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleHT25EventRecordSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleStepsCalorieCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleSyncFailCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpWaveRawDataDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpWaveRawDataSyncResultDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.schemeOpen.NativeSchemeOpenDTO;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

public class BpChannelManager {
    /**
     * Assigned once by getInstance and reused after that.
     */
    private static BpChannelManager instance;

    /**
     * The same tag is used for every error logged by the posted runnables, and each call adds its
     * own label.
     */
    private static final String logTag = "bp1";

    /**
     * Created in init and used by every notify method, so those methods must not run before init.
     */
    MethodChannel methodChannel;
    /**
     * The Flutter side must register the same channel name, or calls in either direction reach no
     * handler.
     */
    private final String channelName = "com.elvodor.omronplus/global";
    /**
     * Looked up on the first GPS query and reused afterwards.
     */
    private LocationManager locationManager;

    private BpChannelManager() {

    }

    /**
     * Answers Flutter's GPS query. isProviderEnabled runs on the io scheduler, and the Boolean
     * reply is delivered on the Android main thread. For example, if GPS is off, Flutter receives
     * result.success(false).
     */
    private void replyGpsProviderEnabled(Activity context, MethodChannel.Result result) {
        // Looked up only once. If the lookup returns null, the emitter below replies false instead
        // of failing.
        if (locationManager == null)
            locationManager = context.getSystemService(LocationManager.class);

        Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> {
                    if (locationManager == null) {
                        emitter.onNext(false);
                    } else {
                        emitter.onNext(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    replySuccess(result, value);
                });
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating an instance.
     */
    public static BpChannelManager getInstance() {
        if (instance == null) {
            synchronized (BpChannelManager.class) {
                if (instance == null) {
                    instance = new BpChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Supplied to init. All UI work and all outgoing channel calls are posted here, so they run on
     * this Handler's thread.
     */
    private Handler mainHandler;

    /**
     * Must be called before any notify method. The context is captured by the call handler and
     * cast to Activity for the GPS query, so that query throws ClassCastException if the context
     * is not an Activity.
     */
    public void init(Context context, BinaryMessenger binaryMessenger, Handler handler) {
        mainHandler = handler;
        methodChannel = new MethodChannel(binaryMessenger, channelName);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Dispatch is by Flutter method name, and only two names are handled.
                switch (call.method) {
                    case "showToastStyleDialog":
                        // The arguments are expected to be a Map that holds the toast text under
                        // the content key.
                        showToast(context, (Map) call.arguments);
                        break;
                    case "getGPSProviderIsEnabled":
                        replyGpsProviderEnabled((Activity) context, result);
                        break;

                    default:
                        result.notImplemented();
                }
            }
        });
    }

    private static void replySuccess(MethodChannel.Result result, Boolean value) throws Throwable {
        result.success(value);
    }

    /**
     * Shows the text on whichever activity ActivityTracker reports as current, not on the passed
     * context. Posting to mainHandler keeps the dialog on the UI thread, and failures are logged
     * rather than sent back to Flutter.
     */
    private void showToast(Context context, Map arguments) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastDialog.show2(ActivityTracker.getInstance().getCurrentActivity(), (String) arguments.get("content"));
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "showToastStyleDialog", "");
                }
            }
        });
    }

    /**
     * Sends the same DTO type as notifyBpSyncSuccess, but under a different Flutter method name so
     * Flutter can tell the two apart.
     */
    public void notifyAioBpSyncSuccess(final NativeBleBpSyncSuccessCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncAIOBpSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterAIOBpSyncSuccess", "");
                }
            }
        });
    }

    /**
     * Follows the same post, invoke and log pattern, carrying a BF sync DTO.
     */
    public void notifyBfSyncSuccess(final NativeBleBfSyncSuccessCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncBfSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterBfSyncSuccess", "");
                }
            }
        });
    }

    /**
     * Follows the same pattern, carrying a BG sync DTO under its own method name.
     */
    public void notifyBgSyncSuccess(final NativeBleBgSyncSuccessCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncBgSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterBgSyncSuccess", "");
                }
            }
        });
    }

    /**
     * Shares its DTO type with notifyAioBpSyncSuccess but uses a distinct Flutter method name.
     */
    public void notifyBpSyncSuccess(final NativeBleBpSyncSuccessCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncBpSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterBpSyncSuccess", "");
                }
            }
        });
    }

    /**
     * Forwards the raw wave DTO as given, without conversion.
     */
    public void notifyBpWaveRawData(final NativeBpWaveRawDataDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncBpWaveRawData");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterBpWaveRawData", "");
                }
            }
        });
    }

    /**
     * The Flutter side must listen for this method name exactly as it is spelled here.
     */
    public void notifyBpWaveRawDataSyncResult(final NativeBpWaveRawDataSyncResultDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "callFlutterBpWaveRawDataSyncResult");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterBpWaveRawDataSyncResult", "");
                }
            }
        });
    }

    /**
     * May be called once for each device found. The Handler runs posted messages in order, so
     * Flutter receives the devices in the order they were reported.
     */
    public void notifyBpPairingDeviceFound(final NativeBleSearchDeviceInfoCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "discoveredBpPairingDevice");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterDiscoveredBpPairingDevice", "");
                }
            }
        });
    }

    /**
     * The log label here differs from the Flutter method name, so search for both when tracing
     * this call.
     */
    public void notifyHt25EventRecordSuccess(final NativeBleHT25EventRecordSuccessCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "EventRecordSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterHT25SetEventSuccess", "");
                }
            }
        });
    }

    /**
     * Sends two strings through withPair instead of a DTO. Both are final, so the runnable sees
     * the values as they were at call time.
     */
    public void notifyTargetStepsAndAlarmsSet(final String targetSteps, final String sleepAlarm) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withPair(targetSteps, sleepAlarm).invoke(methodChannel, "SetTargetStepsAndArlmsBack");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterHT25SetStepAndAlarmResult", "");
                }
            }
        });
    }

    /**
     * The enum states are converted with getState() inside the runnable on the handler thread.
     * That conversion sits before the try, so an exception there, such as from a null state, is
     * not caught by the logging handler.
     */
    public void notifyConnectStateChange(final OgscConnectionState oldState, final OgscConnectionState newState, final String mac) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeBleConnectionStateCallDTO dto = new NativeBleConnectionStateCallDTO(oldState.getState(), newState.getState(), mac);
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "onConnectStateChange");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterOnConnectStateChange", "");
                }
            }
        });
    }

    /**
     * Carries no DTO, so only the Flutter method name tells Flutter what happened.
     */
    public void notifyWaitingForAutoDisconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs("").invoke(methodChannel, "waitingCallDeviceSettingForAutoDisconnect");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterOnWaitingCallDeviceSettingForAutoDisconnect", "");
                }
            }
        });
    }

    /**
     * Skips withArgs and invokes the Flutter method directly.
     */
    public void notifySyncCancelled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().invoke(methodChannel, "syncCancelSuccess");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterSyncCancelSuccess", "");
                }
            }
        });
    }

    /**
     * The map is captured by reference, so any change made to it after posting but before the
     * runnable runs is what Flutter receives.
     */
    public void notifyEcgComplaintData(final Map<String, Object> ecgComplaintData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(ecgComplaintData).invoke(methodChannel, "syncEcgComplaintData");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterSyncEcgComplaintData", "");
                }
            }
        });
    }

    /**
     * ECG data uses its own method name, separate from the complaint data above.
     */
    public void notifyEcgData(final Map<String, Object> ecgData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(ecgData).invoke(methodChannel, "syncEcgData");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterSyncEcgData", "");
                }
            }
        });
    }

    /**
     * Flutter receives the failure DTO under the onFail method name.
     */
    public void notifySyncFailed(final NativeBleSyncFailCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "onFail");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterSyncFail", "");
                }
            }
        });
    }

    /**
     * Sends step and calorie data as a DTO under its own method name.
     */
    public void notifyStepsCalorie(final NativeBleStepsCalorieCallDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(dto).invoke(methodChannel, "syncStepsCalorie");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterSyncStepsCalorie", "");
                }
            }
        });
    }

    /**
     * Passes third-party authorization details to Flutter as a Map.
     */
    public void notifyThirdAppGrantAuth(final Map<String, Object> authHashMap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(authHashMap).invoke(methodChannel, "thirdAppGrantAuth");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterThirdAppGrantAuth", "");
                }
            }
        });
    }

    /**
     * Forwards a scheme-open DTO to Flutter.
     */
    public void notifyThirdAppSchemeOpen(final NativeSchemeOpenDTO schemeOpenDto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(schemeOpenDto).invoke(methodChannel, "thirdAppSchemeOpen");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterThirdAppSchemeOpen", "");
                }
            }
        });
    }

    /**
     * Passes the token Map. As with the other notify methods, errors are only logged and never
     * reach the caller.
     */
    public void notifyThirdAppToken(final Map<String, Object> tokenHashMap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new FlutterInvoker().withArgs(tokenHashMap).invoke(methodChannel, "thirdAppToken");
                } catch (Exception e) {
                    AppLogger.error(e, logTag, "callFlutterThirdAppToken", "");
                }
            }
        });
    }
}
