/*
 * Handles a tapped system notification by opening MainActivity, and chooses by App.inForeground
 * how the notification data reaches it. In the foreground it starts MainActivity and sends the
 * same aliNotificationOpen broadcast as AliPushReceiver. Otherwise it stores the title, summary
 * and JSON-encoded extras in static App fields before starting MainActivity. On either path the
 * activity then finishes itself.
 */
package cn.com.elvodor.omronplus.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.MainActivity;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {

    static final String TAG = "PopupPushActivity";

    /**
     * @param title 通知标题
     * @param summary 通知内容
     * @param extMap 扩展参数哈希表
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        Log.d("OnMiPushSysNoticeOpened", "title: " + title + ", content: " + summary + ", extMap: " + extMap);
        if (App.inForeground) {
            // MainActivity is started before the broadcast goes out.
            startActivity(new Intent(PopupPushActivity.this, MainActivity.class));

            Intent intent = new Intent();
            intent.setAction("aliNotificationOpen");
            intent.putExtra("title", title);
            intent.putExtra("summary", summary);
            intent.putExtra("extra", new JSONObject(extMap).toString());
            sendBroadcast(intent);
        } else {

            Intent intent = new Intent(PopupPushActivity.this, MainActivity.class);
            String extra = new JSONObject(extMap).toString();
            // No broadcast is sent on this path, so the title, summary and extras live only in
            // App.flavorName, App.buildName and App.buildChannel.
            App.flavorName = title;
            App.buildName = summary;
            App.buildChannel = extra;
            startActivity(intent);
        }
        // Called on both paths, so this activity closes after handing off to MainActivity.
        finish();
    }

    /**
     * 无动作 不处理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
