/*
 * Routes calls from a Flutter method channel to native Android work: device identifiers, SDK
 * initialization, phone-number login flows and launching the system APK installer. setupChannel
 * must run first, because it stores the Handler and creates the channel that the other methods
 * use. Most handlers post their work to that Handler. The three login flows answer the Dart call
 * at once with an empty string, then later push the SDK result back to Dart through
 * channel.invokeMethod as a JSON string. The phone-number helper is created on the first call to
 * any of the four phone methods and reused after that.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.enums.flutter.interactive.FlutterInteractiveErrMsg;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Connects the "com.elvodor.omronplus/device" method channel to native calls. One shared
 * instance is kept per process.
 */
public class DeviceChannelPlugin {
    /**
     * Log tag used when getAndroidId or getUuidInfo catch an exception.
     */
    private static final String TAG = "to1";
    /**
     * Null until setupChannel runs; the login callbacks also use it to call back into Dart.
     */
    MethodChannel channel;
    /**
     * Null until one of the four phone-number calls arrives; it is then built with the context
     * passed to setupChannel.
     */
    private OneKeyLoginHelper phoneNumberSdk;

    private final String channelName = "com.elvodor.omronplus/device";

    /**
     * Set by setupChannel; every posted reply runs on this handler's thread, so it must be set
     * before any call is dispatched.
     */
    private Handler handler;

    private static DeviceChannelPlugin instance;

    private DeviceChannelPlugin(){}

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, makes two threads racing on the first call create only one instance.
     */
    public static DeviceChannelPlugin getInstance() {
        if(instance == null) {
            synchronized (DeviceChannelPlugin.class) {
                if(instance == null) {
                    instance = new DeviceChannelPlugin();
                }
            }
        }
        return instance;
    }

