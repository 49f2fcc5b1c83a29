/*
 * Singleton bridge that passes push and notification events between Android code and Flutter over
 * one MethodChannel. setupChannel must run before anything else: it stores the context and
 * handler, creates the channel and installs the handler for calls arriving from Flutter. Outbound
 * methods post a task to the stored handler. Each task serializes a map to a JSON string and
 * invokes a named Flutter method, logging any exception. notifySysNoticeOpened also reads and then
 * clears three static App fields, so those fields act as shared state with whatever fills them.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.receiver.PushBroadcastForwarder;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知插件(这是flutter与android之间建立的通道，来传递一些通知之内的信息)
 */
public class NoticePlugin {

    private static NoticePlugin instance;
    private static final String TAG = "ip1";

    // 通道名称
    private final String channelName = "com.elvodor.omronplus/notice";
    /**
     * 与flutter通信的channel
     */
    MethodChannel channel;
    private Handler handler;
    private Context context;

    private NoticePlugin() {
    }

    /**
     * 模式单例
     */
    public static NoticePlugin getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (null == instance) {
            synchronized (NoticePlugin.class) {
                if (null == instance) {
                    instance = new NoticePlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 设置通道信息
     */
    public void setupChannel(Context context, BinaryMessenger binaryMessenger, Handler handler) {

        this.context = context;
        this.handler = handler;
        // Calling setupChannel again replaces the channel, context and handler used by every later
        // call.
        channel = new MethodChannel(binaryMessenger, channelName);
        // What AliPushReceiver and PopupPushActivity broadcast reaches Flutter through this channel.
        PushBroadcastForwarder.register(context);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                String method = call.method;
                switch (method) {

                    // For bind and unbind, the device ID reaches Flutter as a separate outbound
                    // call with the same method name, not through result.
                    case "bindAliPushByDeviceId":
                        notifyBindAliPush(PushServiceFactory.getCloudPushService().getDeviceId());
                        break;
                    case "unBindAliPushByDeviceId":
                        notifyUnbindAliPush(PushServiceFactory.getCloudPushService().getDeviceId());
                        break;
                    case "removeNotificationId":
                        // The arguments are cast to a map and are expected to carry the
                        // notification ID under the key "id".
                        removeNotification(result, (Map<String, Object>) call.arguments);
                        break;
                    case "sysNoticeOpened":
                        notifySysNoticeOpened();
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }

    /**
     * 移除通知
     */
    private void removeNotification(@NonNull MethodChannel.Result result, Map<String, Object> arguments) {

        // 获得通知管理器
        try {
            // The ID must be a string of decimal digits. A missing, non-string or non-numeric ID
            // lands in the empty catch, so nothing is cancelled.
            String id = (String) arguments.get("id");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消指定的通知，即在通知栏中移除
            notificationManager.cancel(Integer.parseInt(id));
        } catch (Exception e) {
        }
        // Success is reported even when the cancel failed, so Flutter cannot tell the two cases
        // apart.
        result.success(null);
    }

    /**
     * 通知阿里推送信息
     */
    public void notifyAliMessage(Map<String, Object> map) {
        // Posting through the handler lets these methods be called from any thread while the
        // channel call runs on the handler's thread. A null handler, meaning setupChannel never
        // ran, throws here, outside the try.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flutter receives the map as a JSON string rather than as a structured map.
                    channel.invokeMethod("aliMessage", JsonUtils.toJson(map));
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterAliMessage", "");
                }
            }
        });
    }

    /**
     * 通知阿里通知
     */
    public void notifyAliNotification(Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    channel.invokeMethod("aliNotification", JsonUtils.toJson(map));
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterAliNotification", "");
                }
            }
        });
    }

    /**
     * 通知阿里对应的通知已经打开，告诉flutter
     */
    public void notifyAliNotificationOpen(Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    channel.invokeMethod("aliNotificationOpen", JsonUtils.toJson(map));
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterAliNotificationOpen", "");
                }
            }
        });
    }

    /**
     * 把阿里推送绑定用的设备ID告诉flutter
     *
     * @param deviceId 阿里推送的设备ID
     */
    public void notifyBindAliPush(String deviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The payload is, for example, {"code":"200","deviceId":"<id>","message":""}.
                    // The code is always "200", whatever the device ID holds.
                    Map<String, String> map = new HashMap();
                    map.put("code", "200");
                    map.put("deviceId", deviceId);
                    map.put("message", "");
                    channel.invokeMethod("bindAliPushByDeviceId", JsonUtils.toJson(map));
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterBindAliPushByDeviceIdData", "");
                }
            }
        });

    }

    /**
     * 把阿里推送解绑用的设备ID告诉flutter
     *
     * @param deviceId 阿里推送的设备ID
     */
    public void notifyUnbindAliPush(String deviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap();
                    map.put("code", "200");
                    map.put("deviceId", deviceId);
                    map.put("message", "");
                    channel.invokeMethod("unBindAliPushByDeviceId", JsonUtils.toJson(map));
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterUnBindAliPushByDeviceIdData", "");
                }
            }
        });
    }

    /**
     * 通知阿里通知，当前通知已经被打开。
     */
    public void notifySysNoticeOpened() {

        // Nothing is sent unless all three static App fields hold values. The posted task reads
        // them again when it runs, not at this check.
        if (App.flavorName == null || App.buildName == null || App.buildChannel == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 通知flutter
                try {
                    Map<String, Object> map = new HashMap();
                    map.put("code", "200");
                    map.put("message", "");
                    map.put("title", App.flavorName);
                    map.put("summary", App.buildName);
                    map.put("extra", App.buildChannel);
                    // Uses the same Flutter method name as notifyAliNotificationOpen, so Flutter
                    // receives both kinds of event through one path. Here title, summary and extra
                    // come from the App fields.
                    channel.invokeMethod("aliNotificationOpen", JsonUtils.toJson(map));
                    // 处理完成后，把数据清空，避免重复使用数据。
                    App.flavorName = null;
                    App.buildName = null;
                    App.buildChannel = null;
                } catch (Exception e) {
                    AppLogger.d(e, TAG, "callFlutterSysNoticeOpened", "");
                }
            }
        });
    }
}
