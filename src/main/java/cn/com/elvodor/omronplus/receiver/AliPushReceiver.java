/*
 * Receives callbacks from the Alibaba Cloud push SDK and turns each one into a broadcast Intent.
 * Every callback first logs its inputs, then copies them into extras under its own action:
 * aliMessage, aliNotification, aliNotificationNoAction, aliNotificationOpen, aliNotificationInApp
 * or aliNotificationRemoved. A receiver registered for one of those actions gets the data.
 * Map-typed extras are flattened to a JSON string, while string extras pass through as received.
 */
package cn.com.elvodor.omronplus.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.util.Map;

import org.json.JSONObject;

public class AliPushReceiver extends MessageReceiver {

    public static final String TAG = "receiver";

    @Override
    public void onMessage(Context context, CPushMessage message) {
        AppLogger.log(TAG, "onMessage", "onMessage, messageId: " + message.getMessageId() + ", title: " + message.getTitle() + ", content:" + message.getContent());
        Intent intent = new Intent();
        // The action string alone routes this broadcast, so any listener must match it exactly.
        intent.setAction("aliMessage");
        intent.putExtra("messageId", message.getMessageId());
        intent.putExtra("appId", message.getAppId());
        intent.putExtra("title", message.getTitle());
        intent.putExtra("content", message.getContent());
        intent.putExtra("traceInfo", message.getTraceInfo());
        // sendBroadcast returns at once; listeners get the Intent later.
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        AppLogger.log(TAG, "onNotification", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // JSONObject turns the map into one string such as {"k":"v"} so it fits a single String
        // extra, matching the callbacks that already receive extras as a string.
        String extra = new JSONObject(extraMap).toString();
        Intent intent = new Intent();
        intent.setAction("aliNotification");
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("extra", extra);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        AppLogger.log(TAG, "onNotificationClickedWithNoAction", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        Intent intent = new Intent();
        intent.setAction("aliNotificationNoAction");
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        // Here extraMap is already a string and is forwarded untouched under the same extra key as
        // the map-based callbacks.
        intent.putExtra("extra", extraMap);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        AppLogger.log(TAG, "onNotificationOpened", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        Intent intent = new Intent();
        // PopupPushActivity sends this same action when the app is in the foreground, so one
        // listener covers both paths.
        intent.setAction("aliNotificationOpen");
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("extra", extraMap);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        AppLogger.log(TAG, "onNotificationReceivedInApp", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
        String extra = new JSONObject(extraMap).toString();
        Intent intent = new Intent();
        intent.setAction("aliNotificationInApp");
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("extra", extra);
        // openType is turned into text, so 2 becomes "2" and every extra in this Intent is a
        // String.
        intent.putExtra("openType", "" + openType);
        intent.putExtra("openActivity", openActivity);
        intent.putExtra("openUrl", openUrl);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        AppLogger.log(TAG, "onNotificationRemoved", "onNotificationRemoved");
        Intent intent = new Intent();
        intent.setAction("aliNotificationRemoved");
        // The callback supplies only the message id, so it is the sole extra on this broadcast.
        intent.putExtra("messageId", messageId);
        context.sendBroadcast(intent);
    }


}
