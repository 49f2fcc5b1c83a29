/*
 * Bridges a Flutter method channel to a device-access repository. initChannel registers a handler
 * on a fixed channel name that routes three method names. Each data request subscribes to a
 * repository stream on the IO scheduler and observes it on the Android main thread. An emitted
 * item is answered with its hex string, an error is answered with a common error code and message,
 * and completion or error disposes the stored subscription. The class is a lazily created
 * singleton, and initChannel must run before any Flutter call can reach it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.ble.connect.BpDeviceConnectManager;
import cn.com.elvodor.omronplus.enums.flutter.interactive.FlutterInteractiveErrMsg;
import cn.com.elvodor.omronplus.model.business.OgscSingleAccessResultData;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class OgscSingleAccessChannel {
    /**
     * Flutter pairs channels by this exact string, so the Dart side must open the same name.
     */
    private final String channelName = "com.elvodor.omronplus/ogscSingleAccess";

    private static final String TAG = "jp1";
    private Handler handler;
    MethodChannel channel;
    private OgscSingleAccessChannel() {}
    private void fetchEasyPairSetting(MethodChannel.Result result) {
        // Work runs on the IO scheduler, and replies are delivered on the main thread, where
        // Flutter expects Result methods to be called.
        OgscAccessRepository.getInstance().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OgscSingleAccessResultData>() {
            Disposable disposable;
            @Override
            public void onComplete() {
                // Copying to a local and checking isDisposed avoids a second dispose. Clearing the
                // field drops the reference to the finished subscription.
                Disposable current = disposable;
                if (current != null && !current.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Replies with the shared COMMON_ERROR code and message and no details; the
                // throwable itself is not passed to Flutter.
                MethodChannel.Result callback = result;
                FlutterInteractiveErrMsg flutterInteractiveErrMsg = FlutterInteractiveErrMsg.COMMON_ERROR;
                callback.error(flutterInteractiveErrMsg.getErrCode(), flutterInteractiveErrMsg.getErrMsg(), null);
                Disposable current = disposable;
                if (current != null && !current.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onNext(@NonNull OgscSingleAccessResultData ognSingleAccessResultData) {
                result.success(ognSingleAccessResultData.getHexStrResult());
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so that completion or error can dispose it later.
                disposable = d;
            }
        });
    }
    private static OgscSingleAccessChannel instance;
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static OgscSingleAccessChannel getInstance() {
        if (null == instance) {
            synchronized (OgscSingleAccessChannel.class) {
                if (null == instance) {
                    instance = new OgscSingleAccessChannel();
                }
            }
        }
        return instance;
    }
    /**
     * Same observer handling as fetchEasyPairSetting, but the stream comes from forWriteCmd, built
     * from the command string Flutter sent.
     */
    private void sendWriteCmd(String cmd, MethodChannel.Result result) {
        OgscAccessRepository.forWriteCmd(cmd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OgscSingleAccessResultData>() {
            Disposable disposable;
            @Override
            public void onComplete() {
                Disposable current = disposable;
                if (current != null && !current.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                MethodChannel.Result callback = result;
                FlutterInteractiveErrMsg flutterInteractiveErrMsg = FlutterInteractiveErrMsg.COMMON_ERROR;
                callback.error(flutterInteractiveErrMsg.getErrCode(), flutterInteractiveErrMsg.getErrMsg(), null);
                Disposable current = disposable;
                if (current != null && !current.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onNext(@NonNull OgscSingleAccessResultData ognSingleAccessResultData) {
                result.success(ognSingleAccessResultData.getHexStrResult());
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
            }
        });
    }

    /**
     * Stores the main handler and creates a new channel each time it is called, registering a
     * fresh handler on that channel.
     */
    public void initChannel(Context mAppContext, BinaryMessenger binaryMessenger, Handler mainHandler) {
        this.handler = mainHandler;
        channel = new MethodChannel(binaryMessenger, channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
                switch (methodCall.method) {
                    case "setWriteCmd":
                        // The argument is cast directly, so Flutter must pass a single string; any
                        // other type fails the cast inside the handler.
                        String cmdContent = (String) methodCall.arguments;
                        sendWriteCmd(cmdContent, result);
                        break;
                    case "getBpEasyPairDeviceSetting":
                        fetchEasyPairSetting(result);
                        break;
                    case "callAccessEnd":
                        // Only triggers a heartbeat on the connect manager, then replies.
                        BpDeviceConnectManager.getInstance().sendHeartbeat();
                        result.success(null);
                        break;
                    default:
                        // Method names not listed above get Flutter's not-implemented reply.
                        result.notImplemented();
                }
            }
        });
    }
}
