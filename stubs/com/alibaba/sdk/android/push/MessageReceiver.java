// Stand-in for the Alibaba Cloud push SDK's MessageReceiver (the SDK and its push server can't be had
// here): a BroadcastReceiver that turns each delivery it is sent into one of the callbacks below.
// A delivery is a broadcast with one of the ACTION_* actions; its extras carry the message or notice
// ("messageId", "appId", "title", "content", "traceInfo", "summary", "extraMap" as a JSON object,
// "openType", "openActivity", "openUrl").
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICKED_NO_ACTION = "com.alibaba.sdk.android.push.NOTIFICATION_CLICKED_NO_ACTION";
    public static final String ACTION_NOTIFICATION_IN_APP = "com.alibaba.sdk.android.push.NOTIFICATION_IN_APP";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        switch (action) {
            case ACTION_MESSAGE:
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("appId"),
                        title, intent.getStringExtra("content"), intent.getStringExtra("traceInfo")));
                break;
            case ACTION_NOTIFICATION:
                onNotification(context, title, summary, toMap(extra));
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(context, title, summary, extra);
                break;
            case ACTION_NOTIFICATION_CLICKED_NO_ACTION:
                onNotificationClickedWithNoAction(context, title, summary, extra);
                break;
            case ACTION_NOTIFICATION_IN_APP:
                onNotificationReceivedInApp(context, title, summary, toMap(extra), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            default:
                break;
        }
    }

    /** The notice's extras: a JSON object of strings; none or unreadable gives an empty map. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
