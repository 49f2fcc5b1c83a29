// Stand-in for the Alibaba Cloud push SDK's AndroidPopupActivity (the SDK and the phone makers' push
// channels can't be had here): the activity a system notice opens. It reads the notice from the
// intent that started it ("title", "summary" and "extraMap", a JSON object of strings) and hands it to
// onSysNoticeOpened; an intent without a title carries no notice and is not handed on.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent == null ? null : intent.getStringExtra("title");
        if (title != null) {
            onSysNoticeOpened(title, intent.getStringExtra("summary"),
                    MessageReceiver.toMap(intent.getStringExtra("extraMap")));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
