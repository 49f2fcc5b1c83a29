package cn.com.elvodor.omronplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.NoticePlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the broadcasts of AliPushReceiver and PopupPushActivity (aliMessage, aliNotification,
 * aliNotificationOpen) to the notice channel, with their extras as the map sent to Flutter.
 */
public class PushBroadcastForwarder extends BroadcastReceiver {

    private static Context registeredWith;

    /** Registers once with the application, so a re-created activity neither leaks nor doubles it. */
    public static void register(Context context) {
        Context app = context.getApplicationContext();
        if (app == registeredWith) {
            return;
        }
        registeredWith = app;
        IntentFilter filter = new IntentFilter();
        filter.addAction("aliMessage");
        filter.addAction("aliNotification");
        filter.addAction("aliNotificationOpen");
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(new PushBroadcastForwarder(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before 33 a receiver registered here is exported: only senders holding this
            // signature permission, the app itself, reach it.
            app.registerReceiver(new PushBroadcastForwarder(), filter,
                    "cn.com.elvodor.omronplus.permission.PUSH_BROADCAST", null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, Object> map = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
        }
        switch (intent.getAction()) {
            case "aliMessage":
                NoticePlugin.getInstance().notifyAliMessage(map);
                break;
            case "aliNotification":
                NoticePlugin.getInstance().notifyAliNotification(map);
                break;
            default:
                NoticePlugin.getInstance().notifyAliNotificationOpen(map);
                break;
        }
    }
}