    // Emits a fixed test value and replies with it.
    private void testPhoneNumber(MethodChannel.Result result) {
        // Builds the value on an io thread and delivers it on the main thread. Any error is
        // replaced by the fixed device-id-not-found error rather than being passed on.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Throwable {
                emitter.onNext("123");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> replySuccess(result, value),
                        error -> reportDeviceIdNotFound(result, error));
    }

    private void installApkFromPath(Context context, Map<String, Object> message) {
        // The arguments map must hold a "path" string that names an existing APK file.
        String apkFilePath = (String) message.get("path");
        File apkFile = new File(apkFilePath);
        // 跳到系统安装apk页面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity launch from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus ".fileprovider". It must match a FileProvider
        // declared in the manifest whose paths cover the file, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        // The installer receives a content URI, not a file path, so it needs this read grant to
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The incoming error is not used; Dart always receives the same code and message, with no
     * details.
     */
    private static void reportDeviceIdNotFound(MethodChannel.Result result, Throwable error) throws Throwable {
        FlutterInteractiveErrMsg errMsg = FlutterInteractiveErrMsg.PUSH_SERVICE_DEVICE_ID_NOT_FOUND;
        result.error(errMsg.getErrCode(), errMsg.getErrMsg(), null);
    }

    public void initConcern(MethodChannel.Result result) {
        // The SDK setup is subscribed to on the main thread, so its work starts there, and the
        // reply is also sent on the main thread.
        SdkInitializer.initSdksAsync()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // A MethodChannel.Result may be answered only once, so only the first Boolean
                    // is sent and any later emissions are dropped.
                    boolean called = false;
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if(!called) {
                            called = true;
                            result.success(aBoolean);
                        }
                    }
                });
    }

    public void initPrivacySdk(Context context) {
        PrivacySdk sdk = PrivacySdk.getInstance();
        // The context must be an Activity, because the cast throws ClassCastException otherwise.
        Activity activity = (Activity) context;
        sdk.init(activity.getApplication(), activity);
    }

    public void setupChannel(Context context, BinaryMessenger binaryMessenger, Handler handler) {
        this.handler = handler;
        channel = new MethodChannel(binaryMessenger, channelName);
        // Each incoming call is dispatched on its method name, and unknown names get
        // notImplemented. The context captured here is the one used by every later call.
        channel.setMethodCallHandler((methodCall, result) -> {
            switch (methodCall.method) {
                case "androidId":
                    getAndroidId(context, result);
                    break;
                case "uuidInfo":
                    getUuidInfo(result);
                    break;
                case "initConcernWithPrivacySDK":
                    initConcern(result);
                    break;
                case "checkPhoneNumberEnvAvailable":
                    // Lazy creation; the four phone cases share this one helper instance.
                    if(phoneNumberSdk == null) {
                        phoneNumberSdk = new OneKeyLoginHelper(context);
                    }
                    checkPhoneNumberEnv(result);
                    break;
                case "getPhoneNumber":
                    if(phoneNumberSdk == null) {
                        phoneNumberSdk = new OneKeyLoginHelper(context);
                    }
                    getPhoneNumber(result);
                    break;
                case "getPhoneNumberLogin":
                    if(phoneNumberSdk == null) {
                        phoneNumberSdk = new OneKeyLoginHelper(context);
                    }
                    getPhoneNumberLogin(result);
                    break;
                case "getPhoneNumberLoginFull":
                    if(phoneNumberSdk == null) {
                        phoneNumberSdk = new OneKeyLoginHelper(context);
                    }
                    getPhoneNumberLoginFull(result);
                    break;
                case "initStep":
                    initPrivacySdk(context);
                    break;
                case "installApk":
                    // The arguments are cast to a map without checking; a non-map argument fails
                    // with ClassCastException.
                    installApkFromPath(context, (Map<String, Object>) methodCall.arguments);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        });
    }

    private void checkPhoneNumberEnv(MethodChannel.Result result) {
        // Replies on the handler's thread with whether the one-key login environment is available.
        handler.post(new Runnable() {
            @Override
            public void run() {
                result.success(phoneNumberSdk.isEnvAvailable());
            }
        });
    }

    private void getPhoneNumberLogin(MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This completes the Dart call at once. The real outcome arrives later as a
                // separate "getPhoneNumber" call from native code to Dart.
                result.success("");
                phoneNumberSdk.startLogin(new PhoneAuthCallback() {
                    @Override
                    public void onResult(String code, String message, String token) {
                        // The SDK callback is re-posted so the channel call runs on the handler's
                        // thread, like every other reply here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> reply = new HashMap<>();
                                reply.put("message", message);
                                reply.put("token", token);
                                reply.put("code", code);
                                reply.put("data", "");
                                // The payload is a JSON string with message, token and code from
                                // the SDK, plus an empty data field. This flow reports under the
                                // same Dart method name as getPhoneNumber.
                                channel.invokeMethod("getPhoneNumber", JsonUtils.toJson(reply));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same pattern as getPhoneNumberLogin, but it starts the full-page login and reports back
     * under "getPhoneNumberLoginFull".
     */
    private void getPhoneNumberLoginFull(MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                result.success("");
                phoneNumberSdk.startLoginFullPage(new PhoneAuthCallback() {
                    @Override
                    public void onResult(String code, String message, String token) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> reply = new HashMap<>();
                                reply.put("message", message);
                                reply.put("token", token);
                                reply.put("code", code);
                                reply.put("data", "");
                                channel.invokeMethod("getPhoneNumberLoginFull", JsonUtils.toJson(reply));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Declared with throws Throwable so it fits the RxJava Consumer used in testPhoneNumber.
     */
    private static void replySuccess(MethodChannel.Result result, String value) throws Throwable {
        result.success(value);
    }

    /**
     * Same pattern as the login flows, but it calls startRegister. Its result reaches Dart as a
     * "getPhoneNumber" call.
     */
    private void getPhoneNumber(MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                result.success("");
                phoneNumberSdk.startRegister(new PhoneAuthCallback() {
                    @Override
                    public void onResult(String code, String message, String token) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> reply = new HashMap<>();
                                reply.put("message", message);
                                reply.put("token", token);
                                reply.put("code", code);
                                reply.put("data", "");
                                channel.invokeMethod("getPhoneNumber", JsonUtils.toJson(reply));
                            }
                        });
                    }
                });
            }
        });
    }

    public void getAndroidId(Context context, MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the device's ANDROID_ID from secure settings. Any exception is logged
                    // under TAG with the label "callFlutterUuidInfo".
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    result.success(androidId);
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterUuidInfo", "");
                }
            }
        });
    }

    public void getUuidInfo(MethodChannel.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply map has two keys: "uuid" from App.appId and "device_info" from
                    // App.channel.
                    Map<String, Object> reply = new HashMap<>();
                    reply.put("uuid", App.appId);
                    reply.put("device_info", App.channel);
                    result.success(reply);
                } catch (Exception e) {
                    AppLogger.error(e, TAG, "callFlutterUuidInfo", "");
                }
            }
        });
    }

}
